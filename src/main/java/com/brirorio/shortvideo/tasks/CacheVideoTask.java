package com.brirorio.shortvideo.tasks;

import android.net.Uri;

import com.brirorio.shortvideo.application.AppInstance;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.cache.CacheDataSource;
import com.google.android.exoplayer2.upstream.cache.CacheWriter;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.schedulers.Schedulers;

/**
 * Pre-caches the feed videos that come next: posted to a Handler, it fetches the first part of
 * each url on an io thread into the app's ExoPlayer cache, through the same cache data source the
 * feed player reads, so playback of those videos starts from the cache.
 */
public class CacheVideoTask implements Runnable {

    /** How much of the start of each video is fetched. */
    private static final long PRELOAD_BYTES = 1024 * 1024;

    private final List<String> urls;

    public CacheVideoTask(List<String> urls) {
        this.urls = new ArrayList<>(urls);
    }

    @Override
    public void run() {
        Schedulers.io().scheduleDirect(this::cacheVideos);
    }

    private void cacheVideos() {
        for (String url : urls) {
            try {
                CacheDataSource dataSource = (CacheDataSource) AppInstance.getInstance().getCacheDataSourceFactory().createDataSource();
                DataSpec dataSpec = new DataSpec(Uri.parse(url), 0, PRELOAD_BYTES);
                new CacheWriter(dataSource, dataSpec, null, null).cache();
            } catch (Exception e) {
                // A video that can't be fetched now is simply streamed when it is reached.
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
    }
}
