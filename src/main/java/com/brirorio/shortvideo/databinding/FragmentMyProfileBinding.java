/*
 * Holds typed references to every required view in the fragment_my_profile layout, so fragment
 * code reaches them without repeated lookups. Callers get an instance from inflate, which inflates
 * the layout and passes its root to bind, or call bind directly on a root that is already
 * inflated. bind looks up each required id in turn and builds the object only when every lookup
 * succeeds; otherwise it throws with the name of the first id that was absent. The root must be a
 * CoordinatorLayout, because bind casts it for both rootView and rootCoordinatorLayout.
 */
package com.brirorio.shortvideo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.tabs.TabLayout;
import com.brirorio.shortvideo.R;
import com.brirorio.shortvideo.ui.CMNRelativeLayout;
import com.brirorio.shortvideo.ui.CircularImageView;

/**
 * Instances are immutable: every field is final and is assigned once by the private constructor,
 * and only bind calls that constructor.
 */
public final class FragmentMyProfileBinding {
  /**
   * Root of the inflated layout, returned by getRoot; it is the same object as
   * rootCoordinatorLayout because bind passes the one cast root for both.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final ImageButton draftBtn;

  @NonNull
  public final TextView fanCountTxt;

  @NonNull
  public final LinearLayout fansLayout;

  @NonNull
  public final TextView followCountTxt;

  @NonNull
  public final TextView followUnfollowBtn;

  @NonNull
  public final LinearLayout followingLayout;

  @NonNull
  public final AppBarLayout htabAppbar;

  @NonNull
  public final CollapsingToolbarLayout htabCollapseToolbar;

  @NonNull
  public final CoordinatorLayout htabMaincontent;

  @NonNull
  public final Toolbar htabToolbar;

  @NonNull
  public final AppCompatImageView icFb;

  @NonNull
  public final AppCompatImageView icInsta;

  @NonNull
  public final AppCompatImageView icSnapchat;

  @NonNull
  public final AppCompatImageView icTwitter;

  @NonNull
  public final AppCompatImageView icYoutube;

  @NonNull
  public final RelativeLayout layoutFailoverimage;

  @NonNull
  public final RelativeLayout layoutLeft;

  @NonNull
  public final CMNRelativeLayout layoutMain;

  /**
   * Holds a nested binding for the included loader layout rather than a plain View; bind builds it
   * from the view found at loading_view.
   */
  @NonNull
  public final LoaderBinding loadingView;

  @NonNull
  public final ImageButton menuBtn;

  @NonNull
  public final ViewPager pager;

  /**
   * Not looked up by id: bind assigns the root view itself here, so this field and getRoot() refer
   * to one object.
   */
  @NonNull
  public final CoordinatorLayout rootCoordinatorLayout;

  @NonNull
  public final LinearLayout socialLayout;

  @NonNull
  public final TabLayout tabs;

  @NonNull
  public final LinearLayout topLayout;

  @NonNull
  public final TextView tvLikes;

  @NonNull
  public final TextView tvTxt;

  @NonNull
  public final TextView tvViews;

  @NonNull
  public final TextView userBio;

  @NonNull
  public final CircularImageView userImage;

  @NonNull
  public final TextView username;

  @NonNull
  public final TextView username2Txt;

  @NonNull
  public final AppCompatImageView verifiedUser;

  @NonNull
  public final TextView videoCountTxt;

  /**
   * Private, so an instance can only come from bind, which calls this only after every lookup
   * succeeded; each argument is stored unchanged in the field of the same name.
   */
  private FragmentMyProfileBinding(@NonNull CoordinatorLayout rootView,
      @NonNull ImageButton draftBtn, @NonNull TextView fanCountTxt,
      @NonNull LinearLayout fansLayout, @NonNull TextView followCountTxt,
      @NonNull TextView followUnfollowBtn, @NonNull LinearLayout followingLayout,
      @NonNull AppBarLayout htabAppbar, @NonNull CollapsingToolbarLayout htabCollapseToolbar,
      @NonNull CoordinatorLayout htabMaincontent, @NonNull Toolbar htabToolbar,
      @NonNull AppCompatImageView icFb, @NonNull AppCompatImageView icInsta,
      @NonNull AppCompatImageView icSnapchat, @NonNull AppCompatImageView icTwitter,
      @NonNull AppCompatImageView icYoutube, @NonNull RelativeLayout layoutFailoverimage,
      @NonNull RelativeLayout layoutLeft, @NonNull CMNRelativeLayout layoutMain,
      @NonNull LoaderBinding loadingView, @NonNull ImageButton menuBtn, @NonNull ViewPager pager,
      @NonNull CoordinatorLayout rootCoordinatorLayout, @NonNull LinearLayout socialLayout,
      @NonNull TabLayout tabs, @NonNull LinearLayout topLayout, @NonNull TextView tvLikes,
      @NonNull TextView tvTxt, @NonNull TextView tvViews, @NonNull TextView userBio,
      @NonNull CircularImageView userImage, @NonNull TextView username,
      @NonNull TextView username2Txt, @NonNull AppCompatImageView verifiedUser,
      @NonNull TextView videoCountTxt) {
    this.rootView = rootView;
    this.draftBtn = draftBtn;
    this.fanCountTxt = fanCountTxt;
    this.fansLayout = fansLayout;
    this.followCountTxt = followCountTxt;
    this.followUnfollowBtn = followUnfollowBtn;
    this.followingLayout = followingLayout;
    this.htabAppbar = htabAppbar;
    this.htabCollapseToolbar = htabCollapseToolbar;
    this.htabMaincontent = htabMaincontent;
    this.htabToolbar = htabToolbar;
    this.icFb = icFb;
    this.icInsta = icInsta;
    this.icSnapchat = icSnapchat;
    this.icTwitter = icTwitter;
    this.icYoutube = icYoutube;
    this.layoutFailoverimage = layoutFailoverimage;
    this.layoutLeft = layoutLeft;
    this.layoutMain = layoutMain;
    this.loadingView = loadingView;
    this.menuBtn = menuBtn;
    this.pager = pager;
    this.rootCoordinatorLayout = rootCoordinatorLayout;
    this.socialLayout = socialLayout;
    this.tabs = tabs;
    this.topLayout = topLayout;
    this.tvLikes = tvLikes;
    this.tvTxt = tvTxt;
    this.tvViews = tvViews;
    this.userBio = userBio;
    this.userImage = userImage;
    this.username = username;
    this.username2Txt = username2Txt;
    this.verifiedUser = verifiedUser;
    this.videoCountTxt = videoCountTxt;
  }

  /**
   * Returns the layout root that bind received, not a parent the layout may have been attached to.
   */
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  /**
   * Shorthand for inflating with no parent and no attachment; with no parent given to
   * LayoutInflater, the root's XML layout params have nothing to be resolved against.
   */
  @NonNull
  public static FragmentMyProfileBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMyProfileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false so the call returns the layout's own root rather than
    // parent; a non-null parent still supplies layout params for that root.
    View root = inflater.inflate(R.layout.fragment_my_profile, parent, false);
    // Attaching by hand afterwards keeps root pointing at the layout root for bind; a true flag
    // requires a non-null parent because addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Checks each required view in sequence inside the labelled block; any null lookup breaks out
   * with id still set to the id that failed, so the code after the block can report it, and
   * reaching the return means every lookup matched.
   */
  @NonNull
  public static FragmentMyProfileBinding bind(@NonNull View rootView) {
    // Declared outside the block so its last value survives a break and names the missing view.
    int id;
    missingId: {
      id = R.id.draft_btn;
      // findViewById searches rootView and its descendants and returns null when no view carries
      // the id; generic inference casts the result to the declared type.
      ImageButton draftBtn = rootView.findViewById(id);
      if (draftBtn == null) {
        break missingId;
      }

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

      id = R.id.followCountTxt;
      TextView followCountTxt = rootView.findViewById(id);
      if (followCountTxt == null) {
        break missingId;
      }

      id = R.id.follow_unfollow_btn;
      TextView followUnfollowBtn = rootView.findViewById(id);
      if (followUnfollowBtn == null) {
        break missingId;
      }

      id = R.id.following_layout;
      LinearLayout followingLayout = rootView.findViewById(id);
      if (followingLayout == null) {
        break missingId;
      }

      id = R.id.htab_appbar;
      AppBarLayout htabAppbar = rootView.findViewById(id);
      if (htabAppbar == null) {
        break missingId;
      }

      id = R.id.htab_collapse_toolbar;
      CollapsingToolbarLayout htabCollapseToolbar = rootView.findViewById(id);
      if (htabCollapseToolbar == null) {
        break missingId;
      }

      id = R.id.htab_maincontent;
      CoordinatorLayout htabMaincontent = rootView.findViewById(id);
      if (htabMaincontent == null) {
        break missingId;
      }

      id = R.id.htab_toolbar;
      Toolbar htabToolbar = rootView.findViewById(id);
      if (htabToolbar == null) {
        break missingId;
      }

      id = R.id.icFb;
      AppCompatImageView icFb = rootView.findViewById(id);
      if (icFb == null) {
        break missingId;
      }

      id = R.id.icInsta;
      AppCompatImageView icInsta = rootView.findViewById(id);
      if (icInsta == null) {
        break missingId;
      }

      id = R.id.icSnapchat;
      AppCompatImageView icSnapchat = rootView.findViewById(id);
      if (icSnapchat == null) {
        break missingId;
      }

      id = R.id.icTwitter;
      AppCompatImageView icTwitter = rootView.findViewById(id);
      if (icTwitter == null) {
        break missingId;
      }

      id = R.id.icYoutube;
      AppCompatImageView icYoutube = rootView.findViewById(id);
      if (icYoutube == null) {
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

      id = R.id.layout_main;
      CMNRelativeLayout layoutMain = rootView.findViewById(id);
      if (layoutMain == null) {
        break missingId;
      }

      id = R.id.loading_view;
      // Looked up as a plain View because the field stores a binding for this included layout, not
      // the view itself.
      View loadingView = rootView.findViewById(id);
      if (loadingView == null) {
        break missingId;
      }
      // Reached only once the view is known to be non-null; the resulting LoaderBinding is what
      // the loadingView field holds.
      LoaderBinding binding_loadingView = LoaderBinding.bind(loadingView);

      id = R.id.menu_btn;
      ImageButton menuBtn = rootView.findViewById(id);
      if (menuBtn == null) {
        break missingId;
      }

      id = R.id.pager;
      ViewPager pager = rootView.findViewById(id);
      if (pager == null) {
        break missingId;
      }

      // No lookup here: the root itself is reused, so this step never breaks out; a root that is
      // not a CoordinatorLayout fails the cast with ClassCastException before the remaining ids
      // are checked.
      CoordinatorLayout rootCoordinatorLayout = (CoordinatorLayout) rootView;

      id = R.id.social_layout;
      LinearLayout socialLayout = rootView.findViewById(id);
      if (socialLayout == null) {
        break missingId;
      }

      id = R.id.tabs;
      TabLayout tabs = rootView.findViewById(id);
      if (tabs == null) {
        break missingId;
      }

      id = R.id.topLayout;
      LinearLayout topLayout = rootView.findViewById(id);
      if (topLayout == null) {
        break missingId;
      }

      id = R.id.tvLikes;
      TextView tvLikes = rootView.findViewById(id);
      if (tvLikes == null) {
        break missingId;
      }

      id = R.id.tvTxt;
      TextView tvTxt = rootView.findViewById(id);
      if (tvTxt == null) {
        break missingId;
      }

      id = R.id.tvViews;
      TextView tvViews = rootView.findViewById(id);
      if (tvViews == null) {
        break missingId;
      }

      id = R.id.userBio;
      TextView userBio = rootView.findViewById(id);
      if (userBio == null) {
        break missingId;
      }

      id = R.id.userImage;
      CircularImageView userImage = rootView.findViewById(id);
      if (userImage == null) {
        break missingId;
      }

      id = R.id.username;
      TextView username = rootView.findViewById(id);
      if (username == null) {
        break missingId;
      }

      id = R.id.username2Txt;
      TextView username2Txt = rootView.findViewById(id);
      if (username2Txt == null) {
        break missingId;
      }

      id = R.id.verified_user;
      AppCompatImageView verifiedUser = rootView.findViewById(id);
      if (verifiedUser == null) {
        break missingId;
      }

      id = R.id.videoCountTxt;
      TextView videoCountTxt = rootView.findViewById(id);
      if (videoCountTxt == null) {
        break missingId;
      }

      // Every local is non-null at this point; the root is cast a second time for rootView, so
      // both root fields refer to one object.
      return new FragmentMyProfileBinding((CoordinatorLayout) rootView, draftBtn, fanCountTxt,
          fansLayout, followCountTxt, followUnfollowBtn, followingLayout, htabAppbar,
          htabCollapseToolbar, htabMaincontent, htabToolbar, icFb, icInsta, icSnapchat, icTwitter,
          icYoutube, layoutFailoverimage, layoutLeft, layoutMain, binding_loadingView, menuBtn,
          pager, rootCoordinatorLayout, socialLayout, tabs, topLayout, tvLikes, tvTxt, tvViews,
          userBio, userImage, username, username2Txt, verifiedUser, videoCountTxt);
    }
    // Example: if draft_btn is found but fanCountTxt is not, id still holds R.id.fanCountTxt, and
    // getResourceName returns its full package:type/entry name, which the message then carries.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown as a NullPointerException, so a layout that lacks any required view fails at bind
    // time instead of yielding a binding with a null field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
