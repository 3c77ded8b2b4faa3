/*
 * Carries a list of video strings that starts empty; Lombok @Data generates the accessors.
 */
package com.brirorio.shortvideo.request;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

@Data
public class GetUserVideosMetaRequest {
    private List<String> videos = new ArrayList<>();
}
