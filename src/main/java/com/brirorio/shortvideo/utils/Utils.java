package com.brirorio.shortvideo.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;

import androidx.annotation.ArrayRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.FontRes;
import androidx.core.content.ContextCompat;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.brirorio.shortvideo.helpers.FileHelper;
import com.brirorio.shortvideo.helpers.StorageHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * Media and dialog helpers of the recorder and editor: video duration and size, choice dialogs,
 * new video/audio files, copies into the app's sticker, font and draft folders and into the
 * public video folder, and gallery refreshes.
 */
public class Utils {

    /** Folder (under the app's internal files) of the bundled stickers copied on first run. */
    private static final String STICKERS_DIR = "stickers";
    /** Folder (under the app's internal files) of the bundled fonts copied on first run. */
    private static final String FONTS_DIR = "fonts";
    /** Folder (under the app's internal files) of saved drafts. */
    private static final String DRAFTS_DIR = "drafts";

    /**
     * Duration in milliseconds, 0 when the file cannot be read as media.
     */
    public static long getVideoDuration(Context context, File file) {
        String duration = extractMetadata(file, MediaMetadataRetriever.METADATA_KEY_DURATION);
        return duration == null ? 0 : Long.parseLong(duration);
    }

    /**
     * Width of the upright picture (a 90/270 degree rotation swaps the stored sides), 0 when
     * unreadable.
     */
    public static int getVideoWidth(Context context, File file) {
        return isRotatedSideways(file)
                ? parseInt(extractMetadata(file, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT))
                : parseInt(extractMetadata(file, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
    }

    /**
     * Height of the upright picture, 0 when unreadable.
     */
    public static int getVideoHeight(Context context, File file) {
        return isRotatedSideways(file)
                ? parseInt(extractMetadata(file, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH))
                : parseInt(extractMetadata(file, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
    }

    public static boolean isVideoHaveAudioTrack(String path) {
        return Utilities.isVideoHaveAudioTrack(path);
    }

    /**
     * A list dialog of the array's entries; the listener gets the tapped index.
     */
    public static void showChoiceOptions(Activity activity, @ArrayRes int options, DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(activity)
                .setItems(options, listener)
                .show();
    }

    public static void showChoiceOptions(Activity activity, List<String> options, DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(activity)
                .setItems(options.toArray(new String[0]), listener)
                .show();
    }

    public static void showGlideToast(Activity activity, String message) {
        Utilities.showGlideToast(activity, message);
    }

    public static File createVideoFile(Context context) {
        return StorageHelper.createNewFile(context, ".mp4");
    }

    public static File createAudioFile(Context context) {
        return StorageHelper.createNewFile(context, ".mp3");
    }

    /**
     * Saves a bundled drawable as "&lt;files&gt;/stickers/&lt;name&gt;.png"; null when it can't be
     * written.
     */
    public static File copyFileToInternalStorage(@DrawableRes int drawable, String name, Context context) {
        Drawable image = ContextCompat.getDrawable(context, drawable);
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, image.getIntrinsicWidth()),
                Math.max(1, image.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        image.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        image.draw(canvas);
        return StorageHelper.saveBitmap(bitmap, new File(internalDir(context, STICKERS_DIR), name + ".png"));
    }

    /**
     * Copies a bundled font file to "&lt;files&gt;/fonts/&lt;name&gt;.ttf"; null when it fails.
     */
    public static File copyFontToInternalStorage(@FontRes int font, String name, Context context) {
        File dest = new File(internalDir(context, FONTS_DIR), name + ".ttf");
        try {
            boolean copied = StorageHelper.copyFile(context.getResources().openRawResource(font), new FileOutputStream(dest));
            return copied ? dest : null;
        } catch (IOException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            return null;
        }
    }

    /**
     * Copies the video into "&lt;files&gt;/drafts" under a new timestamp name; null when the copy
     * fails.
     */
    public static File copyFileToInternalStorageDrafts(File file, Context context) {
        File dest = new File(internalDir(context, DRAFTS_DIR),
                StorageHelper.createNewFileName(FileHelper.getFileExtension(file.getName())));
        return StorageHelper.copyFile(file, dest) ? dest : null;
    }

    /**
     * Copies the video into the public "BriroRio Videos" folder and has the media scanner add it
     * to the gallery; null when storage is unavailable or the copy fails.
     */
    public static File copyFileToExternalStorageAppVideoDir(File file, Context context) {
        File dest = StorageHelper.createNewUserSavedVideoFile(context, FileHelper.getFileExtension(file.getName()));
        if (dest == null || !StorageHelper.copyFile(file, dest)) {
            return null;
        }
        MediaScannerConnection.scanFile(context, new String[]{dest.getAbsolutePath()}, null, null);
        return dest;
    }

    /**
     * Has the media scanner (re)index the app's public video folder, so the gallery picker lists
     * what the app saved there.
     */
    public static void refreshGalleryAlone(Context context) {
        File[] files = StorageHelper.getExternalStoragePublicVideoDir().listFiles();
        if (files == null || files.length == 0) {
            return;
        }
        String[] paths = new String[files.length];
        for (int i = 0; i < files.length; i++) {
            paths[i] = files[i].getAbsolutePath();
        }
        MediaScannerConnection.scanFile(context, paths, null, null);
    }

    private static File internalDir(Context context, String name) {
        File dir = new File(context.getFilesDir(), name);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    private static boolean isRotatedSideways(File file) {
        int rotation = parseInt(extractMetadata(file, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
        return rotation == 90 || rotation == 270;
    }

    private static int parseInt(String value) {
        return value == null ? 0 : Integer.parseInt(value);
    }

    private static String extractMetadata(File file, int key) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(file.getAbsolutePath());
            return retriever.extractMetadata(key);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            return null;
        } finally {
            try {
                retriever.release();
            } catch (IOException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
    }
}
