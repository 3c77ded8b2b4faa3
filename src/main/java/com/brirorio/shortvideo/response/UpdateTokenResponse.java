package com.brirorio.shortvideo.response;

import lombok.Data;

/**
 * The answer to a push token update; the app reads no field of it.
 */
@Data
public class UpdateTokenResponse {
}
