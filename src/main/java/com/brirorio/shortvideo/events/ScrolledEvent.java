/*
 * Data-free event; only its class distinguishes it from other events.
 */
package com.brirorio.shortvideo.events;

public class ScrolledEvent {
}
