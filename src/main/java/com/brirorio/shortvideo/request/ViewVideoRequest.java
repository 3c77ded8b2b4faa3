package com.brirorio.shortvideo.request;

import lombok.Data;

/**
 * Counts one view of postId by a user or a guest on a device.
 */
@Data
public class ViewVideoRequest {
    private String postId;
    private String userId;
    private String notLoggedInUserId;
    private String deviceId;
    private boolean viewedFull;
}
