/*
 * Lombok @Data holder for a single user id.
 */
package com.brirorio.shortvideo.request;

import lombok.Data;

@Data
public class GetUserNotificationsRequest {
   private String userId;
}
