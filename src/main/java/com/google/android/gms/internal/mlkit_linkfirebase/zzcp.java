/*
 * Converts an ML Kit ModelType into the model type used in logged events; every type other than
 * TRANSLATE and AUTOML becomes TYPE_UNKNOWN.
 */
package com.google.android.gms.internal.mlkit_linkfirebase;

import com.google.mlkit.common.sdkinternal.ModelType;

public final class zzcp {

    public static zzj.zzal.zza zza(ModelType modelType) {
        switch (modelType) {
            case TRANSLATE:
                return zzj.zzal.zza.BASE_TRANSLATE;
            case AUTOML:
                return zzj.zzal.zza.AUTOML_IMAGE_LABELING;
            default:
                return zzj.zzal.zza.TYPE_UNKNOWN;
        }
    }
}
