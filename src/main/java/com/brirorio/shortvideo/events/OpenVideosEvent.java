/*
 * Event holding one int index, with Lombok-generated constructor, getter, equality and toString.
 */
package com.brirorio.shortvideo.events;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

@Getter
@EqualsAndHashCode
@ToString
@AllArgsConstructor
public class OpenVideosEvent {
    private int index;
}
