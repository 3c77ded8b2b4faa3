/*
 * Lombok @Data bean holding the single post id to remove.
 */
package com.brirorio.shortvideo.request;

import lombok.Data;

@Data
public class RemoveVideoRequest {

    private String postId;
}
