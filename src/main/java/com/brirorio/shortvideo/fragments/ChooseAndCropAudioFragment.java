/*
 * The sound file, duration and selectOnly must be set before the view is created, since
 * onCreateView reads the sound's length from the file. The kept part is startMs to endMs(), and
 * the range label, the preview and the crop all read those two values. The preview is a
 * MediaPlayer stopped by a delayed runnable on the main handler, and the button, a drag, Done and
 * view destruction all end it through stopPreview. Done runs the crop with the base sheet's editor
 * callback.
 */
package com.brirorio.shortvideo.fragments;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.brirorio.shortvideo.BriroRioVideoEditor;
import com.brirorio.shortvideo.R;
import com.brirorio.shortvideo.helpers.StorageHelper;
import com.brirorio.shortvideo.utils.Utils;
import com.brirorio.shortvideo.utils.VideoUtils;

import org.apache.commons.io.FilenameUtils;

import java.io.File;
import java.util.concurrent.TimeUnit;

/**
 * Sheet that shows the chosen sound, lets the user pick the part to keep (as long as the
 * recording, {@code duration} ms), previews it and crops it (editor type 3). The cropped copy goes
 * back through CallBacks.onFileProcessed. With selectOnly the user selects where the part starts;
 * without it the part is the sound's beginning.
 */
public class ChooseAndCropAudioFragment extends BaseCreatorDialogFragment {

    private File masterAudioFile;
    private long duration;
    private boolean selectOnly;

    /**
     * The sound's length in ms; startMs starts at 0 and changes only through the seek bar, in
     * whole seconds.
     */
    private long audioDuration;
    private long startMs;
    private MediaPlayer mediaPlayer;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Button playButton;
    private TextView rangeText;

    public void setMasterAudioFile(File masterAudioFile) {
        this.masterAudioFile = masterAudioFile;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setSelectOnly(boolean selectOnly) {
        this.selectOnly = selectOnly;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_choose_crop_audio, container, false);
        audioDuration = Utils.getVideoDuration(getActivity(), masterAudioFile);

        ((TextView) view.findViewById(R.id.audio_title)).setText(FilenameUtils.getBaseName(masterAudioFile.getName()));
        rangeText = view.findViewById(R.id.range_text);
        playButton = view.findViewById(R.id.play_btn);

        SeekBar startSeek = view.findViewById(R.id.start_seek);
        // The start can move in whole seconds as far as leaves a full-length part.
        startSeek.setMax((int) TimeUnit.MILLISECONDS.toSeconds(Math.max(0, audioDuration - duration)));
        // Hidden without selectOnly, so the user cannot move startMs from 0.
        startSeek.setVisibility(selectOnly ? View.VISIBLE : View.GONE);
        startSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                startMs = TimeUnit.SECONDS.toMillis(progress);
                showRange();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // A running preview is stopped when dragging starts, so it never plays a range
                // that no longer matches the label.
                stopPreview();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // Sets the label for the initial start of 0 before any seek change.
        showRange();

        playButton.setOnClickListener(v -> {
            if (mediaPlayer != null) {
                stopPreview();
            } else {
                startPreview();
            }
        });
        view.findViewById(R.id.cancel_btn).setOnClickListener(v -> dismiss());
        view.findViewById(R.id.done_btn).setOnClickListener(v -> crop());
        return view;
    }

    /**
     * Clipped to the sound's end; e.g. start 60,000, duration 30,000 and a 75,000 ms sound give
     * 75,000.
     */
    private long endMs() {
        return Math.min(audioDuration, startMs + duration);
    }

    private void showRange() {
        rangeText.setText(getString(R.string.crop_audio_range, format(startMs), format(endMs())));
    }

    private static String format(long ms) {
        long sec = TimeUnit.MILLISECONDS.toSeconds(ms);
        // Minutes are not wrapped into hours: 3725 s shows as "62:05".
        return String.format("%02d:%02d", sec / 60, sec % 60);
    }

    /**
     * Kept in a field so removeCallbacks can find and cancel this same instance.
     */
    private final Runnable stopAtEnd = this::stopPreview;

    private void startPreview() {
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(masterAudioFile.getAbsolutePath());
            mediaPlayer.prepare();
            mediaPlayer.seekTo((int) startMs);
            mediaPlayer.start();
            playButton.setText(R.string.stop);
            // The delay is the part's length, e.g. start 10,000 and end 40,000 stop playback after
            // 30,000 ms.
            handler.postDelayed(stopAtEnd, endMs() - startMs);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            stopPreview();
        }
    }

    private void stopPreview() {
        // Cancelled first, so a pending stop from an earlier preview cannot end a later one.
        handler.removeCallbacks(stopAtEnd);
        if (mediaPlayer != null) {
            try {
                // MediaPlayer.stop throws IllegalStateException when the player never reached a
                // playable state; that exception is ignored so that release still runs.
                mediaPlayer.stop();
            } catch (IllegalStateException ignored) {
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (playButton != null) {
            playButton.setText(R.string.crop_audio_play);
        }
    }

    /**
     * Cuts [start, end] into a new file of the sound's own format; the times go in whole seconds,
     * the end rounded up so the last part of a short sound is kept.
     */
    private void crop() {
        stopPreview();
        // The extension is lower-cased and reused, so the copy keeps the sound's container format.
        String extension = FilenameUtils.getExtension(masterAudioFile.getName()).toLowerCase();
        File outputFile = StorageHelper.createNewFile(getActivity(), "." + extension);

        BriroRioVideoEditor editor = BriroRioVideoEditor.Companion.with(getActivity());
        // 3: cut audio
        editor.setType(3);
        editor.setAudioFile(masterAudioFile);
        editor.setOutputPath(outputFile.getAbsolutePath());
        editor.setStartTime(VideoUtils.secToTime(TimeUnit.MILLISECONDS.toSeconds(startMs)));
        // Adding 999 before truncating rounds up only partial seconds: an end of 40,500 ms becomes
        // 41 s, while an end of 40,000 ms stays 40 s.
        editor.setEndTime(VideoUtils.secToTime(TimeUnit.MILLISECONDS.toSeconds(endMs() + 999)));
        editor.setCallback(editorCallback());
        editor.main();
    }

    @Override
    public void onDestroyView() {
        // Stops playback before the view goes, so neither the player nor a pending stop outlives
        // it.
        stopPreview();
        super.onDestroyView();
    }
}
