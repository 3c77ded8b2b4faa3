/*
 * Lombok @Data bean with name, email, contact number, country and password strings.
 */
package com.brirorio.shortvideo.request;

import lombok.Data;

@Data
public class SignupRequest {

    private String name;
    private String email;
    private String contactNumber;
    private String country;
    private String password;
}
