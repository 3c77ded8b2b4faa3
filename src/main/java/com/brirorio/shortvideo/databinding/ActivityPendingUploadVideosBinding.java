/*
 * Gives typed access to the five views of the activity_pending_upload_videos layout, whose root is
 * a FrameLayout. inflate loads the layout and passes its root to bind, which looks up each view by
 * id in a fixed order and builds the instance only if all five are found. Otherwise it throws a
 * NullPointerException naming the first id that was missing. The fields are final and set once, so
 * a binding stays tied to the one view tree it was built from.
 */
package com.brirorio.shortvideo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.brirorio.shortvideo.R;

public final class ActivityPendingUploadVideosBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageButton Goback;

  @NonNull
  public final FrameLayout frameContainer;

  @NonNull
  public final ProgressBar pbar;

  @NonNull
  public final RecyclerView recylerview;

  @NonNull
  public final RelativeLayout toolbar;

  private ActivityPendingUploadVideosBinding(@NonNull FrameLayout rootView, @NonNull ImageButton Goback,
      @NonNull FrameLayout frameContainer, @NonNull ProgressBar pbar,
      @NonNull RecyclerView recylerview, @NonNull RelativeLayout toolbar) {
    this.rootView = rootView;
    this.Goback = Goback;
    this.frameContainer = frameContainer;
    this.pbar = pbar;
    this.recylerview = recylerview;
    this.toolbar = toolbar;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPendingUploadVideosBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPendingUploadVideosBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached; a given parent only provides layout parameters here.
    View root = inflater.inflate(R.layout.activity_pending_upload_videos, parent, false);
    if (attachToParent) {
      // Requires a non-null parent whenever attachToParent is true, since addView is called on it.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPendingUploadVideosBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // Each failed check stores the absent id and breaks out to the throw below. The order Goback,
    // frame_container, pbar, recylerview, toolbar decides which id is reported when more than one
    // is absent.
    missingId: {
      ImageButton Goback = rootView.findViewById(R.id.Goback);
      if (Goback == null) {
        id = R.id.Goback;
        break missingId;
      }

      FrameLayout frameContainer = rootView.findViewById(R.id.frame_container);
      if (frameContainer == null) {
        id = R.id.frame_container;
        break missingId;
      }

      ProgressBar pbar = rootView.findViewById(R.id.pbar);
      if (pbar == null) {
        id = R.id.pbar;
        break missingId;
      }

      RecyclerView recylerview = rootView.findViewById(R.id.recylerview);
      if (recylerview == null) {
        id = R.id.recylerview;
        break missingId;
      }

      RelativeLayout toolbar = rootView.findViewById(R.id.toolbar);
      if (toolbar == null) {
        id = R.id.toolbar;
        break missingId;
      }

      // The cast assumes the root is a FrameLayout, matching the declared type of rootView.
      return new ActivityPendingUploadVideosBinding((FrameLayout) rootView, Goback, frameContainer,
          pbar, recylerview, toolbar);
    }
    // Converts the stored numeric id to its package:id/entry name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
