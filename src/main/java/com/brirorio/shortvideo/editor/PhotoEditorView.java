package com.brirorio.shortvideo.editor;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

/**
 * The overlay container laid over the video preview: it holds the brush layer and, above it,
 * the text, emoji and image views that {@link PhotoEditor} adds.
 */
public class PhotoEditorView extends RelativeLayout {
    private final BrushDrawingView brushDrawingView;

    public PhotoEditorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        brushDrawingView = new BrushDrawingView(context);
        addView(brushDrawingView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    BrushDrawingView getBrushDrawingView() {
        return brushDrawingView;
    }
}
