/*
 * Field-less event; @Data still supplies equals, hashCode, toString and no-arg constructor.
 */
package com.brirorio.shortvideo.events;

import lombok.Data;

@Data
public class VideoUploadingEvent {
}
