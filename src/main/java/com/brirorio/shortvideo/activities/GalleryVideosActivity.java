/*
 * Lists every video known to the device's MediaStore in a three-column grid and returns the one
 * the user taps to the caller as a file Uri with RESULT_OK. getAllVideoPath queries the external
 * video table in a background AsyncTask, reading each file's duration and an mm:ss label, then on
 * the main thread appends the rows to the list the adapter holds and refreshes it. The loading
 * view is visible for the span of that query. The back control finishes without setting a result.
 */
package com.brirorio.shortvideo.activities;

import android.content.Intent;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brirorio.shortvideo.R;
import com.brirorio.shortvideo.adapter.GalleryVideosAdapter;
import com.brirorio.shortvideo.databinding.ActivityGalleryVideosBinding;
import com.brirorio.shortvideo.models.GalleryVideo;

import java.io.File;
import java.util.ArrayList;

public class GalleryVideosActivity extends AppCompatActivity{
    private ActivityGalleryVideosBinding binding;
    public RecyclerView recyclerView;
    /**
     * Shared with the adapter and filled in place by onPostExecute, so it must not be reassigned
     * after the adapter is built.
     */
    ArrayList<GalleryVideo> data_list;
    private   GalleryVideosAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityGalleryVideosBinding.inflate(getLayoutInflater());
        data_list=new ArrayList<>();
        setContentView(binding.getRoot());
        recyclerView=binding.recylerview;
        GridLayoutManager layoutManager=new GridLayoutManager(this,3);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        data_list=new ArrayList<>();
        // A tap sends the tile's path back as a file Uri and closes the picker.
        adapter=new GalleryVideosAdapter(this,data_list, new GalleryVideosAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, GalleryVideo model, View view) {
                Intent returnIntent = new Intent();
                returnIntent.setData(Uri.fromFile(new File(model.getVideoPath())));
                setResult(RESULT_OK,returnIntent);
                finish();
            }
        });
        recyclerView.setAdapter(adapter);
        binding.Goback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                // Plays the slide-out animation for this finish instead of the default transition.
                overridePendingTransition(R.anim.in_from_top,R.anim.out_from_bottom);
            }
        });
        getAllVideoPath();

    }
    /**
     * Runs the MediaStore scan off the main thread; the loading view is shown in onPreExecute and
     * hidden in onPostExecute when the rows arrive.
     */
    public void getAllVideoPath(){
        AsyncTask task=new AsyncTask() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                binding.loadingView.loadingView.setVisibility(View.VISIBLE);
            }

            @Override
            protected Object doInBackground(Object[] objects) {
                ArrayList<GalleryVideo> rows=new ArrayList<>();
                Uri uri= MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                // Only the file path column is requested, so it is column 0 in the cursor below.
                String[] projection ={ MediaStore.Video.Media.DATA};
                Cursor cursor=getContentResolver().query(uri,projection,null,
                        null,null);
                if(cursor!=null) {
                    try {
                        while (cursor.moveToNext()) {
                            GalleryVideo gallery = new GalleryVideo();
                            gallery.setVideoPath(cursor.getString(0));
                            // The DATA column holds a file path, which is parsed into a Uri for
                            // the metadata reader; a duration that can't be read comes back as 0.
                            gallery.setVideoDurationMs(getfileduration(Uri.parse(cursor.getString(0))));
                            gallery.setVideoTime(changeSecToTime(gallery.getVideoDurationMs()));
                            rows.add(gallery);

                        }
                    } finally {
                        // Closed in finally so the cursor is released even if reading a row
                        // throws.
                        cursor.close();
                    }
                }
                return rows;
            }

            @Override
            protected void onPostExecute(Object o) {
                super.onPostExecute(o);
                binding.loadingView.loadingView.setVisibility(View.GONE);
                // Rows are appended rather than swapped in, because the adapter keeps a reference
                // to data_list.
                data_list.addAll((ArrayList<GalleryVideo>) o);
                adapter.notifyDataSetChanged();
            }
        };
        task.execute();
    }
    /**
     * Reads the duration metadata in milliseconds. Any failure, including a missing duration
     * string that makes parseInt throw, yields 0; the retriever is released in every case and
     * errors from release are ignored.
     */
    public long getfileduration(Uri uri){
        long timeMillSec=0;
        MediaMetadataRetriever mediaMetadataRetriever=new MediaMetadataRetriever();
        try {
            mediaMetadataRetriever.setDataSource(this,uri);
            String time=mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            timeMillSec=Integer.parseInt(time);

        }catch (Exception exception){
timeMillSec=0;
        }finally {
            try {
                mediaMetadataRetriever.release();
            }catch (Exception ignored){
            }
        }
        return timeMillSec;
    }
    /**
     * Formats milliseconds as two-digit minutes and seconds: for 125,000 ms, minutes = 125000 /
     * 60000 = 2 and seconds = 125 % 60 = 5, giving "02:05". Minutes are taken modulo 60.
     */
    public String changeSecToTime(long milliSec) {
        long minutes = (milliSec / 60000) % 60;
        long sec = (milliSec / 1000) % 60;
        String timeToDisplay = String.format("%02d:%02d", minutes, sec);
        return timeToDisplay;
    }


    @Override
    protected void onStart() {
        super.onStart();
    }


    @Override
    protected void onRestart() {
        super.onRestart();
    }
}
