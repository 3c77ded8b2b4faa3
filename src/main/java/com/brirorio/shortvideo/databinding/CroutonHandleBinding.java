/*
 * Wraps a view that is itself the crouton handle, so both fields point to the same FrameLayout and
 * no child lookup happens.
 */
package com.brirorio.shortvideo.databinding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

public final class CroutonHandleBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout croutonHandle;

  private CroutonHandleBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout croutonHandle) {
    this.rootView = rootView;
    this.croutonHandle = croutonHandle;
  }

  @NonNull
  public static CroutonHandleBinding bind(@NonNull View rootView) {
    // A null view fails fast with a NullPointerException whose message is rootView.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A view that is not a FrameLayout fails here with a ClassCastException.
    FrameLayout croutonHandle = (FrameLayout) rootView;

    return new CroutonHandleBinding((FrameLayout) rootView, croutonHandle);
  }
}
