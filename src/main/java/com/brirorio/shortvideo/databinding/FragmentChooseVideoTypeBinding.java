/*
 * Binds the fragment_choose_video_type layout, whose root is a RelativeLayout. It exposes four
 * image views, four containing layouts and one nested loader binding as non-null fields. inflate
 * creates the view tree, and bind resolves the nine ids in order, wrapping loadingView with
 * LoaderBinding.bind. It either returns a complete instance or throws at the first id it cannot
 * find.
 */
package com.brirorio.shortvideo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brirorio.shortvideo.R;

public final class FragmentChooseVideoTypeBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView ivDuet;

  @NonNull
  public final ImageView ivMerge;

  @NonNull
  public final ImageView ivRecord;

  @NonNull
  public final ImageView ivUpload;

  @NonNull
  public final RelativeLayout layoutDuet;

  @NonNull
  public final RelativeLayout layoutMerge;

  @NonNull
  public final RelativeLayout layoutRecord;

  @NonNull
  public final RelativeLayout layoutUpload;

  /**
   * The only nested binding in this layout; the other fields are plain views found directly under
   * the root.
   */
  @NonNull
  public final LoaderBinding loadingView;

  private FragmentChooseVideoTypeBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView ivDuet, @NonNull ImageView ivMerge, @NonNull ImageView ivRecord,
      @NonNull ImageView ivUpload, @NonNull RelativeLayout layoutDuet,
      @NonNull RelativeLayout layoutMerge, @NonNull RelativeLayout layoutRecord,
      @NonNull RelativeLayout layoutUpload, @NonNull LoaderBinding loadingView) {
    this.rootView = rootView;
    this.ivDuet = ivDuet;
    this.ivMerge = ivMerge;
    this.ivRecord = ivRecord;
    this.ivUpload = ivUpload;
    this.layoutDuet = layoutDuet;
    this.layoutMerge = layoutMerge;
    this.layoutRecord = layoutRecord;
    this.layoutUpload = layoutUpload;
    this.loadingView = loadingView;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentChooseVideoTypeBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as calling the three-argument form with a null parent and false, so the result is
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentChooseVideoTypeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is false so the returned view is the inflated root, not parent; addView below
    // attaches it only when asked, and needs a non-null parent to do so.
    View root = inflater.inflate(R.layout.fragment_choose_video_type, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentChooseVideoTypeBinding bind(@NonNull View rootView) {
    // On the first missing view, id holds its resource id for the error message.
    int id;
    missingId: {
      id = R.id.iv_duet;
      ImageView ivDuet = rootView.findViewById(id);
      if (ivDuet == null) {
        break missingId;
      }

      id = R.id.iv_merge;
      ImageView ivMerge = rootView.findViewById(id);
      if (ivMerge == null) {
        break missingId;
      }

      id = R.id.iv_record;
      ImageView ivRecord = rootView.findViewById(id);
      if (ivRecord == null) {
        break missingId;
      }

      id = R.id.iv_upload;
      ImageView ivUpload = rootView.findViewById(id);
      if (ivUpload == null) {
        break missingId;
      }

      id = R.id.layout_duet;
      RelativeLayout layoutDuet = rootView.findViewById(id);
      if (layoutDuet == null) {
        break missingId;
      }

      id = R.id.layout_merge;
      RelativeLayout layoutMerge = rootView.findViewById(id);
      if (layoutMerge == null) {
        break missingId;
      }

      id = R.id.layout_record;
      RelativeLayout layoutRecord = rootView.findViewById(id);
      if (layoutRecord == null) {
        break missingId;
      }

      id = R.id.layout_upload;
      RelativeLayout layoutUpload = rootView.findViewById(id);
      if (layoutUpload == null) {
        break missingId;
      }

      id = R.id.loadingView;
      View loadingView = rootView.findViewById(id);
      if (loadingView == null) {
        break missingId;
      }
      // Runs only after the null check, so LoaderBinding.bind receives the found view and never
      // null.
      LoaderBinding binding_loadingView = LoaderBinding.bind(loadingView);

      // All nine lookups succeeded here; the cast requires the layout's top view to be a
      // RelativeLayout, or a ClassCastException is thrown.
      return new FragmentChooseVideoTypeBinding((RelativeLayout) rootView, ivDuet, ivMerge,
          ivRecord, ivUpload, layoutDuet, layoutMerge, layoutRecord, layoutUpload,
          binding_loadingView);
    }
    // The exception names the missing id in readable form, such as
    // "com.brirorio.shortvideo:id/iv_duet".
    String missingId = rootView.getResources().getResourceName(id);
    // Example: with iv_duet and iv_merge present but iv_record absent, the third lookup breaks
    // out, and the message names iv_record.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
