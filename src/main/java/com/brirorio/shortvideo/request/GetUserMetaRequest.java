/*
 * Lombok @Data holder for a list of user strings.
 */
package com.brirorio.shortvideo.request;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

@Data
public class GetUserMetaRequest {
    /**
     * Starts as an empty list, so a new instance never has it null, though the generated setter
     * can still assign null.
     */
    private List<String> users = new ArrayList<>();
}
