/*
 * Wraps the activity_draft_videos layout, a FrameLayout root with a back button, progress bar,
 * list and toolbar, in typed final fields. inflate builds the tree and forwards it to bind, which
 * resolves the five required ids under the root in order and throws a NullPointerException naming
 * the first one absent. The private constructor runs only when all five resolve.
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

public final class ActivityDraftVideosBinding {
  /**
   * Inflated root returned by getRoot; bind casts the given view to FrameLayout before storing it.
   */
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

  private ActivityDraftVideosBinding(@NonNull FrameLayout rootView, @NonNull ImageButton Goback,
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
  public static ActivityDraftVideosBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument form with no parent and no attaching, leaving placement of
    // getRoot to the caller.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDraftVideosBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is inflated detached so the call returns it instead of parent; when attachToParent
    // is true it is added by hand, which needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_draft_videos, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityDraftVideosBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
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

      return new ActivityDraftVideosBinding((FrameLayout) rootView, Goback, frameContainer, pbar,
          recylerview, toolbar);
    }
    // Turns the numeric id into its package:type/entry resource name for the exception message,
    // e.g. one ending in id/pbar when the progress bar is the first view absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
