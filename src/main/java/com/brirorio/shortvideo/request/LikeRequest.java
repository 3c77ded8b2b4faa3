/*
 * Lombok @Data bean pairing a post id with a user id.
 */
package com.brirorio.shortvideo.request;

import lombok.Data;

@Data
public class LikeRequest {
    private String postId;
    private String userId;
}
