/*
 * Binds the activity_search layout: a RelativeLayout root holding a FrameLayout for content, a
 * crouton handle and a loading view, the last two wrapped in their own binding classes. inflate
 * loads the layout unattached and passes the root to bind. bind looks up each child by id and
 * throws a NullPointerException naming the first one that is missing.
 */
package com.brirorio.shortvideo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brirorio.shortvideo.R;

public final class ActivitySearchBinding {
  /**
   * Same object as mainLayout, because bind passes the root for both.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final FrameLayout contentLayout;

  @NonNull
  public final CroutonHandleBinding croutonHandle;

  @NonNull
  public final LoaderBinding loadingView;

  @NonNull
  public final RelativeLayout mainLayout;

  private ActivitySearchBinding(@NonNull RelativeLayout rootView,
      @NonNull FrameLayout contentLayout, @NonNull CroutonHandleBinding croutonHandle,
      @NonNull LoaderBinding loadingView, @NonNull RelativeLayout mainLayout) {
    this.rootView = rootView;
    this.contentLayout = contentLayout;
    this.croutonHandle = croutonHandle;
    this.loadingView = loadingView;
    this.mainLayout = mainLayout;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySearchBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySearchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so that attaching stays under the caller's control through
    // attachToParent.
    View root = inflater.inflate(R.layout.activity_search, parent, false);
    if (attachToParent) {
      // parent must be non-null when attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySearchBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // Ids are checked in the order contentLayout, crouton_handle, loadingView, and the first one
    // absent is the one reported.
    missingId: {
      FrameLayout contentLayout = rootView.findViewById(R.id.contentLayout);
      if (contentLayout == null) {
        id = R.id.contentLayout;
        break missingId;
      }

      View croutonHandle = rootView.findViewById(R.id.crouton_handle);
      if (croutonHandle == null) {
        id = R.id.crouton_handle;
        break missingId;
      }
      CroutonHandleBinding binding_croutonHandle = CroutonHandleBinding.bind(croutonHandle);

      View loadingView = rootView.findViewById(R.id.loadingView);
      if (loadingView == null) {
        id = R.id.loadingView;
        break missingId;
      }
      LoaderBinding binding_loadingView = LoaderBinding.bind(loadingView);

      // The root is cast only after all three lookups succeed, so a root of another type surfaces
      // as a ClassCastException only when every id was found.
      RelativeLayout mainLayout = (RelativeLayout) rootView;

      return new ActivitySearchBinding((RelativeLayout) rootView, contentLayout, binding_croutonHandle, binding_loadingView,
          mainLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
