/*
 * A Mentionable suggestion that also supplies an image and secondary text.
 */
package com.brirorio.shortvideo.helpers;

import com.linkedin.android.spyglass.mentions.Mentionable;

public interface Mention extends Mentionable {

    String getImage();
    String getSuggestibleSecondaryText();
}
