// Stand-in for Fetch2 (com.tonyodev.fetch2), written from the callers in
// application/AppInstance.java, which configures it but never enqueues a download.
package com.tonyodev.fetch2;

/**
 * Where a download stands.
 */
public enum Status {
}
