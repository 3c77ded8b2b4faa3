package com.brirorio.shortvideo.service;

import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.brirorio.shortvideo.application.AppInstance;
import com.brirorio.shortvideo.utils.Utilities;

import java.util.Map;

/**
 * Firebase Cloud Messaging receiver: shows a pushed notification from its data payload
 * ("type" and "data", the same extras MainActivity reads when the system delivers it) and sends a
 * refreshed token to the backend.
 */
public class PushMessagingService extends FirebaseMessagingService {

    /**
     * Runs on Firebase's worker thread, which Utilities.handleNotification needs for its blocking
     * image load.
     */
    @Override
    public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();
        Utilities.handleNotification(data.get("data"), data.get("type"), this);
    }

    /**
     * The new token is stored as "sync_gcm" and marked unsent, and is sent with the stored one as
     * the previous token.
     */
    @Override
    public void onNewToken(@NonNull String token) {
        SharedPreferences prefs = AppInstance.getSharedPreferences();
        String prevToken = prefs.getString("sync_gcm", "");
        prefs.edit().putString("sync_gcm", token).putBoolean("sync_gcm_sent", false).commit();
        AppInstance.getInstance().sendToken(token, prevToken);
    }
}
