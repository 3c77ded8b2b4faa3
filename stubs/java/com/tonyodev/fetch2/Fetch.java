// Stand-in for Fetch2 (com.tonyodev.fetch2), written from the callers in
// application/AppInstance.java, which configures it but never enqueues a download.
package com.tonyodev.fetch2;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * A download manager: its downloads and the listeners told of their changes.
 */
public interface Fetch {
    Fetch addListener(FetchListener listener);

    /**
     * Drops the download from the records; its file stays.
     */
    Fetch remove(int id);

    /**
     * Drops the download from the records and deletes its file.
     */
    Fetch delete(int id);

    /**
     * The Fetch of one configuration. Nothing is enqueued by the app, so its download list stays
     * empty.
     */
    class Impl implements Fetch {
        private final List<Download> downloads = new ArrayList<>();
        private final Set<FetchListener> listeners = new LinkedHashSet<>();

        public static Fetch getInstance(FetchConfiguration configuration) {
            return new Impl();
        }

        @Override
        public synchronized Fetch addListener(FetchListener listener) {
            listeners.add(listener);
            return this;
        }

        @Override
        public synchronized Fetch remove(int id) {
            Download download = take(id);
            if (download != null) {
                for (FetchListener listener : listeners) {
                    listener.onRemoved(download);
                }
            }
            return this;
        }

        @Override
        public synchronized Fetch delete(int id) {
            Download download = take(id);
            if (download != null) {
                new File(download.getFile()).delete();
                for (FetchListener listener : listeners) {
                    listener.onDeleted(download);
                }
            }
            return this;
        }

        private Download take(int id) {
            for (Download download : downloads) {
                if (download.getId() == id) {
                    downloads.remove(download);
                    return download;
                }
            }
            return null;
        }
    }
}
