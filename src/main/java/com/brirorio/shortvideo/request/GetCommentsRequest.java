/*
 * Lombok @Data holder for post, comment and parent ids plus offset, limit and EOF flag.
 */
package com.brirorio.shortvideo.request;

import lombok.Data;

@Data
public class GetCommentsRequest {

    private String postId;
    private int offset;
    private int limit;
    private String commentId;
    private String parentCommentId;
    /**
     * Lombok strips the "is" prefix, so the accessors are isEofReached() and setEofReached().
     */
    private boolean isEofReached;
}
