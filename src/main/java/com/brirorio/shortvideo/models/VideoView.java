/*
 * Holds one record of a user viewing a post, with Lombok generating getters, setters, equals and
 * hashCode from all fields.
 */
package com.brirorio.shortvideo.models;

import java.time.LocalDateTime;
import lombok.Data;

@Data
public class VideoView {
    private String videoViewId;
    private String userId;
    private String type = "VIDEOVIEW";
    private String postId;
    private int status;
    private boolean viewedFull;
    /**
     * Set to epoch milliseconds when the object is constructed.
     */
    private long time = System.currentTimeMillis();
    private LocalDateTime dateTime;
    private String postType;
    private String userName;

    /**
     * Lombok skips its own toString here, so only the ID prints.
     */
    @Override
    public String toString() {
        return "VideoView{" +
                "videoViewId='" + videoViewId + '\'' +
                '}';
    }
}
