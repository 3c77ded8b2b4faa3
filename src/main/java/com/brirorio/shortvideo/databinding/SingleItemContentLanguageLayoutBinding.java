/*
 * Binds the single_item_content_language_layout, a RelativeLayout with a selection image and a
 * language text. inflate builds the tree, attaches it only when asked, and then calls bind. bind
 * takes mainlayout from the root itself rather than by id, then looks up selected and tv_lang. It
 * throws with the first missing id's name if either lookup fails. mainlayout and getRoot therefore
 * return the same object.
 */
package com.brirorio.shortvideo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.brirorio.shortvideo.R;

public final class SingleItemContentLanguageLayoutBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout mainlayout;

  @NonNull
  public final AppCompatImageView selected;

  @NonNull
  public final TextView tvLang;

  private SingleItemContentLanguageLayoutBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout mainlayout, @NonNull AppCompatImageView selected,
      @NonNull TextView tvLang) {
    this.rootView = rootView;
    this.mainlayout = mainlayout;
    this.selected = selected;
    this.tvLang = tvLang;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SingleItemContentLanguageLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Produces a view with no parent, which can be attached later through getRoot.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SingleItemContentLanguageLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent true requires a non-null parent, because the addView call below uses it
    // directly.
    View root = inflater.inflate(R.layout.single_item_content_language_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SingleItemContentLanguageLayoutBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // No lookup and no null check are needed: the root view is the mainlayout element, so it is
      // simply cast. A non-RelativeLayout root throws ClassCastException here.
      RelativeLayout mainlayout = (RelativeLayout) rootView;

      // selected is typed as AppCompatImageView, so the view with this id must be that class or a
      // subclass, or the assignment fails with a cast error.
      id = R.id.selected;
      AppCompatImageView selected = rootView.findViewById(id);
      if (selected == null) {
        break missingId;
      }

      id = R.id.tv_lang;
      TextView tvLang = rootView.findViewById(id);
      if (tvLang == null) {
        break missingId;
      }

      return new SingleItemContentLanguageLayoutBinding((RelativeLayout) rootView, mainlayout,
          selected, tvLang);
    }
    // Reached only through a break, so id is either R.id.selected or R.id.tv_lang.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
