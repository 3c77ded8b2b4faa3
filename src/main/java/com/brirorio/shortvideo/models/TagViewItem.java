package com.brirorio.shortvideo.models;

import lombok.Data;

/**
 * One chip of a TagView: its text, the tag it stands for and how it is drawn.
 */
@Data
public class TagViewItem {

    private String id;
    private String text;
    private String tag;
    private float radius;
    private int layoutColor;
    private int tagTextColor;
    private boolean deletable;

    public TagViewItem(String id, String text) {
        this.id = id;
        this.text = text;
    }
}
