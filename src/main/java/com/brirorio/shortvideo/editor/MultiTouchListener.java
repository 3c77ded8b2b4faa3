/*
 * Turns raw touch events on one added holder into moves, a uniform scale and a rotation of that
 * holder, and reports the start and end of each touch to the editor. Each event is mapped into the
 * parent's coordinates. The centre of its pointers and the vector from the first pointer to the
 * second are then compared with the values kept from the previous event, and the difference is
 * applied. A down starts a gesture and each move applies the change, but after the pointer count
 * changes the next move only records new reference values.
 */
package com.brirorio.shortvideo.editor;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Touch handling of a view added by {@link PhotoEditor}: one finger drags it, two fingers also
 * pinch-scale (unless turned off) and rotate it, and a tap without movement selects it. Points
 * are taken in the parent's coordinates, so the view's own transform does not disturb them.
 */
class MultiTouchListener implements View.OnTouchListener {
    /**
     * Bounds of the holder's scale factor: a pinch is clamped between half and ten times the
     * unscaled size.
     */
    private static final float MIN_SCALE = 0.5f;
    private static final float MAX_SCALE = 10f;

    private final PhotoEditor editor;
    private final boolean scalable;
    /**
     * Pixels the centre may travel from the down point and still count as a tap.
     */
    private final int touchSlop;

    private float downX, downY, lastFocusX, lastFocusY, lastSpan;
    private final Vector2D lastVector = new Vector2D();
    private boolean moved;
    /**
     * Set when the pointer count changes, so the next move has no valid previous values to
     * subtract from.
     */
    private boolean resetReference;

    MultiTouchListener(PhotoEditor editor, View view, boolean scalable) {
        this.editor = editor;
        this.scalable = scalable;
        touchSlop = ViewConfiguration.get(view.getContext()).getScaledTouchSlop();
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // A copy is transformed so the caller's event stays unchanged; applying the view's matrix
        // and its left and top turns view-local points into parent points, which do not shift as
        // the view itself moves.
        MotionEvent parentEvent = MotionEvent.obtain(event);
        parentEvent.transform(view.getMatrix());
        parentEvent.offsetLocation(view.getLeft(), view.getTop());
        int count = parentEvent.getPointerCount();
        float focusX = 0, focusY = 0;
        for (int i = 0; i < count; i++) {
            // Centre of all pointers, e.g. fingers at (100,200) and (300,400) give (200,300).
            focusX += parentEvent.getX(i) / count;
            focusY += parentEvent.getY(i) / count;
        }
        Vector2D vector = new Vector2D();
        if (count > 1) {
            vector.set(parentEvent.getX(1) - parentEvent.getX(0), parentEvent.getY(1) - parentEvent.getY(0));
        }
        parentEvent.recycle();

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = focusX;
                downY = focusY;
                moved = false;
                resetReference = false;
                editor.onViewTouchStart(view);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                // The pointer set changes: the next move only takes new reference values.
                resetReference = true;
                moved = true;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!resetReference) {
                    view.setTranslationX(view.getTranslationX() + focusX - lastFocusX);
                    view.setTranslationY(view.getTranslationY() + focusY - lastFocusY);
                    // lastSpan is 0 when the previous event had one pointer, which skips scaling
                    // and rotation and avoids dividing by zero.
                    if (count > 1 && lastSpan > 0) {
                        float span = vector.length();
                        if (scalable) {
                            // Example: at scale 1, a span of 300 after 200 gives 1.5; at scale 9
                            // the same pinch gives 13.5, clamped to 10.
                            float scale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, view.getScaleX() * span / lastSpan));
                            view.setScaleX(scale);
                            view.setScaleY(scale);
                        }
                        Vector2D current = new Vector2D();
                        current.set(vector.x, vector.y);
                        view.setRotation(view.getRotation() + Vector2D.getAngle(lastVector, current));
                    }
                }
                resetReference = false;
                // Once the centre leaves the slop square around the down point, the gesture stays
                // a drag until the next down.
                if (Math.abs(focusX - downX) > touchSlop || Math.abs(focusY - downY) > touchSlop) {
                    moved = true;
                }
                break;
            case MotionEvent.ACTION_UP:
                editor.onViewTouchEnd(view, !moved);
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture never counts as a tap.
                editor.onViewTouchEnd(view, false);
                break;
        }
        lastFocusX = focusX;
        lastFocusY = focusY;
        lastSpan = count > 1 ? vector.length() : 0;
        lastVector.set(vector.x, vector.y);
        return true;
    }
}
