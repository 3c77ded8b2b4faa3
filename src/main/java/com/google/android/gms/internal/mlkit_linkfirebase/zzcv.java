/*
 * Answers ML Kit's remote model-info requests. It fetches the per-model zzcn from the shared map
 * and hands AUTOML models to zzcr, together with that zzcn; any other model type gets null.
 */
package com.google.android.gms.internal.mlkit_linkfirebase;

import com.google.firebase.FirebaseApp;
import com.google.mlkit.common.MlKitException;
import com.google.mlkit.common.model.RemoteModel;
import com.google.mlkit.common.sdkinternal.ModelInfo;
import com.google.mlkit.common.sdkinternal.ModelType;
import com.google.mlkit.common.sdkinternal.model.ModelFileHelper;
import com.google.mlkit.common.sdkinternal.model.ModelInfoRetrieverInterop;

public final class zzcv implements ModelInfoRetrieverInterop {
    private final zzcn.zza zza;
    private final zzcr zzb;

    public zzcv(
            FirebaseApp firebaseApp,
            zzcn.zza modelDownloaderMap,
            ModelFileHelper modelFileHelper) {
        this.zza = modelDownloaderMap;
        this.zzb = new zzcr(firebaseApp, modelFileHelper);
    }

    @Override
    public final ModelInfo retrieveRemoteModelInfo(RemoteModel remoteModel) throws MlKitException {
        // The lookup runs before the type check, so the map creates a zzcn entry even for models
        // that then get null.
        zzcn modelDownloader = this.zza.get(remoteModel);
        if (remoteModel.getModelType() == ModelType.AUTOML) {
            return this.zzb.zza(remoteModel, modelDownloader);
        }
        return null;
    }
}
