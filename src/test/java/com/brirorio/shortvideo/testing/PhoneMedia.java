package com.brirorio.shortvideo.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.ListView;

import com.brirorio.shortvideo.application.AppInstance;
import com.lassi.presentation.builder.LassiActivity;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * The phone's media store (authority "media") with the files a test puts on the phone: videos,
 * audio and images by their extension, each with its path, name, length and date, queried as
 * MediaStore answers (selection, arguments, order; newest added last); and the picker that lists them.
 */
public class PhoneMedia extends ContentProvider {

    private SQLiteDatabase db;

    /** An empty media store, installed as the phone's. */
    public static PhoneMedia install() {
        return Robolectric.setupContentProvider(PhoneMedia.class, MediaStore.AUTHORITY);
    }

    /** Puts a file in the store; the app can also open it by its path, as a phone lets it. */
    public PhoneMedia add(File file) {
        String name = file.getName().toLowerCase(Locale.ROOT);
        String kind = name.matches(".*\\.(jpe?g|png)") ? "images" : name.matches(".*\\.(m4a|mp3|aac)") ? "audio" : "video";
        ContentValues values = new ContentValues();
        values.put("kind", kind);
        values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
        values.put(MediaStore.Video.VideoColumns.DURATION, kind.equals("images") ? 0 : Media.durationMs(file));
        values.put(MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis() / 1000 + DatabaseUtils.queryNumEntries(db, "media"));
        db.insert("media", null, values);
        shadowOf(AppInstance.getInstance().getContentResolver()).registerInputStreamSupplier(Uri.parse(file.getAbsolutePath()), () -> {
            try {
                return new FileInputStream(file);
            } catch (FileNotFoundException e) {
                throw new IllegalStateException(e);
            }
        });
        return this;
    }

    /**
     * In the media picker (Lassi) {@code from} started for a result, the medium at that position
     * is tapped and the picker's result handed back; gives how many media the picker listed.
     */
    public static int pick(Activity from, int position) {
        LassiActivity lassi = Screens.nextForResult(from, LassiActivity.class);
        ListView media = (ListView) ((ViewGroup) ((ViewGroup) lassi.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        media.performItemClick(media.getAdapter().getView(position, null, media), position, position);
        Screens.handBack(from, lassi);
        return media.getAdapter().getCount();
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE media (_id INTEGER PRIMARY KEY, kind TEXT, _data TEXT, _display_name TEXT, duration INTEGER, date_added INTEGER)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<String> args = new ArrayList<>();
        args.add(uri.getPathSegments().contains("video") ? "video" : uri.getPathSegments().contains("audio") ? "audio" : "images");
        if (selectionArgs != null) {
            args.addAll(Arrays.asList(selectionArgs));
        }
        return db.query("media", projection, "kind = ?" + (selection == null ? "" : " AND (" + selection + ")"),
                args.toArray(new String[0]), null, null, sortOrder);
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
