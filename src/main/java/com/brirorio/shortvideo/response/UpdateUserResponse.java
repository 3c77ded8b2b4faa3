package com.brirorio.shortvideo.response;

import lombok.Data;

/**
 * The answer to a user's verified marks change; the app reads no field of it.
 */
@Data
public class UpdateUserResponse {
}
