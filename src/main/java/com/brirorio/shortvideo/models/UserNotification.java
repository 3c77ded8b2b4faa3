/*
 * Data holder for a notification addressed to a user. Lombok builds accessors, equals and toString
 * over every field, and the status constructor leaves the rest at defaults.
 */
package com.brirorio.shortvideo.models;

import java.time.LocalDateTime;

import java.util.HashMap;
import java.util.Map;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class UserNotification {

    private String notificationId;
    private String type = "USERNOTIFICATION";

    /**
     * Starts as an empty HashMap, so entries can be added without a null check unless a setter
     * replaces it.
     */
    private Map<String, String> dataMap = new HashMap<>();

    private String userId;
    private String thumbnail;
    private String objId;
    private String notificationType;
    private int status;
    private boolean read;
    private LocalDateTime dateTime;
    private String postType;
    private String userName;
    private String userFullName;

    public UserNotification(int status) {
        this.status = status;
    }
}
