/*
 * Binds the single_item_mention layout, a RelativeLayout row with a circular user image, name and
 * id texts, a fan count and several container layouts. Both inflate overloads route through the
 * second one, which builds the tree and, only on request, adds it to parent before calling bind.
 * bind checks ten ids in alphabetical order, takes mainlayout from the root, and hands all eleven
 * views plus the root to the constructor. If any id is absent, construction never happens and a
 * NullPointerException names the first id that failed.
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

public final class SingleItemMentionBinding {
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
   * Always the root view itself, so it and getRoot refer to one object.
   */
  @NonNull
  public final RelativeLayout mainlayout;

  @NonNull
  public final TextView tvTxt;

  @NonNull
  public final RelativeLayout upperlayout;

  /**
   * Typed as TextView and filled from R.id.userId. It holds a view, not a numeric user id.
   */
  @NonNull
  public final TextView userId;

  @NonNull
  public final CircularImageView userImage;

  @NonNull
  public final TextView userName;

  /**
   * Eleven child references plus the root. The call in bind passes them positionally, so
   * reordering parameters would silently swap same-typed views.
   */
  private SingleItemMentionBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView fanCountTxt, @NonNull LinearLayout fansLayout,
      @NonNull RelativeLayout layoutFailoverimage, @NonNull RelativeLayout layoutLeft,
      @NonNull LinearLayout line, @NonNull RelativeLayout mainlayout, @NonNull TextView tvTxt,
      @NonNull RelativeLayout upperlayout, @NonNull TextView userId,
      @NonNull CircularImageView userImage, @NonNull TextView userName) {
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
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SingleItemMentionBinding inflate(@NonNull LayoutInflater inflater) {
    // Leaves the view unattached and without parent-based layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SingleItemMentionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent with attach false gets correct layout params while keeping the item
    // as the returned root. The explicit addView then attaches it only when requested.
    View root = inflater.inflate(R.layout.single_item_mention, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SingleItemMentionBinding bind(@NonNull View rootView) {
    int id;
    // A missing id at any step jumps to the code after this block. For example, when fans_layout
    // is absent, id is R.id.fans_layout and the eight lookups after it are skipped.
    missingId: {
      id = R.id.fanCountTxt;
      TextView fanCountTxt = rootView.findViewById(id);
      if (fanCountTxt == null) {
        break missingId;
      }

      id = R.id.fans_layout;
      LinearLayout fansLayout = rootView.findViewById(id);
      if (fansLayout == null) {
        break missingId;
      }

      id = R.id.layoutFailoverimage;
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

      // The cast comes before the tv_txt lookup but can fail only by type, not by absence, so it
      // carries no null check.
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

      id = R.id.user_image;
      // The user_image element must be a CircularImageView, because the typed findViewById result
      // is cast on assignment.
      CircularImageView userImage = rootView.findViewById(id);
      if (userImage == null) {
        break missingId;
      }

      id = R.id.userName;
      TextView userName = rootView.findViewById(id);
      if (userName == null) {
        break missingId;
      }

      // Reached only after all ten lookups succeed, so every constructor argument is non-null.
      return new SingleItemMentionBinding((RelativeLayout) rootView, fanCountTxt, fansLayout,
          layoutFailoverimage, layoutLeft, line, mainlayout, tvTxt, upperlayout, userId, userImage,
          userName);
    }
    // The id is turned back into its resource name so the exception text identifies the layout
    // element rather than a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
