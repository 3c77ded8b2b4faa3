// Stand-in for Fetch2 (com.tonyodev.fetch2), written from the callers in
// application/AppInstance.java, which configures it but never enqueues a download.
package com.tonyodev.fetch2;

import android.content.Context;

/**
 * Settings of a Fetch instance.
 */
public class FetchConfiguration {
    final Context context;
    final int downloadConcurrentLimit;
    final boolean loggingEnabled;

    private FetchConfiguration(Builder builder) {
        this.context = builder.context;
        this.downloadConcurrentLimit = builder.downloadConcurrentLimit;
        this.loggingEnabled = builder.loggingEnabled;
    }

    public static class Builder {
        private final Context context;
        private int downloadConcurrentLimit = 1;
        private boolean loggingEnabled;

        public Builder(Context context) {
            this.context = context.getApplicationContext();
        }

        public Builder setDownloadConcurrentLimit(int limit) {
            this.downloadConcurrentLimit = limit;
            return this;
        }

        public Builder enableLogging(boolean enabled) {
            this.loggingEnabled = enabled;
            return this;
        }

        public FetchConfiguration build() {
            return new FetchConfiguration(this);
        }
    }
}
