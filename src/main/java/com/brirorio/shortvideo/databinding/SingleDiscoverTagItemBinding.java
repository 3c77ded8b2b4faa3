/*
 * Binds single_discover_tag_item: two text views under a LinearLayout root, with mainLayout being
 * the root itself. inflate creates the layout and passes it to bind. bind resolves subttitle, then
 * title, and throws, naming whichever is absent first.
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

public final class SingleDiscoverTagItemBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout mainLayout;

  @NonNull
  public final TextView subttitle;

  @NonNull
  public final TextView title;

  private SingleDiscoverTagItemBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout mainLayout, @NonNull TextView subttitle, @NonNull TextView title) {
    this.rootView = rootView;
    this.mainLayout = mainLayout;
    this.subttitle = subttitle;
    this.title = title;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SingleDiscoverTagItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SingleDiscoverTagItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with the parent but without attaching keeps the parent's layout params. Only the
    // addView path attaches the view, and it needs a non-null parent.
    View root = inflater.inflate(R.layout.single_discover_tag_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SingleDiscoverTagItemBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The root is cast before any lookup, so a root of another type gives a ClassCastException
      // even when a text view is also missing.
      LinearLayout mainLayout = (LinearLayout) rootView;

      id = R.id.subttitle;
      TextView subttitle = rootView.findViewById(id);
      if (subttitle == null) {
        break missingId;
      }

      // title is looked up by the Material library's id constant, not by one from the app's R
      // class.
      id = com.google.android.material.R.id.title;
      TextView title = rootView.findViewById(id);
      if (title == null) {
        break missingId;
      }

      return new SingleDiscoverTagItemBinding((LinearLayout) rootView, mainLayout, subttitle,
          title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
