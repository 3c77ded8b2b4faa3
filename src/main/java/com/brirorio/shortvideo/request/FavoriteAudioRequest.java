/*
 * Lombok @Data holder for a user id, audio id and audio title.
 */
package com.brirorio.shortvideo.request;

import lombok.Data;

@Data
public class FavoriteAudioRequest {
    private String userId;
    private String audioId;
    private String audioTitle;

}
