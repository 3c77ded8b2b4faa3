package com.brirorio.shortvideo.response;

import lombok.Data;

/**
 * The answer to a like or unlike; the app reads no field of it.
 */
@Data
public class LikeResponse {
}
