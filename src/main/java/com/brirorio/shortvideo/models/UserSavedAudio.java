/*
 * Holds a saved audio file's path, id and creation time.
 */
package com.brirorio.shortvideo.models;

import lombok.Data;

@Data
public class UserSavedAudio {

    private String type = "USER_SAVED_AUDIO";
    private long createdTime;
    private String filePath;
    private String userAudioId;
}
