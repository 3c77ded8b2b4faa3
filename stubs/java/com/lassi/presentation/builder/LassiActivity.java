// Stand-in for the Lassi media picker (com.github.Mindinventory:Lassi), written from the callers
// in activities/MainActivity.java and fragments/{ChooseVideoType,CreateChallenge,EditProfile,
// SoundMain}Fragment.java.
package com.lassi.presentation.builder;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lassi.data.media.MiMedia;
import com.lassi.domain.media.MediaType;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The picker: lists the device's media of the asked type (from MediaStore) and returns the
 * tapped ones, once as many as the max count are chosen, as an ArrayList of MiMedia in the
 * "selected_media" extra with RESULT_OK. Back cancels.
 */
public class LassiActivity extends Activity {
    static final String EXTRA_MEDIA_TYPE = "lassi.media_type";
    static final String EXTRA_MAX_COUNT = "lassi.max_count";
    static final String EXTRA_MIN_TIME = "lassi.min_time";
    static final String EXTRA_MAX_TIME = "lassi.max_time";
    static final String EXTRA_FILE_TYPES = "lassi.file_types";
    static final String EXTRA_TITLE = "lassi.title";

    private final List<MiMedia> media = new ArrayList<>();
    private final ArrayList<MiMedia> selected = new ArrayList<>();
    private int maxCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        maxCount = intent.getIntExtra(EXTRA_MAX_COUNT, 1);
        if (intent.getStringExtra(EXTRA_TITLE) != null) {
            setTitle(intent.getStringExtra(EXTRA_TITLE));
        }
        loadMedia((MediaType) intent.getSerializableExtra(EXTRA_MEDIA_TYPE),
                intent.getLongExtra(EXTRA_MIN_TIME, 0), intent.getLongExtra(EXTRA_MAX_TIME, 0),
                intent.getStringArrayExtra(EXTRA_FILE_TYPES));

        List<String> names = new ArrayList<>();
        for (MiMedia item : media) {
            names.add(item.getName());
        }
        // Lassi shows its media as a thumbnail grid; this stub lists only each item's display
        // name, one text row per item.
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener((parent, view, position, id) -> pick(media.get(position)));
        TextView empty = new TextView(this);
        empty.setText("No media found");
        FrameLayout root = new FrameLayout(this);
        root.addView(list);
        root.addView(empty);
        list.setEmptyView(empty);
        setContentView(root);
    }

    private void pick(MiMedia item) {
        if (!selected.contains(item)) {
            selected.add(item);
        }
        // The result is sent as soon as maxCount items are tapped. Lassi also lets the user
        // confirm a smaller selection with its done action, which this stub lacks, so a pick of
        // fewer than maxCount can end only by Back, with no result.
        if (selected.size() >= maxCount) {
            setResult(RESULT_OK, new Intent().putExtra("selected_media", selected));
            finish();
        }
    }

    /**
     * Newest first. Videos are kept to the min..max time (seconds; a max of 0 means no limit) and
     * all media to the supported file extensions.
     */
    private void loadMedia(MediaType type, long minTime, long maxTime, String[] fileTypes) {
        Uri uri;
        String selection = null;
        List<String> args = new ArrayList<>();
        if (type == MediaType.VIDEO) {
            uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            selection = MediaStore.Video.VideoColumns.DURATION + " >= ?";
            args.add(String.valueOf(minTime * 1000));
            if (maxTime > 0) {
                selection += " AND " + MediaStore.Video.VideoColumns.DURATION + " <= ?";
                args.add(String.valueOf(maxTime * 1000));
            }
        } else if (type == MediaType.AUDIO) {
            uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        } else {
            uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        }
        String[] projection = {MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.DISPLAY_NAME};
        try (Cursor cursor = getContentResolver().query(uri, projection, selection,
                args.toArray(new String[0]), MediaStore.MediaColumns.DATE_ADDED + " DESC")) {
            while (cursor != null && cursor.moveToNext()) {
                String path = cursor.getString(0);
                if (path != null && hasType(path, fileTypes)) {
                    String name = cursor.getString(1) != null ? cursor.getString(1) : new File(path).getName();
                    media.add(new MiMedia(path, name, null));
                }
            }
        }
    }

    private static boolean hasType(String path, String[] fileTypes) {
        if (fileTypes == null || fileTypes.length == 0) {
            return true;
        }
        for (String type : fileTypes) {
            if (path.toLowerCase(Locale.ROOT).endsWith("." + type.toLowerCase(Locale.ROOT))) {
                return true;
            }
        }
        return false;
    }
}
