package com.brirorio.shortvideo.models;

import com.brirorio.shortvideo.request.GetUserAudioRequest;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

/**
 * A category of sounds with the sounds loaded so far and the request for the next page.
 */
@Data
public class UserAudioCategory {

    private String dbId;
    private String name;
    private int status;
    private List<UserAudio> audioList = new ArrayList<>();
    private GetUserAudioRequest request;
    private boolean reload;
    private boolean eofReached;
}
