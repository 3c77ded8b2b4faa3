/*
 * Binds the single_grid_video_item layout: a RelativeLayout root holding a like text, a thumbnail
 * image and a view text. The inflate overloads create the tree, and the second one optionally
 * attaches it to a parent. Both end in bind, which also serves trees inflated elsewhere. bind
 * resolves the three children in sequence and throws at the first id it cannot find, naming that
 * id.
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

public final class SingleGridVideoItemBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView likeTxt;

  @NonNull
  public final ImageView thumbImage;

  @NonNull
  public final TextView viewTxt;

  /**
   * Reached only from bind, after every argument has been checked for null.
   */
  private SingleGridVideoItemBinding(@NonNull RelativeLayout rootView, @NonNull TextView likeTxt,
      @NonNull ImageView thumbImage, @NonNull TextView viewTxt) {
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
  public static SingleGridVideoItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SingleGridVideoItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent lets the inflater size the root from the container's layout params. Adding
    // the root to the container happens only in the branch below.
    View root = inflater.inflate(R.layout.single_grid_video_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SingleGridVideoItemBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in a fixed order, like_txt then thumbImage then view_txt. When two are missing,
    // only the first one checked appears in the error.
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

      // rootView is cast here without a check, so it must be the layout's RelativeLayout root.
      return new SingleGridVideoItemBinding((RelativeLayout) rootView, likeTxt, thumbImage,
          viewTxt);
    }
    // id still holds the failed lookup because the break skipped all later assignments.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
