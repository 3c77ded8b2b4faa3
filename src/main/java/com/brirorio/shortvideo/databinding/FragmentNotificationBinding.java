/*
 * Binds the fragment_notification layout to typed fields: two included layouts wrapped in their
 * own bindings, a CMNRelativeLayout, a RecyclerView, a SwipeRefreshLayout, a toolbar and a text
 * view, plus the root. inflate builds the layout and passes its root to bind, which resolves each
 * id in order and throws with the name of the first one that is absent. The root must be a
 * CoordinatorLayout, because bind casts it for both rootView and rootCoordinatorLayout.
 */
package com.brirorio.shortvideo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.brirorio.shortvideo.R;
import com.brirorio.shortvideo.ui.CMNRelativeLayout;

public final class FragmentNotificationBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  /**
   * Holds an EmptyDataBinding for the included layout, built by bind from the view at empty_view,
   * not the raw view.
   */
  @NonNull
  public final EmptyDataBinding emptyView;

  @NonNull
  public final CMNRelativeLayout layoutMain;

  @NonNull
  public final LoaderBinding loadingView;

  @NonNull
  public final RecyclerView recylerview;

  @NonNull
  public final CoordinatorLayout rootCoordinatorLayout;

  @NonNull
  public final SwipeRefreshLayout swiperefresh;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView username;

  private FragmentNotificationBinding(@NonNull CoordinatorLayout rootView,
      @NonNull EmptyDataBinding emptyView, @NonNull CMNRelativeLayout layoutMain,
      @NonNull LoaderBinding loadingView, @NonNull RecyclerView recylerview,
      @NonNull CoordinatorLayout rootCoordinatorLayout,
      @NonNull SwipeRefreshLayout swiperefresh, @NonNull Toolbar toolbar,
      @NonNull TextView username) {
    this.rootView = rootView;
    this.emptyView = emptyView;
    this.layoutMain = layoutMain;
    this.loadingView = loadingView;
    this.recylerview = recylerview;
    this.rootCoordinatorLayout = rootCoordinatorLayout;
    this.swiperefresh = swiperefresh;
    this.toolbar = toolbar;
    this.username = username;
  }

  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentNotificationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentNotificationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false returns the layout root for bind, while a non-null parent still provides
    // layout params.
    View root = inflater.inflate(R.layout.fragment_notification, parent, false);
    // A true flag requires a non-null parent, since addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentNotificationBinding bind(@NonNull View rootView) {
    // Outlives the labelled block, so after a break it holds the id whose lookup returned null.
    int id;
    missingId: {
      id = R.id.empty_view;
      // Fetched as a plain View and passed to EmptyDataBinding.bind only after the null check, so
      // that call never receives null.
      View emptyView = rootView.findViewById(id);
      if (emptyView == null) {
        break missingId;
      }
      EmptyDataBinding binding_emptyView = EmptyDataBinding.bind(emptyView);

      id = R.id.layout_main;
      CMNRelativeLayout layoutMain = rootView.findViewById(id);
      if (layoutMain == null) {
        break missingId;
      }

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

      // The root itself, not a lookup, so it cannot trigger the missing-id path; the cast fails
      // with ClassCastException if the root is another type.
      CoordinatorLayout rootCoordinatorLayout = (CoordinatorLayout) rootView;

      id = R.id.swiperefresh;
      SwipeRefreshLayout swiperefresh = rootView.findViewById(id);
      if (swiperefresh == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.username;
      TextView username = rootView.findViewById(id);
      if (username == null) {
        break missingId;
      }

      return new FragmentNotificationBinding((CoordinatorLayout) rootView, binding_emptyView,
          layoutMain, binding_loadingView, recylerview, rootCoordinatorLayout, swiperefresh,
          toolbar, username);
    }
    // Example: if empty_view and layout_main resolve but loading_view does not, id is
    // R.id.loading_view and the message ends with that resource's full package:type/entry name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
