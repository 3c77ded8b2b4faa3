/*
 * Gives typed access to the views of the single_item_user_list layout, which has a circular user
 * image, a name and id, a fan count and a verified icon. inflate creates the tree with a fixed
 * layout resource and hands the root to bind. bind looks up eleven child ids beneath the root and
 * fails fast with the first one that is absent. The root itself doubles as mainlayout, so the
 * layout's top element has to be a RelativeLayout. Every field is final and non-null once an
 * instance exists.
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

public final class SingleItemUserListBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView fanCountTxt;

  @NonNull
  public final LinearLayout fansLayout;

  @NonNull
  public final RelativeLayout layoutFailoverimage;

  @NonNull
  public final RelativeLayout layoutLeft;

  @NonNull
  public final LinearLayout line;

  /**
   * Same object as rootView; bind assigns the cast root rather than looking up an id.
   */
  @NonNull
  public final RelativeLayout mainlayout;

  @NonNull
  public final TextView tvTxt;

  @NonNull
  public final RelativeLayout upperlayout;

  @NonNull
  public final TextView userId;

  @NonNull
  public final CircularImageView userImage;

  @NonNull
  public final TextView userName;

  /**
   * Bound like any other required view, so the layout must contain it even when it is hidden at
   * run time.
   */
  @NonNull
  public final AppCompatImageView verifiedUser;

  /**
   * Only bind calls this, after confirming every argument is non-null.
   */
  private SingleItemUserListBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView fanCountTxt, @NonNull LinearLayout fansLayout,
      @NonNull RelativeLayout layoutFailoverimage, @NonNull RelativeLayout layoutLeft,
      @NonNull LinearLayout line, @NonNull RelativeLayout mainlayout, @NonNull TextView tvTxt,
      @NonNull RelativeLayout upperlayout, @NonNull TextView userId,
      @NonNull CircularImageView userImage, @NonNull TextView userName,
      @NonNull AppCompatImageView verifiedUser) {
    this.rootView = rootView;
    this.fanCountTxt = fanCountTxt;
    this.fansLayout = fansLayout;
    this.layoutFailoverimage = layoutFailoverimage;
    this.layoutLeft = layoutLeft;
    this.line = line;
    this.mainlayout = mainlayout;
    this.tvTxt = tvTxt;
    this.upperlayout = upperlayout;
    this.userId = userId;
    this.userImage = userImage;
    this.userName = userName;
    this.verifiedUser = verifiedUser;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SingleItemUserListBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to passing a null parent with no attaching, so the root view gets no
    // parent-derived layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SingleItemUserListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false is passed even when attaching is wanted, because inflating with true would return the
    // parent instead of the new root. The manual addView below covers the attach case.
    View root = inflater.inflate(R.layout.single_item_user_list, parent, false);
    if (attachToParent) {
      // Throws NullPointerException when attachToParent is true but parent is null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SingleItemUserListBinding bind(@NonNull View rootView) {
    // Looks up each required child view; a missing one breaks out with its id.
    int id;
    // The block ends either in return or in a break. After a break, control falls through to the
    // exception below with id naming the view that was not found.
    missingId: {
      id = R.id.fanCountTxt;
      // A match of the wrong class, such as a non-TextView carrying this id, throws
      // ClassCastException on assignment rather than reaching the null check.
      TextView fanCountTxt = rootView.findViewById(id);
      if (fanCountTxt == null) {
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

      // The cast fails with ClassCastException for a non-RelativeLayout root. It runs after the
      // first five lookups, so a missing view among those is reported first.
      RelativeLayout mainlayout = (RelativeLayout) rootView;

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

      id = R.id.userId;
      TextView userId = rootView.findViewById(id);
      if (userId == null) {
        break missingId;
      }

      id = R.id.userImage;
      CircularImageView userImage = rootView.findViewById(id);
      if (userImage == null) {
        break missingId;
      }

      id = R.id.userName;
      TextView userName = rootView.findViewById(id);
      if (userName == null) {
        break missingId;
      }

      id = R.id.verifiedUser;
      // Last lookup in the alphabetical order. If both userName and verifiedUser are missing, the
      // error names userName.
      AppCompatImageView verifiedUser = rootView.findViewById(id);
      if (verifiedUser == null) {
        break missingId;
      }

      // Reached only when all eleven lookups found their views.
      return new SingleItemUserListBinding((RelativeLayout) rootView, fanCountTxt, fansLayout,
          layoutFailoverimage, layoutLeft, line, mainlayout, tvTxt, upperlayout, userId, userImage,
          userName, verifiedUser);
    }
    // getResourceName maps the numeric id back to its package:id/name form for the error text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
