/*
 * Wraps the sound main layout so callers reach its five required views through typed final fields.
 * inflate builds the tree from fragment_sound_main and passes the root to bind, which finds
 * grab_btn, groups_tab, layout_buttons, upload_btn and viewpager in that order. It throws at the
 * first one missing. None of these ids become nested bindings.
 */
package com.brirorio.shortvideo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.google.android.material.tabs.TabLayout;
import com.brirorio.shortvideo.R;
import com.brirorio.shortvideo.ui.CMNViewPager;

public final class FragmentSoundMainBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final AppCompatTextView grabBtn;

  @NonNull
  public final TabLayout groupsTab;

  @NonNull
  public final LinearLayout layoutButtons;

  @NonNull
  public final AppCompatTextView uploadBtn;

  /**
   * Typed as the app's own CMNViewPager, so the view under viewpager must be that class or the
   * lookup fails with ClassCastException.
   */
  @NonNull
  public final CMNViewPager viewpager;

  private FragmentSoundMainBinding(@NonNull RelativeLayout rootView,
      @NonNull AppCompatTextView grabBtn, @NonNull TabLayout groupsTab,
      @NonNull LinearLayout layoutButtons, @NonNull AppCompatTextView uploadBtn,
      @NonNull CMNViewPager viewpager) {
    this.rootView = rootView;
    this.grabBtn = grabBtn;
    this.groupsTab = groupsTab;
    this.layoutButtons = layoutButtons;
    this.uploadBtn = uploadBtn;
    this.viewpager = viewpager;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSoundMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSoundMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates without attaching; when attachToParent is true the root is added to parent
    // on the next step, which requires parent to be non-null.
    View root = inflater.inflate(R.layout.fragment_sound_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSoundMainBinding bind(@NonNull View rootView) {
    // Each lookup records its id first so a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.grab_btn;
      AppCompatTextView grabBtn = rootView.findViewById(id);
      if (grabBtn == null) {
        break missingId;
      }

      id = R.id.groups_tab;
      TabLayout groupsTab = rootView.findViewById(id);
      if (groupsTab == null) {
        break missingId;
      }

      id = R.id.layout_buttons;
      LinearLayout layoutButtons = rootView.findViewById(id);
      if (layoutButtons == null) {
        break missingId;
      }

      id = R.id.upload_btn;
      AppCompatTextView uploadBtn = rootView.findViewById(id);
      if (uploadBtn == null) {
        break missingId;
      }

      id = R.id.viewpager;
      CMNViewPager viewpager = rootView.findViewById(id);
      if (viewpager == null) {
        break missingId;
      }

      // Reached only when all five lookups succeeded; a root that is not a RelativeLayout throws
      // ClassCastException at this cast.
      return new FragmentSoundMainBinding((RelativeLayout) rootView, grabBtn, groupsTab,
          layoutButtons, uploadBtn, viewpager);
    }
    // Example: if upload_btn is absent, id equals R.id.upload_btn, and its full package:type/entry
    // name is reported.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
