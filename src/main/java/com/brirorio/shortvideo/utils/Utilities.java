/*
 * Static helpers shared by the app's screens, background work and notification handling, covering
 * media checks, string and URL building, time and number formatting, keyboard, toast and dialog
 * display, and user actions against the server. Follow, favorite and like toggles share one
 * pattern: change local state first, call onRequestQueued, send the request on the io scheduler
 * with results observed on the main thread, then roll the local change back and call handleError
 * if the request fails. The API clients are created lazily and cached in static fields. The URL
 * builders pick between the CDN base and the endpoint's public download path. handleNotification
 * parses a pushed JSON payload with the shared gson, builds its text with
 * generateNotificationText, picks a target screen and shows a system notification.
 */
package com.brirorio.shortvideo.utils;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.core.graphics.ColorUtils;
import androidx.fragment.app.Fragment;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.ModalDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.brirorio.shortvideo.R;
import com.brirorio.shortvideo.activities.MainActivity;
import com.brirorio.shortvideo.api.ApplicationAPIClient;
import com.brirorio.shortvideo.api.ApplicationApi;
import com.brirorio.shortvideo.application.AppInstance;
import com.brirorio.shortvideo.cache.ServiceInteractor;
import com.brirorio.shortvideo.helpers.DbHelper;
import com.brirorio.shortvideo.helpers.NotificationsHelper;
import com.brirorio.shortvideo.helpers.StorageHelper;
import com.brirorio.shortvideo.listeners.ApiRequestListener;
import com.brirorio.shortvideo.models.Challenge;
import com.brirorio.shortvideo.models.ContentLanguage;
import com.brirorio.shortvideo.models.BriroRioFilter;
import com.brirorio.shortvideo.models.Tag;
import com.brirorio.shortvideo.models.TagViewItem;
import com.brirorio.shortvideo.models.User;
import com.brirorio.shortvideo.models.UserAudio;
import com.brirorio.shortvideo.models.UserNotification;
import com.brirorio.shortvideo.models.UserVideo;
import com.brirorio.shortvideo.request.FavoriteAudioRequest;
import com.brirorio.shortvideo.request.FollowRequest;
import com.brirorio.shortvideo.request.GetVideosRequest;
import com.brirorio.shortvideo.request.LikeRequest;
import com.brirorio.shortvideo.request.UnFollowRequest;
import com.brirorio.shortvideo.response.FavoriteResponse;
import com.brirorio.shortvideo.response.FollowResponse;
import com.brirorio.shortvideo.response.LikeResponse;
import com.jakewharton.retrofit2.adapter.rxjava2.HttpException;
import com.jeevandeshmukh.glidetoastlib.GlideToast;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;

import java.io.File;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.NavigableMap;
import java.util.Random;
import java.util.TreeMap;
import java.util.concurrent.ExecutionException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.SerializationUtils;
import org.apache.commons.lang3.StringUtils;

public class Utilities {

    /**
     * Maps each power-of-1000 threshold to its suffix; format uses floorEntry to pick the largest
     * threshold not above the value.
     */
    private static final NavigableMap<Long, String> suffixes = new TreeMap<>();

    static {
        suffixes.put(1_000L, "k");
        suffixes.put(1_000_000L, "M");
        suffixes.put(1_000_000_000L, "G");
        suffixes.put(1_000_000_000_000L, "T");
        suffixes.put(1_000_000_000_000_000L, "P");
        suffixes.put(1_000_000_000_000_000_000L, "E");
    }

    /**
     * Created on the first getAPI call and reused for every later call.
     */
    private static ApplicationApi applicationApi;
    /**
     * Created on the first getApplicationAPI call and reused for every later call.
     */
    private static ServiceInteractor serviceInteractor;

    /**
     * Shared Gson whose LocalDateTime adapter parses ISO-8601 date-time text, supplies UTC as the
     * zone when the text names none, and keeps only the local date and time;
     * getTimeAgo(LocalDateTime) reads such values back as UTC.
     */
    public static Gson gson = new GsonBuilder().registerTypeAdapter(LocalDateTime.class,
            new JsonDeserializer<LocalDateTime>() {
                @Override
                public LocalDateTime deserialize(final JsonElement json,
                                                 final Type typeOfT,
                                                 final JsonDeserializationContext context) {
                    if (json.getAsJsonPrimitive().getAsString() != null) {
                        return ZonedDateTime.parse(json.getAsJsonPrimitive().getAsString(),
                                DateTimeFormatter.ISO_DATE_TIME.withZone(ZoneId.of("UTC"))).toLocalDateTime();
                    } else {
                        return null;
                    }
                }
            }).create();

    /**
     * Source of the random notification ids used by handleNotification.
     */
    private static Random r = new Random();

    /**
     * Returns true only when the container's metadata reports an audio track; any failure to open
     * or read the file counts as no audio and is recorded.
     */
    public static boolean isVideoHaveAudioTrack(String path) {

        MediaMetadataRetriever retriever = new MediaMetadataRetriever();

        try {

            // This can throw for a missing or unreadable path, which the catch below turns into
            // false.
            retriever.setDataSource(path);

            String hasAudio = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO);

            // The retriever reports the literal "yes" when an audio track is present, and null or
            // another value otherwise.
            return hasAudio != null && hasAudio.equals("yes");
        } catch (Exception exception) {
            FirebaseCrashlytics.getInstance().recordException(exception);
            return false;
        } finally {
            // Release runs in finally so the native retriever is freed on both the success and the
            // failure path; an error during release is swallowed so it cannot replace the result.
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Builds the display text for a user notification from its USERS and COUNT data entries and
     * returns "" when there is no data map or USERS is empty. For example, USERS "a,b" with COUNT
     * "5" gives 5 against 2 names, so the count variant is used; COUNT "2" or an empty COUNT gives
     * the plain variant.
     */
    public static String generateNotificationText(UserNotification userNotification) {

        String notificationType = userNotification.getNotificationType();

        String userIds = "";
        String count = "";

        Map<String, String> map = userNotification.getDataMap();

        if (map != null) {

            // Both entries default to "", so a missing key behaves the same as an empty one.
            userIds = map.getOrDefault("USERS", "");
            count = map.getOrDefault("COUNT", "");
        }

        long totalCount = 0;

        if (StringUtils.isNotEmpty(userIds)) {

            if (StringUtils.isNotEmpty(count)) {

                try {
                    // A COUNT that is not a number is recorded and leaves totalCount at 0, which
                    // then selects the plain message.
                    totalCount = Long.parseLong(count);
                } catch (Exception exception) {
                    FirebaseCrashlytics.getInstance().recordException(exception);
                }
            }

            // Counts the comma-separated names; "a,b,c" gives 3.
            long countFromUserIds = userIds.split(",").length;

            // The count variant is only needed when the server reports more actors than it named,
            // for example 10 against 3 names. The count variant covers only comment, like and
            // follow, so any other type yields "" on that path.
            if (totalCount == 0 || totalCount == countFromUserIds) {
                return getNotificationMessage(notificationType, userIds, map);
            } else {
                return getNotificationMessageWithCount(notificationType, userIds, count, map);
            }
        }

        return "";
    }

    /**
     * Returns the installation id stored in shared preferences. On the first call it stores the
     * device's secure settings id under the same key, so later calls return that stored value.
     * Returns null when anything throws.
     */
    public static String getInstallationID() {

        try {
            String accountInstallationID = AppInstance.getSharedPreferences().getString("accountInstallationId", "");

            if (TextUtils.isEmpty(accountInstallationID)) {

                // fall back to the device's android id
                String testValue = "";

                testValue += Settings.Secure.getString(
                        AppInstance.getInstance().getContentResolver(),
                        Settings.Secure.ANDROID_ID);


                accountInstallationID = testValue;
                // commit writes synchronously, so the value is persisted before this method
                // returns.
                AppInstance.getSharedPreferences().edit().putString("accountInstallationId",
                        accountInstallationID).commit();
            }

            return accountInstallationID;
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        return null;
    }

    /**
     * Maps a notification type to its localized single-message text, with userIds filled into the
     * string resource; unknown types give "". The map is non-null here because this is only
     * reached after userIds was read from it.
     */
    private static String getNotificationMessage(String notificationType, String userIds, Map<String, String> map) {

        switch (notificationType) {
            case "NOTIFICATION_TYPE_COMMENT":
                return AppInstance.getInstance().getString(R.string.notification_comments, userIds);
            case "NOTIFICATION_TYPE_MENTION_VIDEO":
                return AppInstance.getInstance().getString(R.string.notification_mention_video, userIds);
            case "NOTIFICATION_TYPE_MENTION_COMMENT":
                return AppInstance.getInstance().getString(R.string.notification_mention_comment, userIds);
            case "NOTIFICATION_TYPE_COMMENT_REPLY":
                return AppInstance.getInstance().getString(R.string.notification_comments_reply, userIds);
            case "NOTIFICATION_TYPE_LIKE":
                return AppInstance.getInstance().getString(R.string.notification_likes, userIds);
            case "NOTIFICATION_TYPE_FOLLOW":
                return AppInstance.getInstance().getString(R.string.notification_follow, userIds);
            case "NOTIFICATION_TYPE_NEW_VIDEO":

                // A missing status defaults to "0"; only a value equal to the suspicious video
                // type marks the video as suspicious.
                String video_status = map.getOrDefault("VIDEO_STATUS", "0");

                boolean suspicious_video = false;

                try {
                    int statusIntVal = Integer.parseInt(video_status);

                    suspicious_video = statusIntVal == Constants.VideoType.TYPE_SUSPICIOUS.getType();
                } catch (Exception exception) {
                    // an unparsable status is treated as not suspicious
                }

                // Only moderators see the suspicious wording; everyone else gets the normal
                // new-video text even for a suspicious video.
                if (suspicious_video && isModerator()) {
                    return AppInstance.getInstance().getString(R.string.notification_new_user_video_suspicious, userIds);
                } else {
                    return AppInstance.getInstance().getString(R.string.notification_new_user_video, userIds);
                }
            default:
                return "";
        }
    }

    /**
     * Count variant of getNotificationMessage; each resource receives both the names and the total
     * count string.
     */
    private static String getNotificationMessageWithCount(String notificationType, String userIds, String count, Map<String, String> map) {

        switch (notificationType) {
            case "NOTIFICATION_TYPE_COMMENT":
                return AppInstance.getInstance().getString(R.string.notification_comments_multiple, userIds, count);
            case "NOTIFICATION_TYPE_LIKE":
                return AppInstance.getInstance().getString(R.string.notification_likes_multiple, userIds, count);
            case "NOTIFICATION_TYPE_FOLLOW":
                return AppInstance.getInstance().getString(R.string.notification_follow_multiple, userIds, count);
            default:
                return "";
        }
    }

    /**
     * Returns the secure settings device id, or null if the lookup throws.
     */
    public static String getHardwareId() {

        String testValue = null;
        try {

            testValue = Settings.Secure.getString(
                    AppInstance.getInstance().getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        } catch (Exception exception) {
            FirebaseCrashlytics.getInstance().recordException(exception);
        }

        return testValue;
    }

    /**
     * Deletes every intermediate file listed in the video's file paths except the one that is its
     * current file path, so the final output is kept.
     */
    public static void deletePrevProcessedFiles(UserVideo userVideo) {

        try {
            List<String> inputVideo = userVideo.getFilePaths();

            for (String videoFile : inputVideo) {

                // StringUtils.equals is null-safe, so a null entry or a null current path is
                // compared rather than throwing.
                if (!StringUtils.equals(videoFile, userVideo.getFilePath())) {

                    StorageHelper.delete(AppInstance.getInstance(), videoFile);
                }
            }

        } catch (Exception exception) {
            // An exception stops the loop, so files after the failing one are left in place.
            FirebaseCrashlytics.getInstance().recordException(exception);
        }
    }

    public static Bitmap addWatermark(String userName, int width, int height) {

        Bitmap source = BitmapFactory.decodeResource(AppInstance.getInstance().getResources(),
                R.drawable.watermark);

        // Uses integer division before multiplying, so the size moves in steps of 20 pixels: width
        // 720 gives 720/100 = 7, then 7*20 = 140, and width 99 gives 0.
        int watermarkHeight = (int) Math.ceil(width / 100 * 20);

        // resize keeps the source aspect ratio, so only the watermark's width is guaranteed to
        // equal watermarkHeight. A size of 0 makes resize return the source itself.
        Bitmap watermark = resize(source, watermarkHeight, watermarkHeight);

        source.recycle();
        // ARGB_8888 starts fully transparent, so only the watermark and the text show when the
        // overlay is composited over the video.
        Bitmap bmOverlay = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        Canvas overlayCanvas = new Canvas(bmOverlay);

        overlayCanvas.drawBitmap(watermark, 0, 0, new Paint(Paint.FILTER_BITMAP_FLAG));

        Paint tPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
        tPaint.setStyle(Paint.Style.FILL);
        tPaint.setColor(Color.WHITE);
        tPaint.setTextSize(20);
        tPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));

        // The text baseline sits 20 pixels below the watermark's bottom edge, at x = 10, with a
        // text size of 20 pixels.
        overlayCanvas.drawText("@" + userName, 10, 20 + watermark.getHeight(), tPaint);

        return bmOverlay;
    }

    /**
     * A valid username is 8 to 20 characters of letters, digits, dot or underscore, has no two
     * dots or underscores in a row, and neither starts nor ends with one. For example "john.doe99"
     * passes, while "john..doe" and "_johndoe1" fail. Null returns false.
     */
    public static boolean isValidUsername(String username) {

        Pattern p;

        // The lookahead checks the allowed characters and length over the whole string, the
        // negative lookahead rejects "..", "__", "._" and "_.", and the outer part checks the
        // first and last characters.
        String usernamePattern = "^(?=[a-zA-Z0-9._]{8,20}$)(?!.*[_.]{2})[^_.].*[^_.]$";

        p = Pattern.compile(usernamePattern);

        if (username == null) {
            return false;
        }

        Matcher m = p.matcher(username);

        return m.matches();
    }

    /**
     * Parses a yyyy-MM-dd string as midnight in the device time zone and returns epoch
     * milliseconds, or 0 when the text does not parse.
     */
    public static long dateToLong(String date) {

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");

        try {
            return simpleDateFormat.parse(date).getTime();
        } catch (ParseException exception) {
            FirebaseCrashlytics.getInstance().recordException(exception);
        }
        return 0;
    }

    /**
     * Formats epoch milliseconds as yyyy-MM-dd in the device time zone; it is the inverse of
     * dateToLong for midnight values.
     */
    public static String dateToString(long date) {

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");

        try {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(date);

            return new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime());
        } catch (Exception exception) {
            FirebaseCrashlytics.getInstance().recordException(exception);
        }
        return "";
    }

    /**
     * Each link of the chain is null-checked, so a missing app instance, user or role list counts
     * as not a moderator.
     */
    public static boolean isModerator() {

        return AppInstance.getInstance() != null &&
                AppInstance.getInstance().getLoggedInUser() != null &&
                AppInstance.getInstance().getLoggedInUser().getRoles() != null &&
                AppInstance.getInstance().getLoggedInUser().getRoles().contains("ROLE_MODERATOR");
    }

    /**
     * Pairs the names array with the codes array by index into ContentLanguage objects. The loop
     * is driven by the codes array, so the names array must have at least as many entries.
     */
    public static List<ContentLanguage> contentLanguages() {

        List<ContentLanguage> contents = new ArrayList<>();

        String[] lang = AppInstance.getInstance().getResources()
                .getStringArray(R.array.languages);

        String[] lang_codes = AppInstance.getInstance().getResources()
                .getStringArray(R.array.languages_codes);

        int i = 0;

        for (String language : lang_codes) {

            String audio_lang = lang[i];
            String audio_lang_code = lang_codes[i];

            ContentLanguage contentLanguage = new ContentLanguage();
            contentLanguage.setCode(audio_lang_code);
            contentLanguage.setLang(audio_lang);

            contents.add(contentLanguage);

            i = i + 1;
        }

        return contents;
    }

    /**
     * Truncates the current local time to the start of its hour and returns the epoch milliseconds
     * as a string; 14:37:12.345 becomes 14:00:00.000. Every call within the same hour returns the
     * same string.
     */
    public static String getCurrentHourTime() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MINUTE, 0);

        return String.valueOf(calendar.getTime().getTime());
    }

    /**
     * True only when an active network exists and reports itself connected; no network at all
     * gives false.
     */
    public static boolean isOnline(Context context) {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnected();
    }

    /**
     * Returns the part of a profile link after the endpoint's "user/" prefix, or null when the
     * text is null or does not contain that prefix. For example "<endpoint>user/alice" splits into
     * "" and "alice", so the result is "alice".
     */
    public static String getUserNameFromURL(String username) {

        String usernameFromURL = null;

        if (username != null) {
            // split treats its argument as a regular expression, so each dot in the endpoint
            // matches any character.
            String[] users = username.split(getEndpointUrl() + "user/");

            if (users != null && users.length > 1) {
                usernameFromURL = users[1];
            }
        }
        return usernameFromURL;
    }

    /**
     * Same as getUserNameFromURL but for the "video/" prefix; it returns the text after it or
     * null.
     */
    public static String getUserVideoFromURL(String videoID) {

        String videoIDFromURL = null;

        if (videoID != null) {
            String[] videoIDs = videoID.split(getEndpointUrl() + "video/");

            if (videoIDs != null && videoIDs.length > 1) {
                videoIDFromURL = videoIDs[1];
            }
        }
        return videoIDFromURL;
    }

    /**
     * Scales to the requested width and ignores the requested height except for the guard,
     * recomputing it from the source aspect ratio. For example a 200×100 source with width 140
     * gives a ratio of 2.0 and a result of 140×70.
     */
    public static Bitmap resize(Bitmap realImage, int width, int height) {

        if (height <= 0 || width <= 0) {
            // No size has been set yet, return original image.
            return realImage;
        }

        float bitmapRatio = (float) realImage.getWidth() / (float) realImage.getHeight();

        // The integer cast truncates, so a ratio that does not divide evenly loses the fractional
        // pixel.
        height = (int) (width / bitmapRatio);

        return Bitmap.createScaledBitmap(realImage, width, height, true);
    }

    private static boolean isCDNEnabled() {
        return AppInstance.getInstance().isCdnEnabled();
    }


    /**
     * Scales by the screen's physical horizontal dpi over the 160-dpi baseline, not by the logical
     * density. With xdpi 320, 10dp gives 20 pixels, rounded to the nearest integer.
     */
    public static int dpToPx(float dp) {

        return Math.round(dp * (AppInstance.getInstance().getResources().getDisplayMetrics().xdpi / DisplayMetrics.DENSITY_DEFAULT));
    }

    /**
     * Hides the keyboard for the focused view. Failures are recorded rather than thrown, so it can
     * be called from any lifecycle point.
     */
    public static void hideSoftKeyboard(Activity activity) {
        try {

            InputMethodManager inputManager =
                    (InputMethodManager) activity
                            .getSystemService(Context.INPUT_METHOD_SERVICE);

            View view = activity.getCurrentFocus();

            // With nothing focused, a new unattached View stands in so that getWindowToken can be
            // called.
            if (view == null) {
                view = new View(activity);
            }
            inputManager.hideSoftInputFromWindow(
                    view.getWindowToken(),
                    0);
        } catch (Exception exception) {
            FirebaseCrashlytics.getInstance().recordException(exception);
        }
    }

    /**
     * Asks the input method to show the keyboard for the focused view, or for a new unattached
     * View when nothing has focus; failures are recorded.
     */
    public static void showSoftKeyboard(Activity activity) {
        try {

            InputMethodManager inputManager =
                    (InputMethodManager) activity
                            .getSystemService(Context.INPUT_METHOD_SERVICE);

            View view = activity.getCurrentFocus();

            if (view == null) {
                view = new View(activity);
            }

            inputManager.showSoftInput(view, 0);

        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    public static String getUserProfilePicUrl(String userId) {

        String profile_pic = (isCDNEnabled() ?
                getEndpointUrl() :
                getEndpointUrl())
                + "api/public/download/?filekey=ProfilePic/" + userId + ".jpeg";

        return profile_pic;
    }

    /**
     * With the CDN enabled the key is appended to the CDN base from the "shortvideo.cdn" system
     * property (with a built-in default); otherwise it is appended to the endpoint's public
     * download path as the filekey query value. The key is appended as is, without URL encoding.
     */
    public static String getUserAudioPicUrl(UserAudio audio) {

        String audio_pic = (isCDNEnabled() ?
                System.getProperty("shortvideo.cdn", "https://cdn.shortclips.example/") :
                getEndpointUrl() + "api/public/download/?filekey=")
                + audio.getBucketKey();

        return audio_pic;
    }

    public static String getUserVideoUrl(UserVideo video) {

        String video_url = (isCDNEnabled() ?
                System.getProperty("shortvideo.cdn", "https://cdn.shortclips.example/") :
                getEndpointUrl() + "api/public/download/?filekey=")
                + video.getBucketKey();

        return video_url;
    }

    /**
     * Builds the preview GIF URL for a filter under the Effect/ folder of the CDN or the download
     * path.
     */
    public static String getEffectGifUrl(BriroRioFilter filter) {

        // Strips everything except ASCII letters and digits and lower-cases the rest, so a filter
        // named "Vintage Glow!" maps to "effect-vintageglow".
        String filter_name = "effect-" + filter.getName().replaceAll("[^a-zA-Z0-9]", "").toLowerCase();

        String effect_url = (isCDNEnabled() ?
                System.getProperty("shortvideo.cdn", "https://cdn.shortclips.example/") + "Effect/" :
                getEndpointUrl() + "api/public/download/?filekey=Effect/") + filter_name + ".gif";

        return effect_url;
    }

    /**
     * Shortens a count to at most one decimal with a suffix: 999 stays "999", 1500 gives "1.5k",
     * 1000 gives "1k" and 12500 gives "12k". Negative values get a leading "-".
     */
    public static String format(long value) {
        // Negating Long.MIN_VALUE overflows back to itself, so it is formatted as the next value
        // up instead.
        if (value == Long.MIN_VALUE) return format(Long.MIN_VALUE + 1);
        if (value < 0) return "-" + format(-value);
        if (value < 1000) return Long.toString(value); //deal with easy case

        // Picks the largest threshold not above the value; for 1500 that is 1000 with "k".
        Map.Entry<Long, String> e = suffixes.floorEntry(value);
        Long divideBy = e.getKey();
        String suffix = e.getValue();


        // Keeps one extra digit: 1500 / (1000/10) = 15, so 15 stands for 1.5.
        long truncated = value / (divideBy / 10); //the number part of the output times 10
        // A decimal is shown only for results under 10 units whose tenths digit is non-zero; 15
        // gives "1.5", 10 gives "1" and 125 gives "12".
        boolean hasDecimal = truncated < 100 && (truncated / 10d) != (truncated / 10);
        return hasDecimal ? (truncated / 10d) + suffix : (truncated / 10) + suffix;
    }

    /**
     * Returns the logged-in user's id, or the app's id for a visitor who has not logged in.
     */
    public static String getUserId() {

        return AppInstance.getInstance().getLoggedInUser() != null ? AppInstance.getInstance().getLoggedInUser().getId() : AppInstance.getInstance().getNotLoggedInUserId();
    }

    public static String getVideoThumbnailUrl(UserVideo video) {

        String thumbnail_url = (isCDNEnabled() ?
                System.getProperty("shortvideo.cdn", "https://cdn.shortclips.example/") :
                getEndpointUrl() + "api/public/download/?filekey=")
                + video.getThumbnail();

        return thumbnail_url;
    }

    /**
     * Generic form of the media URL builders: the same CDN or download-path prefix followed by the
     * raw key.
     */
    public static String getDownloadUrl(String key) {

        String url = (isCDNEnabled() ?
                System.getProperty("shortvideo.cdn", "https://cdn.shortclips.example/") :
                getEndpointUrl() + "api/public/download/?filekey=")
                + key;

        return url;
    }

    /**
     * Returns "" when the audio has no thumbnail key, so callers can test for an empty string
     * instead of getting a URL that names no file.
     */
    public static String getAudioThumbnailUrl(UserAudio video) {

        String thumbnail_url = "";

        if (StringUtils.isEmpty(video.getThumbnail())) {
            return thumbnail_url;
        }

        thumbnail_url = (isCDNEnabled() ?
                System.getProperty("shortvideo.cdn", "https://cdn.shortclips.example/") :
                getEndpointUrl() + "api/public/download/?filekey=")
                + video.getThumbnail();

        return thumbnail_url;
    }

    /**
     * Builds the Retrofit service from the app's configured client on the first call and returns
     * the cached instance afterwards.
     */
    public static ApplicationApi getAPI() {

        if (applicationApi == null) {
            applicationApi = ApplicationAPIClient.getClient(AppInstance.getInstance()).create(ApplicationApi.class);
        }

        return applicationApi;
    }

    /**
     * Creates the ServiceInteractor on the first call and returns the cached instance afterwards.
     */
    public static ServiceInteractor getApplicationAPI() {

        if (serviceInteractor == null) {
            serviceInteractor = new ServiceInteractor(AppInstance.getInstance());
        }

        return serviceInteractor;
    }

    /**
     * Treats a color as dark when its relative luminance is below the midpoint 0.5; getTags uses
     * this to pick white or black text.
     */
    public static boolean isDark(int color) {
        return ColorUtils.calculateLuminance(color) < 0.5;
    }

    /**
     * Fully opaque color with each RGB channel drawn uniformly from 0 to 255.
     */
    public static int getRandomColor() {

        Random random = new Random();
        return android.graphics.Color.argb(255, random.nextInt(256), random.nextInt(256), random.nextInt(256));
    }

    /**
     * Turns tags into chip items labelled like "#dance(1.5k)", each with a random background and
     * contrasting text color. A null list gives an empty list.
     */
    public static List<TagViewItem> getTags(List<Tag> tags,
                                            Context context, boolean deletable) {

        if (tags == null) {
            return new ArrayList<>();
        }

        List<TagViewItem> tag_items = new ArrayList<>();

        for (Tag tag : tags) {

            String t = tag.getTag();

            if (t != null) {
                // A leading "#" is added only when missing, so "#dance" and "dance" both become
                // "#dance"; a null tag becomes "#".
                t = t.startsWith("#") ? t : "#" + t;
            } else {
                t = "#";
            }

            // The post count goes through format, so 1500 posts show as "(1.5k)".
            String tagName = t + "(" + format(tag.getNoOfPosts()) + ")";

            TagViewItem item = new TagViewItem(tag.getTagId(), tagName);
            item.setRadius(20f);
            item.setTag(t);
            int random = getRandomColor();
            item.setLayoutColor(random);
            item.setDeletable(deletable);
            // Keeps the label readable on the random background: white on dark colors, black on
            // light ones.
            item.setTagTextColor(isDark(random) ? Color.WHITE : Color.BLACK);
            tag_items.add(item);
        }

        return tag_items;
    }

    public static void logError(String message) {

        logError(message, null);
    }

    public static void logError(String error_key, Throwable t) {

        isLoggingEnabled();
    }

    /**
     * Toggles whether the logged-in user follows the given user. It does nothing for a null user
     * or for the user's own profile, and shows a login prompt to visitors.
     */
    public static void followUnfollowUser(User user, Activity activity, ApiRequestListener apiRequestListener) {

        if (user == null) {
            return;
        }

        if (AppInstance.getInstance().getLoggedInUser() == null || AppInstance.getInstance().getLoggedInUser().getId() == null) {
            showGlideToast(activity, R.string.login_first);
            return;
        }

        // The user counts as followed if either the local following list holds the id or the user
        // object carries a non-empty following marker; in both cases the call unfollows.
        if (AppInstance.getInstance().getLoggedInUser().getId().equals(user.getId())) {
            return;
        } else if (AppInstance.getInstance().getLoggedInUser().getFollowingUsers().contains(user.getId()) || (StringUtils.isNotEmpty(user.getFollowingUser()))) {
            unFollowUser(user, apiRequestListener);
        } else {
            followUser(user, apiRequestListener);
        }
    }

    /**
     * Optimistically records the follow locally, tells the listener it is queued, then sends the
     * request. On failure it undoes both local changes and reports onError.
     */
    private static void followUser(User user, ApiRequestListener apiRequestListener) {

        WeakReference<ApiRequestListener> followListenerWeakReference = new WeakReference<>(apiRequestListener);

        // The local change is made before the network call so the UI can show the new state at
        // once; onError below removes it again.
        AppInstance.getInstance().getLoggedInUser().getFollowingUsers().add(user.getId());
        user.setFollowingUser(AppInstance.getInstance().getLoggedInUser().getId());

        // Passes the changed logged-in user back through setLoggedInUser so that app-wide handling
        // of the user runs with the new following list.
        AppInstance.getInstance().setLoggedInUser(AppInstance.getInstance().getLoggedInUser());

        // The listener parameter is still strongly held here, so get() returns it; the later
        // callbacks check for null because the listener may be collected meanwhile.
        followListenerWeakReference.get().onRequestQueued();

        FollowRequest followRequest = new FollowRequest();
        followRequest.setUserId(user.getId());

        getAPI().addFollow(followRequest)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableSingleObserver<FollowResponse>() {
                    @Override
                    public void onSuccess(@NonNull FollowResponse o) {
                        if (followListenerWeakReference.get() != null) {
                            followListenerWeakReference.get().onRequestComplete(o);
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {

                        // handleError gets no activity, so it shows no toast; it only records or
                        // classifies the error.
                        handleError(e, null);

                        // Reverts the optimistic follow so local state matches the server again.
                        AppInstance.getInstance().getLoggedInUser().getFollowingUsers().remove(user.getId());
                        user.setFollowingUser(null);

                        AppInstance.getInstance().setLoggedInUser(AppInstance.getInstance().getLoggedInUser());

                        if (followListenerWeakReference.get() != null) {
                            followListenerWeakReference.get().onError();
                        }
                    }
                });
    }

    /**
     * Shows a long failure-styled toast at the top of the screen. It runs on the calling thread,
     * unlike the resource-id overload.
     */
    public static void showGlideToast(Activity activity, String message) {

        new GlideToast.makeToast(activity,
                message,
                GlideToast.LENGTHTOOLONG,
                GlideToast.FAILTOAST,
                GlideToast.TOP).show();
    }

    /**
     * Posts a long failure-styled toast with the given string resource to the UI thread at the
     * bottom of the screen, so it can be called from background threads; errors inside the posted
     * block go to handleError.
     */
    public static void showGlideToast(Activity activity, int message) {

        try {
            activity.runOnUiThread(() -> {

                try {
                    new GlideToast.makeToast(activity,
                            activity.getString(message),
                            GlideToast.LENGTHTOOLONG,
                            GlideToast.FAILTOAST,
                            GlideToast.BOTTOM).show();
                } catch (Exception ex) {
                    handleError(ex, null);
                }
            });

        } catch (Exception exception) {
            FirebaseCrashlytics.getInstance().recordException(exception);
        }
    }

    /**
     * Shows a long standard Toast with the string resource and retries with the application
     * context if the given context fails.
     */
    public static void showMessage(Context context, int message) {

        try {
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
        } catch (Exception exception) {
            FirebaseCrashlytics.getInstance().recordException(exception);

            try {
                Toast.makeText(AppInstance.getInstance().getApplicationContext(), message, Toast.LENGTH_LONG).show();
            } catch (Exception ex) {
                FirebaseCrashlytics.getInstance().recordException(ex);
            }
        }
    }

    /**
     * Shows a modal dialog with a title, the app icon, a message and an OK button. If building or
     * showing it throws, the message is shown as a Toast instead.
     */
    public static void showMessageDialog(@NonNull Context context, @StringRes int title, @StringRes int message) {

        try {
            //create a Material Dialog
            MaterialDialog dialog = new MaterialDialog(context, ModalDialog.INSTANCE);

            dialog.title(title, null);
            dialog.icon(R.mipmap.ic_launcher, null);
            dialog.message(message, null, null);

            // The click callback returns null because the dialog library expects a callback that
            // returns no value.
            dialog.positiveButton(R.string.ok, null, materialDialog -> {

                materialDialog.dismiss();
                return null;
            });

            dialog.show();
        } catch (Exception exception) {
            showMessage(context, message);
            FirebaseCrashlytics.getInstance().recordException(exception);
        }
    }

    public static boolean isLoggingEnabled() {
        return false;
    }

    public static String getUserAudioUrl(UserAudio video) {

        String audio_url = (isCDNEnabled() ?
                System.getProperty("shortvideo.cdn", "https://cdn.shortclips.example/") :
                getEndpointUrl() + "api/public/download/?filekey=")
                + video.getBucketKey();

        return audio_url;
    }

    /**
     * The server base URL comes from the "shortvideo.endpoint" system property with a built-in
     * default; every non-CDN URL in this class starts with it and ends in "/" so paths can be
     * appended directly.
     */
    public static String getEndpointUrl() {

        return System.getProperty("shortvideo.endpoint", "https://app.shortclips.example/");
    }

    /**
     * Returns the URL of the challenge's first media key, or null when there is no challenge or it
     * has no media.
     */
    public static String getChallengeImageUrl(Challenge challenge) {

        if (challenge == null || challenge.getMedias() == null || challenge.getMedias().isEmpty()) {
            return null;
        }

        String url = (isCDNEnabled() ?
                System.getProperty("shortvideo.cdn", "https://cdn.shortclips.example/") :
                getEndpointUrl() + "api/public/download/?filekey=")
                + challenge.getMedias().get(0);

        return url;
    }

    public static String getFullPageAdUnit() {
        return "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
    }

    /**
     * Relative text such as "5 minutes ago", rounded to minutes. The value is read as a UTC time,
     * matching how the shared gson builds LocalDateTime values.
     */
    public static String getTimeAgo(LocalDateTime localDateTime) {

        try {
            return android.text.format.DateUtils.getRelativeTimeSpanString(localDateTime
                            .atZone(ZoneId.of("UTC"))
                            .toInstant()
                            .toEpochMilli(),
                    System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS).toString();
        } catch (Exception exception) {
            FirebaseCrashlytics.getInstance().recordException(exception);
        }

        return "";
    }

    /**
     * Same relative text for an epoch-millisecond timestamp, which needs no zone conversion.
     */
    public static String getTimeAgo(long millis) {

        try {
            return android.text.format.DateUtils.getRelativeTimeSpanString(millis,
                    System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS).toString();
        } catch (Exception exception) {
            FirebaseCrashlytics.getInstance().recordException(exception);
        }

        return "";
    }

    /**
     * Mirror of followUser: optimistically removes the follow locally, queues the request, and
     * re-adds it on failure.
     */
    private static void unFollowUser(User user, ApiRequestListener apiRequestListener) {

        WeakReference<ApiRequestListener> followListenerWeakReference = new WeakReference<>(apiRequestListener);

        // The local removal happens before the request so the UI updates immediately; onError
        // restores it.
        AppInstance.getInstance().getLoggedInUser().getFollowingUsers().remove(user.getId());
        user.setFollowingUser(null);

        AppInstance.getInstance().setLoggedInUser(AppInstance.getInstance().getLoggedInUser());

        followListenerWeakReference.get().onRequestQueued();

        UnFollowRequest unFollowRequest = new UnFollowRequest();
        unFollowRequest.setUserId(user.getId());

        getAPI().unFollow(unFollowRequest)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableSingleObserver<FollowResponse>() {
                    @Override
                    public void onSuccess(@NonNull FollowResponse o) {
                        if (followListenerWeakReference.get() != null) {
                            followListenerWeakReference.get().onRequestComplete(o);
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {

                        handleError(e, null);

                        // Restores the follow so local state matches the server after a failed
                        // unfollow.
                        AppInstance.getInstance().getLoggedInUser().getFollowingUsers().add(user.getId());
                        user.setFollowingUser(AppInstance.getInstance().getLoggedInUser().getId());

                        AppInstance.getInstance().setLoggedInUser(AppInstance.getInstance().getLoggedInUser());

                        if (followListenerWeakReference.get() != null) {
                            followListenerWeakReference.get().onError();
                        }
                    }
                });
    }

    /**
     * True only while the fragment is attached to an activity that is not finishing, so callbacks
     * can check it before touching views.
     */
    public static boolean isFragmentActive(Fragment fragment) {

        if (fragment.isAdded() &&
                fragment.getActivity() != null &&
                !fragment.getActivity().isFinishing()) {

            return true;
        }

        return false;
    }

    /**
     * Builds upper-case initials from the first letter of each space-separated word of name, for
     * example "mary ann" gives "MA". Only when name is empty does it use the first letter of
     * lastName; both empty gives "".
     */
    public static String getInitials(String name, String lastName) {

        StringBuilder char_set = new StringBuilder();

        // Runs of spaces produce empty words, which the check skips, so "  mary   ann " still
        // gives "MA".
        if (StringUtils.isNotEmpty(name)) {

            for (String s : name.split(" ")) {

                if (StringUtils.isNotEmpty(s)) {
                    try {
                        char_set.append(s.charAt(0));
                    } catch (Exception exception) {
                        FirebaseCrashlytics.getInstance().recordException(exception);
                    }
                }
            }
        } else {

            if (StringUtils.isNotEmpty(lastName)) {
                try {
                    char_set.append(lastName.charAt(0));
                } catch (Exception exception) {
                    FirebaseCrashlytics.getInstance().recordException(exception);
                }
            }
        }

        return char_set.toString().toUpperCase();
    }

    /**
     * Rounds n to the nearest multiple of m. For n=13 and m=4: q=3, n1=12, n2=16, and 13 is 1 from
     * 12, so 12 is returned. For n=-15 and m=6: n1=-12, n2=-18, both 3 away, and a tie returns n2,
     * the multiple farther from zero.
     */
    public static int closestNumber(int n, int m) {
        // Find the quotient
        int q = n / m;

        // 1st possible closest number
        int n1 = m * q;

        // 2nd possible closest number
        int n2 = (n * m) > 0 ? (m * (q + 1)) : (m * (q - 1));

        // if true, then n1 is the required closest number
        if (Math.abs(n - n1) < Math.abs(n - n2))
            return n1;

        // else n2 is the required closest number
        return n2;
    }

    /**
     * Composite key joining the like prefix, the user id and the video id with a fixed separator,
     * for example "LIKE(-_S_-)u1(-_S_-)v9".
     */
    public static String generateLikeId(String user_id, String vid_id) {
        return "LIKE(-_S_-)" + user_id + "(-_S_-)" + vid_id;
    }

    /**
     * Same key layout as generateLikeId with the favorite prefix.
     */
    public static String generateUserFavoriteId(String user_id, String vid_id) {
        return "USERFAVORITE(-_S_-)" + user_id + "(-_S_-)" + vid_id;
    }

    /**
     * Same key layout as generateLikeId with the video-view prefix.
     */
    public static String generateVideoViewId(String user_id, String vid_id) {
        return "VIDEOVIEW(-_S_-)" + user_id + "(-_S_-)" + vid_id;
    }

    /**
     * Toggles the audio favorite for the logged-in user and shows a login prompt to visitors; a
     * non-empty liked marker on the audio means it is currently a favorite.
     */
    public static void handleFavoriteAudio(UserAudio userAudio, Activity activity, ApiRequestListener apiRequestListener) {

        if (AppInstance.getInstance().getLoggedInUser() == null) {
            showGlideToast(activity, R.string.login_first);
            return;
        }

        if (StringUtils.isNotEmpty(userAudio.getLikedByLoggedInUser())) {
            removeFromFavorite(userAudio, apiRequestListener);
        } else {
            addToFavorite(userAudio, apiRequestListener);
        }
    }

    /**
     * Optimistically clears the favorite on the audio object and in the local database before
     * sending the removal, and restores both if the request fails.
     */
    private static void removeFromFavorite(UserAudio userAudio, ApiRequestListener apiRequestListener) {

        WeakReference<ApiRequestListener> followListenerWeakReference = new WeakReference<>(apiRequestListener);

        // Cleared before the request so the UI reflects the removal at once.
        userAudio.setLikedByLoggedInUser(null);

        AppInstance.getInstance().setLoggedInUser(AppInstance.getInstance().getLoggedInUser());
        followListenerWeakReference.get().onRequestQueued();

        FavoriteAudioRequest favoriteAudioRequest = new FavoriteAudioRequest();
        favoriteAudioRequest.setAudioId(userAudio.getDbId());
        favoriteAudioRequest.setAudioTitle(userAudio.getName());
        favoriteAudioRequest.setUserId(AppInstance.getInstance().getLoggedInUser().getId());

        // The local database is updated before the request, so a local query sees the new state
        // immediately; onError re-adds the entry.
        DbHelper.getInstance().removeFavorite(userAudio.getDbId());

        getAPI().removeAudioFavorite(favoriteAudioRequest)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableSingleObserver<FavoriteResponse>() {
                    @Override
                    public void onSuccess(@NonNull FavoriteResponse o) {
                        if (followListenerWeakReference.get() != null) {
                            followListenerWeakReference.get().onRequestComplete(o);
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {

                        handleError(e, null);

                        // Rollback order mirrors the forward step: marker first, then the local
                        // database.
                        userAudio.setLikedByLoggedInUser(AppInstance.getInstance().getLoggedInUser().getId());

                        DbHelper.getInstance().addFavorite(userAudio.getDbId());

                        AppInstance.getInstance().setLoggedInUser(AppInstance.getInstance().getLoggedInUser());

                        if (followListenerWeakReference.get() != null) {
                            followListenerWeakReference.get().onError();
                        }
                    }
                });
    }

    /**
     * Optimistically marks the audio as a favorite on the object and in the local database, sends
     * the add request, and undoes both on failure.
     */
    private static void addToFavorite(UserAudio userAudio, ApiRequestListener apiRequestListener) {

        WeakReference<ApiRequestListener> followListenerWeakReference = new WeakReference<>(apiRequestListener);

        userAudio.setLikedByLoggedInUser(AppInstance.getInstance().getLoggedInUser().getId());

        AppInstance.getInstance().setLoggedInUser(AppInstance.getInstance().getLoggedInUser());

        followListenerWeakReference.get().onRequestQueued();

        FavoriteAudioRequest favoriteAudioRequest = new FavoriteAudioRequest();
        favoriteAudioRequest.setAudioId(userAudio.getDbId());
        favoriteAudioRequest.setAudioTitle(userAudio.getName());
        favoriteAudioRequest.setUserId(AppInstance.getInstance().getLoggedInUser().getId());

        // Stored locally before the request; onError removes the entry again.
        DbHelper.getInstance().addFavorite(userAudio.getDbId());

        getAPI().addFavoriteAudio(favoriteAudioRequest)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableSingleObserver<FavoriteResponse>() {
                    @Override
                    public void onSuccess(@NonNull FavoriteResponse o) {
                        if (followListenerWeakReference.get() != null) {
                            followListenerWeakReference.get().onRequestComplete(o);
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {

                        handleError(e, null);

                        userAudio.setLikedByLoggedInUser(null);

                        AppInstance.getInstance().setLoggedInUser(AppInstance.getInstance().getLoggedInUser());

                        DbHelper.getInstance().removeFavorite(userAudio.getDbId());

                        if (followListenerWeakReference.get() != null) {
                            followListenerWeakReference.get().onError();
                        }
                    }
                });
    }

    /**
     * Records the like in the local database, then sends it; a failed request removes the local
     * record. The video object itself is not changed here.
     */
    private static void likeVideo(String videoId, ApiRequestListener apiRequestListener) {

        WeakReference<ApiRequestListener> followListenerWeakReference = new WeakReference<>(apiRequestListener);

        followListenerWeakReference.get().onRequestQueued();

        LikeRequest likeRequest = new LikeRequest();
        likeRequest.setPostId(videoId);

        // Local first, so screens reading the database show the like before the server answers.
        DbHelper.getInstance().addLike(videoId);

        getAPI().addLike(likeRequest)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableSingleObserver<LikeResponse>() {
                    // Holds the listener while the request runs: through the weak reference alone
                    // it could be collected first, and a failed request would not be rolled back.
                    private final ApiRequestListener listener = apiRequestListener;

                    @Override
                    public void onSuccess(@NonNull LikeResponse o) {
                        if (followListenerWeakReference.get() != null) {
                            followListenerWeakReference.get().onRequestComplete(o);
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {

                        handleError(e, null);

                        // Rolls back the optimistic local like after the server rejects or the
                        // request fails.
                        DbHelper.getInstance().removeLike(videoId);

                        if (followListenerWeakReference.get() != null) {
                            followListenerWeakReference.get().onError();
                        }
                    }
                });
    }

    /**
     * Removes the local like record and sends the removal; a failed request adds the record back.
     */
    private static void unlikeVideo(String videoId, ApiRequestListener apiRequestListener) {

        WeakReference<ApiRequestListener> followListenerWeakReference = new WeakReference<>(apiRequestListener);

        followListenerWeakReference.get().onRequestQueued();

        LikeRequest likeRequest = new LikeRequest();
        likeRequest.setPostId(videoId);

        // Removed locally before the request so the UI updates immediately.
        DbHelper.getInstance().removeLike(videoId);

        getAPI().removeLike(likeRequest)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableSingleObserver<LikeResponse>() {
                    // Holds the listener while the request runs: through the weak reference alone
                    // it could be collected first, and a failed request would not be rolled back.
                    private final ApiRequestListener listener = apiRequestListener;

                    @Override
                    public void onSuccess(@NonNull LikeResponse o) {
                        //ignore
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {

                        handleError(e, null);

                        // Restores the local like after the removal fails on the server.
                        DbHelper.getInstance().addLike(videoId);

                        if (followListenerWeakReference.get() != null) {
                            followListenerWeakReference.get().onError();
                        }
                    }
                });
    }

    /**
     * Toggles the like on a video for the logged-in user, choosing the branch from the video's
     * liked marker, and shows a login prompt to visitors.
     */
    public static void likeUnlikeVideo(UserVideo video, Activity activity, ApiRequestListener apiRequestListener) {

        if (AppInstance.getInstance().getLoggedInUser() == null) {
            showGlideToast(activity, R.string.login_first);
            return;
        }

        if (StringUtils.isNotEmpty(video.getLikedByLoggedInUser())) {
            unlikeVideo(video.getDbId(), apiRequestListener);
        } else {
            likeVideo(video.getDbId(), apiRequestListener);
        }
    }

    /**
     * Deep copy by Java serialization, so the whole object graph must be Serializable. Returns
     * null and records the exception if copying fails.
     */
    public static <T extends Serializable> T clone(T object) {
        try {
            return SerializationUtils.clone(object);
        } catch (Exception exception) {
            FirebaseCrashlytics.getInstance().recordException(exception);
        }

        return null;
    }

    /**
     * Request for the first page of videos: 10 items from offset 0, with the login user id set
     * only when someone is logged in.
     */
    public static GetVideosRequest getVideosRequest() {

        GetVideosRequest getVideosRequest = new GetVideosRequest();

        if (AppInstance.getInstance().getLoggedInUser() != null) {
            getVideosRequest.setLoginUserId(AppInstance.getInstance().getLoggedInUser().getId());
        }

        getVideosRequest.setLimit(10);
        getVideosRequest.setOffset(0);

        return getVideosRequest;
    }

    /**
     * Classifies a failure and returns true when it was handled without a generic error. A 401
     * returns true with no message; a host lookup failure or timeout returns true and shows the
     * offline toast when an activity is given. Everything else, including other HTTP codes, is
     * recorded and returns false, with the generic error toast shown only for a live activity.
     */
    public static boolean handleError(Throwable throwable, Activity activity) {

        if (throwable instanceof HttpException) {

            HttpException httpException = (HttpException) throwable;

            // An HTTP error other than 401 falls through to the generic path below.
            if (httpException.code() == 401) {
                return true;
            }
        } else if (throwable instanceof UnknownHostException) {

            // Offline errors are not recorded, only shown, since they come from the device's
            // connection rather than the app.
            if (activity != null) {
                showGlideToast(activity, R.string.device_offline);
            }
            return true;
        } else if (throwable instanceof SocketTimeoutException) {

            if (activity != null) {
                showGlideToast(activity, R.string.device_offline);
            }
            return true;
        }

        logError("handleError", throwable);

        // crashlytics non fatal error
        FirebaseCrashlytics.getInstance().recordException(throwable);

        // Skipping finishing activities avoids showing a toast for a screen that is going away.
        if (activity != null && !activity.isFinishing()) {
            showGlideToast(activity, R.string.error);
        }

        return false;
    }

    /**
     * Keeps the screen awake while this activity's window is shown; pair it with
     * clearKeepScreenOn.
     */
    public static void keepScreenOn(Activity activity) {

        try {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } catch (Exception exception) {
            FirebaseCrashlytics.getInstance().recordException(exception);
        }
    }

    /**
     * Removes the keep-awake flag set by keepScreenOn.
     */
    public static void clearKeepScreenOn(Activity activity) {

        try {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } catch (Exception exception) {
            FirebaseCrashlytics.getInstance().recordException(exception);
        }
    }

    /**
     * Shows a system notification for a pushed user notification. Other type codes, null input or
     * a payload without an object id are ignored. The thumbnail download blocks, so this must run
     * off the main thread. Any other failure is recorded and no notification is shown.
     */
    public static void handleNotification(String notificationJson,
                                          String notificationTypeCode,
                                          Context context) {

        // only handle user notification

        if (notificationJson == null || notificationTypeCode == null) {
            return;
        }

        if (StringUtils.equals(notificationTypeCode, "NOTIFICATION_TYPE_USER")) {

            try {
                UserNotification userNotification = Utilities.gson.fromJson(notificationJson,
                        UserNotification.class);

                // An object id is required because every target screen below is opened with it or
                // with a value derived from the same payload.
                if (userNotification != null && StringUtils.isNotEmpty(userNotification.getObjId())) {

                    String message = generateNotificationText(userNotification);
                    Bitmap bitmap = null;

                    if (!TextUtils.isEmpty(userNotification.getThumbnail())) {

                        // The thumbnail key goes through getDownloadUrl, so it follows the same
                        // CDN or endpoint choice as other media.
                        String smallImageUrl = Utilities.getDownloadUrl(userNotification.getThumbnail());

                        if (!TextUtils.isEmpty(smallImageUrl)) {
                            try {
                                FutureTarget<Bitmap> futureTarget =
                                        Glide.with(context)
                                                .asBitmap()
                                                .load(smallImageUrl)
                                                .submit();

                                // Blocks until Glide delivers the bitmap. A failed or interrupted
                                // load leaves bitmap null, and the notification is still shown
                                // without an image.
                                bitmap = futureTarget.get();
                            } catch (ExecutionException | InterruptedException ignored) {
                            }
                        }
                    }

                    Intent intent = new Intent(context, MainActivity.class);

                    // Comments and likes point at the video itself, whose id is the notification's
                    // object id.
                    if (StringUtils.equals(userNotification.getNotificationType(),
                            "NOTIFICATION_TYPE_COMMENT") || StringUtils.equals(userNotification.getNotificationType(),
                            "NOTIFICATION_TYPE_LIKE")) {
                        intent.setAction("ACTION_VIEW_VIDEO");
                        intent.putExtra("OBJ_ID", userNotification.getObjId());
                    } else if (StringUtils.equals(userNotification.getNotificationType(),
                            "NOTIFICATION_TYPE_COMMENT_REPLY")) {
                        // For replies the object id is the comment, and the video comes from the
                        // VIDEO_ID entry; a payload without a data map fails here and is caught
                        // below.
                        intent.setAction("ACTION_VIEW_COMMENT_REPLY");
                        intent.putExtra("OBJ_ID", userNotification.getDataMap().get("VIDEO_ID"));
                        intent.putExtra("COMMENT_ID", userNotification.getObjId());
                    } else if (StringUtils.equals(userNotification.getNotificationType(),
                            "NOTIFICATION_TYPE_MENTION_COMMENT")) {
                        intent.setAction("ACTION_VIEW_COMMENT_REPLY");
                        intent.putExtra("OBJ_ID", userNotification.getDataMap().get("RELATED_POST_ID"));
                        intent.putExtra("COMMENT_ID", userNotification.getObjId());
                    } else if (StringUtils.equals(userNotification.getNotificationType(),
                            "NOTIFICATION_TYPE_MENTION_VIDEO")) {
                        intent.setAction("ACTION_VIEW_VIDEO");
                        intent.putExtra("OBJ_ID", userNotification.getDataMap().get("RELATED_POST_ID"));
                    } else if (StringUtils.equals(userNotification.getNotificationType(),
                            "NOTIFICATION_TYPE_NEW_VIDEO")) {
                        intent.setAction("ACTION_VIEW_VIDEO");
                        intent.putExtra("OBJ_ID", userNotification.getDataMap().get("VIDEO_ID"));
                    } else {
                        // Follows and any other type open the profile of the first user listed in
                        // USER_IDS, which is "" when none is listed.
                        intent.setAction("ACTION_VIEW_USER");

                        String user_id = getUserIdFromNotification(userNotification);
                        intent.putExtra("OBJ_ID", user_id);
                    }

                    // CLEAR_TOP reuses an existing MainActivity instead of stacking a new one, and
                    // NEW_TASK is needed because the intent may start from a non-activity context.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    // The request code is the notification id, so each notification keeps its
                    // own PendingIntent and its own extras.
                    int notificationId = r.nextInt();
                    // FLAG_UPDATE_CURRENT refreshes extras if a request code is ever reused, and
                    // FLAG_IMMUTABLE satisfies the mutability flag that recent Android versions
                    // require.
                    PendingIntent pendingIntent = PendingIntent.getActivity(context, notificationId, intent,
                            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

                    NotificationsHelper notificationsHelper =
                            new NotificationsHelper(context);

                    // The same id passed to show lets each notification stand alone instead of
                    // replacing the previous one.
                    notificationsHelper.createCustomNotification(bitmap, message, pendingIntent, "APPPrimaryCHANNEL");
                    notificationsHelper.show(notificationId);
                }

            } catch (Exception exception) {
                FirebaseCrashlytics.getInstance().recordException(exception);
            }
        }
    }

    /**
     * Returns the first id from the comma-separated USER_IDS entry, or "" when the map or entry is
     * missing or empty; "u1,u2" gives "u1".
     */
    public static String getUserIdFromNotification(UserNotification userNotification) {

        String notificationType = userNotification.getNotificationType();

        Map<String, String> map = userNotification.getDataMap();

        String user_ids = "";

        if (map != null) {

            user_ids = map.getOrDefault("USER_IDS", "");
        }

        String user_id = "";

        if (StringUtils.isNotEmpty(user_ids)) {

            String[] users = user_ids.split(",");

            // split never returns an empty array for non-empty input that has any character other
            // than a comma, so the first element is present in the normal case.
            user_id = users[0];
        }

        return user_id;
    }

    /**
     * Returns false when either of the last two videos in the list has the same owner as the
     * candidate, so a feed avoids three in a row from one user. Lists with fewer than two videos
     * always return true.
     */
    public static boolean checkLastVideo(List<UserVideo> videos, UserVideo user_video) {

        if (videos != null && videos.size() > 1) {

            // index is the size, so index-1 and index-2 are the last and second-to-last positions.
            int index = videos.size();

            UserVideo last_video = videos.get(index - 1);

            if (StringUtils.equals(last_video.getUserId(), user_video.getUserId())) {
                return false;
            }

            UserVideo prev_video = videos.get(index - 2);

            if (StringUtils.equals(prev_video.getUserId(), user_video.getUserId())) {
                return false;
            }
        }

        return true;
    }

    /**
     * True only when the Wi-Fi network entry reports connected. Any exception, such as a missing
     * Wi-Fi entry, leaves the result false and goes to handleError.
     */
    public static boolean isWifiConnected() {

        boolean isWifConnected = false;

        try {
            ConnectivityManager manager = (ConnectivityManager) AppInstance.getInstance()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);

            // Wifi
            if (manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected()) {
                isWifConnected = true;
            }
        } catch (Exception exception) {
            handleError(exception, null);
        }

        return isWifConnected;
    }

    /**
     * Delivers a local file for the audio through the listener: the cached file at once if it
     * exists, otherwise after downloading it to that same path. A null path from StorageHelper
     * shows the error toast and stops.
     */
    public static void downloadAudio(Activity activity, UserAudio userAudio, ApiRequestListener apiRequestListener) {

        File userAudioFile = StorageHelper.checkUserAudioFile(userAudio);

        if (userAudioFile == null) {
            showGlideToast(activity, R.string.error);
            return;
        }

        // An existing file completes at once without onRequestQueued, so listeners must not depend
        // on queued always coming first.
        if (userAudioFile.exists()) {

            apiRequestListener.onRequestComplete(userAudioFile);
        } else {

            String userAudioUrl = Utilities.getUserAudioUrl(userAudio);

            String audioId = userAudio.getDbId();

            // The listener is held strongly here for the whole download, unlike the toggle methods
            // that use weak references.
            apiRequestListener.onRequestQueued();

            // The target file is passed in, so a finished download lands where checkUserAudioFile
            // looks next time and later calls take the existing-file branch.
            AppInstance.getInstance().downloadFile(userAudioUrl, new Observer<File>() {
                @Override
                public void onSubscribe(@NonNull Disposable d) {

                }

                @Override
                public void onNext(@NonNull File file) {
                    // The downloaded file is handed on as it arrives; onComplete adds nothing
                    // further.
                    apiRequestListener.onRequestComplete(file);
                }

                @Override
                public void onError(@NonNull Throwable e) {
                    // Errors are classified without an activity, so handleError shows no toast,
                    // and the listener's onError lets the caller update its own UI.
                    handleError(e, null);
                    apiRequestListener.onError();
                }

                @Override
                public void onComplete() {
                }
            }, userAudioFile);
        }
    }
}
