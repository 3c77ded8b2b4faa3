/*
 * Fills a three-column grid with the STICKERS drawables through a shared adapter. On a tap it
 * decodes the chosen drawable to a bitmap, closes the sheet and passes the bitmap to the listener.
 * The adapter factory is static and public, so another grid can show the same list.
 */
package com.brirorio.shortvideo.editor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brirorio.shortvideo.R;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

/**
 * Bottom sheet with a grid of the bundled stickers (drawables sticker_1 to sticker_19); a tapped
 * sticker closes the sheet and goes to the {@link StickerListener} as a bitmap.
 */
public class StickerBSFragment extends BottomSheetDialogFragment {
    /** The bundled stickers, also the clip-art of AddClipArtFragment. */
    public static final Integer[] STICKERS = {R.drawable.sticker_1, R.drawable.sticker_2, R.drawable.sticker_3,
            R.drawable.sticker_4, R.drawable.sticker_5, R.drawable.sticker_6, R.drawable.sticker_7,
            R.drawable.sticker_8, R.drawable.sticker_9, R.drawable.sticker_10, R.drawable.sticker_11,
            R.drawable.sticker_12, R.drawable.sticker_13, R.drawable.sticker_14, R.drawable.sticker_15,
            R.drawable.sticker_16, R.drawable.sticker_17, R.drawable.sticker_18, R.drawable.sticker_19};

    /**
     * Receives the decoded bitmap of each tapped sticker; it has to be set before the sheet is
     * used.
     */
    private StickerListener mStickerListener;

    public interface StickerListener {
        void onStickerClick(Bitmap bitmap);
    }

    public void setStickerListener(StickerListener stickerListener) {
        mStickerListener = stickerListener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_bottom_sticker_emoji_dialog, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Each cell is 72 dp square, e.g. 216 px at density 3.
        int size = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 72, getResources().getDisplayMetrics()));
        GridView grid = view.findViewById(R.id.gridStickerEmoji);
        grid.setNumColumns(3);
        grid.setAdapter(stickerAdapter(view.getContext(), size));
        grid.setOnItemClickListener((parent, itemView, position, id) -> {
            // The grid adapter is built over STICKERS in the same order, so the click position
            // indexes the array directly.
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), STICKERS[position]);
            dismiss();
            mStickerListener.onStickerClick(bitmap);
        });
    }

    /**
     * A grid adapter showing each of {@link #STICKERS} in a size x size image view.
     */
    public static ArrayAdapter<Integer> stickerAdapter(Context context, final int size) {
        // Resource id 0 is never inflated, because getView is overridden and builds its own image
        // views.
        return new ArrayAdapter<Integer>(context, 0, STICKERS) {
            @NonNull
            @Override
            public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
                // Recycled views come from this same adapter, so they are always ImageViews and
                // can be reused as they are.
                ImageView imageView = convertView != null ? (ImageView) convertView : new ImageView(parent.getContext());
                // Grid children need AbsListView params, and setting them on every call also sizes
                // a recycled view.
                imageView.setLayoutParams(new AbsListView.LayoutParams(size, size));
                // getItem returns the Integer drawable id from STICKERS at this position.
                imageView.setImageResource(getItem(position));
                return imageView;
            }
        };
    }
}
