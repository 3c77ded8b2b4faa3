package com.google.android.gms.internal.mlkit_linkfirebase;

import java.io.BufferedWriter;
import java.io.IOException;

/**
 * Lets a caller pass content that is written into a BufferedWriter the caller supplies.
 */
interface zzcw {
    /**
     * Writes content with the given {@link java.io.BufferedWriter}.
     *
     * @param bufferedWriter the writer to write to.
     * @throws IOException if writing fails.
     */
    void zza(BufferedWriter bufferedWriter) throws IOException;
}
