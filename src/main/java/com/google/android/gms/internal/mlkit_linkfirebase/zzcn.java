/*
 * Records model-download events for one remote model and sends them to the event logger. Each
 * public zza overload turns integer codes into an error enum (through zzcq) and a download-status
 * enum. It then calls the private zza, which builds a model-info record from the held RemoteModel
 * and hands the request to zzci on the ML Kit worker-thread executor. The nested zza map builds
 * one zzcn per RemoteModel key from the shared zzci and SharedPrefManager. Component zza lets the
 * Firebase component container create that map.
 */
package com.google.android.gms.internal.mlkit_linkfirebase;

import com.google.android.gms.common.internal.GmsLogger;
import com.google.firebase.components.Component;
import com.google.firebase.components.Dependency;
import com.google.mlkit.common.model.RemoteModel;
import com.google.mlkit.common.sdkinternal.LazyInstanceMap;
import com.google.mlkit.common.sdkinternal.MLTaskExecutor;
import com.google.mlkit.common.sdkinternal.ModelType;
import com.google.mlkit.common.sdkinternal.SharedPrefManager;

import java.util.concurrent.Executor;

public final class zzcn {
    private final zzci zzc_3;
    private final RemoteModel zzd;
    private final SharedPrefManager zze;

    private static final GmsLogger zzb_3 = new GmsLogger("ModelDownloadLogger", "");

    /**
     * Registers the per-model map with the Firebase component container; both zzci and
     * SharedPrefManager are required dependencies and are passed into the map's constructor.
     */
    public static final Component<?> zza = Component.builder(zza.class)
            .add(Dependency.required(zzci.class))
            .add(Dependency.required(SharedPrefManager.class))
            .factory(
                    container ->
                            new zza(
                                    container.get(zzci.class),
                                    container.get(SharedPrefManager.class)
                            ))
            .build();

    /**
     * Maps statusInt 1 to 10 to a download status, and the error int through zzcq. For example,
     * (15, false, UNKNOWN, 3) gives MODEL_INFO_DOWNLOAD_NO_HASH with MODEL_INFO_RETRIEVAL_FAILED.
     * The event is always logged with "NA" and a detailed code of 0.
     */
    public final void zza(int errorCodeInt, boolean status, ModelType modelType, int statusInt) {
        zzu errorCode = zzcq.zza(errorCodeInt);

        zzj.zzak.zzb statusCode;
        switch (statusInt) {
            case 1:
                statusCode = zzj.zzak.zzb.EXPLICITLY_REQUESTED;
                break;
            case 2:
                statusCode = zzj.zzak.zzb.MODEL_INFO_RETRIEVAL_SUCCEEDED;
                break;
            case 3:
                statusCode = zzj.zzak.zzb.MODEL_INFO_RETRIEVAL_FAILED;
                break;
            case 4:
                statusCode = zzj.zzak.zzb.SCHEDULED;
                break;
            case 5:
                statusCode = zzj.zzak.zzb.DOWNLOADING;
                break;
            case 6:
                statusCode = zzj.zzak.zzb.SUCCEEDED;
                break;
            case 7:
                statusCode = zzj.zzak.zzb.FAILED;
                break;
            case 8:
                statusCode = zzj.zzak.zzb.LIVE;
                break;
            case 9:
                statusCode = zzj.zzak.zzb.UPDATE_AVAILABLE;
                break;
            case 10:
                statusCode = zzj.zzak.zzb.DOWNLOADED;
                break;
            // Any statusInt outside 1 to 10, including zero and negative values, is logged as
            // UNKNOWN_STATUS.
            default:
                statusCode = zzj.zzak.zzb.UNKNOWN_STATUS;
                break;
        }
        zza(errorCode, "NA", false, false, modelType, statusCode, 0);
    }

    /**
     * Logs a failed model-info retrieval with a detailed code of 0. For example, zza(8) maps
     * through zzcq to TIME_OUT_FETCHING_MODEL_METADATA.
     */
    public final void zza(int responseCodeFromServer) {
        zza(responseCodeFromServer, 0);
    }

    /**
     * Always logs ModelType.UNKNOWN with MODEL_INFO_RETRIEVAL_FAILED. zzcy passes the HTTP
     * response status as errorDetailedCode.
     */
    public final void zza(int errorCodeInt, int errorDetailedCode) {
        zza(
                zzcq.zza(errorCodeInt),
                "NA",
                false,
                false,
                ModelType.UNKNOWN,
                zzj.zzak.zzb.MODEL_INFO_RETRIEVAL_FAILED,
                errorDetailedCode
        );
    }

    private final void zza(zzu error, String str, boolean flag1, boolean flag2,
                                ModelType modelType, zzj.zzak.zzb status, int flag3) {
        // The hash is read when this method is called, so an event logged before setModelHash
        // carries the model's previous hash.
        RemoteModel model = this.zzd;

        String hash = model.getModelHash();
        zzj.zzal.zza modelTypeProto = zzcp.zza(modelType);
        // The model is always tagged as CLOUD. A null hash becomes the empty string, and the type
        // is mapped through zzcp.
        zzj.zzam info = (zzj.zzam) zzj.zzam.zza().zza(zzj.zzal.zza().zza(model.getModelNameForBackend())
                .zza(zzj.zzal.zzc.CLOUD)
                .zzb(hash == null ? "" : hash)
                .zza(modelTypeProto)).zzg();

        zzj.zzak.zza downloadEvent = zzj.zzak.zza().zza(error).zza(status).zza(flag3).zza(info);
        zzci proxy = this.zzc_3;
        zzj.zzad.zza request = zzj.zzad.zzb().zza(zzj.zzbh.zzb().zzd(str)).zza(downloadEvent);
        zzy value = zzy.MODEL_DOWNLOAD;
        // The request is built on the caller's thread, but zzci receives it later on the worker
        // thread, so this method returns before the event is logged.
        Executor executor = MLTaskExecutor.workerThreadExecutor();
        executor.execute(() -> proxy.zza(request, value));
    }

    private zzcn(zzci eventLogger,
                            SharedPrefManager sharedPrefManager,
                            RemoteModel remoteModel) {
        this.zzc_3 = eventLogger;
        this.zzd = remoteModel;
        this.zze = sharedPrefManager;
    }

    /**
     * Keyed by RemoteModel; LazyInstanceMap calls create to build the zzcn for a key, and every
     * instance shares this map's zzci and SharedPrefManager.
     */
    public static class zza extends LazyInstanceMap<RemoteModel, zzcn> {
        private final zzci zza;
        private final SharedPrefManager zzb;

        private zza(
                zzci eventLogger,
                SharedPrefManager sharedPrefManager
        ) {
            this.zza = eventLogger;
            this.zzb = sharedPrefManager;
        }

        @Override
        protected zzcn create(RemoteModel remoteModel) {
            return new zzcn(this.zza, this.zzb, remoteModel);
        }
    }
}
