/*
 * Exposes the views of the users list layout as typed fields: the back button, title, toolbar,
 * list, and three included layouts for the empty, loading and shimmer states. inflate builds it
 * from R.layout.fragment_users_list. bind then fetches seven ids in a fixed order, wraps each
 * include in its own binding, and calls the private constructor only when all of them were found.
 * Otherwise it throws with the missing id's resource name.
 */
package com.brirorio.shortvideo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.brirorio.shortvideo.R;

public final class FragmentUsersListBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageButton backBtn;

  @NonNull
  public final EmptyDataBinding emptyView;

  /**
   * Three fields hold nested bindings: emptyView, loadingView and shimmerViewContainer. Each is
   * built from the included layout's root view by that binding's bind.
   */
  @NonNull
  public final LoaderBinding loadingView;

  @NonNull
  public final RecyclerView recylerview;

  @NonNull
  public final ShimmeringLayoutBinding shimmerViewContainer;

  @NonNull
  public final TextView titleTxt;

  @NonNull
  public final Toolbar toolbar;

  /**
   * Private, so a FragmentUsersListBinding exists only with all eight references set.
   */
  private FragmentUsersListBinding(@NonNull FrameLayout rootView, @NonNull ImageButton backBtn,
      @NonNull EmptyDataBinding emptyView, @NonNull LoaderBinding loadingView,
      @NonNull RecyclerView recylerview, @NonNull ShimmeringLayoutBinding shimmerViewContainer,
      @NonNull TextView titleTxt, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.backBtn = backBtn;
    this.emptyView = emptyView;
    this.loadingView = loadingView;
    this.recylerview = recylerview;
    this.shimmerViewContainer = shimmerViewContainer;
    this.titleTxt = titleTxt;
    this.toolbar = toolbar;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentUsersListBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and no attach, so the root comes back unattached and without
    // parent-derived LayoutParams.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentUsersListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Because attachToRoot is false, inflate returns the layout's own root, which is what bind
    // expects.
    View root = inflater.inflate(R.layout.fragment_users_list, parent, false);
    if (attachToParent) {
      // attachToParent true requires a non-null parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentUsersListBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // id always holds the last attempted lookup, so a break carries it to the throw. For example,
    // title_txt is looked up only after five earlier lookups have passed and the three nested
    // binds they allow have run.
    missingId: {
      id = R.id.back_btn;
      ImageButton backBtn = rootView.findViewById(id);
      if (backBtn == null) {
        break missingId;
      }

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

      id = R.id.shimmer_view_container;
      View shimmerViewContainer = rootView.findViewById(id);
      if (shimmerViewContainer == null) {
        break missingId;
      }
      ShimmeringLayoutBinding binding_shimmerViewContainer = ShimmeringLayoutBinding.bind(shimmerViewContainer);

      id = R.id.title_txt;
      TextView titleTxt = rootView.findViewById(id);
      if (titleTxt == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }

      // The root must be a FrameLayout, or the cast throws ClassCastException.
      return new FragmentUsersListBinding((FrameLayout) rootView, backBtn, binding_emptyView,
          binding_loadingView, recylerview, binding_shimmerViewContainer, titleTxt, toolbar);
    }
    // Using the resource name rather than the raw number lets the message identify the view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
