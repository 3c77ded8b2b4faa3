/*
 * Binds single_discover_user_item: a user image with its container, a verified badge and three
 * text views under a LinearLayout root. Both inflate overloads end in bind, which resolves six
 * children in a fixed order and stops at the first absent one. A returned holder always has all
 * six child fields set, since the constructor is reached only after every lookup succeeds.
 */
package com.brirorio.shortvideo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.brirorio.shortvideo.R;
import com.brirorio.shortvideo.ui.CircularImageView;

public final class SingleDiscoverUserItemBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RelativeLayout layoutFailoverimage;

  @NonNull
  public final TextView subttitle;

  @NonNull
  public final TextView title;

  @NonNull
  public final TextView tvTxt;

  @NonNull
  public final CircularImageView userImage;

  @NonNull
  public final AppCompatImageView verifiedUser;

  private SingleDiscoverUserItemBinding(@NonNull LinearLayout rootView,
      @NonNull RelativeLayout layoutFailoverimage, @NonNull TextView subttitle,
      @NonNull TextView title, @NonNull TextView tvTxt, @NonNull CircularImageView userImage,
      @NonNull AppCompatImageView verifiedUser) {
    this.rootView = rootView;
    this.layoutFailoverimage = layoutFailoverimage;
    this.subttitle = subttitle;
    this.title = title;
    this.tvTxt = tvTxt;
    this.userImage = userImage;
    this.verifiedUser = verifiedUser;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SingleDiscoverUserItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SingleDiscoverUserItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params only. The addView below is the only attach step, so
    // attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.single_discover_user_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SingleDiscoverUserItemBinding bind(@NonNull View rootView) {
    int id;
    // A break jumps past the return to the throw, with id at the child just tried. If user_image
    // were absent, layout_failoverimage, subttitle, title and tv_txt were found first, and the
    // message names user_image.
    missingId: {
      id = R.id.layout_failoverimage;
      RelativeLayout layoutFailoverimage = rootView.findViewById(id);
      if (layoutFailoverimage == null) {
        break missingId;
      }

      id = R.id.subttitle;
      TextView subttitle = rootView.findViewById(id);
      if (subttitle == null) {
        break missingId;
      }

      // As in the other discover items, title resolves against the Material library's id constant
      // rather than the app's.
      id = com.google.android.material.R.id.title;
      TextView title = rootView.findViewById(id);
      if (title == null) {
        break missingId;
      }

      id = R.id.tv_txt;
      TextView tvTxt = rootView.findViewById(id);
      if (tvTxt == null) {
        break missingId;
      }

      id = R.id.user_image;
      CircularImageView userImage = rootView.findViewById(id);
      if (userImage == null) {
        break missingId;
      }

      id = R.id.verified_user;
      AppCompatImageView verifiedUser = rootView.findViewById(id);
      if (verifiedUser == null) {
        break missingId;
      }

      // The root cast is the last step, so a root that is not a LinearLayout fails with a
      // ClassCastException after all six lookups pass.
      return new SingleDiscoverUserItemBinding((LinearLayout) rootView, layoutFailoverimage,
          subttitle, title, tvTxt, userImage, verifiedUser);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
