// Stand-in for Fetch2 (com.tonyodev.fetch2), written from the callers in
// application/AppInstance.java, which configures it but never enqueues a download.
package com.tonyodev.fetch2;

import android.content.Context;

/**
 * Settings of a Fetch instance; nothing is ever downloaded, so they are accepted and have no
 * effect.
 */
public class FetchConfiguration {
    private FetchConfiguration() {
    }

    public static class Builder {
        public Builder(Context context) {
        }

        public Builder setDownloadConcurrentLimit(int limit) {
            return this;
        }

        public Builder enableLogging(boolean enabled) {
            return this;
        }

        public FetchConfiguration build() {
            return new FetchConfiguration();
        }
    }
}
