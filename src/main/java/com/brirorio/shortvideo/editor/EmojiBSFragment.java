/*
 * Shows a bottom sheet whose grid holds one emoji per cell, built from a fixed code point range
 * when the view is created. A tap dismisses the sheet and then passes the tapped string to the
 * listener given to setEmojiListener, which has to be set before the sheet is shown.
 */
package com.brirorio.shortvideo.editor;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brirorio.shortvideo.R;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Bottom sheet with a grid of emoji (the Unicode emoticons block, U+1F600 to U+1F64F); a tapped
 * emoji closes the sheet and goes to the {@link EmojiListener}.
 */
public class EmojiBSFragment extends BottomSheetDialogFragment {
    private EmojiListener mEmojiListener;

    public interface EmojiListener {
        void onEmojiClick(String emojiUnicode);
    }

    public void setEmojiListener(EmojiListener emojiListener) {
        mEmojiListener = emojiListener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_bottom_sticker_emoji_dialog, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final List<String> emojis = new ArrayList<>();
        // The inclusive range covers 0x50 code points, so 80 emoji fill 16 rows of 5 columns.
        for (int codePoint = 0x1F600; codePoint <= 0x1F64F; codePoint++) {
            // Every code point here lies above U+FFFF, so toChars returns a surrogate pair and
            // each string is two chars long.
            emojis.add(new String(Character.toChars(codePoint)));
        }
        GridView grid = view.findViewById(R.id.gridStickerEmoji);
        grid.setNumColumns(5);
        grid.setAdapter(new ArrayAdapter<String>(view.getContext(), android.R.layout.simple_list_item_1, emojis) {
            @NonNull
            @Override
            public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
                // The stock one-line item is a TextView, so the cast holds; only its text size is
                // changed, to 32sp.
                TextView textView = (TextView) super.getView(position, convertView, parent);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 32);
                return textView;
            }
        });
        grid.setOnItemClickListener((parent, itemView, position, id) -> {
            dismiss();
            mEmojiListener.onEmojiClick(emojis.get(position));
        });
    }
}
