/*
 * Lombok @Data holder for a user id, login user id and user name.
 */
package com.brirorio.shortvideo.request;

import lombok.Data;

@Data
public class GetUserRequest {

    private String userId;
    private String loginUserId;
    private String userName;

}
