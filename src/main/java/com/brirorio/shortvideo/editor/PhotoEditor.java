/*
 * Keeps the overlay's editing state. Each added text, emoji or image is wrapped in a holder with a
 * close control and a MultiTouchListener, placed centred in the container and recorded in a
 * history list. The brush layer is given this editor, and each finished stroke reported through
 * onStrokeEnd becomes a history entry as well, so undo and redo walk one list of holders and
 * strokes, moving entries between it and a redo list. Touches on holders come back through
 * onViewTouchStart and onViewTouchEnd to select views and open text editing. The listener is
 * called directly from the add, remove, undo, redo, touch and stroke paths, so it has to be set
 * before any of them runs.
 */
package com.brirorio.shortvideo.editor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brirorio.shortvideo.R;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The overlay editing engine over a {@link PhotoEditorView}: adds text, emoji and image views
 * (movable, removable through their close control), drives the brush layer, keeps one history
 * of added views and brush strokes for undo/redo, and saves the overlay as a PNG scaled to a
 * given width.
 */
public class PhotoEditor {
    private final Context context;
    private final PhotoEditorView parentView;
    private final BrushDrawingView brushDrawingView;
    /**
     * When false, text holders only drag and rotate; emoji and image holders always scale.
     */
    private final boolean isTextPinchZoomable;
    /** Added holders and, once per stroke, the brush layer, in the order they were made. */
    private final List<View> addedViews = new ArrayList<>();
    /**
     * Entries taken back by undo or by a close control, newest last; any new view or stroke clears
     * it.
     */
    private final List<View> redoViews = new ArrayList<>();
    private OnPhotoEditorListener mOnPhotoEditorListener;

    public interface OnSaveListener {
        void onSuccess(String imgPath, int imageWidth, int imageHeight);

        void onFailure(Exception exception);
    }

    public static class Builder {
        private final Context context;
        private final PhotoEditorView parentView;
        private boolean isTextPinchZoomable = true;

        public Builder(Context context, PhotoEditorView photoEditorView) {
            this.context = context;
            this.parentView = photoEditorView;
        }

        public Builder setPinchTextScalable(boolean textScalable) {
            isTextPinchZoomable = textScalable;
            return this;
        }

        public PhotoEditor build() {
            return new PhotoEditor(this);
        }
    }

    private PhotoEditor(Builder builder) {
        context = builder.context;
        parentView = builder.parentView;
        isTextPinchZoomable = builder.isTextPinchZoomable;
        brushDrawingView = parentView.getBrushDrawingView();
        // Hands the brush layer this editor, the receiver of onStrokeStart and onStrokeEnd.
        brushDrawingView.editor = this;
    }

    public void setOnPhotoEditorListener(OnPhotoEditorListener onPhotoEditorListener) {
        mOnPhotoEditorListener = onPhotoEditorListener;
    }

    public void addText(String text, TextStyleBuilder styleBuilder) {
        TextView textView = new TextView(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
        textView.setGravity(Gravity.CENTER);
        // On a display of density 2 this is 16 px.
        int padding = dp(8);
        textView.setPadding(padding, padding, padding, padding);
        styleText(textView, text, styleBuilder);
        addViewToParent(wrap(textView, ViewType.TEXT), ViewType.TEXT);
    }

    /**
     * @param view the holder handed out by {@link OnPhotoEditorListener#onEditTextChangeListener}
     */
    public void editText(View view, String inputText, TextStyleBuilder styleBuilder) {
        // wrap gives the holder's text this id, so the holder passed to the listener leads back to
        // its text view.
        TextView textView = view.findViewById(R.id.tvPhotoEditorText);
        styleText(textView, inputText, styleBuilder);
    }

    public void addEmoji(String emojiName) {
        TextView emojiView = new TextView(context);
        emojiView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 56);
        emojiView.setTextColor(Color.BLACK);
        emojiView.setText(emojiName);
        addViewToParent(wrap(emojiView, ViewType.EMOJI), ViewType.EMOJI);
    }

    public void addImage(Bitmap desiredImage) {
        ImageView imageView = new ImageView(context);
        imageView.setAdjustViewBounds(true);
        imageView.setImageBitmap(desiredImage);
        // A fixed 120 dp box; wrap keeps these params and only adds margins.
        imageView.setLayoutParams(new FrameLayout.LayoutParams(dp(120), dp(120)));
        addViewToParent(wrap(imageView, ViewType.IMAGE), ViewType.IMAGE);
    }

    /** Brush on (with the brush paint, not the eraser) or off; off lets touches reach the views. */
    public void setBrushDrawingMode(boolean brushDrawingMode) {
        // The eraser is switched off first, so turning the brush on always draws rather than
        // erases.
        brushDrawingView.setEraserMode(false);
        brushDrawingView.setDrawingMode(brushDrawingMode);
    }

    public void setBrushSize(int size) {
        brushDrawingView.setBrushSize(size);
        // Changing any brush setting also turns drawing on.
        setBrushDrawingMode(true);
    }

    public void setBrushColor(int color) {
        brushDrawingView.setBrushColor(color);
        setBrushDrawingMode(true);
    }

    /** @param opacity percent, 0 to 100 */
    public void setOpacity(int opacity) {
        // Percent to an alpha of 0 to 255: 100 gives 255, and 50 gives 127 after truncation.
        brushDrawingView.setOpacity((int) (opacity / 100.0 * 255.0));
        setBrushDrawingMode(true);
    }

    /** Further strokes clear what was drawn under them. */
    public void brushEraser() {
        brushDrawingView.setDrawingMode(true);
        brushDrawingView.setEraserMode(true);
    }

    public void undo() {
        if (addedViews.isEmpty()) {
            return;
        }
        // The newest entry moves to the redo list; a brush entry takes back one stroke in the
        // layer, while a holder leaves the container.
        View view = addedViews.remove(addedViews.size() - 1);
        redoViews.add(view);
        if (view == brushDrawingView) {
            brushDrawingView.undo();
        } else {
            parentView.removeView(view);
        }
        // The listener gets the history size after the removal.
        notifyRemoved(view);
    }

    public void redo() {
        if (redoViews.isEmpty()) {
            return;
        }
        View view = redoViews.remove(redoViews.size() - 1);
        addedViews.add(view);
        if (view == brushDrawingView) {
            brushDrawingView.redo();
        } else {
            // The holder is re-added with the layout params it kept from its first add, so it
            // comes back centred under the same rule.
            parentView.addView(view);
        }
        mOnPhotoEditorListener.onAddViewListener(typeOf(view), addedViews.size());
    }

    /** True when nothing was added and nothing waits to be redone. */
    public boolean isCacheEmpty() {
        return addedViews.isEmpty() && redoViews.isEmpty();
    }

    /**
     * Renders the overlay container (without its background when transparency is enabled) on the
     * calling (main) thread, then scales it to {@code width}, keeping the aspect ratio, and writes
     * it as a PNG on a background thread. The listener is called on the main thread.
     */
    public void saveAsFile(final String imagePath, final int width, final SaveSettings saveSettings, final OnSaveListener onSaveListener) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        final Bitmap drawn;
        try {
            // Close controls are hidden before drawing, so none appears in the image.
            hideCloseControls();
            // A container with a width or height of 0 makes this throw, which reaches onFailure on
            // the calling thread.
            drawn = Bitmap.createBitmap(parentView.getWidth(), parentView.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(drawn);
            Drawable background = parentView.getBackground();
            if (saveSettings.isTransparencyEnabled()) {
                parentView.setBackground(null);
            }
            parentView.draw(canvas);
            parentView.setBackground(background);
        } catch (Exception e) {
            onSaveListener.onFailure(e);
            return;
        }
        new Thread(() -> {
            try {
                // The height keeps the aspect ratio: 1080 x 1920 saved at width 720 gives 1280.
                int height = Math.round(drawn.getHeight() * (float) width / drawn.getWidth());
                Bitmap scaled = Bitmap.createScaledBitmap(drawn, width, height, true);
                // try-with-resources closes the file whether or not compress succeeds.
                try (OutputStream out = new FileOutputStream(imagePath)) {
                    scaled.compress(Bitmap.CompressFormat.PNG, saveSettings.getCompressQuality(), out);
                }
                mainHandler.post(() -> {
                    // Clearing changes views, so it runs on the main thread, and only after the
                    // file is written.
                    if (saveSettings.isClearViewsEnabled()) {
                        clearAllViews();
                    }
                    onSaveListener.onSuccess(imagePath, scaled.getWidth(), scaled.getHeight());
                });
            } catch (Exception e) {
                // A failure while scaling or writing is reported on the main thread.
                mainHandler.post(() -> onSaveListener.onFailure(e));
            }
        }, "PhotoEditorSave").start();
    }

    private void clearAllViews() {
        for (View view : addedViews) {
            // Brush entries are the layer itself, which stays in the container; its strokes are
            // cleared by clearAll below.
            if (view != brushDrawingView) {
                parentView.removeView(view);
            }
        }
        addedViews.clear();
        redoViews.clear();
        brushDrawingView.clearAll();
    }

    // ---- added views ----

    /**
     * Puts the content in a holder with a close control at its top end; the holder is what moves
     * and what the history keeps. Its tag is its {@link ViewType}.
     */
    private View wrap(View content, ViewType viewType) {
        final FrameLayout holder = new FrameLayout(context);
        holder.setTag(viewType);
        // Emoji content is a TextView too, so it also gets the text id, but only TEXT holders are
        // opened for editing.
        if (content instanceof TextView) {
            content.setId(R.id.tvPhotoEditorText);
        }
        // Images arrive with FrameLayout params from addImage; text and emoji get wrap-content
        // params.
        FrameLayout.LayoutParams contentParams = content.getLayoutParams() != null
                ? (FrameLayout.LayoutParams) content.getLayoutParams()
                : new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int margin = dp(12);
        // The 12 dp margin leaves room around the content for the 24 dp close control in the
        // corner.
        contentParams.setMargins(margin, margin, margin, margin);
        holder.addView(content, contentParams);

        TextView close = new TextView(context);
        close.setId(R.id.imgPhotoEditorClose);
        close.setText(R.string.editor_remove);
        close.setTextColor(Color.WHITE);
        close.setBackgroundColor(Color.DKGRAY);
        close.setGravity(Gravity.CENTER);
        // Hidden until the holder is tapped.
        close.setVisibility(View.INVISIBLE);
        close.setOnClickListener(v -> removeAddedView(holder));
        holder.addView(close, new FrameLayout.LayoutParams(dp(24), dp(24), Gravity.TOP | Gravity.END));

        // Example: with text pinch turned off, a TEXT holder gets false, while EMOJI and IMAGE
        // holders still get true.
        boolean scalable = viewType != ViewType.TEXT || isTextPinchZoomable;
        holder.setOnTouchListener(new MultiTouchListener(this, holder, scalable));
        return holder;
    }

    private void addViewToParent(View holder, ViewType viewType) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // New views start centred; later moves are translations applied by MultiTouchListener.
        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        parentView.addView(holder, params);
        // Drawing is switched off so the next touches reach the new view rather than the brush
        // layer.
        brushDrawingView.setDrawingMode(false);
        addedViews.add(holder);
        // A new entry ends the redo branch: entries undone before it can no longer be redone.
        redoViews.clear();
        mOnPhotoEditorListener.onAddViewListener(viewType, addedViews.size());
    }

    /** The close control: the view leaves the overlay and can be brought back by redo. */
    private void removeAddedView(View holder) {
        // A holder that is no longer in the history is left alone.
        if (addedViews.remove(holder)) {
            parentView.removeView(holder);
            redoViews.add(holder);
            notifyRemoved(holder);
        }
    }

    private void styleText(TextView textView, String text, TextStyleBuilder styleBuilder) {
        textView.setText(text);
        styleBuilder.applyStyle(textView);
        // The style is kept on the text view as the text colour, background colour and background
        // alpha, which onViewTouchEnd reads back in that order.
        textView.setTag(new int[]{styleBuilder.getTextColor(), styleBuilder.getBackgroundColor(), styleBuilder.getBackgroundAlpha()});
    }

    private void hideCloseControls() {
        for (int i = 0; i < parentView.getChildCount(); i++) {
            // The brush layer has no close control, so its lookup gives null and is skipped.
            View close = parentView.getChildAt(i).findViewById(R.id.imgPhotoEditorClose);
            if (close != null) {
                close.setVisibility(View.INVISIBLE);
            }
        }
    }

    void onViewTouchStart(View holder) {
        mOnPhotoEditorListener.onStartViewChangeListener(typeOf(holder));
    }

    /** A tap selects the view (only its close control shows); a tapped text asks to be edited. */
    void onViewTouchEnd(View holder, boolean tapped) {
        if (tapped) {
            hideCloseControls();
            // Only the tapped holder's close control is left visible.
            holder.findViewById(R.id.imgPhotoEditorClose).setVisibility(View.VISIBLE);
            TextView textView = holder.findViewById(R.id.tvPhotoEditorText);
            if (typeOf(holder) == ViewType.TEXT) {
                // The tag set by styleText; the holder's own tag is its ViewType.
                int[] style = (int[]) textView.getTag();
                mOnPhotoEditorListener.onEditTextChangeListener(holder, textView.getText().toString(), style[0], style[1], style[2]);
            }
        }
        // Sent after every touch on a holder, whether it was a tap or not.
        mOnPhotoEditorListener.onStopViewChangeListener(typeOf(holder));
    }

    // ---- brush strokes ----

    void onStrokeStart() {
        mOnPhotoEditorListener.onStartViewChangeListener(ViewType.BRUSH_DRAWING);
    }

    /** Each finished stroke is one history entry, so undo takes strokes back one at a time. */
    void onStrokeEnd(boolean added) {
        // A stroke reported with added false leaves the history unchanged.
        if (added) {
            // The same layer object is added once per stroke, so the list can hold it many times.
            addedViews.add(brushDrawingView);
            redoViews.clear();
            mOnPhotoEditorListener.onAddViewListener(ViewType.BRUSH_DRAWING, addedViews.size());
        }
        mOnPhotoEditorListener.onStopViewChangeListener(ViewType.BRUSH_DRAWING);
    }

    private void notifyRemoved(View view) {
        mOnPhotoEditorListener.onRemoveViewListener(typeOf(view), addedViews.size());
    }

    private ViewType typeOf(View view) {
        // Holders carry their ViewType as their tag from wrap; the brush layer is recognised by
        // identity.
        return view == brushDrawingView ? ViewType.BRUSH_DRAWING : (ViewType) view.getTag();
    }

    private int dp(int value) {
        // Converts density-independent pixels to whole pixels, e.g. 24 dp at density 3 is 72 px.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.getResources().getDisplayMetrics()));
    }
}
