/*
 * Wraps the user action layout, whose root is a FrameLayout, and exposes its progress bar, list
 * and share notice text as typed fields. inflate creates the tree from
 * R.layout.fragment_user_action, and bind checks the three ids in order, throwing on the first one
 * that is absent.
 */
package com.brirorio.shortvideo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.brirorio.shortvideo.R;

public final class FragmentUserActionBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final RecyclerView recylerview;

  @NonNull
  public final TextView shareNoticeTxt;

  /**
   * Private; bind supplies all three views after confirming each is non-null.
   */
  private FragmentUserActionBinding(@NonNull FrameLayout rootView,
      @NonNull ProgressBar progressBar, @NonNull RecyclerView recylerview,
      @NonNull TextView shareNoticeTxt) {
    this.rootView = rootView;
    this.progressBar = progressBar;
    this.recylerview = recylerview;
    this.shareNoticeTxt = shareNoticeTxt;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentUserActionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentUserActionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the inflater from attaching the view; the optional addView below does
    // that, so parent may be null only when attachToParent is false.
    View root = inflater.inflate(R.layout.fragment_user_action, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentUserActionBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // A break here jumps to the throw with id set to the failing lookup. If share_notice_txt is
    // missing, progressBar and recylerview are found first and the message names share_notice_txt.
    missingId: {
      id = R.id.progressBar;
      ProgressBar progressBar = rootView.findViewById(id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.recylerview;
      RecyclerView recylerview = rootView.findViewById(id);
      if (recylerview == null) {
        break missingId;
      }

      id = R.id.share_notice_txt;
      TextView shareNoticeTxt = rootView.findViewById(id);
      if (shareNoticeTxt == null) {
        break missingId;
      }

      // The cast fails with ClassCastException if the root is not a FrameLayout.
      return new FragmentUserActionBinding((FrameLayout) rootView, progressBar, recylerview,
          shareNoticeTxt);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
