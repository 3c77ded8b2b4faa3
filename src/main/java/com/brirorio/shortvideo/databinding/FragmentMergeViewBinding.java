/*
 * Binds the fragment_merge_view layout. It finds a video list, a player from an included layout, a
 * play button, close and save images, a guideline, a container and a progress area with a bar and
 * a processing label. The inflate overloads build the tree and pass its root to bind, which checks
 * each id in turn. The root view itself carries the id rootView, so the same object is stored both
 * as the private getRoot value and as a public field.
 */
package com.brirorio.shortvideo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.brirorio.shortvideo.R;

public final class FragmentMergeViewBinding {
  /**
   * Backs getRoot. The trailing underscore keeps it apart from the public rootView field, which
   * refers to the same object.
   */
  @NonNull
  private final ConstraintLayout rootView_;

  @NonNull
  public final LinearLayout containerLayout;

  /**
   * Nested binding over the included player layout. Its root is the view found under exoPlayer.
   */
  @NonNull
  public final LayoutCustomExoPlayerBinding exoPlayer;

  /**
   * A Guideline only positions siblings inside the ConstraintLayout and is not drawn.
   */
  @NonNull
  public final Guideline guideline;

  @NonNull
  public final ImageView imgClose;

  @NonNull
  public final ImageView imgSave;

  @NonNull
  public final FloatingActionButton playButton;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final LinearLayout progressLayout;

  /**
   * Public handle on the layout root under its own id. It is the same object as rootView_ because
   * bind takes it from the passed root instead of searching.
   */
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView rvVideos;

  @NonNull
  public final AppCompatTextView tvVideoProcessing;

  private FragmentMergeViewBinding(@NonNull ConstraintLayout rootView_,
      @NonNull LinearLayout containerLayout, @NonNull LayoutCustomExoPlayerBinding exoPlayer,
      @NonNull Guideline guideline, @NonNull ImageView imgClose, @NonNull ImageView imgSave,
      @NonNull FloatingActionButton playButton, @NonNull ProgressBar progressBar,
      @NonNull LinearLayout progressLayout, @NonNull ConstraintLayout rootView,
      @NonNull RecyclerView rvVideos, @NonNull AppCompatTextView tvVideoProcessing) {
    this.rootView_ = rootView_;
    this.containerLayout = containerLayout;
    this.exoPlayer = exoPlayer;
    this.guideline = guideline;
    this.imgClose = imgClose;
    this.imgSave = imgSave;
    this.playButton = playButton;
    this.progressBar = progressBar;
    this.progressLayout = progressLayout;
    this.rootView = rootView;
    this.rvVideos = rvVideos;
    this.tvVideoProcessing = tvVideoProcessing;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView_;
  }

  @NonNull
  public static FragmentMergeViewBinding inflate(@NonNull LayoutInflater inflater) {
    // Leaves the root unattached, and its layout attributes are not resolved against a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMergeViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false returns the new root itself; the manual addView then attaches it and
    // requires a non-null parent.
    View root = inflater.inflate(R.layout.fragment_merge_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMergeViewBinding bind(@NonNull View rootView) {
    int id;
    // id is updated before each search, so breaking out leaves it naming the missing view for the
    // message below.
    missingId: {
      id = R.id.containerLayout;
      LinearLayout containerLayout = rootView.findViewById(id);
      if (containerLayout == null) {
        break missingId;
      }

      id = R.id.exoPlayer;
      View exoPlayer = rootView.findViewById(id);
      if (exoPlayer == null) {
        break missingId;
      }
      // The nested bind runs here, so any exception it throws comes out before guideline and the
      // later ids are checked.
      LayoutCustomExoPlayerBinding binding_exoPlayer = LayoutCustomExoPlayerBinding.bind(exoPlayer);

      id = R.id.guideline;
      Guideline guideline = rootView.findViewById(id);
      if (guideline == null) {
        break missingId;
      }

      id = R.id.imgClose;
      ImageView imgClose = rootView.findViewById(id);
      if (imgClose == null) {
        break missingId;
      }

      id = R.id.imgSave;
      ImageView imgSave = rootView.findViewById(id);
      if (imgSave == null) {
        break missingId;
      }

      id = R.id.playButton;
      FloatingActionButton playButton = rootView.findViewById(id);
      if (playButton == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = rootView.findViewById(id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.progressLayout;
      LinearLayout progressLayout = rootView.findViewById(id);
      if (progressLayout == null) {
        break missingId;
      }

      // The root already carries the rootView id, so it is the cast root itself, needs no missing
      // check and throws ClassCastException if it is not a ConstraintLayout.
      ConstraintLayout rootView_ = (ConstraintLayout) rootView;

      id = R.id.rvVideos;
      RecyclerView rvVideos = rootView.findViewById(id);
      if (rvVideos == null) {
        break missingId;
      }

      id = R.id.tvVideoProcessing;
      AppCompatTextView tvVideoProcessing = rootView.findViewById(id);
      if (tvVideoProcessing == null) {
        break missingId;
      }

      // The first and tenth arguments are the same object, filling both rootView_ and rootView.
      return new FragmentMergeViewBinding((ConstraintLayout) rootView, containerLayout,
          binding_exoPlayer, guideline, imgClose, imgSave, playButton, progressBar,
          progressLayout, rootView_, rvVideos, tvVideoProcessing);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // For example, with rvVideos absent but every earlier view present, id is R.id.rvVideos and
    // its resource name ends the message.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
