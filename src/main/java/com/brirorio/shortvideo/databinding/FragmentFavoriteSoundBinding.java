/*
 * Binds the fragment_favorite_sound layout, a RelativeLayout whose required children are the
 * included empty and loading sub-layouts and one RecyclerView, songview. inflate() creates the
 * tree and passes it to bind(), which looks up the three IDs in order and throws a
 * NullPointerException naming the first one that is absent.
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

public final class FragmentFavoriteSoundBinding {
  /**
   * bind() casts the passed view to RelativeLayout when it builds the object, so the tree must
   * have a RelativeLayout at its top.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final EmptyDataBinding emptyView;

  @NonNull
  public final LoaderBinding loadingView;

  @NonNull
  public final RecyclerView songview;

  private FragmentFavoriteSoundBinding(@NonNull RelativeLayout rootView,
      @NonNull EmptyDataBinding emptyView, @NonNull LoaderBinding loadingView,
      @NonNull RecyclerView songview) {
    this.rootView = rootView;
    this.emptyView = emptyView;
    this.loadingView = loadingView;
    this.songview = songview;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentFavoriteSoundBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentFavoriteSoundBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with the parent only for layout params; the root is added to the parent by hand,
    // and only when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_favorite_sound, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentFavoriteSoundBinding bind(@NonNull View rootView) {
    int id;
    // A null lookup breaks out of this block with id still holding the failed ID. The three checks
    // run empty, loading, song, so a tree missing both songview and emptyView reports emptyView.
    missingId: {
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
      // LoaderBinding.bind wraps the included view so that its children become fields of
      // loadingView.
      LoaderBinding binding_loadingView = LoaderBinding.bind(loadingView);

      id = R.id.songview;
      RecyclerView songview = rootView.findViewById(id);
      if (songview == null) {
        break missingId;
      }

      // Reached only after all three lookups returned views.
      return new FragmentFavoriteSoundBinding((RelativeLayout) rootView, binding_emptyView,
          binding_loadingView, songview);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
