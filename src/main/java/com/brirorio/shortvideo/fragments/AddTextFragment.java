/*
 * When Done is tapped, the typed text is trimmed; if it is empty the sheet just closes. Otherwise
 * the text is drawn in white with a black shadow, centred in a transparent bitmap of the video's
 * size. That bitmap goes to overlayImage, which writes the new video and reports through the
 * helper. setFilePathFromSource must be called before Done, since the video's size is read from
 * that file.
 */
package com.brirorio.shortvideo.fragments;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brirorio.shortvideo.R;
import com.brirorio.shortvideo.utils.Utils;

import java.io.File;

/**
 * Editor sheet that writes the typed text in white, centred on the video, over its whole length,
 * and hands the new video back through CallBacks.
 */
public class AddTextFragment extends BaseCreatorDialogFragment {

    private File videoFile;
    private EditText textEdit;

    public void setFilePathFromSource(File videoFile) {
        this.videoFile = videoFile;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_add_text, container, false);
        textEdit = view.findViewById(R.id.text_edit);
        view.findViewById(R.id.cancel_btn).setOnClickListener(v -> dismiss());
        view.findViewById(R.id.done_btn).setOnClickListener(v -> {
            // Whitespace-only input counts as empty, so it closes the sheet without starting an
            // editor job.
            String text = textEdit.getText().toString().trim();
            if (TextUtils.isEmpty(text)) {
                dismiss();
            } else {
                addText(text);
            }
        });
        return view;
    }

    private void addText(String text) {
        int width = Utils.getVideoWidth(getActivity(), videoFile);
        int height = Utils.getVideoHeight(getActivity(), videoFile);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setShadowLayer(4f, 2f, 2f, Color.BLACK);
        // A twelfth of the width, made smaller when the text would not fit in 90 % of it.
        paint.setTextSize(width / 12f);
        // Text width scales linearly with text size, so the shrink lands the text at about 90 % of
        // the width; e.g. width 720 gives size 60, and a 900 px measurement (over 648) gives 60 *
        // 648 / 900 = 43.2.
        float textWidth = paint.measureText(text);
        if (textWidth > width * 0.9f) {
            paint.setTextSize(paint.getTextSize() * width * 0.9f / textWidth);
        }

        Bitmap overlay = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(overlay);
        // The ascent is negative and the descent positive, so subtracting their half-sum centres
        // the glyphs vertically; e.g. ascent -55 and descent 15 put the baseline 20 px below the
        // middle.
        float baseline = height / 2f - (paint.descent() + paint.ascent()) / 2f;
        // With CENTER alignment the x coordinate is the middle of the text, not its left edge.
        canvas.drawText(text, width / 2f, baseline, paint);

        overlayImage(videoFile, overlay);
    }
}
