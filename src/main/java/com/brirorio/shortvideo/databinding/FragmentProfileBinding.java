/*
 * Wraps the profile screen layout so callers reach each of its views through a typed final field
 * instead of repeated lookups. A caller either calls inflate, which builds the tree from the
 * fragment_profile layout and hands its root to bind, or calls bind directly on a tree it already
 * holds. bind searches that tree for thirty-three required ids in a fixed order. It stops at the
 * first missing id and throws; otherwise it passes every found view to the private constructor.
 * The resulting object keeps no other state and never searches the tree again after construction.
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
import com.brirorio.shortvideo.ui.CircularImageView;

public final class FragmentProfileBinding {
  /**
   * The view bind received, stored as the layout's top-level RelativeLayout; bind casts it only
   * after all lookups succeed.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageButton backBtn;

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
  public final AppCompatImageView icMore;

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

  /**
   * Holds a nested binding for the loader subtree rather than a view, built by LoaderBinding.bind
   * from the view found under loading_view; the loader's own children are reached through it.
   */
  @NonNull
  public final LoaderBinding loadingView;

  @NonNull
  public final ViewPager pager;

  @NonNull
  public final ImageButton settingBtn;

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
   * Private so that instances come only from bind, which has already checked that every argument
   * was found in the tree; each argument is stored unchanged.
   */
  private FragmentProfileBinding(@NonNull RelativeLayout rootView, @NonNull ImageButton backBtn,
      @NonNull TextView fanCountTxt, @NonNull LinearLayout fansLayout,
      @NonNull TextView followCountTxt, @NonNull TextView followUnfollowBtn,
      @NonNull LinearLayout followingLayout, @NonNull AppBarLayout htabAppbar,
      @NonNull CollapsingToolbarLayout htabCollapseToolbar,
      @NonNull CoordinatorLayout htabMaincontent, @NonNull Toolbar htabToolbar,
      @NonNull AppCompatImageView icFb, @NonNull AppCompatImageView icInsta,
      @NonNull AppCompatImageView icMore, @NonNull AppCompatImageView icSnapchat,
      @NonNull AppCompatImageView icTwitter, @NonNull AppCompatImageView icYoutube,
      @NonNull RelativeLayout layoutFailoverimage, @NonNull RelativeLayout layoutLeft,
      @NonNull LoaderBinding loadingView, @NonNull ViewPager pager, @NonNull ImageButton settingBtn,
      @NonNull LinearLayout socialLayout, @NonNull TabLayout tabs, @NonNull LinearLayout topLayout,
      @NonNull TextView tvLikes, @NonNull TextView tvTxt, @NonNull TextView tvViews,
      @NonNull TextView userBio, @NonNull CircularImageView userImage, @NonNull TextView username,
      @NonNull TextView username2Txt, @NonNull AppCompatImageView verifiedUser,
      @NonNull TextView videoCountTxt) {
    this.rootView = rootView;
    this.backBtn = backBtn;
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
    this.icMore = icMore;
    this.icSnapchat = icSnapchat;
    this.icTwitter = icTwitter;
    this.icYoutube = icYoutube;
    this.layoutFailoverimage = layoutFailoverimage;
    this.layoutLeft = layoutLeft;
    this.loadingView = loadingView;
    this.pager = pager;
    this.settingBtn = settingBtn;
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
   * Returns the exact view bind received, so every public field refers to a view inside this one
   * tree.
   */
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Shorthand for inflate(inflater, null, false): with no parent, the root's layout params from
   * the XML are not resolved against any container, and nothing is attached.
   */
  @NonNull
  public static FragmentProfileBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates fragment_profile and binds it; when attachToParent is true, parent must be non-null
   * because addView is called on it.
   */
  @NonNull
  public static FragmentProfileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes parent to the inflater but always with false, so the parent can supply layout params
    // for the root without the inflater attaching it; attaching is left to the explicit step
    // below.
    View root = inflater.inflate(R.layout.fragment_profile, parent, false);
    // Attaching here rather than through the inflater keeps root as the layout's own root;
    // LayoutInflater.inflate with attach set to true returns the parent instead, and bind would
    // then search from the wrong view.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs whether or not the root was attached, and it searches only the root and its own
    // descendants, never the parent.
    return bind(root);
  }

  /**
   * Looks up each required id under rootView in field order; findViewById also matches rootView
   * itself. On success every field is non-null; on the first absent id the method throws instead
   * of returning a partial binding.
   */
  @NonNull
  public static FragmentProfileBinding bind(@NonNull View rootView) {
    // Each lookup records its id first so a missing view can be reported by name.
    int id;
    // The labeled block serves as an early exit: any break skips the constructor call and falls
    // through to the error path, with id still holding the id that was not found.
    missingId: {
      id = R.id.back_btn;
      // The target type comes from the assignment, so a view that has this id but belongs to
      // another class fails here with ClassCastException, not with the missing-view error below.
      ImageButton backBtn = rootView.findViewById(id);
      if (backBtn == null) {
        break missingId;
      }

      id = R.id.fan_count_txt;
      TextView fanCountTxt = rootView.findViewById(id);
      if (fanCountTxt == null) {
        break missingId;
      }

      id = R.id.fans_layout;
      LinearLayout fansLayout = rootView.findViewById(id);
      if (fansLayout == null) {
        break missingId;
      }

      id = R.id.follow_count_txt;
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

      id = R.id.htabAppbar;
      AppBarLayout htabAppbar = rootView.findViewById(id);
      if (htabAppbar == null) {
        break missingId;
      }

      id = R.id.htabCollapseToolbar;
      CollapsingToolbarLayout htabCollapseToolbar = rootView.findViewById(id);
      if (htabCollapseToolbar == null) {
        break missingId;
      }

      id = R.id.htabMaincontent;
      CoordinatorLayout htabMaincontent = rootView.findViewById(id);
      if (htabMaincontent == null) {
        break missingId;
      }

      id = R.id.htabToolbar;
      Toolbar htabToolbar = rootView.findViewById(id);
      if (htabToolbar == null) {
        break missingId;
      }

      id = R.id.ic_fb;
      AppCompatImageView icFb = rootView.findViewById(id);
      if (icFb == null) {
        break missingId;
      }

      id = R.id.ic_insta;
      AppCompatImageView icInsta = rootView.findViewById(id);
      if (icInsta == null) {
        break missingId;
      }

      id = R.id.ic_more;
      AppCompatImageView icMore = rootView.findViewById(id);
      if (icMore == null) {
        break missingId;
      }

      id = R.id.ic_snapchat;
      AppCompatImageView icSnapchat = rootView.findViewById(id);
      if (icSnapchat == null) {
        break missingId;
      }

      id = R.id.ic_twitter;
      AppCompatImageView icTwitter = rootView.findViewById(id);
      if (icTwitter == null) {
        break missingId;
      }

      id = R.id.ic_youtube;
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

      id = R.id.loading_view;
      // Looked up as a plain View because only the nested binding built from it is kept.
      View loadingView = rootView.findViewById(id);
      if (loadingView == null) {
        break missingId;
      }
      // Runs before the remaining lookups, so the loader binding is already built even when a
      // later id turns out to be missing and the whole call throws.
      LoaderBinding binding_loadingView = LoaderBinding.bind(loadingView);

      id = R.id.pager;
      ViewPager pager = rootView.findViewById(id);
      if (pager == null) {
        break missingId;
      }

      id = R.id.setting_btn;
      ImageButton settingBtn = rootView.findViewById(id);
      if (settingBtn == null) {
        break missingId;
      }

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

      id = R.id.top_layout;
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

      id = R.id.user_bio;
      TextView userBio = rootView.findViewById(id);
      if (userBio == null) {
        break missingId;
      }

      id = R.id.user_image;
      CircularImageView userImage = rootView.findViewById(id);
      if (userImage == null) {
        break missingId;
      }

      id = R.id.username;
      TextView username = rootView.findViewById(id);
      if (username == null) {
        break missingId;
      }

      id = R.id.username_2_txt;
      TextView username2Txt = rootView.findViewById(id);
      if (username2Txt == null) {
        break missingId;
      }

      id = R.id.verified_user;
      AppCompatImageView verifiedUser = rootView.findViewById(id);
      if (verifiedUser == null) {
        break missingId;
      }

      id = R.id.video_count_txt;
      TextView videoCountTxt = rootView.findViewById(id);
      if (videoCountTxt == null) {
        break missingId;
      }

      // Reached only when all thirty-three lookups succeeded; a root that is not a RelativeLayout
      // throws ClassCastException here.
      return new FragmentProfileBinding((RelativeLayout) rootView, backBtn, fanCountTxt, fansLayout,
          followCountTxt, followUnfollowBtn, followingLayout, htabAppbar, htabCollapseToolbar,
          htabMaincontent, htabToolbar, icFb, icInsta, icMore, icSnapchat, icTwitter, icYoutube,
          layoutFailoverimage, layoutLeft, binding_loadingView, pager, settingBtn, socialLayout,
          tabs, topLayout, tvLikes, tvTxt, tvViews, userBio, userImage, username, username2Txt,
          verifiedUser, videoCountTxt);
    }
    // Example: if back_btn through follow_count_txt are found but follow_unfollow_btn is not, id
    // still equals R.id.follow_unfollow_btn, and getResourceName returns its full
    // package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // Signals that a required view resolved to null; the caller receives no binding object at all.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
