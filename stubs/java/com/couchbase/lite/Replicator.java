// Stand-in for Couchbase Lite (com.couchbase.lite), written from the callers in
// application/AppInstance.java, whose startReplication() is empty: no replicator is ever made.
package com.couchbase.lite;

/**
 * A replicator with a sync server, named by the code but never started.
 */
public class Replicator {
    private Replicator() {
    }

    /**
     * Nothing runs, so there is nothing to stop.
     */
    public void stop() {
    }

    /**
     * A replicator's state: its last error and its progress.
     */
    public static class Status {
        private final CouchbaseLiteException error;
        private final Progress progress;

        Status(CouchbaseLiteException error, Progress progress) {
            this.error = error;
            this.progress = progress;
        }

        public CouchbaseLiteException getError() {
            return error;
        }

        public Progress getProgress() {
            return progress;
        }
    }

    /**
     * Changes replicated so far out of the total known.
     */
    public static class Progress {
        private final long completed;
        private final long total;

        Progress(long completed, long total) {
            this.completed = completed;
            this.total = total;
        }

        public long getCompleted() {
            return completed;
        }

        public long getTotal() {
            return total;
        }
    }
}
