package com.brirorio.shortvideo.record;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.File;

/**
 * The phone's media store (authority "media") holding the videos of its gallery: path, name,
 * length and date, queried as MediaStore answers (selection, arguments, order). Other media
 * kinds are empty.
 */
public class GalleryMediaStore extends ContentProvider {

    private static GalleryMediaStore installed;
    private SQLiteDatabase db;

    static GalleryMediaStore install() {
        installed = Robolectric.setupContentProvider(GalleryMediaStore.class, MediaStore.AUTHORITY);
        return installed;
    }

    /** Closes the store installed by this test, if any. */
    static void uninstall() {
        if (installed != null) {
            installed.db.close();
            installed = null;
        }
    }

    /** Puts a video file in the gallery, newest last. */
    GalleryMediaStore add(File video) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, video.getAbsolutePath());
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, video.getName());
        values.put(MediaStore.Video.VideoColumns.DURATION, Media.durationMs(video));
        values.put(MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis() / 1000 + count());
        db.insert("video", null, values);
        return this;
    }

    private long count() {
        try (Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM video", null)) {
            cursor.moveToFirst();
            return cursor.getLong(0);
        }
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE video (_id INTEGER PRIMARY KEY, _data TEXT, _display_name TEXT, duration INTEGER, date_added INTEGER)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (!uri.getPathSegments().contains("video")) {
            return new MatrixCursor(projection == null ? new String[]{MediaStore.MediaColumns._ID} : projection);
        }
        return db.query("video", projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
