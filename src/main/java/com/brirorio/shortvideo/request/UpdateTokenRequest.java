package com.brirorio.shortvideo.request;

import lombok.Data;

/**
 * Replaces a user's push token prevToken with token.
 */
@Data
public class UpdateTokenRequest {
    private String userId;
    private String token;
    private String prevToken;
}
