/*
 * Lombok @Data bean carrying a login token, account source, names, email and device identifiers.
 */
package com.brirorio.shortvideo.request;

import lombok.Data;

@Data
public class LoginRequest {

    private String token;
    private String accountSource;
    private String firstName;
    private String lastName;
    private String email;
    private String nonLoginUserId;
    private String deviceId;
}
