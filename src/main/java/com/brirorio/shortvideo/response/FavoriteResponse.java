package com.brirorio.shortvideo.response;

import lombok.Data;

/**
 * The answer to a favourite sound change; the app reads no field of it.
 */
@Data
public class FavoriteResponse {
}
