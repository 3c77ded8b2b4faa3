/*
 * Converts integer error codes from callers such as zzcy and zzcn into zzu enum values for logged
 * download events.
 */
package com.google.android.gms.internal.mlkit_linkfirebase;

public final class zzcq {

    /**
     * Codes 0 to 25 each map to one value. For example, 15 gives MODEL_INFO_DOWNLOAD_NO_HASH
     * (logged when the ETag header is missing) and 16 gives MODEL_INFO_DOWNLOAD_CONNECTION_FAILED.
     */
    public static zzu zza(int mjErrorCode) {
        switch (mjErrorCode) {
            case 0:
                return zzu.NO_ERROR;
            case 1:
                return zzu.INCOMPATIBLE_INPUT;
            case 2:
                return zzu.INCOMPATIBLE_OUTPUT;
            case 3:
                return zzu.INCOMPATIBLE_TFLITE_VERSION;
            case 4:
                return zzu.MISSING_OP;
            case 5:
                return zzu.DATA_TYPE_ERROR;
            case 6:
                return zzu.TFLITE_INTERNAL_ERROR;
            case 7:
                return zzu.TFLITE_UNKNOWN_ERROR;
            case 8:
                return zzu.TIME_OUT_FETCHING_MODEL_METADATA;
            case 9:
                return zzu.MODEL_NOT_DOWNLOADED;
            case 10:
                return zzu.URI_EXPIRED;
            case 11:
                return zzu.NO_NETWORK_CONNECTION;
            case 12:
                return zzu.METERED_NETWORK;
            case 13:
                return zzu.DOWNLOAD_FAILED;
            case 14:
                return zzu.MODEL_INFO_DOWNLOAD_UNSUCCESSFUL_HTTP_STATUS;
            case 15:
                return zzu.MODEL_INFO_DOWNLOAD_NO_HASH;
            case 16:
                return zzu.MODEL_INFO_DOWNLOAD_CONNECTION_FAILED;
            case 17:
                return zzu.NO_VALID_MODEL;
            case 18:
                return zzu.LOCAL_MODEL_INVALID;
            case 19:
                return zzu.REMOTE_MODEL_INVALID;
            case 20:
                return zzu.REMOTE_MODEL_LOADER_ERROR;
            case 21:
                return zzu.REMOTE_MODEL_LOADER_LOADS_NO_MODEL;
            case 22:
                return zzu.SMART_REPLY_LANG_ID_DETECTAION_FAILURE;
            case 23:
                return zzu.MODEL_NOT_REGISTERED;
            case 24:
                return zzu.MODEL_TYPE_MISUSE;
            case 25:
                return zzu.MODEL_HASH_MISMATCH;
            // Negative codes and codes above 25 all fall back to UNKNOWN_ERROR rather than
            // failing.
            default:
                return zzu.UNKNOWN_ERROR;
        }
    }
}
