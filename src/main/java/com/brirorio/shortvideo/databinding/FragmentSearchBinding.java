/*
 * Wraps the search screen layout so callers reach its twelve required views through typed final
 * fields. inflate builds the tree from fragment_search and passes its root to bind; bind can also
 * be called directly on an existing tree. Three of the ids, empty_view, loading_view and
 * shimmer_view_container, are turned into nested bindings for their own subtrees rather than kept
 * as plain views. A missing id aborts the whole binding with an exception naming that id.
 */
package com.brirorio.shortvideo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.brirorio.shortvideo.R;

public final class FragmentSearchBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final AppCompatButton btnSearchTags;

  @NonNull
  public final AppCompatButton btnSearchUser;

  @NonNull
  public final AppCompatButton btnSearchVideo;

  /**
   * Nested binding for the empty_view subtree, created by EmptyDataBinding.bind while this class
   * binds.
   */
  @NonNull
  public final EmptyDataBinding emptyView;

  @NonNull
  public final LoaderBinding loadingView;

  @NonNull
  public final RecyclerView recylerview;

  @NonNull
  public final ImageButton search;

  @NonNull
  public final AppCompatEditText searchEdit;

  @NonNull
  public final CardView searchLayout;

  @NonNull
  public final LinearLayout searchTypeLayout;

  @NonNull
  public final ShimmeringLayoutBinding shimmerViewContainer;

  @NonNull
  public final SwipeRefreshLayout swiperefresh;

  private FragmentSearchBinding(@NonNull FrameLayout rootView,
      @NonNull AppCompatButton btnSearchTags, @NonNull AppCompatButton btnSearchUser,
      @NonNull AppCompatButton btnSearchVideo, @NonNull EmptyDataBinding emptyView,
      @NonNull LoaderBinding loadingView, @NonNull RecyclerView recylerview,
      @NonNull ImageButton search, @NonNull AppCompatEditText searchEdit,
      @NonNull CardView searchLayout, @NonNull LinearLayout searchTypeLayout,
      @NonNull ShimmeringLayoutBinding shimmerViewContainer,
      @NonNull SwipeRefreshLayout swiperefresh) {
    this.rootView = rootView;
    this.btnSearchTags = btnSearchTags;
    this.btnSearchUser = btnSearchUser;
    this.btnSearchVideo = btnSearchVideo;
    this.emptyView = emptyView;
    this.loadingView = loadingView;
    this.recylerview = recylerview;
    this.search = search;
    this.searchEdit = searchEdit;
    this.searchLayout = searchLayout;
    this.searchTypeLayout = searchTypeLayout;
    this.shimmerViewContainer = shimmerViewContainer;
    this.swiperefresh = swiperefresh;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSearchBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attachment, so the root's XML layout params are not resolved
    // against any container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSearchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, if given, only supplies layout params here; the inflater never attaches the
    // root, so the returned root is the layout's own root rather than the parent.
    View root = inflater.inflate(R.layout.fragment_search, parent, false);
    // attachToParent set to true with a null parent reaches addView on null, so callers that
    // attach must pass a parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSearchBinding bind(@NonNull View rootView) {
    // Each lookup records its id first so a missing view can be reported by name.
    int id;
    // Any break below skips the constructor and drops to the error path, with id holding the first
    // id that was not found.
    missingId: {
      id = R.id.btn_search_tags;
      AppCompatButton btnSearchTags = rootView.findViewById(id);
      if (btnSearchTags == null) {
        break missingId;
      }

      id = R.id.btn_search_user;
      AppCompatButton btnSearchUser = rootView.findViewById(id);
      if (btnSearchUser == null) {
        break missingId;
      }

      id = R.id.btn_search_video;
      AppCompatButton btnSearchVideo = rootView.findViewById(id);
      if (btnSearchVideo == null) {
        break missingId;
      }

      id = R.id.empty_view;
      // Kept as a plain View only long enough to build its nested binding on the next line.
      View emptyView = rootView.findViewById(id);
      if (emptyView == null) {
        break missingId;
      }
      // The nested binding is built before later lookups run, so it exists even if a later id is
      // missing and the call throws.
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
      CardView searchLayout = rootView.findViewById(id);
      if (searchLayout == null) {
        break missingId;
      }

      id = R.id.search_type_layout;
      LinearLayout searchTypeLayout = rootView.findViewById(id);
      if (searchTypeLayout == null) {
        break missingId;
      }

      id = R.id.shimmer_view_container;
      View shimmerViewContainer = rootView.findViewById(id);
      if (shimmerViewContainer == null) {
        break missingId;
      }
      ShimmeringLayoutBinding binding_shimmerViewContainer = ShimmeringLayoutBinding.bind(shimmerViewContainer);

      id = R.id.swiperefresh;
      SwipeRefreshLayout swiperefresh = rootView.findViewById(id);
      if (swiperefresh == null) {
        break missingId;
      }

      // Reached only when all twelve lookups succeeded; a root that is not a FrameLayout throws
      // ClassCastException at this cast.
      return new FragmentSearchBinding((FrameLayout) rootView, btnSearchTags, btnSearchUser,
          btnSearchVideo, binding_emptyView, binding_loadingView, recylerview, search, searchEdit,
          searchLayout, searchTypeLayout, binding_shimmerViewContainer, swiperefresh);
    }
    // Example: if search_edit is absent, every earlier lookup passed, id equals R.id.search_edit,
    // and its full resource name goes into the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
