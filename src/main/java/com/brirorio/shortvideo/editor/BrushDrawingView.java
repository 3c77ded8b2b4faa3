/*
 * Records finger strokes as paths, each paired with a Paint built from the brush settings at the
 * moment the stroke starts, so later setting changes leave finished strokes unchanged.
 * onTouchEvent grows the stroke in progress and reports its start and end to the PhotoEditor in
 * editor. onDraw paints the finished strokes and then the live one. Undo and redo move whole
 * strokes between two stacks.
 */
package com.brirorio.shortvideo.editor;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The brush layer of {@link PhotoEditorView}: in drawing mode each touch stroke becomes a path,
 * drawn with the brush colour, opacity and size, or, in eraser mode, with PorterDuff CLEAR so it
 * wipes earlier strokes. Strokes are drawn in their own layer, so erasing only clears the brush.
 */
class BrushDrawingView extends View {
    private final List<Stroke> strokes = new ArrayList<>();
    /**
     * Holds the strokes taken off by undo, newest last. A newly finished stroke empties it, so
     * redo only restores strokes undone since the last drawing.
     */
    private final List<Stroke> redoStrokes = new ArrayList<>();
    private Stroke currentStroke;
    /**
     * The previous touch point, which becomes the control point of the next quadratic segment.
     */
    private float lastX, lastY;

    private boolean drawingMode;
    private boolean eraserMode;
    private int brushColor = Color.BLACK;
    private int opacity = 255;
    private float brushSize = 25;

    /**
     * Has to be set before drawing mode is turned on, as the start and end of each stroke are
     * reported to it.
     */
    PhotoEditor editor;

    private static class Stroke {
        final Path path = new Path();
        final Paint paint;

        Stroke(Paint paint) {
            this.paint = paint;
        }
    }

    BrushDrawingView(Context context) {
        super(context);
    }

    void setDrawingMode(boolean drawingMode) {
        this.drawingMode = drawingMode;
    }

    void setEraserMode(boolean eraserMode) {
        this.eraserMode = eraserMode;
    }

    void setBrushColor(int brushColor) {
        this.brushColor = brushColor;
    }

    void setOpacity(int opacity) {
        this.opacity = opacity;
    }

    void setBrushSize(float brushSize) {
        this.brushSize = brushSize;
    }

    private Paint makePaint() {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(brushSize);
        // Eraser paint has no colour or alpha: CLEAR zeroes the pixels it covers in the layer,
        // whatever was drawn there.
        if (eraserMode) {
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        } else {
            paint.setColor(brushColor);
            paint.setAlpha(opacity);
        }
        return paint;
    }

    /** Moves the last stroke to the redo stack. */
    void undo() {
        if (!strokes.isEmpty()) {
            redoStrokes.add(strokes.remove(strokes.size() - 1));
            invalidate();
        }
    }

    /** Puts the last undone stroke back. */
    void redo() {
        if (!redoStrokes.isEmpty()) {
            strokes.add(redoStrokes.remove(redoStrokes.size() - 1));
            invalidate();
        }
    }

    void clearAll() {
        strokes.clear();
        redoStrokes.clear();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // restoreToCount composites the layer onto the canvas once all strokes, including the live
        // one, have been drawn into it.
        int saveCount = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
        for (Stroke stroke : strokes) {
            canvas.drawPath(stroke.path, stroke.paint);
        }
        if (currentStroke != null) {
            canvas.drawPath(currentStroke.path, currentStroke.paint);
        }
        canvas.restoreToCount(saveCount);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false outside drawing mode lets the touch pass on to views below.
        if (!drawingMode) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                currentStroke = new Stroke(makePaint());
                currentStroke.path.moveTo(x, y);
                lastX = x;
                lastY = y;
                editor.onStrokeStart();
                break;
            case MotionEvent.ACTION_MOVE:
                // Curves from the previous midpoint through the previous point to the midpoint
                // with the new one, which smooths the line. For example, last (0,0) and new
                // (10,20) give control (0,0) and end (5,10).
                currentStroke.path.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
                lastX = x;
                lastY = y;
                break;
            case MotionEvent.ACTION_UP:
                // Ends at the exact lift point, since the quadratic segments stop at midpoints.
                currentStroke.path.lineTo(x, y);
                strokes.add(currentStroke);
                currentStroke = null;
                redoStrokes.clear();
                editor.onStrokeEnd(true);
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled stroke is dropped, not saved, and reported with false.
                currentStroke = null;
                editor.onStrokeEnd(false);
                break;
        }
        invalidate();
        return true;
    }
}
