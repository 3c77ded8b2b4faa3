/*
 * Binds the fragment_list_sound layout. It finds a back button, a title, a toolbar and a song
 * list, plus two included layouts for an empty state and a loader, and stores them in final
 * fields. Inflating runs through the inflate overloads into bind, and bind can also be called on a
 * tree that already exists. Lookups run in a fixed order and stop at the first missing id, which
 * then appears in the exception message.
 */
package com.brirorio.shortvideo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.brirorio.shortvideo.R;

public final class FragmentListSoundBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageButton backBtn;

  /**
   * Nested binding over the included empty-state layout, not the raw view found under emptyView.
   */
  @NonNull
  public final EmptyDataBinding emptyView;

  /**
   * Nested binding over the included loader layout.
   */
  @NonNull
  public final LoaderBinding loadingView;

  @NonNull
  public final RecyclerView songview;

  @NonNull
  public final TextView titleTxt;

  @NonNull
  public final Toolbar toolbar;

  private FragmentListSoundBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageButton backBtn, @NonNull EmptyDataBinding emptyView,
      @NonNull LoaderBinding loadingView, @NonNull RecyclerView songview,
      @NonNull TextView titleTxt, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.backBtn = backBtn;
    this.emptyView = emptyView;
    this.loadingView = loadingView;
    this.songview = songview;
    this.titleTxt = titleTxt;
    this.toolbar = toolbar;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentListSoundBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent the root is neither attached nor given parent-specific layout params; the
    // caller places it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentListSoundBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the parent shape the root's layout params while
    // the attach stays a separate step.
    View root = inflater.inflate(R.layout.fragment_list_sound, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentListSoundBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block lets any failed lookup jump straight to the error path below, with id
    // still set to the id that failed.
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
      // The nested bind runs before the remaining ids are checked, so any exception it throws
      // comes out first.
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

      // Fails with ClassCastException if the root is not a RelativeLayout. The argument order must
      // match the constructor parameters.
      return new FragmentListSoundBinding((RelativeLayout) rootView, backBtn, binding_emptyView,
          binding_loadingView, songview, titleTxt, toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // For example, if titleTxt is absent but backBtn, emptyView, loadingView and songview exist,
    // id holds R.id.titleTxt and the message ends with that id's resource name.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
