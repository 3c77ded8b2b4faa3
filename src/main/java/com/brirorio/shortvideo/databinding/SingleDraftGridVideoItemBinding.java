/*
 * Binds the single_draft_grid_video_item layout, a RelativeLayout root with two text views and a
 * thumbnail image. Callers use inflate to create and optionally attach the view, or bind to wrap a
 * tree they already have. Either way bind runs the same three lookups in a fixed order and stops
 * at the first one that is missing, so a returned binding always has all three fields set.
 */
package com.brirorio.shortvideo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brirorio.shortvideo.R;

public final class SingleDraftGridVideoItemBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView likeTxt;

  @NonNull
  public final ImageView thumbImage;

  @NonNull
  public final TextView viewTxt;

  private SingleDraftGridVideoItemBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView likeTxt, @NonNull ImageView thumbImage, @NonNull TextView viewTxt) {
    this.rootView = rootView;
    this.likeTxt = likeTxt;
    this.thumbImage = thumbImage;
    this.viewTxt = viewTxt;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SingleDraftGridVideoItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Shortcut for an unattached view. The two-argument call below would pass a null parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SingleDraftGridVideoItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is not forwarded here. The root is added by the explicit addView call, which
    // dereferences parent, so true together with a null parent fails there.
    View root = inflater.inflate(R.layout.single_draft_grid_video_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SingleDraftGridVideoItemBinding bind(@NonNull View rootView) {
    int id;
    // If, for example, thumbImage is absent, id is left at R.id.thumbImage when the break jumps
    // past the return. view_txt is then never searched.
    missingId: {
      id = R.id.like_txt;
      TextView likeTxt = rootView.findViewById(id);
      if (likeTxt == null) {
        break missingId;
      }

      id = R.id.thumbImage;
      ImageView thumbImage = rootView.findViewById(id);
      if (thumbImage == null) {
        break missingId;
      }

      id = R.id.view_txt;
      TextView viewTxt = rootView.findViewById(id);
      if (viewTxt == null) {
        break missingId;
      }

      // The cast assumes the layout's root is a RelativeLayout. A different root type throws
      // ClassCastException here rather than the missing-view error.
      return new SingleDraftGridVideoItemBinding((RelativeLayout) rootView, likeTxt, thumbImage,
          viewTxt);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
