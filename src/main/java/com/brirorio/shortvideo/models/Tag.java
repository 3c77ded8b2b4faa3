package com.brirorio.shortvideo.models;

import lombok.Data;

/**
 * A hashtag with the number of posts that carry it.
 */
@Data
public class Tag {

    private String tagId;
    private String id;
    private String tag;
    private long noOfPosts;
    private int status;
    private String userId;
    private String userName;
    private String userFullName;
}
