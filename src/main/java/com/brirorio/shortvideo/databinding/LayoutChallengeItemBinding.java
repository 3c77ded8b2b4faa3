/*
 * Holds typed references to the views of layout_challenge_item: an action button, an image and
 * three text views under a LinearLayout root. Both inflate overloads end in bind, which resolves
 * each child by id and throws, naming the first absent one. flShadowContainer is not a child
 * lookup but the root view itself, so it and getRoot return the same object.
 */
package com.brirorio.shortvideo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;

import com.brirorio.shortvideo.R;

public final class LayoutChallengeItemBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatButton btnAction;

  @NonNull
  public final LinearLayout flShadowContainer;

  @NonNull
  public final ImageView ivAutoImageSlider;

  @NonNull
  public final TextView tvDatetime;

  @NonNull
  public final TextView tvSubtitle;

  @NonNull
  public final TextView tvTitle;

  private LayoutChallengeItemBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatButton btnAction, @NonNull LinearLayout flShadowContainer,
      @NonNull ImageView ivAutoImageSlider, @NonNull TextView tvDatetime,
      @NonNull TextView tvSubtitle, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.btnAction = btnAction;
    this.flShadowContainer = flShadowContainer;
    this.ivAutoImageSlider = ivAutoImageSlider;
    this.tvDatetime = tvDatetime;
    this.tvSubtitle = tvSubtitle;
    this.tvTitle = tvTitle;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutChallengeItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutChallengeItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against the parent without attaching keeps the parent's layout params. Only
    // attachToParent true adds the view, and that path needs a non-null parent.
    View root = inflater.inflate(R.layout.layout_challenge_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutChallengeItemBinding bind(@NonNull View rootView) {
    int id;
    // Each break exits with id holding the last id tried. For example, a layout lacking
    // tv_subtitle fails after btnAction, iv_auto_image_slider and tv_datetime were found, and the
    // message names tv_subtitle.
    missingId: {
      id = R.id.btnAction;
      AppCompatButton btnAction = rootView.findViewById(id);
      if (btnAction == null) {
        break missingId;
      }

      // The root is cast here, so a root that is not a LinearLayout throws a ClassCastException
      // before the remaining ids are checked, even if one of them is also missing.
      LinearLayout flShadowContainer = (LinearLayout) rootView;

      id = R.id.iv_auto_image_slider;
      ImageView ivAutoImageSlider = rootView.findViewById(id);
      if (ivAutoImageSlider == null) {
        break missingId;
      }

      id = R.id.tv_datetime;
      TextView tvDatetime = rootView.findViewById(id);
      if (tvDatetime == null) {
        break missingId;
      }

      id = R.id.tv_subtitle;
      TextView tvSubtitle = rootView.findViewById(id);
      if (tvSubtitle == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = rootView.findViewById(id);
      if (tvTitle == null) {
        break missingId;
      }

      return new LayoutChallengeItemBinding((LinearLayout) rootView, btnAction, flShadowContainer,
          ivAutoImageSlider, tvDatetime, tvSubtitle, tvTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
