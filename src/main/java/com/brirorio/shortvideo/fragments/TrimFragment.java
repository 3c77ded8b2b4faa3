/*
 * Lets the user pick a start and an end second with two seek bars. A shared listener keeps the
 * start before the end and refreshes the label. Done passes both values, formatted by
 * VideoUtils.secToTime, to BriroRioVideoEditor along with a new output file. setFilePathFromSource
 * must run before onCreateView, because the bar limits come from durationMs.
 */
package com.brirorio.shortvideo.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brirorio.shortvideo.BriroRioVideoEditor;
import com.brirorio.shortvideo.R;
import com.brirorio.shortvideo.utils.Utils;
import com.brirorio.shortvideo.utils.VideoUtils;

import java.io.File;
import java.util.concurrent.TimeUnit;

/**
 * Editor sheet that trims the video to a start and end chosen in whole seconds (editor type 2)
 * and hands the trimmed file back through CallBacks.
 */
public class TrimFragment extends BaseCreatorDialogFragment {

    private File videoFile;
    /**
     * Milliseconds; it is read only in onCreateView, to size both bars.
     */
    private long durationMs;

    private SeekBar startSeek;
    private SeekBar endSeek;
    private TextView rangeText;

    public void setFilePathFromSource(File videoFile, long durationMs) {
        this.videoFile = videoFile;
        this.durationMs = durationMs;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_trim, container, false);
        startSeek = view.findViewById(R.id.start_seek);
        endSeek = view.findViewById(R.id.end_seek);
        rangeText = view.findViewById(R.id.range_text);

        // Whole seconds, the last one rounded up so the video's end can be kept.
        int seconds = (int) TimeUnit.MILLISECONDS.toSeconds(durationMs + 999);
        startSeek.setMax(seconds);
        endSeek.setMax(seconds);
        // The end starts at the last second, so the initial range covers the whole video.
        endSeek.setProgress(seconds);

        SeekBar.OnSeekBarChangeListener listener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The start stays at least one second before the end.
                if (seekBar == startSeek && progress >= endSeek.getProgress()) {
                    // If the end is at 5 and the start is dragged to 5, the start is pulled back
                    // to 4; with the end at 0 the start stays at 0.
                    startSeek.setProgress(Math.max(0, endSeek.getProgress() - 1));
                } else if (seekBar == endSeek && progress <= startSeek.getProgress()) {
                    // If the start is at 3 and the end is dragged to 3, the end moves to 4, capped
                    // at the bar's maximum.
                    endSeek.setProgress(Math.min(endSeek.getMax(), startSeek.getProgress() + 1));
                }
                showRange();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        };
        startSeek.setOnSeekBarChangeListener(listener);
        endSeek.setOnSeekBarChangeListener(listener);
        // The setProgress call at 125 ran before the listener was attached, so the label is filled
        // in here once.
        showRange();

        view.findViewById(R.id.cancel_btn).setOnClickListener(v -> dismiss());
        view.findViewById(R.id.done_btn).setOnClickListener(v -> trim());
        return view;
    }

    private void showRange() {
        rangeText.setText(getString(R.string.crop_audio_range,
                VideoUtils.secToTime(startSeek.getProgress()), VideoUtils.secToTime(endSeek.getProgress())));
    }

    private void trim() {
        // Each Done tap creates a new output file.
        File outputFile = Utils.createVideoFile(getActivity());
        BriroRioVideoEditor editor = BriroRioVideoEditor.Companion.with(getActivity());
        // 2: trim video
        editor.setType(2);
        editor.setFile(videoFile);
        editor.setOutputPath(outputFile.getPath());
        // Both times are whole seconds, so an end on the rounded-up last second can lie up to 999
        // ms past the real end of the video.
        editor.setStartTime(VideoUtils.secToTime(startSeek.getProgress()));
        editor.setEndTime(VideoUtils.secToTime(endSeek.getProgress()));
        editor.setCallback(editorCallback());
        // Runs the edit configured above; its result reaches editorCallback() through setCallback.
        editor.main();
    }
}
