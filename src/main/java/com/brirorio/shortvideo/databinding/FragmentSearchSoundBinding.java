/*
 * Wraps the sound search layout so callers reach its seven required views through typed final
 * fields. inflate builds the tree from fragment_search_sound and hands the root to bind, which
 * looks up each id in field order and stops at the first one missing. empty_view, loading_view and
 * shimmer_view_container become nested bindings for their own subtrees; the other ids stay plain
 * views. The object holds only these references and the root.
 */
package com.brirorio.shortvideo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.recyclerview.widget.RecyclerView;

import com.brirorio.shortvideo.R;

public final class FragmentSearchSoundBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Nested binding built from the view under empty_view, giving typed access to that subtree's
   * children.
   */
  @NonNull
  public final EmptyDataBinding emptyView;

  @NonNull
  public final RecyclerView listview;

  @NonNull
  public final LoaderBinding loadingView;

  @NonNull
  public final ImageButton search;

  @NonNull
  public final AppCompatEditText searchEdit;

  @NonNull
  public final RelativeLayout searchLayout;

  @NonNull
  public final ShimmeringLayoutBinding shimmerViewContainer;

  private FragmentSearchSoundBinding(@NonNull RelativeLayout rootView,
      @NonNull EmptyDataBinding emptyView, @NonNull RecyclerView listview,
      @NonNull LoaderBinding loadingView, @NonNull ImageButton search,
      @NonNull AppCompatEditText searchEdit, @NonNull RelativeLayout searchLayout,
      @NonNull ShimmeringLayoutBinding shimmerViewContainer) {
    this.rootView = rootView;
    this.emptyView = emptyView;
    this.listview = listview;
    this.loadingView = loadingView;
    this.search = search;
    this.searchEdit = searchEdit;
    this.searchLayout = searchLayout;
    this.shimmerViewContainer = shimmerViewContainer;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSearchSoundBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSearchSoundBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, if any, only supplies layout params; attachment happens separately below, so
    // root stays the layout's own root.
    View root = inflater.inflate(R.layout.fragment_search_sound, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSearchSoundBinding bind(@NonNull View rootView) {
    // Each lookup records its id first so a missing view can be reported by name.
    int id;
    // A break from any lookup skips construction and drops to the error path, with id left at the
    // id that failed.
    missingId: {
      id = R.id.empty_view;
      View emptyView = rootView.findViewById(id);
      if (emptyView == null) {
        break missingId;
      }
      // Built immediately after the lookup, so this nested binding exists even if a later lookup
      // fails and the call throws.
      EmptyDataBinding binding_emptyView = EmptyDataBinding.bind(emptyView);

      id = R.id.listview;
      RecyclerView listview = rootView.findViewById(id);
      if (listview == null) {
        break missingId;
      }

      id = R.id.loading_view;
      View loadingView = rootView.findViewById(id);
      if (loadingView == null) {
        break missingId;
      }
      LoaderBinding binding_loadingView = LoaderBinding.bind(loadingView);

      id = R.id.search;
      ImageButton search = rootView.findViewById(id);
      if (search == null) {
        break missingId;
      }

      id = R.id.search_edit;
      AppCompatEditText searchEdit = rootView.findViewById(id);
      if (searchEdit == null) {
        break missingId;
      }

      id = R.id.search_layout;
      RelativeLayout searchLayout = rootView.findViewById(id);
      if (searchLayout == null) {
        break missingId;
      }

      id = R.id.shimmer_view_container;
      View shimmerViewContainer = rootView.findViewById(id);
      if (shimmerViewContainer == null) {
        break missingId;
      }
      ShimmeringLayoutBinding binding_shimmerViewContainer = ShimmeringLayoutBinding.bind(shimmerViewContainer);

      // Reached only when all seven lookups succeeded; a root that is not a RelativeLayout throws
      // ClassCastException at this cast.
      return new FragmentSearchSoundBinding((RelativeLayout) rootView, binding_emptyView, listview,
          binding_loadingView, search, searchEdit, searchLayout, binding_shimmerViewContainer);
    }
    // Example: if listview is missing, empty_view has already been found and bound, id equals
    // R.id.listview, and its full resource name is used in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
