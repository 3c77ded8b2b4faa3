/*
 * Binds the single_grid_search_video_item layout, which adds a user name text to the like text,
 * thumbnail and view text of the plain grid item. inflate creates the view, adds it to parent only
 * when attachToParent is true, and passes it to bind. bind checks four ids in the order like_txt,
 * thumbImage, userName, view_txt and builds the binding only when all four resolve. Otherwise it
 * throws a NullPointerException naming the first id it could not find.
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

public final class SingleGridSearchVideoItemBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView likeTxt;

  @NonNull
  public final ImageView thumbImage;

  @NonNull
  public final TextView userName;

  @NonNull
  public final TextView viewTxt;

  private SingleGridSearchVideoItemBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView likeTxt, @NonNull ImageView thumbImage, @NonNull TextView userName,
      @NonNull TextView viewTxt) {
    this.rootView = rootView;
    this.likeTxt = likeTxt;
    this.thumbImage = thumbImage;
    this.userName = userName;
    this.viewTxt = viewTxt;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SingleGridSearchVideoItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Gives an unattached view with no parent-derived layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SingleGridSearchVideoItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToParent false and then calling addView keeps the inflater's return
    // value as the item's own root. Inflating with true would return the parent.
    View root = inflater.inflate(R.layout.single_grid_search_video_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SingleGridSearchVideoItemBinding bind(@NonNull View rootView) {
    int id;
    // The id variable is shared across every step so that the code after the block can name
    // whichever lookup failed.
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

      // If the layout lacks userName, the break leaves its id in id and getResourceName reports it.
      id = R.id.userName;
      TextView userName = rootView.findViewById(id);
      if (userName == null) {
        break missingId;
      }

      id = R.id.view_txt;
      TextView viewTxt = rootView.findViewById(id);
      if (viewTxt == null) {
        break missingId;
      }

      // The five-argument constructor order must match the field order the private constructor
      // assigns.
      return new SingleGridSearchVideoItemBinding((RelativeLayout) rootView, likeTxt, thumbImage,
          userName, viewTxt);
    }
    // getResourceName turns the numeric id back into its package:type/entry name for the exception
    // text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
