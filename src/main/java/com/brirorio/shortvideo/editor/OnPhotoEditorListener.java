package com.brirorio.shortvideo.editor;

import android.view.View;

/**
 * Callbacks of {@link PhotoEditor}: a tapped text asks to be edited, views are added or removed
 * (with the number of entries in the editor's history), and a touch on an added view or the
 * brush starts and stops.
 */
public interface OnPhotoEditorListener {
    /**
     * @param rootView            the added view holding the text, to pass back to
     *                            {@link PhotoEditor#editText}
     * @param colorCode           the text colour
     * @param backgroundColorCode the background colour
     * @param filledColor         the background alpha (0 when the background is not filled)
     */
    void onEditTextChangeListener(View rootView, String text, int colorCode, int backgroundColorCode, int filledColor);

    void onAddViewListener(ViewType viewType, int numberOfAddedViews);

    void onRemoveViewListener(ViewType viewType, int numberOfAddedViews);

    void onStartViewChangeListener(ViewType viewType);

    void onStopViewChangeListener(ViewType viewType);
}
