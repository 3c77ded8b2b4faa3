/*
 * Lombok @Data holder for audio category, audio and login user ids plus offset, limit and EOF
 * flag.
 */
package com.brirorio.shortvideo.request;

import lombok.Data;

@Data
public class GetUserAudioRequest {
    private String audioCategoryId;
    private int offset;
    private boolean eofReached;
    private String loginUserId;
    private String audioId;
    private int limit;
}
