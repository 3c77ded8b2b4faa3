/*
 * Selectable content language with a code and display name.
 */
package com.brirorio.shortvideo.models;

import lombok.Data;

@Data
public class ContentLanguage {

    private String code;

    private String lang;

    private boolean selected;

    /**
     * Returns only lang, so toString-based displays show just the name.
     */
    @Override
    public String toString() {
        return lang;
    }
}
