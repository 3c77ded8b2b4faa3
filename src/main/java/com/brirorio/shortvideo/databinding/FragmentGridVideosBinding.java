/*
 * Binds the fragment_grid_videos layout, which has a FrameLayout root, a RecyclerView named
 * recylerview and the included empty and loading sub-layouts. inflate() creates the tree and
 * delegates to bind(), which checks the three IDs in order and throws a NullPointerException
 * naming the first missing one instead of returning a partial binding.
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

public final class FragmentGridVideosBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final EmptyDataBinding emptyView;

  @NonNull
  public final LoaderBinding loadingView;

  @NonNull
  public final RecyclerView recylerview;

  private FragmentGridVideosBinding(@NonNull FrameLayout rootView,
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
  public static FragmentGridVideosBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached, with no parent; the caller must attach getRoot() itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentGridVideosBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps inflate returning the layout root. The parent, if given, only supplies layout
    // params until addView below attaches the root.
    View root = inflater.inflate(R.layout.fragment_grid_videos, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentGridVideosBinding bind(@NonNull View rootView) {
    int id;
    // id survives a break out of this block and holds the ID that failed, which the message after
    // the block names.
    missingId: {
      id = R.id.emptyView;
      View emptyView = rootView.findViewById(id);
      if (emptyView == null) {
        break missingId;
      }
      // The included empty layout becomes a nested binding so that its own children are reachable
      // through emptyView.
      EmptyDataBinding binding_emptyView = EmptyDataBinding.bind(emptyView);

      id = R.id.loadingView;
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

      // Reached only when emptyView, loadingView and recylerview were all found.
      return new FragmentGridVideosBinding((FrameLayout) rootView, binding_emptyView,
          binding_loadingView, recylerview);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
