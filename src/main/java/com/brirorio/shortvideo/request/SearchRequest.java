package com.brirorio.shortvideo.request;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * A videos request narrowed by a search text, also used to search users, sounds and tags.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class SearchRequest extends GetVideosRequest {
    private String name;
}
