/*
 * Binds the liked-videos layout: an empty-state include, a loading include and a list under a
 * FrameLayout root. bind resolves the three ids in order and turns each include into its own
 * binding. Any absent id ends in an exception that names it.
 */
package com.brirorio.shortvideo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.brirorio.shortvideo.R;

public final class FragmentUserLikedvideoBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * These are nested bindings rather than views, which gives access to the children inside each
   * included layout.
   */
  @NonNull
  public final EmptyDataBinding emptyView;

  @NonNull
  public final LoaderBinding loadingView;

  @NonNull
  public final RecyclerView recylerview;

  /**
   * Only bind calls this constructor, so every field is non-null.
   */
  private FragmentUserLikedvideoBinding(@NonNull FrameLayout rootView,
      @NonNull EmptyDataBinding emptyView, @NonNull LoaderBinding loadingView,
      @NonNull RecyclerView recylerview) {
    this.rootView = rootView;
    this.emptyView = emptyView;
    this.loadingView = loadingView;
    this.recylerview = recylerview;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentUserLikedvideoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentUserLikedvideoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false and adding the view afterwards means bind always receives
    // the layout's own root rather than the parent.
    View root = inflater.inflate(R.layout.fragment_user_likedvideo, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentUserLikedvideoBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // Lookups stop at the first missing view. For example, without loading_view the empty-view
    // binding has already been built, but the method throws naming loading_view.
    missingId: {
      id = R.id.empty_view;
      View emptyView = rootView.findViewById(id);
      if (emptyView == null) {
        break missingId;
      }
      EmptyDataBinding binding_emptyView = EmptyDataBinding.bind(emptyView);

      id = R.id.loading_view;
      View loadingView = rootView.findViewById(id);
      if (loadingView == null) {
        break missingId;
      }
      LoaderBinding binding_loadingView = LoaderBinding.bind(loadingView);

      id = R.id.recylerview;
      RecyclerView recylerview = rootView.findViewById(id);
      if (recylerview == null) {
        break missingId;
      }

      return new FragmentUserLikedvideoBinding((FrameLayout) rootView, binding_emptyView,
          binding_loadingView, recylerview);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
