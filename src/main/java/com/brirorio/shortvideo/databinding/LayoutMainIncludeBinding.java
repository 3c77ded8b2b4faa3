/*
 * Binds a CoordinatorLayout that carries a TabLayout and a CMNViewPager, exposing both as fields.
 * contentLayout is the root itself, so it holds the same object as the private rootView.
 */
package com.brirorio.shortvideo.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.tabs.TabLayout;
import com.brirorio.shortvideo.R;
import com.brirorio.shortvideo.ui.CMNViewPager;

public final class LayoutMainIncludeBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final CoordinatorLayout contentLayout;

  @NonNull
  public final TabLayout tabs;

  @NonNull
  public final CMNViewPager viewpager;

  private LayoutMainIncludeBinding(@NonNull CoordinatorLayout rootView,
      @NonNull CoordinatorLayout contentLayout, @NonNull TabLayout tabs,
      @NonNull CMNViewPager viewpager) {
    this.rootView = rootView;
    this.contentLayout = contentLayout;
    this.tabs = tabs;
    this.viewpager = viewpager;
  }

  @NonNull
  public static LayoutMainIncludeBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The root cast runs before any lookup, so a wrong root type fails with a ClassCastException
      // before either child is checked.
      CoordinatorLayout contentLayout = (CoordinatorLayout) rootView;

      id = R.id.tabs;
      // If the tabs view is missing, the method breaks out with id set to tabs, and the throw
      // reports that name without checking viewpager.
      TabLayout tabs = rootView.findViewById(id);
      if (tabs == null) {
        break missingId;
      }

      id = R.id.viewpager;
      CMNViewPager viewpager = rootView.findViewById(id);
      if (viewpager == null) {
        break missingId;
      }

      return new LayoutMainIncludeBinding((CoordinatorLayout) rootView, contentLayout, tabs,
          viewpager);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
