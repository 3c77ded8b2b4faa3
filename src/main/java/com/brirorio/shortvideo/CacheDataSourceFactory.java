package com.brirorio.shortvideo;

import android.content.Context;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.FileDataSource;
import com.google.android.exoplayer2.upstream.cache.CacheDataSink;
import com.google.android.exoplayer2.upstream.cache.CacheDataSource;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;
import com.google.android.exoplayer2.util.Util;
import com.brirorio.shortvideo.application.AppInstance;

/**
 * A {@link DataSource.Factory} that produces {@link CacheDataSource} instances that read and
 * write to a given {@link Cache}
 * and
 * Always creates new CacheDataSource (which wraps a FileDataSource
 */
public class CacheDataSourceFactory implements DataSource.Factory {
  private final Context context;
  private final long maxFileSize;
    private final DefaultDataSourceFactory defaultDatasourceFactory;

  /**
   * @param context A {@link Context}.
   * @param maxFileSize maximum bytes a single video cache file may contain.
   */
  public CacheDataSourceFactory(Context context, long maxFileSize) {
    this.context = context;
    this.maxFileSize=maxFileSize;
    String userAgent = Util.getUserAgent(context, context.getString(R.string.app_name));
    // create a default data source factory for getting http media
    final DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter.Builder(this.context).build();

        final DefaultHttpDataSourceFactory httpDataSourceFactory = new DefaultHttpDataSourceFactory(userAgent, bandwidthMeter);
        // Built once per factory. The http factory serves remote URIs, and
        // DefaultDataSourceFactory also serves file and content URIs.
        defaultDatasourceFactory =  new DefaultDataSourceFactory(this.context, bandwidthMeter, httpDataSourceFactory);
  }

  @Override
  public DataSource createDataSource() {
    // The cache is looked up on each call, so every source made here reads and writes the one
    // SimpleCache held by the application.
    SimpleCache simpleCache = AppInstance.getInstance().getSimpleCache();
    // Cache hits are read back through FileDataSource. Misses go to the upstream source and are
    // written through CacheDataSink, which splits cache files at maxFileSize bytes.
    // FLAG_BLOCK_ON_CACHE waits while another reader holds the same span.
    // FLAG_IGNORE_CACHE_ON_ERROR falls back to upstream for the rest of the read when the cache
    // fails.
    return new CacheDataSource(
            simpleCache, defaultDatasourceFactory.createDataSource(),
            new FileDataSource(), new CacheDataSink(simpleCache, maxFileSize),
            CacheDataSource.FLAG_BLOCK_ON_CACHE | CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR, null);
  }
}
