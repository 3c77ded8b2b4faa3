/*
 * Wraps the single_discover_video_item layout and holds typed references to its like text,
 * thumbnail image and view text, all rooted in a RelativeLayout. Both inflate overloads build the
 * view tree and then call bind. A view that is already inflated can go straight to bind. bind
 * finds each child once and hands them all to the private constructor, so callers read the fields
 * instead of searching the tree again.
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

public final class SingleDiscoverVideoItemBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView likeTxt;

  @NonNull
  public final ImageView thumbImage;

  @NonNull
  public final TextView viewTxt;

  /**
   * Private, so bind is the only path to an instance, and bind has already checked that every
   * reference is non-null.
   */
  private SingleDiscoverVideoItemBinding(@NonNull RelativeLayout rootView,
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
  public static SingleDiscoverVideoItemBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent the root gets no layout params from a container, so whoever adds it later
    // supplies them.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SingleDiscoverVideoItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent goes to the inflater only so it can build layout params for the root. Attaching
    // is always left to the addView below, so passing true needs a non-null parent.
    View root = inflater.inflate(R.layout.single_discover_video_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SingleDiscoverVideoItemBinding bind(@NonNull View rootView) {
    int id;
    // Each failed lookup breaks out of this block with id still holding the id that was just
    // searched for, and the code after the block reports that name.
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

      return new SingleDiscoverVideoItemBinding((RelativeLayout) rootView, likeTxt, thumbImage,
          viewTxt);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
