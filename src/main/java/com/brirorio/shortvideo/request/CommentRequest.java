package com.brirorio.shortvideo.request;

import java.util.HashMap;
import java.util.Map;

import lombok.Data;

/**
 * Adds, reports or deletes a comment. A reply carries the parent comment and its author.
 */
@Data
public class CommentRequest {
    private String postId;
    private String commentId;
    private String comment;
    private Map<String, String> mentionsMap = new HashMap<>();
    private String parentCommentId;
    private String commentUserId;
    private String commentUserName;
}
