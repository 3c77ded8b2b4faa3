/*
 * Lombok @Data holder for a challenge id, login user, offset, limit and EOF flag.
 */
package com.brirorio.shortvideo.request;

import lombok.Data;

@Data
public class GetChallengeRequest {
    private String challengeId;
    private String loginUserId;
    private int offset;
    private int limit;
    private boolean eofReached;
}
