/*
 * Empty event type with no fields, methods or explicit constructor.
 */
package com.brirorio.shortvideo.events;

public class UserLoggedInEvent {
}
