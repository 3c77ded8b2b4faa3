/*
 * Lays out tag chips in wrapping rows. addTags adds items to the list and rebuilds every chip from
 * it, so each chip's position is its list index. onMeasure and onLayout go through the children in
 * the same order and use the same wrap rule, so the rows that are measured are the rows that get
 * placed.
 */
package com.brirorio.shortvideo.ui;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brirorio.shortvideo.models.TagViewItem;
import com.brirorio.shortvideo.utils.Utilities;

import java.util.ArrayList;
import java.util.List;

/**
 * Tag chip cloud: each {@link TagViewItem} is shown as a rounded chip in its own colours, chips
 * flow left to right and wrap onto new rows, and a tapped chip is reported with its position.
 */
public class TagView extends ViewGroup {

    public interface OnTagClickListener {
        void onTagClick(TagViewItem tag, int position);
    }

    private final List<TagViewItem> tags = new ArrayList<>();
    /**
     * Used both between chips in a row and between rows.
     */
    private final int chipSpacing = Utilities.dpToPx(6);
    private final int chipPaddingHorizontal = Utilities.dpToPx(12);
    private final int chipPaddingVertical = Utilities.dpToPx(6);
    private OnTagClickListener onTagClickListener;

    public TagView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The live list behind the chips; the chips are rebuilt from it on the next {@link #addTags}.
     */
    public List<TagViewItem> getTags() {
        return tags;
    }

    /**
     * Adds to the list instead of replacing it, so passing the same items twice shows them twice.
     */
    public void addTags(List<TagViewItem> newTags) {
        tags.addAll(newTags);
        removeAllViews();
        for (int i = 0; i < tags.size(); i++) {
            addView(createChip(tags.get(i), i));
        }
    }

    public void setOnTagClickListener(OnTagClickListener listener) {
        this.onTagClickListener = listener;
    }

    private TextView createChip(final TagViewItem item, final int position) {
        TextView chip = new TextView(getContext());
        chip.setText(item.getText());
        chip.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        chip.setTextColor(item.getTagTextColor());
        chip.setSingleLine(true);
        chip.setPadding(chipPaddingHorizontal, chipPaddingVertical, chipPaddingHorizontal, chipPaddingVertical);
        GradientDrawable background = new GradientDrawable();
        background.setColor(item.getLayoutColor());
        // The item's radius is in dp.
        background.setCornerRadius(Utilities.dpToPx(item.getRadius()));
        chip.setBackground(background);
        // The listener is read at tap time, so one set after addTags still gets clicks.
        chip.setOnClickListener(v -> {
            if (onTagClickListener != null) {
                onTagClickListener.onTagClick(item, position);
            }
        });
        return chip;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        // An unspecified width means there is no limit, so all chips stay on one row.
        int maxWidth = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
                : MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int lineWidth = 0;
        int lineHeight = 0;
        int usedWidth = 0;
        int totalHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Each chip is measured no wider than the row; the chip's text is single-line.
            child.measure(MeasureSpec.makeMeasureSpec(maxWidth == Integer.MAX_VALUE ? 0 : maxWidth,
                    maxWidth == Integer.MAX_VALUE ? MeasureSpec.UNSPECIFIED : MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            int childWidth = child.getMeasuredWidth();
            // Wraps only when the row already holds a chip. With maxWidth 300, spacing 6 and three
            // 100-wide chips, lineWidth reaches 212 after two chips, and 212 + 100 = 312 > 300, so
            // the third chip starts row two.
            if (lineWidth > 0 && lineWidth + childWidth > maxWidth) {
                totalHeight += lineHeight + chipSpacing;
                lineWidth = 0;
                lineHeight = 0;
            }
            // lineWidth keeps a trailing gap after each chip, which the next check counts and
            // usedWidth subtracts.
            lineWidth += childWidth + chipSpacing;
            lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
            usedWidth = Math.max(usedWidth, lineWidth - chipSpacing);
        }
        // The last row's height is added here, with no gap below it.
        totalHeight += lineHeight;
        int width = resolveSize(usedWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int height = resolveSize(totalHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int maxRight = r - l - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();
            // Uses the same test as onMeasure: x already includes the trailing gap, and maxRight
            // is measured from the left edge, with the right padding taken off.
            if (x > getPaddingLeft() && x + childWidth > maxRight) {
                x = getPaddingLeft();
                y += lineHeight + chipSpacing;
                lineHeight = 0;
            }
            child.layout(x, y, x + childWidth, y + childHeight);
            x += childWidth + chipSpacing;
            lineHeight = Math.max(lineHeight, childHeight);
        }
    }
}
