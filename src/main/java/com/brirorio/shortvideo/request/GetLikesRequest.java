/*
 * Lombok @Data holder for a post id with offset, limit and EOF flag.
 */
package com.brirorio.shortvideo.request;

import lombok.Data;

@Data
public class GetLikesRequest {
    private String postId;
    private int offset;
    private int limit;
    private boolean eofReached;

}
