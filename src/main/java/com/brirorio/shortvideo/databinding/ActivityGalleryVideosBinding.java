/*
 * Wraps the activity_gallery_videos layout, a FrameLayout root with a back image, a loading
 * include, a list and a toolbar, in typed final fields. inflate passes the new tree to bind, which
 * checks the four required ids in order, throws a NullPointerException naming the first absent
 * one, and otherwise builds the instance.
 */
package com.brirorio.shortvideo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.brirorio.shortvideo.R;

public final class ActivityGalleryVideosBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final AppCompatImageView Goback;

  /**
   * Binding for the included loading view, wrapped via LoaderBinding.bind rather than stored as a
   * bare view.
   */
  @NonNull
  public final LoaderBinding loadingView;

  @NonNull
  public final RecyclerView recylerview;

  @NonNull
  public final RelativeLayout toolbar;

  private ActivityGalleryVideosBinding(@NonNull FrameLayout rootView,
      @NonNull AppCompatImageView Goback, @NonNull LoaderBinding loadingView,
      @NonNull RecyclerView recylerview, @NonNull RelativeLayout toolbar) {
    this.rootView = rootView;
    this.Goback = Goback;
    this.loadingView = loadingView;
    this.recylerview = recylerview;
    this.toolbar = toolbar;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityGalleryVideosBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityGalleryVideosBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached so the layout root, not parent, is returned for bind; a true
    // attachToParent then adds it to parent and needs parent non-null.
    View root = inflater.inflate(R.layout.activity_gallery_videos, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityGalleryVideosBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      AppCompatImageView Goback = rootView.findViewById(R.id.Goback);
      if (Goback == null) {
        id = R.id.Goback;
        break missingId;
      }

      // Found as a plain View first so its absence can be reported by id before LoaderBinding.bind
      // ever sees it.
      View loadingView = rootView.findViewById(R.id.loadingView);
      if (loadingView == null) {
        id = R.id.loadingView;
        break missingId;
      }
      LoaderBinding binding_loadingView = LoaderBinding.bind(loadingView);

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

      return new ActivityGalleryVideosBinding((FrameLayout) rootView, Goback, binding_loadingView,
          recylerview, toolbar);
    }
    // Resolves the failed id to its package:type/entry name for the message, such as one ending in
    // id/toolbar.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
