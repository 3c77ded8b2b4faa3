package com.brirorio.shortvideo.request;

import lombok.Data;

/**
 * A moderator's change of a user's verified and content-verified marks.
 */
@Data
public class UpdateUserRequest {
    private String userId;
    private boolean verified;
    private boolean contentVerified;
}
