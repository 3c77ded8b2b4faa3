/*
 * Wraps the activity_edit_video_two layout in typed final fields: a player include, a speed
 * options include, a trimmer, a play button and save and close images. inflate builds the tree and
 * passes its root to bind, which checks each required id in order and throws a
 * NullPointerException naming the first absent one. Both includes are found as plain views and
 * then wrapped by their own bind methods before being stored. The private rootView_ and the public
 * rootView both end up holding the inflated root.
 */
package com.brirorio.shortvideo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.brirorio.shortvideo.R;

import idv.luchafang.videotrimmer.VideoTrimmerView;

public final class ActivityEditVideoTwoBinding {
  /**
   * Inflated root returned by getRoot; the public rootView field holds this same object.
   */
  @NonNull
  private final ConstraintLayout rootView_;

  /**
   * Binding for the included player view found by id exoPlayer, kept instead of the view itself.
   */
  @NonNull
  public final LayoutCustomExoPlayerBinding exoPlayer;

  @NonNull
  public final Guideline guideline;

  @NonNull
  public final ImageView imgClose;

  @NonNull
  public final ImageView imgSave;

  @NonNull
  public final LinearLayout layoutContainer;

  @NonNull
  public final LayoutSpeedOptionsBinding layoutSpeedOptions;

  @NonNull
  public final FloatingActionButton playButton;

  /**
   * Not looked up by id: bind fills it from the root cast to ConstraintLayout, so it equals what
   * getRoot returns.
   */
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final VideoTrimmerView videoTrimmerView;

  private ActivityEditVideoTwoBinding(@NonNull ConstraintLayout rootView_,
      @NonNull LayoutCustomExoPlayerBinding exoPlayer, @NonNull Guideline guideline,
      @NonNull ImageView imgClose, @NonNull ImageView imgSave,
      @NonNull LinearLayout layoutContainer, @NonNull LayoutSpeedOptionsBinding layoutSpeedOptions,
      @NonNull FloatingActionButton playButton, @NonNull ConstraintLayout rootView,
      @NonNull VideoTrimmerView videoTrimmerView) {
    this.rootView_ = rootView_;
    this.exoPlayer = exoPlayer;
    this.guideline = guideline;
    this.imgClose = imgClose;
    this.imgSave = imgSave;
    this.layoutContainer = layoutContainer;
    this.layoutSpeedOptions = layoutSpeedOptions;
    this.playButton = playButton;
    this.rootView = rootView;
    this.videoTrimmerView = videoTrimmerView;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView_;
  }

  @NonNull
  public static ActivityEditVideoTwoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityEditVideoTwoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so the returned view is the layout root that bind expects;
    // attachToParent true then adds it to parent, which must not be null.
    View root = inflater.inflate(R.layout.activity_edit_video_two, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityEditVideoTwoBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      View exoPlayer = rootView.findViewById(R.id.exoPlayer);
      if (exoPlayer == null) {
        id = R.id.exoPlayer;
        break missingId;
      }
      // LayoutCustomExoPlayerBinding.bind runs only after the null check above, so it receives the
      // found include view rather than null.
      LayoutCustomExoPlayerBinding binding_exoPlayer = LayoutCustomExoPlayerBinding.bind(exoPlayer);

      Guideline guideline = rootView.findViewById(R.id.guideline);
      if (guideline == null) {
        id = R.id.guideline;
        break missingId;
      }

      ImageView imgClose = rootView.findViewById(R.id.imgClose);
      if (imgClose == null) {
        id = R.id.imgClose;
        break missingId;
      }

      ImageView imgSave = rootView.findViewById(R.id.imgSave);
      if (imgSave == null) {
        id = R.id.imgSave;
        break missingId;
      }

      LinearLayout layoutContainer = rootView.findViewById(R.id.layout_container);
      if (layoutContainer == null) {
        id = R.id.layout_container;
        break missingId;
      }

      View layoutSpeedOptions = rootView.findViewById(R.id.layout_speed_options);
      if (layoutSpeedOptions == null) {
        id = R.id.layout_speed_options;
        break missingId;
      }
      LayoutSpeedOptionsBinding binding_layoutSpeedOptions = LayoutSpeedOptionsBinding.bind(layoutSpeedOptions);

      FloatingActionButton playButton = rootView.findViewById(R.id.play_button);
      if (playButton == null) {
        id = R.id.play_button;
        break missingId;
      }

      // Local names here run opposite to the fields: this local rootView_ is the cast root and
      // fills the constructor's rootView parameter, while the first argument is the original view
      // cast again.
      ConstraintLayout rootView_ = (ConstraintLayout) rootView;

      VideoTrimmerView videoTrimmerView = rootView.findViewById(R.id.video_trimmer_view);
      if (videoTrimmerView == null) {
        id = R.id.video_trimmer_view;
        break missingId;
      }

      return new ActivityEditVideoTwoBinding((ConstraintLayout) rootView, binding_exoPlayer,
          guideline, imgClose, imgSave, layoutContainer, binding_layoutSpeedOptions, playButton,
          rootView_, videoTrimmerView);
    }
    // Converts the id of the first missing view into its package:type/entry name for the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
