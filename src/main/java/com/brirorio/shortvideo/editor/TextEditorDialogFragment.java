/*
 * Shows a full-width dialog prefilled from its arguments: the text, its colour, the background
 * colour and a filled flag. Swatch rows built by PropertiesBSFragment.fillColorRow change the two
 * colours, and each change of a colour or of the fill box refreshes the edit field as a preview.
 * Done closes the dialog and, for a non-empty text, reports the text, both colours and an alpha of
 * 255 or 0 to the TextEditor listener.
 */
package com.brirorio.shortvideo.editor;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.brirorio.shortvideo.R;

/**
 * Dialog to enter or change an overlay text: the text, its colour, a background colour and
 * whether that background is filled. Done hands them to the {@link TextEditor} with the
 * background alpha 255 when filled and 0 when not; an empty text is not handed on.
 */
public class TextEditorDialogFragment extends DialogFragment {
    /**
     * The fragment tag under which show adds the dialog.
     */
    public static final String TAG = TextEditorDialogFragment.class.getSimpleName();
    /**
     * Argument keys written by show and read back in onViewCreated.
     */
    private static final String EXTRA_INPUT_TEXT = "extra_input_text";
    private static final String EXTRA_COLOR_CODE = "extra_color_code";
    private static final String EXTRA_BACKGROUND_COLOR_CODE = "extra_background_color_code";
    private static final String EXTRA_FILLED = "extra_filled";

    private EditText mAddTextEditText;
    private CheckBox mFillCheckBox;
    /**
     * The current picks, which start from the arguments and are replaced by swatch clicks.
     */
    private int mColorCode;
    private int mBackgroundColorCode;
    private TextEditor mTextEditor;

    public interface TextEditor {
        void onDone(String inputText, int color, int strokeColor, int backgroundAlpha);
    }

    public static TextEditorDialogFragment show(AppCompatActivity appCompatActivity) {
        // A new text starts empty, white on black, with the background not filled.
        return show(appCompatActivity, "", Color.WHITE, Color.BLACK, 0);
    }

    /**
     * @param filledColor the background alpha of the text being edited; above 0 means filled
     */
    public static TextEditorDialogFragment show(AppCompatActivity appCompatActivity, String inputText,
                                                int colorCode, int backgroundColorCode, int filledColor) {
        Bundle args = new Bundle();
        args.putString(EXTRA_INPUT_TEXT, inputText);
        args.putInt(EXTRA_COLOR_CODE, colorCode);
        args.putInt(EXTRA_BACKGROUND_COLOR_CODE, backgroundColorCode);
        // Only whether the alpha is above 0 is kept: an alpha of 128 reopens as filled, and Done
        // then reports 255.
        args.putBoolean(EXTRA_FILLED, filledColor > 0);
        TextEditorDialogFragment fragment = new TextEditorDialogFragment();
        fragment.setArguments(args);
        fragment.show(appCompatActivity.getSupportFragmentManager(), TAG);
        return fragment;
    }

    public void setOnTextEditorListener(TextEditor textEditor) {
        mTextEditor = textEditor;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Widens the dialog window to the screen width; the height wraps the content.
        requireDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.add_text_dialog, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // requireArguments throws when the fragment has no arguments; a fragment created through
        // show always has them.
        Bundle args = requireArguments();
        mAddTextEditText = view.findViewById(R.id.add_text_edit_text);
        mFillCheckBox = view.findViewById(R.id.add_text_fill);
        mColorCode = args.getInt(EXTRA_COLOR_CODE);
        mBackgroundColorCode = args.getInt(EXTRA_BACKGROUND_COLOR_CODE);
        mAddTextEditText.setText(args.getString(EXTRA_INPUT_TEXT));
        mFillCheckBox.setChecked(args.getBoolean(EXTRA_FILLED));
        // Toggling fill only changes the preview; the checked state is read again on Done.
        mFillCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> updatePreview());
        PropertiesBSFragment.fillColorRow(view.findViewById(R.id.add_text_color_row), v -> {
            mColorCode = (int) v.getTag();
            updatePreview();
        });
        PropertiesBSFragment.fillColorRow(view.findViewById(R.id.add_text_background_row), v -> {
            mBackgroundColorCode = (int) v.getTag();
            updatePreview();
        });
        // Applies the initial colours before any pick is made.
        updatePreview();

        view.findViewById(R.id.add_text_done_tv).setOnClickListener(v -> {
            dismiss();
            String inputText = mAddTextEditText.getText().toString();
            // An empty text closes the dialog without a callback, so nothing is added or changed.
            if (!TextUtils.isEmpty(inputText)) {
                // The third argument is the background colour; the alpha is 255 when filled and 0
                // otherwise.
                mTextEditor.onDone(inputText, mColorCode, mBackgroundColorCode, mFillCheckBox.isChecked() ? 255 : 0);
            }
        });
    }

    /** Shows the text in its colours as they are picked. */
    private void updatePreview() {
        mAddTextEditText.setTextColor(mColorCode);
        // An unfilled background shows as transparent, while the picked background colour is still
        // kept for Done.
        mAddTextEditText.setBackgroundColor(mFillCheckBox.isChecked() ? mBackgroundColorCode : Color.TRANSPARENT);
    }
}
