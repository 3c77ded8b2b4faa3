package com.brirorio.shortvideo.response;

import lombok.Data;

/**
 * The answer to a follow or unfollow; the app reads no field of it.
 */
@Data
public class FollowResponse {
}
