/*
 * Holds one user's favorite of a post, with the post's title and type kept alongside. Lombok
 * generates accessors, equals, hashCode and toString over all fields.
 */
package com.brirorio.shortvideo.models;

import java.time.LocalDateTime;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class UserFavorite {

    private String dbId;

    private String userId;

    private String type = "USERFAVORITE";

    private String postId;

    private long time;

    private String postTitle;
    private String postType;

    private int status;
    private LocalDateTime dateTime;

    public UserFavorite(int status) {
        this.status = status;
    }
}
