package com.brirorio.shortvideo.models;

import java.time.LocalDateTime;

import lombok.Data;

/**
 * A user's like of a video: a backend list item and a local Couchbase document.
 */
@Data
public class Like {

    private String likeId;
    private String postId;
    private String userId;
    private String userName;
    private String userFullName;
    private LocalDateTime dateTime;
    private long time;
    private int status;
}
