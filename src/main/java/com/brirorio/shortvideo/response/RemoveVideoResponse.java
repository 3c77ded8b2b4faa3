package com.brirorio.shortvideo.response;

import lombok.Data;

/**
 * The answer to a video removal; the app reads no field of it.
 */
@Data
public class RemoveVideoResponse {
}
