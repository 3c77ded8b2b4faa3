/*
 * Lombok @Data holder for a user id with offset and limit, without an EOF flag.
 */
package com.brirorio.shortvideo.request;

import lombok.Data;

@Data
public class GetUserFavoritesRequest {
    private String userId;
    private int offset;
    private int limit;
}
