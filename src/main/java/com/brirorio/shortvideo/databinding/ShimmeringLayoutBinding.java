/*
 * Wraps a layout whose root is a ShimmerFrameLayout, exposed as shimmerViewContainer, which is the
 * same object as the private rootView.
 */
package com.brirorio.shortvideo.databinding;

import android.view.View;

import androidx.annotation.NonNull;

import com.facebook.shimmer.ShimmerFrameLayout;

public final class ShimmeringLayoutBinding {
  @NonNull
  private final ShimmerFrameLayout rootView;

  @NonNull
  public final ShimmerFrameLayout shimmerViewContainer;

  private ShimmeringLayoutBinding(@NonNull ShimmerFrameLayout rootView,
      @NonNull ShimmerFrameLayout shimmerViewContainer) {
    this.rootView = rootView;
    this.shimmerViewContainer = shimmerViewContainer;
  }

  @NonNull
  public static ShimmeringLayoutBinding bind(@NonNull View rootView) {
    // Without this check a null root would pass through the cast and end up in both fields. The
    // explicit check gives it a NullPointerException naming the parameter instead.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    ShimmerFrameLayout shimmerViewContainer = (ShimmerFrameLayout) rootView;

    return new ShimmeringLayoutBinding((ShimmerFrameLayout) rootView, shimmerViewContainer);
  }
}
