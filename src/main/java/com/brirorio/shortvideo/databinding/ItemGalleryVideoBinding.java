/*
 * Binds the thumbnail image and the text view of item_gallery_video to fields on a holder whose
 * root is a RelativeLayout. inflate builds the layout and passes it to bind. bind checks each
 * required id in turn and throws, naming the first one that is absent.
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

public final class ItemGalleryVideoBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView thumbImage;

  @NonNull
  public final TextView viewTxt;

  private ItemGalleryVideoBinding(@NonNull RelativeLayout rootView, @NonNull ImageView thumbImage,
      @NonNull TextView viewTxt) {
    this.rootView = rootView;
    this.thumbImage = thumbImage;
    this.viewTxt = viewTxt;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemGalleryVideoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemGalleryVideoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params only. The view joins it solely through the addView below,
    // so attachToParent true requires a non-null parent.
    View root = inflater.inflate(R.layout.item_gallery_video, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemGalleryVideoBinding bind(@NonNull View rootView) {
    int id;
    // id is updated before each lookup, so a break lands on the throw with the id of the view just
    // found missing, for example viewTxt when only the thumbnail exists.
    missingId: {
      id = R.id.thumbImage;
      ImageView thumbImage = rootView.findViewById(id);
      if (thumbImage == null) {
        break missingId;
      }

      id = R.id.viewTxt;
      TextView viewTxt = rootView.findViewById(id);
      if (viewTxt == null) {
        break missingId;
      }

      // The cast assumes the layout's root is a RelativeLayout. Any other root type raises a
      // ClassCastException here, after both children were found.
      return new ItemGalleryVideoBinding((RelativeLayout) rootView, thumbImage, viewTxt);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
