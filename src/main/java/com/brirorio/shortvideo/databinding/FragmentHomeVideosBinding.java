/*
 * Binds the fragment_home_videos layout, which has a CoordinatorLayout root, two TextViews
 * (followingTextView and forYouTextView), a VideoPlayerRecyclerView named listView and the
 * included empty and loading sub-layouts. inflate() builds the tree and hands it to bind(), which
 * checks five IDs in order and throws a NullPointerException naming the first one missing.
 * mainLayout is taken from the root rather than looked up, so it and getRoot() return the same
 * view.
 */
package com.brirorio.shortvideo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.brirorio.shortvideo.R;
import com.brirorio.shortvideo.ui.VideoPlayerRecyclerView;

public final class FragmentHomeVideosBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final EmptyDataBinding emptyView;

  @NonNull
  public final TextView followingTextView;

  @NonNull
  public final TextView forYouTextView;

  @NonNull
  public final VideoPlayerRecyclerView listView;

  @NonNull
  public final LoaderBinding loadingView;

  /**
   * Same object as rootView; any change made through mainLayout applies to the root returned by
   * getRoot().
   */
  @NonNull
  public final CoordinatorLayout mainLayout;

  private FragmentHomeVideosBinding(@NonNull CoordinatorLayout rootView,
      @NonNull EmptyDataBinding emptyView, @NonNull TextView followingTextView,
      @NonNull TextView forYouTextView, @NonNull VideoPlayerRecyclerView listView,
      @NonNull LoaderBinding loadingView, @NonNull CoordinatorLayout mainLayout) {
    this.rootView = rootView;
    this.emptyView = emptyView;
    this.followingTextView = followingTextView;
    this.forYouTextView = forYouTextView;
    this.listView = listView;
    this.loadingView = loadingView;
    this.mainLayout = mainLayout;
  }

  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentHomeVideosBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentHomeVideosBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false returns the layout root rather than the parent; when attaching is requested,
    // addView below does it, and parent must then be non-null.
    View root = inflater.inflate(R.layout.fragment_home_videos, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentHomeVideosBinding bind(@NonNull View rootView) {
    int id;
    // Each null lookup breaks out with id still set. The order is empty, following text, for-you
    // text, list, loading, so only the earliest missing view is named.
    missingId: {
      id = R.id.emptyView;
      View emptyView = rootView.findViewById(id);
      if (emptyView == null) {
        break missingId;
      }
      EmptyDataBinding binding_emptyView = EmptyDataBinding.bind(emptyView);

      id = R.id.followingTextView;
      TextView followingTextView = rootView.findViewById(id);
      if (followingTextView == null) {
        break missingId;
      }

      id = R.id.forYouTextView;
      TextView forYouTextView = rootView.findViewById(id);
      if (forYouTextView == null) {
        break missingId;
      }

      id = R.id.listView;
      // findViewById casts to VideoPlayerRecyclerView on assignment, so a view of another class at
      // R.id.listView throws ClassCastException rather than being reported as missing.
      VideoPlayerRecyclerView listView = rootView.findViewById(id);
      if (listView == null) {
        break missingId;
      }

      id = R.id.loadingView;
      View loadingView = rootView.findViewById(id);
      if (loadingView == null) {
        break missingId;
      }
      // LoaderBinding.bind turns the included view into a nested binding with its own fields.
      LoaderBinding binding_loadingView = LoaderBinding.bind(loadingView);

      // The root view itself is the main layout
      CoordinatorLayout mainLayout = (CoordinatorLayout) rootView;

      // Both root arguments are the same CoordinatorLayout. A root of another type fails with
      // ClassCastException only after all five IDs were found.
      return new FragmentHomeVideosBinding((CoordinatorLayout) rootView, binding_emptyView,
          followingTextView, forYouTextView, listView, binding_loadingView, mainLayout);
    }
    // getResourceName converts the int ID into a readable name for the message, for example the
    // listView entry when that view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
