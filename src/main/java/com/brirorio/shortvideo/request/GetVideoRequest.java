/*
 * Lombok @Data bean pairing a login user id with an object id.
 */
package com.brirorio.shortvideo.request;

import lombok.Data;

@Data
public class GetVideoRequest {
    private String loginUserId;
    private String objId;
}
