/*
 * Binds the views of the fragment_challenges_list layout into typed, non-null fields. inflate
 * builds the layout and passes its top view to bind. bind finds eight required ids in order,
 * turning the emptyView, loadingView and shimmerViewContainer subtrees into nested binding
 * objects. It builds the instance through the private constructor only when every lookup succeeds,
 * and otherwise throws naming the first missing id.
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

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.brirorio.shortvideo.R;

public final class FragmentChallengesListBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FloatingActionButton addButton;

  @NonNull
  public final ImageButton backBtn;

  @NonNull
  public final EmptyDataBinding emptyView;

  @NonNull
  public final LoaderBinding loadingView;

  @NonNull
  public final RecyclerView recylerview;

  /**
   * A nested binding made by ShimmeringLayoutBinding.bind from the included subtree, not a raw
   * View.
   */
  @NonNull
  public final ShimmeringLayoutBinding shimmerViewContainer;

  @NonNull
  public final TextView titleTxt;

  @NonNull
  public final Toolbar toolbar;

  private FragmentChallengesListBinding(@NonNull FrameLayout rootView,
      @NonNull FloatingActionButton addButton, @NonNull ImageButton backBtn,
      @NonNull EmptyDataBinding emptyView, @NonNull LoaderBinding loadingView,
      @NonNull RecyclerView recylerview, @NonNull ShimmeringLayoutBinding shimmerViewContainer,
      @NonNull TextView titleTxt, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.addButton = addButton;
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
  public static FragmentChallengesListBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent and no attaching, the caller is responsible for placing getRoot() in the view
    // hierarchy.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentChallengesListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so the returned view is the layout's own root rather than parent;
    // the optional addView then attaches it by hand, which requires a non-null parent.
    View root = inflater.inflate(R.layout.fragment_challenges_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentChallengesListBinding bind(@NonNull View rootView) {
    // On the first missing view, id holds its resource id for the error message.
    int id;
    missingId: {
      id = R.id.add_button;
      FloatingActionButton addButton = rootView.findViewById(id);
      if (addButton == null) {
        break missingId;
      }

      id = R.id.back_btn;
      ImageButton backBtn = rootView.findViewById(id);
      if (backBtn == null) {
        break missingId;
      }

      id = R.id.emptyView;
      View emptyView = rootView.findViewById(id);
      if (emptyView == null) {
        break missingId;
      }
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

      id = R.id.shimmerViewContainer;
      View shimmerViewContainer = rootView.findViewById(id);
      if (shimmerViewContainer == null) {
        break missingId;
      }
      // Reached only after the null check, so ShimmeringLayoutBinding.bind always gets a non-null
      // view.
      ShimmeringLayoutBinding binding_shimmerViewContainer = ShimmeringLayoutBinding.bind(shimmerViewContainer);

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

      // The cast to FrameLayout holds only if the layout's root is a FrameLayout; otherwise a
      // ClassCastException is thrown here.
      return new FragmentChallengesListBinding((FrameLayout) rootView, addButton, backBtn,
          binding_emptyView, binding_loadingView, recylerview, binding_shimmerViewContainer,
          titleTxt, toolbar);
    }
    // Produces a readable resource name, such as "com.brirorio.shortvideo:id/add_button", for the
    // exception message.
    String missingId = rootView.getResources().getResourceName(id);
    // Example: if only add_button is absent, the first lookup breaks out of the block, and no
    // other view is searched for.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
