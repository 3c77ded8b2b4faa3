/*
 * Inflates the fragment_discover_grid_videos layout, or wraps a view tree that already exists, and
 * keeps typed references to its required children in public final fields. Callers use those fields
 * for the widgets and getRoot() for the whole tree. Both inflate overloads pass the new tree to
 * bind(). bind() looks up each ID in a fixed order and, at the first one not found, throws a
 * NullPointerException that names that resource, so it never returns a partly filled object.
 * emptyView and loadingView are nested bindings built from included sub-layouts, not plain views.
 */
package com.brirorio.shortvideo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.brirorio.shortvideo.R;

public final class FragmentDiscoverGridVideosBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageButton backBtn;

  @NonNull
  public final EmptyDataBinding emptyView;

  @NonNull
  public final LoaderBinding loadingView;

  @NonNull
  public final RecyclerView recylerview;

  @NonNull
  public final RelativeLayout recylerviewMainLayout;

  @NonNull
  public final TextView titleTxt;

  @NonNull
  public final Toolbar toolbar;

  private FragmentDiscoverGridVideosBinding(@NonNull FrameLayout rootView,
      @NonNull ImageButton backBtn, @NonNull EmptyDataBinding emptyView,
      @NonNull LoaderBinding loadingView, @NonNull RecyclerView recylerview,
      @NonNull RelativeLayout recylerviewMainLayout, @NonNull TextView titleTxt,
      @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.backBtn = backBtn;
    this.emptyView = emptyView;
    this.loadingView = loadingView;
    this.recylerview = recylerview;
    this.recylerviewMainLayout = recylerviewMainLayout;
    this.titleTxt = titleTxt;
    this.toolbar = toolbar;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentDiscoverGridVideosBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent with false means the view gets no layout params from a parent and is not
    // attached to anything, so the caller must add getRoot() to a hierarchy itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDiscoverGridVideosBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation always passes false for attaching, because LayoutInflater returns the parent
    // rather than the layout root when it attaches. A parent that is given still supplies layout
    // params, and attaching is done by hand below.
    View root = inflater.inflate(R.layout.fragment_discover_grid_videos, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentDiscoverGridVideosBinding bind(@NonNull View rootView) {
    // id is declared outside the labelled block so that, after a break, it still holds the ID that
    // was not found, which the message below uses.
    int id;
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
      // findViewById returns the root of the included layout, which is wrapped in its own binding
      // so that its children can be reached as fields.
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

      id = R.id.recylerview_main_layout;
      RelativeLayout recylerviewMainLayout = rootView.findViewById(id);
      if (recylerviewMainLayout == null) {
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

      // Reached only after all seven lookups returned a view.
      return new FragmentDiscoverGridVideosBinding((FrameLayout) rootView, backBtn, binding_emptyView,
          binding_loadingView, recylerview, recylerviewMainLayout, titleTxt, toolbar);
    }
    // getResourceName turns the int ID into a readable package:type/name string. For example, a
    // layout without the toolbar gives a message that ends in the toolbar's resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
