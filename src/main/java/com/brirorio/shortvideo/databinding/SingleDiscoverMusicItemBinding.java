/*
 * Binds single_discover_music_item: a circular thumbnail and two text views under a LinearLayout
 * root. Both inflate overloads go through bind. bind checks subttitle, thumbImage and title in
 * that order and throws, naming the first one not found.
 */
package com.brirorio.shortvideo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brirorio.shortvideo.R;
import com.brirorio.shortvideo.ui.CircularImageView;

public final class SingleDiscoverMusicItemBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView subttitle;

  @NonNull
  public final CircularImageView thumbImage;

  @NonNull
  public final TextView title;

  private SingleDiscoverMusicItemBinding(@NonNull LinearLayout rootView,
      @NonNull TextView subttitle, @NonNull CircularImageView thumbImage,
      @NonNull TextView title) {
    this.rootView = rootView;
    this.subttitle = subttitle;
    this.thumbImage = thumbImage;
    this.title = title;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SingleDiscoverMusicItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SingleDiscoverMusicItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only shapes the layout params here. Attaching happens through the addView below,
    // which requires a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.single_discover_music_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SingleDiscoverMusicItemBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.subttitle;
      TextView subttitle = rootView.findViewById(id);
      if (subttitle == null) {
        break missingId;
      }

      id = R.id.thumbImage;
      CircularImageView thumbImage = rootView.findViewById(id);
      if (thumbImage == null) {
        break missingId;
      }

      // The title id comes from the Material library's R class, not the app's. The layout's title
      // view must carry that id for this lookup to succeed.
      id = com.google.android.material.R.id.title;
      TextView title = rootView.findViewById(id);
      if (title == null) {
        break missingId;
      }

      return new SingleDiscoverMusicItemBinding((LinearLayout) rootView, subttitle, thumbImage,
          title);
    }
    // id still holds the id that was being looked up when the break happened, so the message names
    // exactly that view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
