/*
 * Lombok @Data holder for a login user id and a tag string.
 */
package com.brirorio.shortvideo.request;

import lombok.Data;

@Data
public class GetTagRequest {
    private String loginUserId;
    private String tag;
}
