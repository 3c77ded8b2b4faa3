/*
 * Binds the single_item_like_layout. Its RelativeLayout root holds nested layouts, a user picture,
 * name texts and a view-profile text. inflate creates the tree, adds it to parent only when
 * attachToParent is true, and passes it to bind. bind resolves nine children by id in a fixed
 * order and takes mainlayout from the root itself. It either returns a binding with every field
 * set or throws a NullPointerException naming the first id not found. The fields are final and
 * public, so adapters read them directly without further searching.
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
import androidx.appcompat.widget.AppCompatTextView;

import com.brirorio.shortvideo.R;
import com.brirorio.shortvideo.ui.CircularImageView;

public final class SingleItemLikeLayoutBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout layoutFailoverimage;

  @NonNull
  public final RelativeLayout layoutProfilePic;

  @NonNull
  public final LinearLayout line;

  /**
   * Not looked up by id: bind assigns the root view here, so this is the same object getRoot
   * returns.
   */
  @NonNull
  public final RelativeLayout mainlayout;

  @NonNull
  public final TextView tvTxt;

  @NonNull
  public final RelativeLayout upperlayout;

  @NonNull
  public final TextView userFullName;

  /**
   * Uses the app's own CircularImageView type, so the user_pic element in the layout must be that
   * class for the typed lookup to succeed.
   */
  @NonNull
  public final CircularImageView userPic;

  @NonNull
  public final TextView username;

  @NonNull
  public final AppCompatTextView viewProfile;

  /**
   * Argument order mirrors the field order and must match the call at the end of bind exactly,
   * since several parameters share the types RelativeLayout and TextView.
   */
  private SingleItemLikeLayoutBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout layoutFailoverimage, @NonNull RelativeLayout layoutProfilePic,
      @NonNull LinearLayout line, @NonNull RelativeLayout mainlayout, @NonNull TextView tvTxt,
      @NonNull RelativeLayout upperlayout, @NonNull TextView userFullName,
      @NonNull CircularImageView userPic, @NonNull TextView username,
      @NonNull AppCompatTextView viewProfile) {
    this.rootView = rootView;
    this.layoutFailoverimage = layoutFailoverimage;
    this.layoutProfilePic = layoutProfilePic;
    this.line = line;
    this.mainlayout = mainlayout;
    this.tvTxt = tvTxt;
    this.upperlayout = upperlayout;
    this.userFullName = userFullName;
    this.userPic = userPic;
    this.username = username;
    this.viewProfile = viewProfile;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SingleItemLikeLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Yields a detached view. The two-argument form below is the one to use when a RecyclerView
    // parent should supply layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SingleItemLikeLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is never attached by the inflater. The branch below does it, and it needs parent to
    // be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.single_item_like_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SingleItemLikeLayoutBinding bind(@NonNull View rootView) {
    int id;
    // Every lookup first stores its id, so a break at any step leaves the right id for the error
    // message. For example, with user_full_name missing, id ends as R.id.user_full_name and the
    // later lookups are skipped.
    missingId: {
      id = R.id.layoutFailoverimage;
      RelativeLayout layoutFailoverimage = rootView.findViewById(id);
      if (layoutFailoverimage == null) {
        break missingId;
      }

      id = R.id.layout_profile_pic;
      RelativeLayout layoutProfilePic = rootView.findViewById(id);
      if (layoutProfilePic == null) {
        break missingId;
      }

      id = R.id.line;
      LinearLayout line = rootView.findViewById(id);
      if (line == null) {
        break missingId;
      }

      // Placed between the lookups but needs no check, since the root is the mainlayout element.
      // An unexpected root type fails here with ClassCastException.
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

      id = R.id.user_full_name;
      TextView userFullName = rootView.findViewById(id);
      if (userFullName == null) {
        break missingId;
      }

      id = R.id.user_pic;
      CircularImageView userPic = rootView.findViewById(id);
      if (userPic == null) {
        break missingId;
      }

      id = R.id.username;
      TextView username = rootView.findViewById(id);
      if (username == null) {
        break missingId;
      }

      id = R.id.view_profile;
      // viewProfile is typed as AppCompatTextView, which narrows the lookup compared with the
      // plain TextView fields.
      AppCompatTextView viewProfile = rootView.findViewById(id);
      if (viewProfile == null) {
        break missingId;
      }

      return new SingleItemLikeLayoutBinding((RelativeLayout) rootView, layoutFailoverimage,
          layoutProfilePic, line, mainlayout, tvTxt, upperlayout, userFullName, userPic, username,
          viewProfile);
    }
    // getResourceName gives the package:type/entry form of the missing id, so the exception text
    // names the exact layout element.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
