/*
 * Gives typed access to the views of the activity_sound_list layout: a back button, a search
 * button with its layout, a toolbar, a FrameLayout, and the crouton handle wrapped in its own
 * binding. inflate loads the layout and hands the root to bind, which finds each view by id in a
 * fixed order and returns an instance only when all six are present. The first absent id is
 * reported in a NullPointerException. Here mainLayout is looked up by id, so it is a child of the
 * RelativeLayout root and not the root itself.
 */
package com.brirorio.shortvideo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.brirorio.shortvideo.R;

public final class ActivitySoundListBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageButton Goback;

  @NonNull
  public final CroutonHandleBinding croutonHandle;

  @NonNull
  public final FrameLayout mainLayout;

  @NonNull
  public final ImageButton search;

  @NonNull
  public final RelativeLayout searchLayout;

  /**
   * The androidx.appcompat Toolbar class, so the layout must declare that class for this id or the
   * assignment in bind fails with a ClassCastException.
   */
  @NonNull
  public final Toolbar toolbar;

  private ActivitySoundListBinding(@NonNull RelativeLayout rootView, @NonNull ImageButton Goback,
      @NonNull CroutonHandleBinding croutonHandle, @NonNull FrameLayout mainLayout,
      @NonNull ImageButton search, @NonNull RelativeLayout searchLayout,
      @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.Goback = Goback;
    this.croutonHandle = croutonHandle;
    this.mainLayout = mainLayout;
    this.search = search;
    this.searchLayout = searchLayout;
    this.toolbar = toolbar;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySoundListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySoundListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached; a given parent only lends its layout parameters.
    View root = inflater.inflate(R.layout.activity_sound_list, parent, false);
    if (attachToParent) {
      // Needs a non-null parent whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySoundListBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // Order of checks is Goback, crouton_handle, mainLayout, search, searchLayout, toolbar; with
    // several missing, the earliest one decides the message.
    missingId: {
      ImageButton Goback = rootView.findViewById(R.id.Goback);
      if (Goback == null) {
        id = R.id.Goback;
        break missingId;
      }

      View croutonHandle = rootView.findViewById(R.id.crouton_handle);
      if (croutonHandle == null) {
        id = R.id.crouton_handle;
        break missingId;
      }
      CroutonHandleBinding binding_croutonHandle = CroutonHandleBinding.bind(croutonHandle);

      FrameLayout mainLayout = rootView.findViewById(R.id.mainLayout);
      if (mainLayout == null) {
        id = R.id.mainLayout;
        break missingId;
      }

      ImageButton search = rootView.findViewById(R.id.search);
      if (search == null) {
        id = R.id.search;
        break missingId;
      }

      RelativeLayout searchLayout = rootView.findViewById(R.id.searchLayout);
      if (searchLayout == null) {
        id = R.id.searchLayout;
        break missingId;
      }

      Toolbar toolbar = rootView.findViewById(R.id.toolbar);
      if (toolbar == null) {
        id = R.id.toolbar;
        break missingId;
      }

      // The cast requires the root to be a RelativeLayout; the six looked-up views are passed in
      // constructor order.
      return new ActivitySoundListBinding((RelativeLayout) rootView, Goback, binding_croutonHandle,
          mainLayout, search, searchLayout, toolbar);
    }
    // Converts the id to its package:id/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
