/*
 * Finds the views of the fragment_likes layout once and keeps them in final fields, so callers
 * reach each view without searching the tree again. Both inflate overloads build the view tree and
 * pass its root to bind. bind checks each required id in turn and either returns a filled instance
 * or throws, naming the first id it could not find. The loading indicator is held as its own
 * nested binding, not as a raw view.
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.brirorio.shortvideo.R;

public final class FragmentLikesBinding {
  /**
   * Private, and handed out only through getRoot. It is typed as ConstraintLayout because bind
   * casts the given root to that type.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView Goback;

  @NonNull
  public final TextView likeCount;

  /**
   * Nested binding over an included layout; its root is the view found under pb_loading.
   */
  @NonNull
  public final ProgressbarBinding pbLoading;

  @NonNull
  public final RecyclerView recylerview;

  @NonNull
  public final RelativeLayout topLayout;

  private FragmentLikesBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView Goback,
      @NonNull TextView likeCount, @NonNull ProgressbarBinding pbLoading,
      @NonNull RecyclerView recylerview, @NonNull RelativeLayout topLayout) {
    this.rootView = rootView;
    this.Goback = Goback;
    this.likeCount = likeCount;
    this.pbLoading = pbLoading;
    this.recylerview = recylerview;
    this.topLayout = topLayout;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentLikesBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent means the root's layout attributes are not resolved against any container, so
    // the caller must add the returned root itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentLikesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false even when attaching, so the parent still supplies layout
    // params, then adds the root by hand. attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_likes, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentLikesBinding bind(@NonNull View rootView) {
    // Each step stores its id here before searching, so after a break this holds the id of the
    // view that was missing.
    int id;
    missingId: {
      id = R.id.Goback;
      ImageView Goback = rootView.findViewById(id);
      if (Goback == null) {
        break missingId;
      }

      id = R.id.like_count;
      TextView likeCount = rootView.findViewById(id);
      if (likeCount == null) {
        break missingId;
      }

      id = R.id.pb_loading;
      View pbLoading = rootView.findViewById(id);
      if (pbLoading == null) {
        break missingId;
      }
      ProgressbarBinding binding_pbLoading = ProgressbarBinding.bind(pbLoading);

      id = R.id.recylerview;
      RecyclerView recylerview = rootView.findViewById(id);
      if (recylerview == null) {
        break missingId;
      }

      id = R.id.top_layout;
      RelativeLayout topLayout = rootView.findViewById(id);
      if (topLayout == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the given root is not a ConstraintLayout.
      return new FragmentLikesBinding((ConstraintLayout) rootView, Goback, likeCount,
          binding_pbLoading, recylerview, topLayout);
    }
    // getResourceName turns the numeric id into its full resource name, which makes the message
    // readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
