/*
 * Field-less event class; receivers react to its type, not contents.
 */
package com.brirorio.shortvideo.events;

public class ProfileUpdatedEvent {
}
