package com.brirorio.shortvideo.interfaces;

/**
 * Told which position of a position list was picked.
 */
public interface PositionListener {
    void selectedPosition(String position);
}
