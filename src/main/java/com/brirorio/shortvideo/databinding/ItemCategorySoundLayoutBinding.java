/*
 * Binds the views of item_category_sound_layout to typed fields, so callers reach the card, the
 * image and the text without repeated lookups. Both inflate overloads end in bind. bind looks up
 * each required child by id and throws if any is absent; otherwise it builds one holder whose
 * fields never change. The root must be a ConstraintLayout, and mainLayout is that same root
 * object, so changes made through either field affect one view.
 */
package com.brirorio.shortvideo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.brirorio.shortvideo.R;

public final class ItemCategorySoundLayoutBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CardView cardView;

  @NonNull
  public final SimpleDraweeView ivImage;

  @NonNull
  public final ConstraintLayout mainLayout;

  @NonNull
  public final TextView tvText;

  private ItemCategorySoundLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull CardView cardView, @NonNull SimpleDraweeView ivImage,
      @NonNull ConstraintLayout mainLayout, @NonNull TextView tvText) {
    this.rootView = rootView;
    this.cardView = cardView;
    this.ivImage = ivImage;
    this.mainLayout = mainLayout;
    this.tvText = tvText;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemCategorySoundLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemCategorySoundLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed but attachment is false, so the inflater builds layout params from the
    // parent without adding the view to it. Only the explicit addView attaches the view, which
    // means attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.item_category_sound_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemCategorySoundLayoutBinding bind(@NonNull View rootView) {
    int id;
    // Each failed lookup breaks out of this labeled block while id still holds the id just tried,
    // so the exception below names that view. For example, with no tv_text child the message ends
    // in a name of the form package:id/tv_text.
    missingId: {
      id = R.id.cardView;
      CardView cardView = rootView.findViewById(id);
      if (cardView == null) {
        break missingId;
      }

      id = R.id.iv_image;
      SimpleDraweeView ivImage = rootView.findViewById(id);
      if (ivImage == null) {
        break missingId;
      }

      // The root itself serves as mainLayout instead of a child found by id. A root of another
      // type fails here with a ClassCastException, not with the missing-view exception.
      ConstraintLayout mainLayout = (ConstraintLayout) rootView;

      id = R.id.tv_text;
      TextView tvText = rootView.findViewById(id);
      if (tvText == null) {
        break missingId;
      }

      return new ItemCategorySoundLayoutBinding((ConstraintLayout) rootView, cardView, ivImage,
          mainLayout, tvText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
