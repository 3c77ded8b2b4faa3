/*
 * Declares zzcz as a zzep of zzda, with no members of its own.
 */
package com.google.android.gms.internal.mlkit_linkfirebase;

final class zzcz implements zzep<zzda> {
}
