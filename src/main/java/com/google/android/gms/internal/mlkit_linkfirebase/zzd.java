/*
 * An OutputStream that discards single bytes; both array writes pass only the array to zzb.zza and
 * ignore off and len.
 */
package com.google.android.gms.internal.mlkit_linkfirebase;

import java.io.OutputStream;

final class zzd extends OutputStream {
    @Override
    public final void write(int b) {}

    @Override
    public final void write(byte[] b) {
        zzb.zza(b);
    }

    @Override
    public final void write(byte[] b, int off, int len) {
        zzb.zza(b);
    }

    @Override
    public final String toString() {
        return "ByteStreams.nullOutputStream()";
    }
}
