/*
 * Lombok @Data holder for a user id with offset, limit and EOF flag.
 */
package com.brirorio.shortvideo.request;

import lombok.Data;

@Data
public class GetFollowersRequest {
    private String userId;
    private int offset;
    private int limit;
    private boolean eofReached;
}
