/*
 * Holds one shared zzes instance in zza; the private constructor blocks creating others.
 */
package com.google.android.gms.internal.mlkit_linkfirebase;

final class zzdc implements zzes {

    static final zzes zza = new zzdc();

    private zzdc() {}
}
