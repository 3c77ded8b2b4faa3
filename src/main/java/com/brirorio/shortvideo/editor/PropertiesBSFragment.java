/*
 * Builds the brush settings sheet from its layout, fills its colour row and listens to both seek
 * bars, passing each pick or progress change straight to the Properties listener. The colour row
 * builder is static and is also used by the text dialog, so both show the same palette and use the
 * same swatch tags.
 */
package com.brirorio.shortvideo.editor;

import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brirorio.shortvideo.R;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

/**
 * Bottom sheet of brush settings: a row of colours, an opacity bar (percent) and a brush size
 * bar (pixels), each reported to the {@link Properties} listener as it changes.
 */
public class PropertiesBSFragment extends BottomSheetDialogFragment implements SeekBar.OnSeekBarChangeListener {
    /** The palette of the brush and of the text dialog. */
    static final int[] COLORS = {Color.WHITE, Color.BLACK, Color.RED, 0xFFFF9800, Color.YELLOW,
            Color.GREEN, Color.CYAN, Color.BLUE, 0xFF9C27B0, Color.MAGENTA, Color.GRAY};

    /**
     * Receives every colour, opacity and size change; it has to be set through
     * setPropertiesChangeListener before the sheet is used.
     */
    private Properties mProperties;

    public interface Properties {
        void onColorChanged(int colorCode);

        void onOpacityChanged(int opacity);

        void onBrushSizeChanged(int brushSize);
    }

    public void setPropertiesChangeListener(Properties properties) {
        mProperties = properties;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_bottom_properties_dialog, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        fillColorRow(view.findViewById(R.id.rowBrushColors), v -> {
            // A colour pick closes the sheet and reports the swatch's tag, which is the colour
            // fillColorRow stored.
            dismiss();
            mProperties.onColorChanged((int) v.getTag());
        });
        ((SeekBar) view.findViewById(R.id.sbOpacity)).setOnSeekBarChangeListener(this);
        ((SeekBar) view.findViewById(R.id.sbSize)).setOnSeekBarChangeListener(this);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Both bars share this callback and are told apart by id; progress is passed on unchanged,
        // including changes where fromUser is false.
        if (seekBar.getId() == R.id.sbOpacity) {
            mProperties.onOpacityChanged(progress);
        } else if (seekBar.getId() == R.id.sbSize) {
            mProperties.onBrushSizeChanged(progress);
        }
    }

    /**
     * Only progress changes matter, so the start and stop of tracking do nothing.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    /**
     * Adds one square swatch per palette colour to the row; a swatch's tag is its colour.
     */
    static void fillColorRow(LinearLayout row, View.OnClickListener onPick) {
        // The swatches are 36 dp square; at density 3 that is 108 px, with 18 px margins from size
        // / 6.
        int size = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 36, row.getResources().getDisplayMetrics()));
        for (int color : COLORS) {
            View swatch = new View(row.getContext());
            swatch.setBackgroundColor(color);
            // The colour is boxed into the tag and unboxed by the click listeners with an int
            // cast.
            swatch.setTag(color);
            swatch.setOnClickListener(onPick);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.setMargins(size / 6, size / 6, size / 6, size / 6);
            row.addView(swatch, params);
        }
    }
}
