package com.brirorio.shortvideo.models;

import lombok.Data;

/**
 * A sound: its file is at bucketKey and its picture at thumbnail on the server.
 * likedByLoggedInUser holds the user id when the logged-in user has it as a favourite.
 */
@Data
public class UserAudio {

    private String dbId;
    private String name;
    private String description;
    private long noOfVideos;
    private String likedByLoggedInUser;
    private int status;
    private String userId;
    private String userName;
    private String userFullName;
    private String bucketKey;
    private String thumbnail;
    private long time;
}
