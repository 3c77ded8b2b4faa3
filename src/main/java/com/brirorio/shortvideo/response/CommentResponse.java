package com.brirorio.shortvideo.response;

import com.brirorio.shortvideo.models.Comment;

import lombok.Data;

/**
 * The answer to a comment change, with the comment as stored.
 */
@Data
public class CommentResponse {
    private boolean status;
    private Comment comment;
}
