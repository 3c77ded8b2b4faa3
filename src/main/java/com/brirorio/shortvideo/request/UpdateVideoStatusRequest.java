package com.brirorio.shortvideo.request;

import lombok.Data;

/**
 * Sets the status of the video objId on behalf of loginUserId.
 */
@Data
public class UpdateVideoStatusRequest {
    private String loginUserId;
    private String objId;
    private int status;
}
