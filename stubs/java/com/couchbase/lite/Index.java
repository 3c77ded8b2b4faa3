// Stand-in for Couchbase Lite (com.couchbase.lite), written from the callers in
// application/AppInstance.java.
package com.couchbase.lite;

/**
 * An index definition as built by IndexBuilder; queries scan every document, so it changes
 * nothing here.
 */
public class Index {
    Index() {
    }
}
