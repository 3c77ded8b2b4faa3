/*
 * Gives typed access to the views of the tags list layout: the back button, title, toolbar,
 * swipe-refresh container, list, and two included layouts for the empty and shimmer states.
 * inflate builds the tree from R.layout.fragment_tags_list and passes the root to bind. bind looks
 * up seven views in order and builds the nested bindings as it goes. The first missing view stops
 * the process with an exception naming it.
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
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.brirorio.shortvideo.R;

public final class FragmentTagsListBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageButton backBtn;

  @NonNull
  public final EmptyDataBinding emptyView;

  @NonNull
  public final RecyclerView recylerview;

  /**
   * Binding of the included shimmer layout, built by ShimmeringLayoutBinding.bind from the view
   * with id shimmer_view_container.
   */
  @NonNull
  public final ShimmeringLayoutBinding shimmerViewContainer;

  @NonNull
  public final SwipeRefreshLayout swiperefresh;

  @NonNull
  public final TextView titleTxt;

  @NonNull
  public final Toolbar toolbar;

  /**
   * Only bind calls this, after all seven lookups returned non-null views.
   */
  private FragmentTagsListBinding(@NonNull FrameLayout rootView, @NonNull ImageButton backBtn,
      @NonNull EmptyDataBinding emptyView, @NonNull RecyclerView recylerview,
      @NonNull ShimmeringLayoutBinding shimmerViewContainer,
      @NonNull SwipeRefreshLayout swiperefresh, @NonNull TextView titleTxt,
      @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.backBtn = backBtn;
    this.emptyView = emptyView;
    this.recylerview = recylerview;
    this.shimmerViewContainer = shimmerViewContainer;
    this.swiperefresh = swiperefresh;
    this.titleTxt = titleTxt;
    this.toolbar = toolbar;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentTagsListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentTagsListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is applied by hand below; passing false here lets a non-null parent provide
    // LayoutParams without the inflater adding the view itself.
    View root = inflater.inflate(R.layout.fragment_tags_list, parent, false);
    if (attachToParent) {
      // parent must be non-null on this path.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentTagsListBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // Breaking out of this block leaves id at the lookup that failed. For example, a layout
    // without swiperefresh gets past the first four lookups, and the error reports swiperefresh.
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
      // As with the empty view, the included layout is wrapped in its own binding only once its
      // root is known to exist.
      ShimmeringLayoutBinding binding_shimmerViewContainer = ShimmeringLayoutBinding.bind(shimmerViewContainer);

      id = R.id.swiperefresh;
      SwipeRefreshLayout swiperefresh = rootView.findViewById(id);
      if (swiperefresh == null) {
        break missingId;
      }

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

      // Casting rootView requires the layout's root to be a FrameLayout; otherwise this throws
      // ClassCastException.
      return new FragmentTagsListBinding((FrameLayout) rootView, backBtn, binding_emptyView,
          recylerview, binding_shimmerViewContainer, swiperefresh, titleTxt, toolbar);
    }
    // Reached only through a break, so id names a missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
