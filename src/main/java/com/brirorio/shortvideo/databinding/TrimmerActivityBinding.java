/*
 * Binds the views of the trimmer_activity layout under a ConstraintLayout root. Those views are a
 * duration label, a floating next button, a video PlayerView, a message text and a
 * VideoTrimmerView. inflate creates the tree and passes its root to bind, and bind accepts any
 * already inflated tree of the same layout. bind resolves five ids in field-name order and
 * constructs the binding only if every one is present. Unlike the list-item bindings, the root has
 * no separate field of its own and is reached through getRoot.
 */
package com.brirorio.shortvideo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.brirorio.shortvideo.R;

import idv.luchafang.videotrimmer.VideoTrimmerView;

public final class TrimmerActivityBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView durationView;

  @NonNull
  public final FloatingActionButton nextButton;

  @NonNull
  public final PlayerView playerView;

  @NonNull
  public final AppCompatTextView tvMessage;

  @NonNull
  public final VideoTrimmerView videoTrimmerView;

  /**
   * Private, so instances come only from bind with all five children confirmed non-null.
   */
  private TrimmerActivityBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView durationView, @NonNull FloatingActionButton nextButton,
      @NonNull PlayerView playerView, @NonNull AppCompatTextView tvMessage,
      @NonNull VideoTrimmerView videoTrimmerView) {
    this.rootView = rootView;
    this.durationView = durationView;
    this.nextButton = nextButton;
    this.playerView = playerView;
    this.tvMessage = tvMessage;
    this.videoTrimmerView = videoTrimmerView;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TrimmerActivityBinding inflate(@NonNull LayoutInflater inflater) {
    // Suits use as an activity's content view, where the root has no parent at inflation time.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TrimmerActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches the view itself, because with attach true it would return the
    // parent and bind would look in the wrong tree.
    View root = inflater.inflate(R.layout.trimmer_activity, parent, false);
    if (attachToParent) {
      // parent must be non-null here, or addView throws NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TrimmerActivityBinding bind(@NonNull View rootView) {
    // Looks up each required child view; a missing one breaks out with its id.
    int id;
    // If several views are missing, only the first in the order durationView, nextButton,
    // playerView, tvMessage, videoTrimmerView is named.
    missingId: {
      id = R.id.durationView;
      TextView durationView = rootView.findViewById(id);
      if (durationView == null) {
        break missingId;
      }

      id = R.id.nextButton;
      FloatingActionButton nextButton = rootView.findViewById(id);
      if (nextButton == null) {
        break missingId;
      }

      id = R.id.playerView;
      // A view with this id that is not a PlayerView throws ClassCastException here rather than
      // taking the break path.
      PlayerView playerView = rootView.findViewById(id);
      if (playerView == null) {
        break missingId;
      }

      id = R.id.tvMessage;
      AppCompatTextView tvMessage = rootView.findViewById(id);
      if (tvMessage == null) {
        break missingId;
      }

      id = R.id.videoTrimmerView;
      VideoTrimmerView videoTrimmerView = rootView.findViewById(id);
      if (videoTrimmerView == null) {
        break missingId;
      }

      // The ConstraintLayout cast is the only check on the root's type, and it runs after all five
      // lookups succeed.
      return new TrimmerActivityBinding((ConstraintLayout) rootView, durationView, nextButton,
          playerView, tvMessage, videoTrimmerView);
    }
    // id still holds the id whose lookup returned null, and getResourceName turns it into its
    // package:id/name text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
