/*
 * Wraps the activity_edit_filters layout in typed final fields: a GL video surface, a trimmer, two
 * filter lists, seek bars, a play button and close and save images. inflate builds the tree and
 * passes it to bind, which looks up each required id beneath the root in a fixed sequence and
 * throws NullPointerException with the first absent id's name. The fields match the edit-effects
 * binding, but the surface and trimmer are found by gl_surface_view and video_trimmer_view. The
 * private rootView_ is the inflated RelativeLayout from getRoot, while the public rootView is a
 * ConstraintLayout found by the id rootView.
 */
package com.brirorio.shortvideo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.brirorio.shortvideo.R;
import com.brirorio.shortvideo.view.VideoPlayerGLSurfaceView;

import idv.luchafang.videotrimmer.VideoTrimmerView;

public final class ActivityEditFiltersBinding {
  /**
   * Layout root handed back by getRoot; distinct from the public ConstraintLayout field named
   * rootView.
   */
  @NonNull
  private final RelativeLayout rootView_;

  @NonNull
  public final LinearLayout filterViewLayout;

  @NonNull
  public final SeekBar globalRestoreSeekBar;

  @NonNull
  public final Guideline guideline;

  @NonNull
  public final ImageView imgClose;

  @NonNull
  public final ImageView imgSave;

  @NonNull
  public final TextView mTxtCurrentTool;

  /**
   * Refers to the same RelativeLayout as getRoot, because bind assigns it from the cast root
   * without any lookup.
   */
  @NonNull
  public final RelativeLayout mainLayout;

  @NonNull
  public final FloatingActionButton playButton;

  @NonNull
  public final SeekBar progressBar;

  /**
   * A descendant ConstraintLayout with the id rootView, not the inflated root despite its name.
   */
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView rvFilterView;

  @NonNull
  public final RecyclerView rvSelectedFilterView;

  @NonNull
  public final AppCompatTextView tvStrength;

  @NonNull
  public final VideoPlayerGLSurfaceView videoGLSurfaceView;

  @NonNull
  public final VideoTrimmerView videoTrimmerView;

  private ActivityEditFiltersBinding(@NonNull RelativeLayout rootView_,
      @NonNull LinearLayout filterViewLayout, @NonNull SeekBar globalRestoreSeekBar,
      @NonNull Guideline guideline, @NonNull ImageView imgClose, @NonNull ImageView imgSave,
      @NonNull TextView mTxtCurrentTool, @NonNull RelativeLayout mainLayout,
      @NonNull FloatingActionButton playButton, @NonNull SeekBar progressBar,
      @NonNull ConstraintLayout rootView, @NonNull RecyclerView rvFilterView,
      @NonNull RecyclerView rvSelectedFilterView, @NonNull AppCompatTextView tvStrength,
      @NonNull VideoPlayerGLSurfaceView videoGLSurfaceView,
      @NonNull VideoTrimmerView videoTrimmerView) {
    this.rootView_ = rootView_;
    this.filterViewLayout = filterViewLayout;
    this.globalRestoreSeekBar = globalRestoreSeekBar;
    this.guideline = guideline;
    this.imgClose = imgClose;
    this.imgSave = imgSave;
    this.mTxtCurrentTool = mTxtCurrentTool;
    this.mainLayout = mainLayout;
    this.playButton = playButton;
    this.progressBar = progressBar;
    this.rootView = rootView;
    this.rvFilterView = rvFilterView;
    this.rvSelectedFilterView = rvSelectedFilterView;
    this.tvStrength = tvStrength;
    this.videoGLSurfaceView = videoGLSurfaceView;
    this.videoTrimmerView = videoTrimmerView;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView_;
  }

  @NonNull
  public static ActivityEditFiltersBinding inflate(@NonNull LayoutInflater inflater) {
    // Convenience form with a null parent and no attaching; getRoot is left for the caller to
    // place.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityEditFiltersBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating detached makes the call return the layout root for bind while parent, if given,
    // still supplies layout params; attachToParent true then adds the root through addView, which
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_edit_filters, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityEditFiltersBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      LinearLayout filterViewLayout = rootView.findViewById(R.id.filter_view_layout);
      if (filterViewLayout == null) {
        id = R.id.filter_view_layout;
        break missingId;
      }

      SeekBar globalRestoreSeekBar = rootView.findViewById(R.id.globalRestoreSeekBar);
      if (globalRestoreSeekBar == null) {
        id = R.id.globalRestoreSeekBar;
        break missingId;
      }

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

      TextView mTxtCurrentTool = rootView.findViewById(R.id.mTxtCurrentTool);
      if (mTxtCurrentTool == null) {
        id = R.id.mTxtCurrentTool;
        break missingId;
      }

      // The root doubles as mainLayout with no null check, since it cannot be absent; a root that
      // is not a RelativeLayout throws ClassCastException here.
      RelativeLayout mainLayout = (RelativeLayout) rootView;

      FloatingActionButton playButton = rootView.findViewById(R.id.play_button);
      if (playButton == null) {
        id = R.id.play_button;
        break missingId;
      }

      SeekBar progressBar = rootView.findViewById(R.id.progressBar);
      if (progressBar == null) {
        id = R.id.progressBar;
        break missingId;
      }

      // Local naming is reversed against the fields: this rootView_ holds the ConstraintLayout
      // looked up by id and is passed as the constructor's rootView, while bind's parameter
      // rootView is the inflated root.
      ConstraintLayout rootView_ = rootView.findViewById(R.id.rootView);
      if (rootView_ == null) {
        id = R.id.rootView;
        break missingId;
      }

      RecyclerView rvFilterView = rootView.findViewById(R.id.rvFilterView);
      if (rvFilterView == null) {
        id = R.id.rvFilterView;
        break missingId;
      }

      RecyclerView rvSelectedFilterView = rootView.findViewById(R.id.rvSelectedFilterView);
      if (rvSelectedFilterView == null) {
        id = R.id.rvSelectedFilterView;
        break missingId;
      }

      AppCompatTextView tvStrength = rootView.findViewById(R.id.tvStrength);
      if (tvStrength == null) {
        id = R.id.tvStrength;
        break missingId;
      }

      // Uses the id gl_surface_view where the edit-effects binding uses videoGLSurfaceView; a root
      // lacking gl_surface_view fails here with that name in the message.
      VideoPlayerGLSurfaceView videoGLSurfaceView = rootView.findViewById(R.id.gl_surface_view);
      if (videoGLSurfaceView == null) {
        id = R.id.gl_surface_view;
        break missingId;
      }

      VideoTrimmerView videoTrimmerView = rootView.findViewById(R.id.video_trimmer_view);
      if (videoTrimmerView == null) {
        id = R.id.video_trimmer_view;
        break missingId;
      }

      // Argument order matches the constructor: the cast root fills rootView_ first, and the
      // looked-up ConstraintLayout fills rootView eleventh.
      return new ActivityEditFiltersBinding((RelativeLayout) rootView, filterViewLayout,
          globalRestoreSeekBar, guideline, imgClose, imgSave, mTxtCurrentTool, mainLayout,
          playButton, progressBar, rootView_, rvFilterView, rvSelectedFilterView, tvStrength,
          videoGLSurfaceView, videoTrimmerView);
    }
    // getResourceName expands the stored id into its package:type/entry form, e.g. ending in
    // id/video_trimmer_view if the trimmer was the first view missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
