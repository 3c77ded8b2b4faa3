/*
 * Wraps the activity_content_language layout so callers reach its views through typed final fields
 * instead of repeated lookups. Both inflate methods build the view tree and hand its root to bind.
 * bind looks up each required id beneath that root in a fixed order. It stops at the first absent
 * id and throws a NullPointerException naming it; otherwise it passes every found view to the
 * private constructor, and getRoot returns the root for the caller to place on screen.
 */
package com.brirorio.shortvideo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.brirorio.shortvideo.R;

public final class ActivityContentLanguageBinding {
  /**
   * Root of the inflated tree; bind casts it to LinearLayout, so binding a root of another type
   * fails with ClassCastException.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Typed binding for the included view whose id is constraint, kept instead of the bare view
   * itself.
   */
  @NonNull
  public final CroutonHandleBinding constraint;

  @NonNull
  public final LinearLayout layoutBottom;

  @NonNull
  public final Button next;

  @NonNull
  public final RecyclerView rvLanguages;

  @NonNull
  public final Button skip;

  @NonNull
  public final TextView tvTitle;

  private ActivityContentLanguageBinding(@NonNull LinearLayout rootView,
      @NonNull CroutonHandleBinding constraint, @NonNull LinearLayout layoutBottom,
      @NonNull Button next, @NonNull RecyclerView rvLanguages, @NonNull Button skip,
      @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.constraint = constraint;
    this.layoutBottom = layoutBottom;
    this.next = next;
    this.rvLanguages = rvLanguages;
    this.skip = skip;
    this.tvTitle = tvTitle;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityContentLanguageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityContentLanguageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent without attaching still lets parent shape the root's layout params,
    // yet returns the root rather than parent, which bind needs; the attach happens afterwards, so
    // attachToParent true calls addView on parent and needs it non-null.
    View root = inflater.inflate(R.layout.activity_content_language, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityContentLanguageBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      View constraint = rootView.findViewById(R.id.constraint);
      // The order of these checks decides which id is reported: with both constraint and skip
      // missing, the message names constraint only.
      if (constraint == null) {
        id = R.id.constraint;
        break missingId;
      }
      CroutonHandleBinding binding_constraint = CroutonHandleBinding.bind(constraint);

      LinearLayout layoutBottom = rootView.findViewById(R.id.layout_bottom);
      if (layoutBottom == null) {
        id = R.id.layout_bottom;
        break missingId;
      }

      Button next = rootView.findViewById(R.id.next);
      if (next == null) {
        id = R.id.next;
        break missingId;
      }

      RecyclerView rvLanguages = rootView.findViewById(R.id.rv_languages);
      if (rvLanguages == null) {
        id = R.id.rv_languages;
        break missingId;
      }

      Button skip = rootView.findViewById(R.id.skip);
      if (skip == null) {
        id = R.id.skip;
        break missingId;
      }

      TextView tvTitle = rootView.findViewById(R.id.tvTitle);
      if (tvTitle == null) {
        id = R.id.tvTitle;
        break missingId;
      }

      return new ActivityContentLanguageBinding((LinearLayout) rootView, binding_constraint,
          layoutBottom, next, rvLanguages, skip, tvTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
