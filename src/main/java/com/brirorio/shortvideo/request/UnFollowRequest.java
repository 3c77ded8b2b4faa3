package com.brirorio.shortvideo.request;

import lombok.Data;

/**
 * Ends userId's following of followingUserId.
 */
@Data
public class UnFollowRequest {
    private String userId;
    private String followingUserId;
}
