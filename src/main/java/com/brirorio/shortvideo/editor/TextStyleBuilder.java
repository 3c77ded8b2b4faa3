package com.brirorio.shortvideo.editor;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.widget.TextView;

/**
 * The style of an added text: text colour, background drawable and background alpha, applied
 * to the text view by {@link PhotoEditor#addText} and {@link PhotoEditor#editText}.
 */
public class TextStyleBuilder {
    private int textColor = Color.WHITE;
    private Drawable backgroundDrawable;
    private int backgroundAlpha = 255;

    public void withTextColor(int color) {
        textColor = color;
    }

    public void withBackgroundDrawable(Drawable drawable) {
        backgroundDrawable = drawable;
    }

    public void withBackgroundAlpha(int alpha) {
        backgroundAlpha = alpha;
    }

    int getTextColor() {
        return textColor;
    }

    /**
     * The opaque colour of a ColorDrawable background (its alpha is kept apart), else transparent.
     */
    int getBackgroundColor() {
        if (backgroundDrawable instanceof ColorDrawable) {
            return ((ColorDrawable) backgroundDrawable).getColor() | 0xFF000000;
        }
        return Color.TRANSPARENT;
    }

    int getBackgroundAlpha() {
        return backgroundAlpha;
    }

    void applyStyle(TextView textView) {
        textView.setTextColor(textColor);
        if (backgroundDrawable != null) {
            backgroundDrawable.setAlpha(backgroundAlpha);
        }
        textView.setBackground(backgroundDrawable);
    }
}
