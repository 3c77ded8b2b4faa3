/*
 * Enumeration of four view categories, from brush drawing to emoji.
 */
package com.brirorio.shortvideo.editor;

public enum ViewType {
    BRUSH_DRAWING,
    TEXT,
    IMAGE,
    EMOJI
}
