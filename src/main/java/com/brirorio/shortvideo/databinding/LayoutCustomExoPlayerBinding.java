/*
 * Binds a layout holding a PlayerView and a nested progress bar, both found by id under a
 * RelativeLayout root. The nested view is wrapped in its own ProgressbarBinding, so callers reach
 * the bar through progressbar.pbLoading.
 */
package com.brirorio.shortvideo.databinding;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.google.android.exoplayer2.ui.PlayerView;
import com.brirorio.shortvideo.R;

public final class LayoutCustomExoPlayerBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final PlayerView ePlayer;

  @NonNull
  public final ProgressbarBinding progressbar;

  private LayoutCustomExoPlayerBinding(@NonNull RelativeLayout rootView,
      @NonNull PlayerView ePlayer, @NonNull ProgressbarBinding progressbar) {
    this.rootView = rootView;
    this.ePlayer = ePlayer;
    this.progressbar = progressbar;
  }

  @NonNull
  public static LayoutCustomExoPlayerBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.ePlayer;
      PlayerView ePlayer = rootView.findViewById(id);
      if (ePlayer == null) {
        break missingId;
      }

      id = R.id.progressbar;
      // The view is fetched as a plain View because ProgressbarBinding.bind does the typing. That
      // call casts it to ProgressBar and fails with a ClassCastException if the view under this id
      // is something else.
      View progressbar = rootView.findViewById(id);
      if (progressbar == null) {
        break missingId;
      }
      ProgressbarBinding binding_progressbar = ProgressbarBinding.bind(progressbar);

      return new LayoutCustomExoPlayerBinding((RelativeLayout) rootView, ePlayer,
          binding_progressbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
