/*
 * Binds the fragment_discover_sound layout, which has a RelativeLayout root, two RecyclerViews
 * (categoryview and songview) and the included empty and loading sub-layouts, and keeps typed
 * references to them for callers. inflate() builds the tree and delegates to bind(). The first ID
 * that is missing stops the lookups and is reported by name in a NullPointerException.
 */
package com.brirorio.shortvideo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.brirorio.shortvideo.R;

public final class FragmentDiscoverSoundBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RecyclerView categoryview;

  @NonNull
  public final EmptyDataBinding emptyView;

  @NonNull
  public final LoaderBinding loadingView;

  @NonNull
  public final RecyclerView songview;

  private FragmentDiscoverSoundBinding(@NonNull RelativeLayout rootView,
      @NonNull RecyclerView categoryview, @NonNull EmptyDataBinding emptyView,
      @NonNull LoaderBinding loadingView, @NonNull RecyclerView songview) {
    this.rootView = rootView;
    this.categoryview = categoryview;
    this.emptyView = emptyView;
    this.loadingView = loadingView;
    this.songview = songview;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentDiscoverSoundBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDiscoverSoundBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_discover_sound, parent, false);
    // Attaching is done here with addView rather than inside inflate, so that the returned view is
    // the layout root and not the parent. parent must be non-null when attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentDiscoverSoundBinding bind(@NonNull View rootView) {
    int id;
    // Each check breaks out of this block when a lookup returns null, leaving id set to the
    // missing resource so the code after the block can name it. Lookups run in the order below, so
    // only the first missing view is reported.
    missingId: {
      id = R.id.categoryview;
      RecyclerView categoryview = rootView.findViewById(id);
      if (categoryview == null) {
        break missingId;
      }

      id = R.id.emptyView;
      View emptyView = rootView.findViewById(id);
      if (emptyView == null) {
        break missingId;
      }
      // emptyView is found as a plain View and then passed to EmptyDataBinding.bind, which exposes
      // the children of the included layout.
      EmptyDataBinding binding_emptyView = EmptyDataBinding.bind(emptyView);

      id = R.id.loadingView;
      View loadingView = rootView.findViewById(id);
      if (loadingView == null) {
        break missingId;
      }
      LoaderBinding binding_loadingView = LoaderBinding.bind(loadingView);

      id = R.id.songview;
      RecyclerView songview = rootView.findViewById(id);
      if (songview == null) {
        break missingId;
      }

      // Reached only when all four lookups succeeded. The cast of rootView happens here, after the
      // ID checks.
      return new FragmentDiscoverSoundBinding((RelativeLayout) rootView, categoryview,
          binding_emptyView, binding_loadingView, songview);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
