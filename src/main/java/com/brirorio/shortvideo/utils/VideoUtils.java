package com.brirorio.shortvideo.utils;

import android.net.Uri;

import com.brirorio.shortvideo.R;
import com.brirorio.shortvideo.application.AppInstance;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

import java.util.Locale;

/**
 * ExoPlayer source building and time formatting for the video editor.
 */
public class VideoUtils {

    /**
     * A progressive source for the uri: "LOCAL" reads the file directly, anything else streams
     * through the app's media cache.
     */
    public static MediaSource buildMediaSource(Uri uri, String type) {
        DataSource.Factory dataSourceFactory;
        if ("LOCAL".equals(type)) {
            dataSourceFactory = new DefaultDataSourceFactory(AppInstance.getAppContext(),
                    Util.getUserAgent(AppInstance.getAppContext(), AppInstance.getAppContext().getString(R.string.app_name)));
        } else {
            dataSourceFactory = AppInstance.getInstance().getCacheDataSourceFactory();
        }
        return new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(MediaItem.fromUri(uri));
    }

    /**
     * "hh:mm:ss" of a number of seconds, e.g. 3725 gives "01:02:05".
     */
    public static String secToTime(long seconds) {
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, (seconds % 3600) / 60, seconds % 60);
    }
}
