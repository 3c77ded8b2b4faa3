/*
 * A bottom sheet offering four ways to create a video. Record, merge and duet each call the
 * matching action on the host activity and then dismiss the sheet, so the host must be
 * MainActivity. Upload instead opens a Lassi gallery picker restricted to a single mp4 video and
 * dismisses the sheet. The picker's result is delivered to the activity under request code 101.
 * The binding is inflated in onCreateView, and the listeners are attached in onActivityCreated,
 * which runs after it, so the binding is already set.
 */
package com.brirorio.shortvideo.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.brirorio.shortvideo.R;
import com.brirorio.shortvideo.activities.MainActivity;
import com.brirorio.shortvideo.databinding.FragmentChooseVideoTypeBinding;
import com.lassi.domain.media.LassiOption;
import com.lassi.domain.media.MediaType;
import com.lassi.presentation.builder.Lassi;
import com.lassi.presentation.cropper.CropImageView;

public class ChooseVideoTypeFragment extends BottomSheetDialogFragment {

    private FragmentChooseVideoTypeBinding binding;

    /**
     * Returns the class's simple name, usable as a tag for this sheet.
     */
    public String getType() {
        return ChooseVideoTypeFragment.class.getSimpleName();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Applied in onCreate so the theme is in place before the dialog is built.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.CustomBottomSheetDialogTheme);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        binding.layoutRecord.setOnClickListener(view -> {
            // This cast throws ClassCastException if the host is not MainActivity; the same holds
            // for the merge and duet handlers.
            MainActivity mainActivity=(MainActivity) getActivity();
            mainActivity.startRecordAction();
            dismiss();
        });

        binding.layoutMerge.setOnClickListener(view -> {
            MainActivity mainActivity=(MainActivity) getActivity();
            mainActivity.mergeAction();
            dismiss();
        });

        binding.layoutDuet.setOnClickListener(view -> {
            MainActivity mainActivity=(MainActivity) getActivity();
            mainActivity.startDuetAction();
            dismiss();
        });

        binding.layoutUpload.setOnClickListener(view -> {
            // Allows one video of type mp4, with a minimum time of 10 and a maximum of 600 as
            // Lassi interprets them, shown in a 3-column grid.
            Intent intent = new Lassi(getActivity())
                    .with(LassiOption.GALLERY)
                    .setMaxCount(1)
                    .setGridSize(3)
                    .setMediaType(MediaType.VIDEO)
                    .setCompressionRation(10)
                    .setMinTime(10L)
                    .setMaxTime(600L)
                    .setSupportedFileTypes("mp4")
                    .setStatusBarColor(R.color.colorPrimaryDark)
                    .setToolbarResourceColor(R.color.white)
                    .setTitle(getString(R.string.select_a_video))
                    .setProgressBarColor(R.color.colorAccent)
                    .setPlaceHolder(R.drawable.ic_image_placeholder)
                    .setErrorDrawable(R.drawable.ic_image_placeholder)
                    .setCropType(CropImageView.CropShape.RECTANGLE)
                    .setCropAspectRatio(1, 1)
                    .enableFlip()
                    .enableRotate()
                    .enableActualCircleCrop()
                    .build();
            // Started from the activity rather than the fragment, so the activity's
            // onActivityResult receives code 101.
            getActivity().startActivityForResult(intent, 101);
            dismiss();
        });

    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent; the dialog supplies the container when it shows this root
        // view.
        binding = FragmentChooseVideoTypeBinding.inflate(inflater);
        return binding.getRoot();
    }
}
