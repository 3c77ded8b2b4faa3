/*
 * Follow relation between a user and a followed user, with status, action history and timestamps.
 * Lombok's @Data supplies accessors, equals and hashCode. requestRejectionDateTime is a String
 * while the other times are LocalDateTime.
 */
package com.brirorio.shortvideo.models;

import java.time.LocalDateTime;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

@Data
public class Follow {

    private String followId;

    private String description;

    private String userId;

    private String followingUserId;

    private String followingUserFullName;

    private List<String> actionHistory = new ArrayList<>();

    private int status;

    private String userName;

    private String userFullName;

    private LocalDateTime dateTime;

    private LocalDateTime approvalDateTime;

    private String requestRejectionDateTime;

    private String followingUserName;

    /**
     * Lombok keeps this explicit toString, which prints only the id and user names and leaves out
     * description, status, history and dates.
     */
    @Override
    public String toString() {
        return "Follow{" +
                "followId='" + followId + '\'' +
                ", userId='" + userId + '\'' +
                ", userName='" + userName + '\'' +
                ", userFullName='" + userFullName + '\'' +
                ", followingUserName='" + followingUserName + '\'' +
                '}';
    }
}
