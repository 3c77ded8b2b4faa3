/*
 * Fetches a remote model's download information from the ML Kit backend. The request URL is built
 * from the Firebase project id, the backend model name, the API key, the instance id and an
 * instance token. An HTTPS request is accepted on 200 or 304; Content-Location then becomes the
 * download URI and ETag the model hash. The JSON body goes to the subclass hook before a ModelInfo
 * is returned. Most failures log an event through the given zzcn and throw MlKitException, while a
 * null connection or missing Content-Location yields null.
 */
package com.google.android.gms.internal.mlkit_linkfirebase;

import android.net.Uri;
import android.text.TextUtils;

import com.google.android.gms.common.internal.GmsLogger;
import com.google.android.gms.common.util.IOUtils;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.mlkit.common.MlKitException;
import com.google.mlkit.common.model.RemoteModel;
import com.google.mlkit.common.sdkinternal.ModelInfo;
import com.google.mlkit.common.sdkinternal.ModelType;
import com.google.mlkit.common.sdkinternal.model.URLWrapper;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

abstract class zzcy {

    private final FirebaseApp zzb;

    private static final GmsLogger zza_4 = new GmsLogger("FBModelInfoRetriBase", "");

    zzcy(FirebaseApp firebaseApp) {
        this.zzb = firebaseApp;
    }

    /**
     * Subclass hook that receives the parsed response body; a JSONException thrown here is
     * rethrown as MlKitException code 13.
     */
    abstract void zza(RemoteModel remoteModel, JSONObject jsonObject) throws MlKitException, JSONException;

    /**
     * The returned type is stored in the ModelInfo and in the success event.
     */
    abstract ModelType zza();

    final ModelInfo zza(RemoteModel remoteModel, zzcn modelDownloader) throws MlKitException {
        // Can throw MlKitException
        String urlString = zza(remoteModel.getModelNameForBackend(), modelDownloader);
        HttpsURLConnection conn = zzb(urlString, modelDownloader);
        if (conn == null) {
            return null;
        }
        String contentLocation = conn.getHeaderField("Content-Location");
        String ETag = conn.getHeaderField("ETag");

        zza_4.d("FBModelInfoRetriBase", "Received download URL: ".concat(String.valueOf(contentLocation)));

        // A missing Content-Location returns null without logging an event.
        if (contentLocation == null) {
            return null;
        }

        // Logs MODEL_INFO_DOWNLOAD_NO_HASH with MODEL_INFO_RETRIEVAL_FAILED before throwing code
        // 13; the model's hash is left unchanged.
        if (ETag == null) {
            modelDownloader.zza(15, false, ModelType.UNKNOWN, 3);
            throw new MlKitException("No hash value for the custom model", 13);
        }

        // model hash
        remoteModel.setModelHash(ETag);
        // The ETag is stored on the model before the body is read, so it stays set even if reading
        // or parsing then fails.
        try {
            InputStream inputStream = conn.getInputStream();
            String jsonString = new String(IOUtils.readInputStreamFully(inputStream));
            // An empty body is replaced by "{}" so JSONObject parses it and the hook receives an
            // empty object.
            if (TextUtils.isEmpty(jsonString)) {
                jsonString = "{}";
            }
            JSONObject jsonObject = new JSONObject(jsonString);
            ModelType modelType = this.zza();
            this.zza(remoteModel, jsonObject);

            ModelInfo modelInfo = new ModelInfo(
                    remoteModel.getUniqueModelNameForPersist(),
                    Uri.parse(contentLocation),
                    ETag,
                    modelType);

            // Success is logged as NO_ERROR (0) with MODEL_INFO_RETRIEVAL_SUCCEEDED (2).
            modelDownloader.zza(0, false, modelInfo.getModelType(), 2);
            return modelInfo;
        } catch (IOException | JSONException e) {
            // Read and parse failures throw code 13 without logging an event.
            throw new MlKitException("Failed to parse the model backend response message", 13, e);
        }
    }

    /**
     * Never returns null. A missing GCM sender id throws code 3 before any instance-id call.
     */
    private final String zza(String modelNameForBackend, zzcn modelDownloader) throws MlKitException {
        String gcmSenderId = this.zzb.getOptions().getGcmSenderId();
        if (gcmSenderId == null) {
            throw new MlKitException("GCM sender id cannot be null in FirebaseOptions. Please configure FirebaseApp properly.", 3);
        }
        FirebaseInstanceId firebaseInstanceId = FirebaseInstanceId.getInstance(this.zzb);
        String instanceId = firebaseInstanceId.getId();
        String token;
        try {
            // On IOException it logs MODEL_INFO_DOWNLOAD_CONNECTION_FAILED (16). It then throws
            // code 14 for UnknownHostException and code 13 for anything else.
            token = firebaseInstanceId.getToken(gcmSenderId, "*");
        } catch (IOException e) {
            zza_4.w("FBModelInfoRetriBase", "Failure to get new instance id token refresh");
            modelDownloader.zza(16, false, ModelType.UNKNOWN, 3);
            int errorCode = 13;
            String msg = "Failed to retrieve model info";
            if (e instanceof UnknownHostException) {
                errorCode = 14;
                msg = "Failed to retrieve model info due to IP address of a host could not be determined.";
            }
            throw new MlKitException(msg, errorCode, e);
        }
        // A null token throws code 13 without logging an event.
        if (token == null) {
            zza_4.w("FBModelInfoRetriBase", "Firebase instance token is null. Cannot retrieve model info.");
            throw new MlKitException("Failed to get model URL due to null firebase instance token, please try again", 13);
        }
        String path = "https://mlkit.googleapis.com/v1beta1/projects/%s/models/%s/versions/active?key=%s&app_instance_id=%s&app_instance_token=%s";
        // Placeholders fill in order: project id, model name, API key, instance id, token.
        String urlString = String.format(path,
                zzb.getOptions().getProjectId(),
                modelNameForBackend,
                zzb.getOptions().getApiKey(),
                instanceId,
                token);
        return urlString;
    }

    private static HttpsURLConnection zzb(String urlString,
                                               zzcn mdl) throws MlKitException {

        // A null URL yields a null connection, which the caller turns into a null result.
        if (urlString == null) {
            return null;
        }

        try {
            URLWrapper urlWrapper = new URLWrapper(urlString);
            // The query carries the API key and the instance token, so it is left out of the log.
            int queryStart = urlString.indexOf('?');
            String loggedUrl = queryStart < 0 ? urlString : urlString.substring(0, queryStart);
            zza_4.d("FBModelInfoRetriBase", "Checking model URL: ".concat(String.valueOf(loggedUrl)));
            HttpsURLConnection connection = (HttpsURLConnection) urlWrapper.openConnection();
            // Only the connect timeout is set here, at 2000 ms.
            connection.setConnectTimeout(2000);
            connection.connect();

            int responseCode = connection.getResponseCode();
            // 304 is accepted as well as 200, so the headers of a not-modified response are still
            // used.
            if (responseCode == HttpURLConnection.HTTP_OK || responseCode == HttpURLConnection.HTTP_NOT_MODIFIED) {
                return connection;
            }

            InputStream inputStream = connection.getErrorStream();
            // With no error stream, the message is empty.
            String errorMsg = inputStream == null ? "" : new String(zza.zza(inputStream));

            int errorCode;
            int errorDetailedCode;

            // Maps the HTTP status to the thrown exception code and the logged error code.
            switch (responseCode) {
                // Example: a 408 response throws code 4 and logs code 8, which zzcq maps to
                // TIME_OUT_FETCHING_MODEL_METADATA, with 408 as the detailed code.
                case 408:
                    errorCode = 4;
                    errorDetailedCode = 8;
                    break;
                case 429:
                    errorCode = 8;
                    errorDetailedCode = 12;
                    break;
                default:
                    errorCode = 13;
                    errorDetailedCode = 14;
                    break;
            }
            // Logs MODEL_INFO_RETRIEVAL_FAILED with the HTTP status as the detailed code before
            // throwing.
            mdl.zza(errorDetailedCode, connection.getResponseCode());
            throw new MlKitException(String.format(Locale.getDefault(),
                    "Failed to connect to Firebase ML console server with HTTP status code: %d and error message: %s",
                    Integer.valueOf(responseCode),
                    errorMsg), errorCode);
        } catch (SocketTimeoutException e) {
            mdl.zza(8);
            throw new MlKitException("Failed to get model URL due to time out", 17, e);
        } catch (IOException e) {
            int errorCode = 13;
            String msg = "Failed to get model URL";
            if (e instanceof UnknownHostException) {
                msg = "Failed to retrieve model info due to IP address of a host could not be determined.";
                errorCode = 14;
            }
            // Logs MODEL_INFO_DOWNLOAD_CONNECTION_FAILED (16) for every other I/O failure,
            // including UnknownHostException.
            mdl.zza(16);
            throw new MlKitException(msg, errorCode, e);
        }
    }
}
