/*
 * Marker event without data, built through its sole no-argument constructor.
 */
package com.brirorio.shortvideo.events;

public class CommentAddedEvent {
    public CommentAddedEvent() {
    }
}
