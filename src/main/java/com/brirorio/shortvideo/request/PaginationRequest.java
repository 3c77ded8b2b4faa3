/*
 * Lombok @Data paging bean with offset, limit, end-of-data and cached flags, and a login user id.
 */
package com.brirorio.shortvideo.request;

import lombok.Data;

@Data
public class PaginationRequest {

    private  int offset;
    private  int limit;
    private boolean eofReached;
    private String loginUserId;

    private boolean cached;

}
