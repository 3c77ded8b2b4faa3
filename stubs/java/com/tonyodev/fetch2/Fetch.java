// Stand-in for Fetch2 (com.tonyodev.fetch2), written from the callers in
// application/AppInstance.java, which configures it but never enqueues a download: there is no
// download for it to remove or delete, nor to tell its listeners of.
package com.tonyodev.fetch2;

/**
 * A download manager: its downloads and the listeners told of their changes.
 */
public interface Fetch {
    Fetch addListener(FetchListener listener);

    Fetch remove(int id);

    Fetch delete(int id);

    /**
     * The Fetch of one configuration, with no downloads.
     */
    class Impl implements Fetch {

        public static Fetch getInstance(FetchConfiguration configuration) {
            return new Impl();
        }

        @Override
        public Fetch addListener(FetchListener listener) {
            return this;
        }

        @Override
        public Fetch remove(int id) {
            return this;
        }

        @Override
        public Fetch delete(int id) {
            return this;
        }
    }
}
