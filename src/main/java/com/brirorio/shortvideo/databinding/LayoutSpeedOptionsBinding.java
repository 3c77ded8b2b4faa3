/*
 * Exposes five speed-choice rows, each a LinearLayout found by id under a LinearLayout root. bind
 * checks layout_speed_1 through layout_speed_5 in ascending order and stops at the first missing
 * one. A successful call yields a holder whose final fields are all non-null.
 */
package com.brirorio.shortvideo.databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.brirorio.shortvideo.R;

public final class LayoutSpeedOptionsBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout layoutSpeed1;

  @NonNull
  public final LinearLayout layoutSpeed2;

  @NonNull
  public final LinearLayout layoutSpeed3;

  @NonNull
  public final LinearLayout layoutSpeed4;

  @NonNull
  public final LinearLayout layoutSpeed5;

  private LayoutSpeedOptionsBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout layoutSpeed1, @NonNull LinearLayout layoutSpeed2,
      @NonNull LinearLayout layoutSpeed3, @NonNull LinearLayout layoutSpeed4,
      @NonNull LinearLayout layoutSpeed5) {
    this.rootView = rootView;
    this.layoutSpeed1 = layoutSpeed1;
    this.layoutSpeed2 = layoutSpeed2;
    this.layoutSpeed3 = layoutSpeed3;
    this.layoutSpeed4 = layoutSpeed4;
    this.layoutSpeed5 = layoutSpeed5;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutSpeedOptionsBinding bind(@NonNull View rootView) {
    int id;
    // id is overwritten just before each lookup, so the exception reports exactly the row that was
    // absent. With rows 1 to 3 present and row 4 missing, the message names layout_speed_4 and row
    // 5 is never looked up.
    missingId: {
      id = R.id.layout_speed_1;
      LinearLayout layoutSpeed1 = rootView.findViewById(id);
      if (layoutSpeed1 == null) {
        break missingId;
      }

      id = R.id.layout_speed_2;
      LinearLayout layoutSpeed2 = rootView.findViewById(id);
      if (layoutSpeed2 == null) {
        break missingId;
      }

      id = R.id.layout_speed_3;
      LinearLayout layoutSpeed3 = rootView.findViewById(id);
      if (layoutSpeed3 == null) {
        break missingId;
      }

      id = R.id.layout_speed_4;
      LinearLayout layoutSpeed4 = rootView.findViewById(id);
      if (layoutSpeed4 == null) {
        break missingId;
      }

      id = R.id.layout_speed_5;
      LinearLayout layoutSpeed5 = rootView.findViewById(id);
      if (layoutSpeed5 == null) {
        break missingId;
      }

      // The root cast comes last, so a root of another type shows up as a ClassCastException only
      // after all five rows were found.
      return new LayoutSpeedOptionsBinding((LinearLayout) rootView, layoutSpeed1, layoutSpeed2,
          layoutSpeed3, layoutSpeed4, layoutSpeed5);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
