/*
 * Offers a grid of the sticker images from StickerBSFragment. Tapping one builds a transparent
 * bitmap of the video's own size with the sticker scaled into its centre. That bitmap and the
 * video go to overlayImage in the base sheet, which runs the editor job and returns the result
 * through the helper. setFilePathFromSource must be called before a sticker is tapped, since the
 * video's size is read from that file.
 */
package com.brirorio.shortvideo.fragments;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brirorio.shortvideo.R;
import com.brirorio.shortvideo.editor.StickerBSFragment;
import com.brirorio.shortvideo.utils.Utils;

import java.io.File;

/**
 * Editor sheet with the bundled clip-art (stickers); the tapped one is drawn in the middle of the
 * video (a third of its width) over its whole length, and the new video goes back through
 * CallBacks.
 */
public class AddClipArtFragment extends BaseCreatorDialogFragment {

    private File videoFile;

    public void setFilePathFromSource(File videoFile) {
        this.videoFile = videoFile;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_add_clip_art, container, false);
        GridView grid = view.findViewById(R.id.clip_art_grid);
        // Each grid cell is a fifth of the screen width, e.g. 216 px on a 1080 px wide screen.
        int size = getResources().getDisplayMetrics().widthPixels / 5;
        grid.setAdapter(StickerBSFragment.stickerAdapter(view.getContext(), size));
        // The grid position is used directly as an index into StickerBSFragment.STICKERS.
        grid.setOnItemClickListener((parent, v, position, id) -> addClipArt(StickerBSFragment.STICKERS[position]));
        return view;
    }

    private void addClipArt(int clipArt) {
        int width = Utils.getVideoWidth(getActivity(), videoFile);
        int height = Utils.getVideoHeight(getActivity(), videoFile);
        Bitmap clip = BitmapFactory.decodeResource(getResources(), clipArt);

        Bitmap overlay = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(overlay);
        // The height keeps the sticker's aspect ratio, multiplying before dividing to limit
        // integer loss; e.g. a 720x1280 video and a 512x256 sticker give 240x120 at left 240, top
        // 580.
        int clipWidth = width / 3;
        int clipHeight = clipWidth * clip.getHeight() / clip.getWidth();
        int left = (width - clipWidth) / 2;
        int top = (height - clipHeight) / 2;
        canvas.drawBitmap(clip, null, new Rect(left, top, left + clipWidth, top + clipHeight), null);

        overlayImage(videoFile, overlay);
    }
}
