/*
 * Binds the videos layout, exposing its video list, the loading and empty-state includes, and the
 * root a second time as mainLayout. inflate creates the tree from R.layout.fragment_videos before
 * calling bind. bind looks up three ids in order and builds nested bindings for the two includes.
 * A missing id ends in an exception naming it.
 */
package com.brirorio.shortvideo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brirorio.shortvideo.R;
import com.brirorio.shortvideo.ui.VideoPlayerRecyclerView;

public final class FragmentVideosBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final EmptyDataBinding emptyView;

  /**
   * A VideoPlayerRecyclerView rather than a plain RecyclerView, so the view with id listView must
   * be of that type.
   */
  @NonNull
  public final VideoPlayerRecyclerView listView;

  @NonNull
  public final LoaderBinding loadingView;

  /**
   * Always the same object as rootView, since bind takes it from the root rather than from a
   * lookup.
   */
  @NonNull
  public final FrameLayout mainLayout;

  private FragmentVideosBinding(@NonNull FrameLayout rootView, @NonNull EmptyDataBinding emptyView,
      @NonNull VideoPlayerRecyclerView listView, @NonNull LoaderBinding loadingView,
      @NonNull FrameLayout mainLayout) {
    this.rootView = rootView;
    this.emptyView = emptyView;
    this.listView = listView;
    this.loadingView = loadingView;
    this.mainLayout = mainLayout;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentVideosBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentVideosBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_videos, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentVideosBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.empty_view;
      View emptyView = rootView.findViewById(id);
      if (emptyView == null) {
        break missingId;
      }
      EmptyDataBinding binding_emptyView = EmptyDataBinding.bind(emptyView);

      // The local variable's type sets findViewById's generic result, so a view of another type
      // here throws ClassCastException instead of returning null.
      id = R.id.listView;
      VideoPlayerRecyclerView listView = rootView.findViewById(id);
      if (listView == null) {
        break missingId;
      }

      id = R.id.loading_view;
      View loadingView = rootView.findViewById(id);
      if (loadingView == null) {
        break missingId;
      }
      LoaderBinding binding_loadingView = LoaderBinding.bind(loadingView);

      // The main layout is the root view itself.
      FrameLayout mainLayout = (FrameLayout) rootView;

      // The root is cast twice, but it is the same object both times; a non-FrameLayout root
      // already fails on the earlier mainLayout cast.
      return new FragmentVideosBinding((FrameLayout) rootView, binding_emptyView, listView,
          binding_loadingView, mainLayout);
    }
    // Reached only when a lookup broke out, with id naming the view that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
