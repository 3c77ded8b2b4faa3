/*
 * Builds a sheet of speed buttons whose view tags hold the speed as text. A tap parses that tag
 * and passes it to changeSpeed, which either just dismisses or renders the new video on an io
 * thread and reports it to editorCallback() on the main thread. setFilePathFromSource must be
 * called before any button other than 1x is tapped, because changeSpeed reads videoFile.
 */
package com.brirorio.shortvideo.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brirorio.shortvideo.R;
import com.brirorio.shortvideo.helpers.StorageHelper;
import com.brirorio.shortvideo.interfaces.FFMpegCallback;
import com.brirorio.shortvideo.nativePort.BriroRioFFmpegNativeLibrary;
import com.brirorio.shortvideo.nativePort.BriroRioNativeLibrary;
import com.brirorio.shortvideo.utils.Utils;

import java.io.File;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Editor sheet offering the playback speeds of the speed editor (0.25x to 3x). The chosen speed
 * re-encodes the whole video through the native encoder, and the new video goes back through
 * CallBacks as type 1072, the speed result of the in-app editors.
 */
public class PlaybackSpeedDialogFragment extends BaseCreatorDialogFragment {

    /**
     * Each of these views needs a String tag that parses as a float; a missing or non-numeric tag
     * throws inside the click handler.
     */
    private static final int[] SPEED_BUTTONS = {R.id.speed_1, R.id.speed_2, R.id.speed_3, R.id.speed_4, R.id.speed_5};

    private File videoFile;

    public static PlaybackSpeedDialogFragment newInstance() {
        return new PlaybackSpeedDialogFragment();
    }

    public void setFilePathFromSource(File videoFile) {
        this.videoFile = videoFile;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_playback_speed, container, false);
        for (int id : SPEED_BUTTONS) {
            View button = view.findViewById(id);
            // For example, a tag of "0.5" gives changeSpeed(0.5f).
            button.setOnClickListener(v -> changeSpeed(Float.parseFloat((String) v.getTag())));
        }
        return view;
    }

    private void changeSpeed(float speed) {
        // Normal speed needs no re-encode.
        if (speed == 1.0f) {
            // The sheet closes without calling the callback, so no result is delivered for 1x.
            dismiss();
            return;
        }
        // The output file and the duration are taken on the calling thread before the work is
        // scheduled.
        final File outputFile = StorageHelper.createNewFile(getActivity(), ".mp4");
        // The duration is cast to int milliseconds and becomes the end of the range rendered at
        // 65.
        final int durationMs = (int) Utils.getVideoDuration(getActivity(), videoFile);
        FFMpegCallback callback = editorCallback();
        Observable.fromCallable(() -> {
            // Start 0 and end durationMs make the whole video run at the chosen speed.
            BriroRioFFmpegNativeLibrary.generateVideoWithSpeed(outputFile.getAbsolutePath(), videoFile.getAbsolutePath(), "", 1f, null,
                    BriroRioNativeLibrary.TextureBlendMode.CGE_BLEND_ADDREV, 1f, 0, durationMs, speed, false);
            // RxJava's fromCallable treats a null return as an error, so a value is returned even
            // though nothing reads it.
            return true;
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(done -> callback.onSuccess(outputFile, "video", 1072, null),
                        error -> callback.onFailure(new Exception(error)));
    }
}
