/*
 * Holds typed references to every view the single_item_tag layout needs, so callers reach them
 * without repeated lookups. Both inflate variants build the view tree and pass its root to bind.
 * bind can also be called directly on a tree that is already inflated. bind resolves each child id
 * under that root and calls the private constructor only when every one is found. The root must be
 * a RelativeLayout, and mainlayout is that same root object, so a binding always describes exactly
 * one tree.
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

import com.brirorio.shortvideo.R;
import com.brirorio.shortvideo.ui.CircularImageView;

public final class SingleItemTagBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView countTxt;

  @NonNull
  public final LinearLayout fansLayout;

  @NonNull
  public final RelativeLayout layoutFailoverimage;

  @NonNull
  public final RelativeLayout layoutLeft;

  @NonNull
  public final LinearLayout line;

  /**
   * Not found by id: bind assigns the root view itself here, so mainlayout and getRoot() return
   * the same object.
   */
  @NonNull
  public final RelativeLayout mainlayout;

  @NonNull
  public final TextView subttitle;

  @NonNull
  public final TextView title;

  @NonNull
  public final TextView tvTxt;

  @NonNull
  public final RelativeLayout upperlayout;

  @NonNull
  public final CircularImageView userImage;

  /**
   * Private so that bind is the only way to build an instance, which guarantees every field was
   * checked as non-null first.
   */
  private SingleItemTagBinding(@NonNull RelativeLayout rootView, @NonNull TextView countTxt,
      @NonNull LinearLayout fansLayout, @NonNull RelativeLayout layoutFailoverimage,
      @NonNull RelativeLayout layoutLeft, @NonNull LinearLayout line,
      @NonNull RelativeLayout mainlayout, @NonNull TextView subttitle, @NonNull TextView title,
      @NonNull TextView tvTxt, @NonNull RelativeLayout upperlayout,
      @NonNull CircularImageView userImage) {
    this.rootView = rootView;
    this.countTxt = countTxt;
    this.fansLayout = fansLayout;
    this.layoutFailoverimage = layoutFailoverimage;
    this.layoutLeft = layoutLeft;
    this.line = line;
    this.mainlayout = mainlayout;
    this.subttitle = subttitle;
    this.title = title;
    this.tvTxt = tvTxt;
    this.upperlayout = upperlayout;
    this.userImage = userImage;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SingleItemTagBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses no parent, so the root gets no layout params from a container and stays detached until
    // the caller adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SingleItemTagBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent lets the inflater derive layout params for the root. Passing false matters
    // because with true the inflater returns the parent, and bind would then search from the wrong
    // view.
    View root = inflater.inflate(R.layout.single_item_tag, parent, false);
    if (attachToParent) {
      // This branch needs a non-null parent; calling with attachToParent true and a null parent
      // throws NullPointerException here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SingleItemTagBinding bind(@NonNull View rootView) {
    // Looks up each required child view; a missing one breaks out with its id.
    int id;
    // Lookups run in field-name order, so if both title and userImage were absent, only title
    // would be reported.
    missingId: {
      id = R.id.countTxt;
      // findViewById searches the root and its descendants. A view with this id but of another
      // type makes this assignment throw ClassCastException instead of breaking out.
      TextView countTxt = rootView.findViewById(id);
      if (countTxt == null) {
        break missingId;
      }

      id = R.id.fansLayout;
      LinearLayout fansLayout = rootView.findViewById(id);
      if (fansLayout == null) {
        break missingId;
      }

      id = R.id.layout_failoverimage;
      RelativeLayout layoutFailoverimage = rootView.findViewById(id);
      if (layoutFailoverimage == null) {
        break missingId;
      }

      id = R.id.layout_left;
      RelativeLayout layoutLeft = rootView.findViewById(id);
      if (layoutLeft == null) {
        break missingId;
      }

      id = R.id.line;
      LinearLayout line = rootView.findViewById(id);
      if (line == null) {
        break missingId;
      }

      // This cast throws ClassCastException if the layout's root is not a RelativeLayout, even
      // though every earlier lookup succeeded.
      RelativeLayout mainlayout = (RelativeLayout) rootView;

      id = R.id.subttitle;
      TextView subttitle = rootView.findViewById(id);
      if (subttitle == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = rootView.findViewById(id);
      if (title == null) {
        break missingId;
      }

      id = R.id.tv_txt;
      TextView tvTxt = rootView.findViewById(id);
      if (tvTxt == null) {
        break missingId;
      }

      id = R.id.upperlayout;
      RelativeLayout upperlayout = rootView.findViewById(id);
      if (upperlayout == null) {
        break missingId;
      }

      id = R.id.userImage;
      CircularImageView userImage = rootView.findViewById(id);
      if (userImage == null) {
        break missingId;
      }

      // Reached only after all ten id lookups returned non-null views.
      return new SingleItemTagBinding((RelativeLayout) rootView, countTxt, fansLayout,
          layoutFailoverimage, layoutLeft, line, mainlayout, subttitle, title, tvTxt, upperlayout,
          userImage);
    }
    // id still holds the last id tried, which is the missing one. For an absent subttitle, the
    // message ends in the resource name id/subttitle.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
