package com.brirorio.shortvideo.request;

import lombok.Data;

/**
 * Follows the user with this id on behalf of the logged-in user.
 */
@Data
public class FollowRequest {
    private String userId;
}
