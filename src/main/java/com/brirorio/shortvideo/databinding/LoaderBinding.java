/*
 * Wraps a layout whose only view is a SpinKitView. rootView and loadingView refer to that same
 * object.
 */
package com.brirorio.shortvideo.databinding;

import android.view.View;

import androidx.annotation.NonNull;

import com.github.ybq.android.spinkit.SpinKitView;

public final class LoaderBinding {
  @NonNull
  private final SpinKitView rootView;

  @NonNull
  public final SpinKitView loadingView;

  private LoaderBinding(@NonNull SpinKitView rootView, @NonNull SpinKitView loadingView) {
    this.rootView = rootView;
    this.loadingView = loadingView;
  }

  @NonNull
  public static LoaderBinding bind(@NonNull View rootView) {
    // A null input fails here with a message naming the parameter. A root that is not a
    // SpinKitView fails on the cast below with a ClassCastException.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    SpinKitView loadingView = (SpinKitView) rootView;

    return new LoaderBinding((SpinKitView) rootView, loadingView);
  }
}
