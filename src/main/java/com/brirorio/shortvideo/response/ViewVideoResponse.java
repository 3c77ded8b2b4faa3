package com.brirorio.shortvideo.response;

import lombok.Data;

/**
 * The answer to a counted view; the app reads no field of it.
 */
@Data
public class ViewVideoResponse {
}
