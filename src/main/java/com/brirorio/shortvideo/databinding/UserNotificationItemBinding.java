/*
 * Exposes the views of the user_notification_item layout: a RelativeLayout root with left and
 * right drawee images, a message, a time and two inner layouts. inflate builds the tree from that
 * fixed layout and passes the root to bind. bind resolves six child ids, reuses the root as
 * mainlayout and returns a binding only when all are found. A missing child raises a
 * NullPointerException carrying its resource name. Fields are final, so a binding always refers to
 * the tree it was built from.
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

import com.facebook.drawee.view.SimpleDraweeView;
import com.brirorio.shortvideo.R;

public final class UserNotificationItemBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Typed as SimpleDraweeView, so the view under img_left must be that class or a subclass, or
   * bind throws ClassCastException.
   */
  @NonNull
  public final SimpleDraweeView imgLeft;

  @NonNull
  public final SimpleDraweeView imgRight;

  @NonNull
  public final LinearLayout line;

  /**
   * Refers to the root view itself, not to a child found by id.
   */
  @NonNull
  public final RelativeLayout mainlayout;

  @NonNull
  public final TextView message;

  @NonNull
  public final TextView time;

  @NonNull
  public final RelativeLayout upperlayout;

  /**
   * Private; bind supplies the arguments after its null checks, with rootView and mainlayout being
   * the same view.
   */
  private UserNotificationItemBinding(@NonNull RelativeLayout rootView,
      @NonNull SimpleDraweeView imgLeft, @NonNull SimpleDraweeView imgRight,
      @NonNull LinearLayout line, @NonNull RelativeLayout mainlayout, @NonNull TextView message,
      @NonNull TextView time, @NonNull RelativeLayout upperlayout) {
    this.rootView = rootView;
    this.imgLeft = imgLeft;
    this.imgRight = imgRight;
    this.line = line;
    this.mainlayout = mainlayout;
    this.message = message;
    this.time = time;
    this.upperlayout = upperlayout;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static UserNotificationItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Creates an unattached item with no parent, so the root receives no layout params from a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static UserNotificationItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is always false here, because with true the inflater returns the parent. Keeping the
    // new root lets bind search from it.
    View root = inflater.inflate(R.layout.user_notification_item, parent, false);
    if (attachToParent) {
      // Calling with attachToParent true and a null parent fails here with NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UserNotificationItemBinding bind(@NonNull View rootView) {
    // Looks up each required child view; a missing one breaks out with its id.
    int id;
    // Each lookup assigns id before searching, so a break always leaves id naming the view that
    // was absent.
    missingId: {
      id = R.id.img_left;
      SimpleDraweeView imgLeft = rootView.findViewById(id);
      if (imgLeft == null) {
        break missingId;
      }

      id = R.id.img_right;
      SimpleDraweeView imgRight = rootView.findViewById(id);
      if (imgRight == null) {
        break missingId;
      }

      id = R.id.line;
      LinearLayout line = rootView.findViewById(id);
      if (line == null) {
        break missingId;
      }

      // The cast runs after img_left, img_right and line are found, and throws ClassCastException
      // for a non-RelativeLayout root.
      RelativeLayout mainlayout = (RelativeLayout) rootView;

      id = R.id.message;
      TextView message = rootView.findViewById(id);
      if (message == null) {
        break missingId;
      }

      id = R.id.time;
      TextView time = rootView.findViewById(id);
      if (time == null) {
        break missingId;
      }

      id = R.id.upperlayout;
      RelativeLayout upperlayout = rootView.findViewById(id);
      if (upperlayout == null) {
        break missingId;
      }

      // Only reached once all six id lookups returned views.
      return new UserNotificationItemBinding((RelativeLayout) rootView, imgLeft, imgRight, line,
          mainlayout, message, time, upperlayout);
    }
    // For a missing time view, for example, the message ends with the resource name id/time.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
