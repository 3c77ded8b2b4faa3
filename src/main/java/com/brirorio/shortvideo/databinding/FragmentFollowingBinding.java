/*
 * Binds the fragment_following layout, whose FrameLayout root holds an ImageButton, a title
 * TextView, a Toolbar, a ProgressBar, a RecyclerView and the included empty and loading
 * sub-layouts. inflate() builds the tree and calls bind(), which checks seven IDs in order and
 * throws a NullPointerException naming the first one missing. followingLayout is not found by ID
 * but taken from the root, so it and getRoot() hold one object.
 */
package com.brirorio.shortvideo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.brirorio.shortvideo.R;

public final class FragmentFollowingBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageButton backBtn;

  @NonNull
  public final EmptyDataBinding emptyView;

  /**
   * Refers to the same FrameLayout as rootView, so changing its visibility or children through
   * either field affects the single root view.
   */
  @NonNull
  public final FrameLayout followingLayout;

  @NonNull
  public final LoaderBinding loadingView;

  /**
   * A plain ProgressBar looked up separately from the loadingView binding; both are required to be
   * present.
   */
  @NonNull
  public final ProgressBar pbar;

  @NonNull
  public final RecyclerView recylerview;

  @NonNull
  public final TextView titleTxt;

  @NonNull
  public final Toolbar toolbar;

  private FragmentFollowingBinding(@NonNull FrameLayout rootView, @NonNull ImageButton backBtn,
      @NonNull EmptyDataBinding emptyView, @NonNull FrameLayout followingLayout,
      @NonNull LoaderBinding loadingView, @NonNull ProgressBar pbar,
      @NonNull RecyclerView recylerview, @NonNull TextView titleTxt, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.backBtn = backBtn;
    this.emptyView = emptyView;
    this.followingLayout = followingLayout;
    this.loadingView = loadingView;
    this.pbar = pbar;
    this.recylerview = recylerview;
    this.titleTxt = titleTxt;
    this.toolbar = toolbar;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentFollowingBinding inflate(@NonNull LayoutInflater inflater) {
    // Null parent and false, so the returned tree is detached and has no parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentFollowingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_following, parent, false);
    if (attachToParent) {
      // Attaching by hand lets bind() receive the layout root instead of the parent that inflate
      // would return when attaching. parent must be non-null here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentFollowingBinding bind(@NonNull View rootView) {
    int id;
    // Each null lookup breaks out with id still set, so the code after the block can name the
    // missing view. Only the first missing one is reported.
    missingId: {
      id = R.id.backBtn;
      ImageButton backBtn = rootView.findViewById(id);
      if (backBtn == null) {
        break missingId;
      }

      id = R.id.emptyView;
      View emptyView = rootView.findViewById(id);
      if (emptyView == null) {
        break missingId;
      }
      // The included empty layout is wrapped in its own binding so that its children are
      // reachable.
      EmptyDataBinding binding_emptyView = EmptyDataBinding.bind(emptyView);

      // The root view itself is the following layout
      FrameLayout followingLayout = (FrameLayout) rootView;

      // rootView has already been cast to FrameLayout just above, so a tree with another root type
      // fails with ClassCastException here, before loadingView and the later IDs are checked.
      id = R.id.loadingView;
      View loadingView = rootView.findViewById(id);
      if (loadingView == null) {
        break missingId;
      }
      LoaderBinding binding_loadingView = LoaderBinding.bind(loadingView);

      id = R.id.pbar;
      ProgressBar pbar = rootView.findViewById(id);
      if (pbar == null) {
        break missingId;
      }

      id = R.id.recylerview;
      RecyclerView recylerview = rootView.findViewById(id);
      if (recylerview == null) {
        break missingId;
      }

      id = R.id.titleTxt;
      TextView titleTxt = rootView.findViewById(id);
      if (titleTxt == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }

      // Reached only after all seven lookups succeeded. rootView is cast again for the root field,
      // producing the same object as followingLayout.
      return new FragmentFollowingBinding((FrameLayout) rootView, backBtn, binding_emptyView,
          followingLayout, binding_loadingView, pbar, recylerview, titleTxt, toolbar);
    }
    // getResourceName converts the int ID into its package:type/name form for the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
