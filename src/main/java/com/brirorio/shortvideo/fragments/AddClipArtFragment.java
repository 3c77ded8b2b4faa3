package com.brirorio.shortvideo.fragments;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brirorio.shortvideo.R;
import com.brirorio.shortvideo.utils.Utils;

import java.io.File;

/**
 * Editor sheet with the bundled clip-art (stickers); the tapped one is drawn in the middle of the
 * video (a third of its width) over its whole length, and the new video goes back through
 * CallBacks.
 */
public class AddClipArtFragment extends BaseCreatorDialogFragment {

    private static final int[] CLIP_ARTS = {R.drawable.sticker_1, R.drawable.sticker_2, R.drawable.sticker_3,
            R.drawable.sticker_4, R.drawable.sticker_5, R.drawable.sticker_6, R.drawable.sticker_7,
            R.drawable.sticker_8, R.drawable.sticker_9, R.drawable.sticker_10, R.drawable.sticker_11,
            R.drawable.sticker_12, R.drawable.sticker_13, R.drawable.sticker_14, R.drawable.sticker_15,
            R.drawable.sticker_16, R.drawable.sticker_17, R.drawable.sticker_18, R.drawable.sticker_19};

    private File videoFile;

    public void setFilePathFromSource(File videoFile) {
        this.videoFile = videoFile;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_add_clip_art, container, false);
        GridView grid = view.findViewById(R.id.clip_art_grid);
        final int size = getResources().getDisplayMetrics().widthPixels / 5;
        grid.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return CLIP_ARTS.length;
            }

            @Override
            public Object getItem(int position) {
                return CLIP_ARTS[position];
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ImageView imageView = (ImageView) convertView;
                if (imageView == null) {
                    imageView = new ImageView(parent.getContext());
                    imageView.setLayoutParams(new AbsListView.LayoutParams(size, size));
                    imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                }
                imageView.setImageResource(CLIP_ARTS[position]);
                return imageView;
            }
        });
        grid.setOnItemClickListener((parent, v, position, id) -> addClipArt(CLIP_ARTS[position]));
        return view;
    }

    private void addClipArt(int clipArt) {
        int width = Utils.getVideoWidth(getActivity(), videoFile);
        int height = Utils.getVideoHeight(getActivity(), videoFile);
        Bitmap clip = BitmapFactory.decodeResource(getResources(), clipArt);

        Bitmap overlay = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(overlay);
        int clipWidth = width / 3;
        int clipHeight = clipWidth * clip.getHeight() / clip.getWidth();
        int left = (width - clipWidth) / 2;
        int top = (height - clipHeight) / 2;
        canvas.drawBitmap(clip, null, new Rect(left, top, left + clipWidth, top + clipHeight), null);

        overlayImage(videoFile, overlay);
    }
}
