/*
 * Empty marker event whose type alone carries its meaning when posted.
 */
package com.brirorio.shortvideo.events;

public class PauseVideoEvent {
}
