/*
 * Wraps an already inflated recording toolbar whose root is a ScrollView, resolving ten
 * LinearLayout children into fields in one pass. bind is the only way to build it and it takes the
 * view from the caller, so whoever owns the layout does the inflating and attaching. Lookups run
 * in a fixed order and stop at the first absent id, so a failure reports only one missing view
 * even if several are absent.
 */
package com.brirorio.shortvideo.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;

import com.brirorio.shortvideo.R;

public final class LayoutBottomToolbarRecordingBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final LinearLayout layoutAudio;

  @NonNull
  public final LinearLayout layoutBeautify;

  @NonNull
  public final LinearLayout layoutEffects;

  @NonNull
  public final LinearLayout layoutFilters;

  @NonNull
  public final LinearLayout layoutFlash;

  @NonNull
  public final LinearLayout layoutSave;

  @NonNull
  public final LinearLayout layoutSpeed;

  @NonNull
  public final LinearLayout layoutSwitchCamera;

  @NonNull
  public final LinearLayout layoutTimer;

  @NonNull
  public final LinearLayout reset;

  /**
   * The constructor is private, so every instance comes from bind, which has found all ten
   * children before any field is set.
   */
  private LayoutBottomToolbarRecordingBinding(@NonNull ScrollView rootView,
      @NonNull LinearLayout layoutAudio, @NonNull LinearLayout layoutBeautify,
      @NonNull LinearLayout layoutEffects, @NonNull LinearLayout layoutFilters,
      @NonNull LinearLayout layoutFlash, @NonNull LinearLayout layoutSave,
      @NonNull LinearLayout layoutSpeed, @NonNull LinearLayout layoutSwitchCamera,
      @NonNull LinearLayout layoutTimer, @NonNull LinearLayout reset) {
    this.rootView = rootView;
    this.layoutAudio = layoutAudio;
    this.layoutBeautify = layoutBeautify;
    this.layoutEffects = layoutEffects;
    this.layoutFilters = layoutFilters;
    this.layoutFlash = layoutFlash;
    this.layoutSave = layoutSave;
    this.layoutSpeed = layoutSpeed;
    this.layoutSwitchCamera = layoutSwitchCamera;
    this.layoutTimer = layoutTimer;
    this.reset = reset;
  }

  @NonNull
  public static LayoutBottomToolbarRecordingBinding bind(@NonNull View rootView) {
    int id;
    // A failed lookup breaks out here with id left at the view that was not found. If both
    // layout_flash and layout_timer were absent, the message names only layout_flash, since it is
    // checked first.
    missingId: {
      id = R.id.layout_audio;
      LinearLayout layoutAudio = rootView.findViewById(id);
      if (layoutAudio == null) {
        break missingId;
      }

      id = R.id.layout_beautify;
      LinearLayout layoutBeautify = rootView.findViewById(id);
      if (layoutBeautify == null) {
        break missingId;
      }

      id = R.id.layout_effects;
      LinearLayout layoutEffects = rootView.findViewById(id);
      if (layoutEffects == null) {
        break missingId;
      }

      id = R.id.layout_filters;
      LinearLayout layoutFilters = rootView.findViewById(id);
      if (layoutFilters == null) {
        break missingId;
      }

      id = R.id.layout_flash;
      LinearLayout layoutFlash = rootView.findViewById(id);
      if (layoutFlash == null) {
        break missingId;
      }

      id = R.id.layout_save;
      LinearLayout layoutSave = rootView.findViewById(id);
      if (layoutSave == null) {
        break missingId;
      }

      id = R.id.layout_speed;
      LinearLayout layoutSpeed = rootView.findViewById(id);
      if (layoutSpeed == null) {
        break missingId;
      }

      id = R.id.layout_switch_camera;
      LinearLayout layoutSwitchCamera = rootView.findViewById(id);
      if (layoutSwitchCamera == null) {
        break missingId;
      }

      id = R.id.layout_timer;
      LinearLayout layoutTimer = rootView.findViewById(id);
      if (layoutTimer == null) {
        break missingId;
      }

      id = R.id.reset;
      LinearLayout reset = rootView.findViewById(id);
      if (reset == null) {
        break missingId;
      }

      // The root cast happens only after all ten lookups succeed. A root that is not a ScrollView
      // is therefore reported as a ClassCastException, never as a missing id.
      return new LayoutBottomToolbarRecordingBinding((ScrollView) rootView, layoutAudio,
          layoutBeautify, layoutEffects, layoutFilters, layoutFlash, layoutSave, layoutSpeed,
          layoutSwitchCamera, layoutTimer, reset);
    }
    // getResourceName turns the numeric id into a readable resource name for the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
