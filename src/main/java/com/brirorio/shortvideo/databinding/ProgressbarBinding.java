/*
 * Wraps a layout made of a single ProgressBar, exposed as pbLoading. LayoutCustomExoPlayerBinding
 * uses it for its nested progress bar.
 */
package com.brirorio.shortvideo.databinding;

import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;

public final class ProgressbarBinding {
  @NonNull
  private final ProgressBar rootView;

  @NonNull
  public final ProgressBar pbLoading;

  private ProgressbarBinding(@NonNull ProgressBar rootView, @NonNull ProgressBar pbLoading) {
    this.rootView = rootView;
    this.pbLoading = pbLoading;
  }

  @NonNull
  public static ProgressbarBinding bind(@NonNull View rootView) {
    // Rejects null with a NullPointerException naming rootView. A view of another type fails on
    // the cast below with a ClassCastException.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    ProgressBar pbLoading = (ProgressBar) rootView;

    return new ProgressbarBinding((ProgressBar) rootView, pbLoading);
  }
}
