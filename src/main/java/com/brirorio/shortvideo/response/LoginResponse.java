package com.brirorio.shortvideo.response;

import com.brirorio.shortvideo.models.User;

import lombok.Data;

/**
 * The answer to a login: the user and the token later calls carry.
 */
@Data
public class LoginResponse {
    private boolean success;
    private String token;
    private User user;
}
