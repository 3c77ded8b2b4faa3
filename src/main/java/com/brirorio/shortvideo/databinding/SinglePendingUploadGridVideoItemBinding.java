/*
 * Wraps the single_pending_upload_grid_video_item layout, a RelativeLayout root holding a status
 * text and a thumbnail image. inflate builds the tree and bind checks that both children exist
 * before returning a binding. A missing child ends in a NullPointerException naming its resource.
 */
package com.brirorio.shortvideo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brirorio.shortvideo.R;

public final class SinglePendingUploadGridVideoItemBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView status;

  @NonNull
  public final ImageView thumbImage;

  private SinglePendingUploadGridVideoItemBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView status, @NonNull ImageView thumbImage) {
    this.rootView = rootView;
    this.status = status;
    this.thumbImage = thumbImage;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SinglePendingUploadGridVideoItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SinglePendingUploadGridVideoItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false returns the new root itself. Attaching through addView below
    // keeps bind searching from that root.
    View root = inflater.inflate(R.layout.single_pending_upload_grid_video_item, parent, false);
    if (attachToParent) {
      // Needs parent to be non-null whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SinglePendingUploadGridVideoItemBinding bind(@NonNull View rootView) {
    // Looks up each required child view; a missing one breaks out with its id.
    int id;
    // status is checked before thumbImage, so that order decides which id is reported when both
    // are missing.
    missingId: {
      id = R.id.status;
      TextView status = rootView.findViewById(id);
      if (status == null) {
        break missingId;
      }

      id = R.id.thumbImage;
      ImageView thumbImage = rootView.findViewById(id);
      if (thumbImage == null) {
        break missingId;
      }

      // The root cast here throws ClassCastException if the layout's top view is not a
      // RelativeLayout.
      return new SinglePendingUploadGridVideoItemBinding((RelativeLayout) rootView, status,
          thumbImage);
    }
    // id is the last one attempted, which is the view whose lookup returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
