// Stand-in for Fetch2 (com.tonyodev.fetch2), written from the callers in
// application/AppInstance.java, which configures it but never enqueues a download.
package com.tonyodev.fetch2;

/**
 * A download known to Fetch: its id, its target file and its status.
 */
public interface Download {
    int getId();

    String getFile();

    Status getStatus();
}
