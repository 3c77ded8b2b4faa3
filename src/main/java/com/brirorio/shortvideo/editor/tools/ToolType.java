/*
 * Enumeration of six tool categories, from brush through sticker.
 */
package com.brirorio.shortvideo.editor.tools;

public enum ToolType {
    BRUSH,
    TEXT,
    ERASER,
    FILTER,
    EMOJI,
    STICKER
}
