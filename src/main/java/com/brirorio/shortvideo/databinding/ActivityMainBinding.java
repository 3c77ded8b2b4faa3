/*
 * Holds typed references to the views of the activity_main layout so callers reach them without
 * their own lookups. The inflate overloads load the layout and hand its root to bind, which looks
 * up each required view by id, wraps the two included layouts in their own binding objects, and
 * builds the instance only when every lookup succeeds. All fields are set once in the private
 * constructor and never change afterwards. A missing view ends bind with a NullPointerException
 * naming the first absent id.
 */
package com.brirorio.shortvideo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.drawerlayout.widget.DrawerLayout;

import com.brirorio.shortvideo.R;

/**
 * ActivityMainBinding - ViewBinding class for the activity_main.xml layout.
 * It provides direct references to the views in the layout.
 * 
 * Usage:
 *   ActivityMainBinding binding = ActivityMainBinding.inflate(getLayoutInflater());
 *   setContentView(binding.getRoot());
 */
public final class ActivityMainBinding {
  /**
   * Same object as mainLayout, because bind passes the root view for both parameters.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  /**
   * The included main content layout.
   */
  @NonNull
  public final LayoutMainIncludeBinding contentLayout;

  /**
   * Crouton notification handle.
   */
  @NonNull
  public final CroutonHandleBinding croutonHandle;

  /**
   * The drawer layout.
   */
  @NonNull
  public final DrawerLayout drawerLayout;

  /**
   * The root coordinator layout.
   */
  @NonNull
  public final CoordinatorLayout mainLayout;

  /**
   * Global loading progress bar.
   */
  @NonNull
  public final ProgressBar progressBar;

  private ActivityMainBinding(@NonNull CoordinatorLayout rootView,
      @NonNull LayoutMainIncludeBinding contentLayout,
      @NonNull CroutonHandleBinding croutonHandle, @NonNull DrawerLayout drawerLayout,
      @NonNull CoordinatorLayout mainLayout, @NonNull ProgressBar progressBar) {
    this.rootView = rootView;
    this.contentLayout = contentLayout;
    this.croutonHandle = croutonHandle;
    this.drawerLayout = drawerLayout;
    this.mainLayout = mainLayout;
    this.progressBar = progressBar;
  }

  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching, so a given parent only supplies layout parameters; attaching is
    // done separately below.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      // When attachToParent is true, parent must be non-null, since addView is called on it
      // directly.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // A break from this labeled block skips the return and lands on the exception code after it,
    // carrying the id set just before the break. The checks run in a fixed order, so if both
    // crouton_handle and progressBar are absent, only crouton_handle is reported.
    missingId: {
      // 1. Bind the main content layout
      View contentLayout = rootView.findViewById(R.id.contentLayout);
      if (contentLayout == null) {
        id = R.id.contentLayout;
        break missingId;
      }
      LayoutMainIncludeBinding binding_contentLayout = LayoutMainIncludeBinding.bind(contentLayout);

      // 2. Bind crouton handle
      View croutonHandle = rootView.findViewById(R.id.crouton_handle);
      if (croutonHandle == null) {
        id = R.id.crouton_handle;
        break missingId;
      }
      CroutonHandleBinding binding_croutonHandle = CroutonHandleBinding.bind(croutonHandle);

      // 3. Bind drawer layout
      DrawerLayout drawerLayout = rootView.findViewById(R.id.drawer_layout);
      if (drawerLayout == null) {
        id = R.id.drawer_layout;
        break missingId;
      }

      // The root itself serves as mainLayout, so no lookup is needed; a root that is not a
      // CoordinatorLayout fails here with a ClassCastException instead of the missing-id
      // exception.
      CoordinatorLayout mainLayout = (CoordinatorLayout) rootView;

      // 4. Bind global progress bar
      ProgressBar progressBar = rootView.findViewById(R.id.progressBar);
      if (progressBar == null) {
        id = R.id.progressBar;
        break missingId;
      }

      return new ActivityMainBinding((CoordinatorLayout) rootView, binding_contentLayout,
          binding_croutonHandle, drawerLayout, mainLayout, progressBar);
    }
    // getResourceName turns the numeric id into a readable name of the form package:id/entry for
    // the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
