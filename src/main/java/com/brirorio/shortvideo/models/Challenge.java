/*
 * Challenge record; Lombok's @Data generates accessors, equals, hashCode and toString. resultMap
 * and medias start as empty collections, so they are non-null after construction.
 */
package com.brirorio.shortvideo.models;

import java.time.LocalDateTime;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.Data;

@Data
public class Challenge {

    private String challengeId;
    private String type;
    private String title;
    private String description;
    private Map<String, String> resultMap = new HashMap<>();
    private long startDate;
    private long endDate;
    private List<String> medias = new ArrayList<>();
    private int status;
    /**
     * Defaults to the construction time in epoch milliseconds.
     */
    private long time = System.currentTimeMillis();
    private long version;
    private LocalDateTime dateTime;
    private String challengeHashTag;
    private String subtitle;
    private String userId;
}
