package com.brirorio.shortvideo.response;

import com.brirorio.shortvideo.models.User;

import lombok.Data;

/**
 * The answer to a profile update: status 0 saved, 1 the user name is taken.
 */
@Data
public class UpdateProfileResponse {
    private int status;
    private User user;
}
