package com.brirorio.shortvideo.response;

import lombok.Data;

/**
 * The answer to a content languages change; the app reads no field of it.
 */
@Data
public class UpdateContentLanguagesResponse {
}
