package com.brirorio.shortvideo.events;

/**
 * Event triggered for loading more videos
 */
public class LoadMoreEvent {
}
