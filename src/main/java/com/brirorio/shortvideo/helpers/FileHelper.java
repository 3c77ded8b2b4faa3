package com.brirorio.shortvideo.helpers;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import java.io.File;

/**
 * Turns content/file Uris into file paths and display names, and gives a name's
 * extension.
 */
public class FileHelper {

    /**
     * The file path behind the uri, or null when the provider does not expose one.
     */
    public static String getPath(Context context, Uri uri) {
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            return getDataColumn(context, uri);
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        return null;
    }

    /**
     * The display name of a content uri, or the last path segment of any other uri.
     */
    public static String getNameFromUri(Context context, Uri uri) {
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            try (Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    String name = cursor.getString(cursor.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME));
                    if (name != null) {
                        return name;
                    }
                }
            } catch (Exception e) {
                // Providers without a display name fall through to the uri's own last segment.
            }
        }
        return uri.getLastPathSegment();
    }

    /**
     * The extension with its dot, e.g. "clip.MP4" gives ".MP4"; "" when the name has none.
     */
    public static String getFileExtension(String fileName) {
        if (fileName == null) {
            return "";
        }
        int dot = fileName.lastIndexOf('.');
        int separator = fileName.lastIndexOf(File.separatorChar);
        return dot > separator ? fileName.substring(dot) : "";
    }

    private static String getDataColumn(Context context, Uri uri) {
        String column = MediaStore.MediaColumns.DATA;
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{column}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow(column));
            }
        } catch (Exception e) {
            // Providers without a _data column expose no path.
        }
        return null;
    }
}
