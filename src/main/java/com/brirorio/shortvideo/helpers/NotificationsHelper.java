/*
 * Builds and posts Android notifications through a chained builder. A createNotification or
 * createCustomNotification call makes a fresh NotificationCompat.Builder and stores it in
 * mBuilder. The setters adjust that builder, show posts it, and finish turns it into a completed,
 * dismissible notification. The static methods register notification channels, and
 * buildNotificationChannel runs inside each create call so the primary and secondary channels
 * exist on Android O and later. A create method must run before any setter, show or finish, since
 * they all use mBuilder, and finish also needs show first because it reuses the
 * NotificationManager that show looks up.
 */
package com.brirorio.shortvideo.helpers;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.text.format.DateUtils;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.brirorio.shortvideo.R;

public class NotificationsHelper {

    private Context mContext;
    private NotificationCompat.Builder mBuilder;
    private NotificationManager mNotificationManager;

    public NotificationsHelper(Context context) {
        // Keeps the application context rather than the one passed in, so a long-lived helper does
        // not hold on to an activity.
        mContext = context.getApplicationContext();
    }

    /**
     * Registers a high-importance channel under its own id; any exception is recorded in
     * Crashlytics instead of being thrown to the caller.
     */
    public static void buildGrabMusicNotificationChannel(Context context) {
        try {
            NotificationChannel channel = new NotificationChannel("CMN_GRAB_MUSIC_NOTIFICATION", "Grab Music", NotificationManager.IMPORTANCE_HIGH);
            channel.setLightColor(Color.BLUE);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(channel);
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    /**
     * Same settings as the channel above but with default importance and a separate id, so its
     * notifications make sound without popping up as heads-up notifications.
     */
    public static void buildGrabMusicSecondaryNotificationChannel(Context context) {
        try {
            NotificationChannel channel = new NotificationChannel("CMN_GRAB_MUSIC_NOTIFICATION_SECONDARY", "Grab Music", NotificationManager.IMPORTANCE_DEFAULT);
            channel.setLightColor(Color.BLUE);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(channel);
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    public static void buildNotificationChannel(Context context) {
        // A null context is ignored silently rather than failing.
        if (context == null) {
            return;
        }

        // Channels exist only from Android O (API 26); earlier versions skip this block and use no
        // channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                if (manager != null) {
                    // The lookup means each channel is built only the first time; later calls,
                    // including the one made by every create method, leave it as it is.
                    if (manager.getNotificationChannel("APPPrimaryCHANNEL") == null) {
                        NotificationChannel channel = new NotificationChannel("APPPrimaryCHANNEL", "Notify", NotificationManager.IMPORTANCE_HIGH);
                        channel.setLightColor(Color.RED);
                        Uri soundUri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + context.getPackageName() + "/" + R.raw.notification_sound);
                        channel.setDescription("Reminders Alert");
                        AudioAttributes att = new AudioAttributes.Builder()
                                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                                .setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
                                .build();
                        channel.setSound(soundUri, att);
                        channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
                        manager.createNotificationChannel(channel);
                    }

                    if (manager.getNotificationChannel("AppSecondaryCHANNEL") == null) {
                        // Low importance: notifications on this channel appear without sound.
                        NotificationChannel channel = new NotificationChannel("AppSecondaryCHANNEL", "Other Notifications", NotificationManager.IMPORTANCE_LOW);
                        channel.setLightColor(Color.BLUE);
                        channel.setDescription("Notifications");
                        channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
                        manager.createNotificationChannel(channel);
                    }
                }
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Starts a new notification on channelId and replaces any builder left over from an earlier
     * call; it is dismissed when tapped and uses the accent color.
     */
    public NotificationsHelper createNotification(int resIcon, String title, PendingIntent contentIntent, String channelId) {
        buildNotificationChannel(mContext);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext, channelId);
        builder.setSmallIcon(resIcon);
        builder.setContentTitle(title);
        builder.setAutoCancel(true);
        builder.setColor(mContext.getResources().getColor(R.color.colorAccent));
        mBuilder = builder;
        mBuilder.setContentIntent(contentIntent);
        // Must come after mBuilder is assigned, because setLargeIcon works on the stored builder.
        setLargeIcon(R.mipmap.ic_launcher);
        return this;
    }

    /**
     * Same flow as createNotification, but it shows a custom collapsed layout with the bitmap (or
     * ic_logo when the bitmap is null), the current time and the title as the message.
     */
    public NotificationsHelper createCustomNotification(Bitmap bitmap, String title, PendingIntent contentIntent, String channelId) {
        buildNotificationChannel(mContext);
        RemoteViews remoteViewCollapsed = new RemoteViews(mContext.getPackageName(), R.layout.notification_custom_collapsed);
        if (bitmap != null) {
            remoteViewCollapsed.setImageViewBitmap(R.id.textView_icon, bitmap);
        } else {
            remoteViewCollapsed.setImageViewResource(R.id.textView_icon, R.drawable.ic_logo);
        }
        // FORMAT_SHOW_TIME renders only the time of day of the current moment, in the device's
        // locale format.
        remoteViewCollapsed.setTextViewText(R.id.textView_time, DateUtils.formatDateTime(mContext, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME));
        remoteViewCollapsed.setTextViewText(R.id.textView_message, title);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext, channelId);
        // The small icon is fixed here, unlike createNotification, which takes it as a parameter.
        builder.setSmallIcon(R.drawable.favicon);
        builder.setContentTitle(title);
        builder.setCustomContentView(remoteViewCollapsed);
        builder.setAutoCancel(true);
        builder.setColor(ContextCompat.getColor(mContext, R.color.colorAccent));
        mBuilder = builder;
        mBuilder.setContentIntent(contentIntent);
        setLargeIcon(R.mipmap.ic_launcher);
        return this;
    }

    /**
     * Defaults to the low-importance secondary channel that buildNotificationChannel creates.
     */
    public NotificationsHelper createNotification(int resIcon, String title, PendingIntent contentIntent) {
        String channelID = "AppSecondaryCHANNEL";
        createNotification(resIcon, title, contentIntent, channelID);
        return this;
    }

    public NotificationsHelper setLargeIcon(Bitmap bitmap) {
        mBuilder.setLargeIcon(bitmap);
        return this;
    }

    /**
     * Decodes the drawable resource into a Bitmap and passes it to the Bitmap overload.
     */
    public NotificationsHelper setLargeIcon(int resIcon) {
        setLargeIcon(BitmapFactory.decodeResource(mContext.getResources(), resIcon));
        return this;
    }

    public NotificationsHelper setIndeterminate() {
        // A max of 0 with indeterminate set to true shows an animated bar with no fixed progress
        // value.
        mBuilder.setProgress(0, 0, true);
        return this;
    }

    public NotificationsHelper setOngoing() {
        // An ongoing notification can't be swiped away until finish clears the flag.
        mBuilder.setOngoing(true);
        return this;
    }

    /**
     * Posting again with the same id replaces the notification shown earlier under that id.
     */
    public NotificationsHelper show(int id) {
        show(String.valueOf(id), id);
        return this;
    }

    public NotificationsHelper show(String tag, int id) {
        // Fetched lazily and cached; finish relies on this field having been set by an earlier
        // show.
        if (mNotificationManager == null) {
            mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        }

        // Builds once only to check whether a content intent is set; if not, it attaches a
        // PendingIntent for an empty Intent, where FLAG_IMMUTABLE meets the mutability-flag
        // requirement of Android 12 and later.
        if (mBuilder.build().contentIntent == null) {
            mBuilder.setContentIntent(PendingIntent.getActivity(mContext, 0, new Intent(), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
        // Builds again so the posted notification includes any content intent attached just above.
        mNotificationManager.notify(id, mBuilder.build());
        return this;
    }

    /**
     * Turns the posted notification into a finished one under the same id: message becomes the
     * title, contentIntent replaces the tap action when it is not null, and the progress bar and
     * ongoing flag are cleared.
     */
    public void finish(int id, Intent contentIntent, String message) {
        // The local variable refers to the same builder as the field, so these changes also
        // persist for later calls.
        NotificationCompat.Builder mBuilder = this.mBuilder;
        mBuilder.setContentTitle(message);
        if (contentIntent != null) {
            mBuilder.setContentIntent(PendingIntent.getActivity(mContext, 0, contentIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
        // A max of 0 with indeterminate set to false removes the progress bar entirely.
        mBuilder.setProgress(0, 0, false);
        mBuilder.setOngoing(false);
        mNotificationManager.notify(id, mBuilder.build());
    }

}
