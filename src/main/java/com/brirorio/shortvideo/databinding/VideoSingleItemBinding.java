/*
 * Inflates or binds the feed item layout and gathers its views into final fields, so callers reach
 * each view without repeated lookups. inflate creates the view tree and hands it to bind. bind
 * finds each required view by id, wraps the included progress layout in its own binding, and then
 * either builds the object through the private constructor or throws naming the first missing id.
 * Instances are only made by bind, so a binding never holds a partial set of views.
 */
package com.brirorio.shortvideo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.brirorio.shortvideo.R;
import com.brirorio.shortvideo.ui.CircularImageView;

/**
 * Wraps video_single_item, one full-screen page of the video feed: the thumbnail and the media
 * container the player view is put into, the author, description and sound, and the like,
 * comment and share actions. Every public field is non-null after bind.
 */
public final class VideoSingleItemBinding {
  /**
   * Kept private and handed out through getRoot, typed as RelativeLayout.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView commentTxt;

  @NonNull
  public final TextView descriptionTextView;

  @NonNull
  public final TextView duetTextView;

  @NonNull
  public final AppCompatImageView icMore;

  @NonNull
  public final LinearLayout layoutDots;

  @NonNull
  public final LinearLayout layoutVideoComments;

  @NonNull
  public final LinearLayout layoutVideoForward;

  @NonNull
  public final ImageView likeImage;

  @NonNull
  public final TextView likeTxt;

  @NonNull
  public final FrameLayout mediaContainer;

  /**
   * Holds the binding of the included progress layout, not a view; it is built by
   * ProgressbarBinding.bind from the view found under the pbLoading id.
   */
  @NonNull
  public final ProgressbarBinding pbLoading;

  @NonNull
  public final TextView shareTxt;

  @NonNull
  public final TextView songDescriptionView;

  @NonNull
  public final LinearLayout songLayout;

  @NonNull
  public final ImageView thumbnail;

  @NonNull
  public final TextView tvTxt;

  /**
   * Typed as the app's CircularImageView, so the layout has to use that class, or a subclass, for
   * user_pic.
   */
  @NonNull
  public final CircularImageView userPic;

  @NonNull
  public final TextView username;

  @NonNull
  public final AppCompatImageView verifiedUser;

  @NonNull
  public final TextView viewTxt;

  /**
   * Only stores the views. Every argument has already been checked non-null by bind, its only
   * caller.
   */
  private VideoSingleItemBinding(@NonNull RelativeLayout rootView, @NonNull TextView commentTxt,
      @NonNull TextView descriptionTextView, @NonNull TextView duetTextView,
      @NonNull AppCompatImageView icMore, @NonNull LinearLayout layoutDots,
      @NonNull LinearLayout layoutVideoComments, @NonNull LinearLayout layoutVideoForward,
      @NonNull ImageView likeImage, @NonNull TextView likeTxt, @NonNull FrameLayout mediaContainer,
      @NonNull ProgressbarBinding pbLoading, @NonNull TextView shareTxt,
      @NonNull TextView songDescriptionView, @NonNull LinearLayout songLayout,
      @NonNull ImageView thumbnail, @NonNull TextView tvTxt, @NonNull CircularImageView userPic,
      @NonNull TextView username, @NonNull AppCompatImageView verifiedUser,
      @NonNull TextView viewTxt) {
    this.rootView = rootView;
    this.commentTxt = commentTxt;
    this.descriptionTextView = descriptionTextView;
    this.duetTextView = duetTextView;
    this.icMore = icMore;
    this.layoutDots = layoutDots;
    this.layoutVideoComments = layoutVideoComments;
    this.layoutVideoForward = layoutVideoForward;
    this.likeImage = likeImage;
    this.likeTxt = likeTxt;
    this.mediaContainer = mediaContainer;
    this.pbLoading = pbLoading;
    this.shareTxt = shareTxt;
    this.songDescriptionView = songDescriptionView;
    this.songLayout = songLayout;
    this.thumbnail = thumbnail;
    this.tvTxt = tvTxt;
    this.userPic = userPic;
    this.username = username;
    this.verifiedUser = verifiedUser;
    this.viewTxt = viewTxt;
  }

  /**
   * Returns the layout's top view, the same object that was passed to bind, which holds all the
   * views below it.
   */
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Uses a null parent with no attach, so the root comes back detached. With no parent to build
   * layout params from, the root's layout_ attributes from the XML are dropped, and the caller
   * adds the root to a container.
   */
  @NonNull
  public static VideoSingleItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static VideoSingleItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here. Attaching is done with addView below, which
    // throws if attachToParent is true and parent is null.
    View root = inflater.inflate(R.layout.video_single_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind gets the inflated root, not the parent, so the lookups search only this item's subtree.
    return bind(root);
  }

  @NonNull
  public static VideoSingleItemBinding bind(@NonNull View rootView) {
    // Declared outside the block so that its last value survives a break and names the view that
    // was not found.
    int id;
    // Lookups run in field order and stop at the first null, so a layout missing several views
    // reports only the earliest one.
    missingId: {
      // Each lookup sets id first, then breaks out of the labelled block on null. The label does
      // not clash with the local missingId below, as labels have their own namespace.
      id = R.id.comment_txt;
      // findViewById infers the field's type, so a view with this id but another class fails here
      // with ClassCastException instead of taking the null break.
      TextView commentTxt = rootView.findViewById(id);
      if (commentTxt == null) {
        break missingId;
      }

      id = R.id.descriptionTextView;
      TextView descriptionTextView = rootView.findViewById(id);
      if (descriptionTextView == null) {
        break missingId;
      }

      id = R.id.duetTextView;
      TextView duetTextView = rootView.findViewById(id);
      if (duetTextView == null) {
        break missingId;
      }

      id = R.id.ic_more;
      AppCompatImageView icMore = rootView.findViewById(id);
      if (icMore == null) {
        break missingId;
      }

      id = R.id.layout_dots;
      LinearLayout layoutDots = rootView.findViewById(id);
      if (layoutDots == null) {
        break missingId;
      }

      id = R.id.layoutVideoComments;
      LinearLayout layoutVideoComments = rootView.findViewById(id);
      if (layoutVideoComments == null) {
        break missingId;
      }

      id = R.id.layoutVideoForward;
      LinearLayout layoutVideoForward = rootView.findViewById(id);
      if (layoutVideoForward == null) {
        break missingId;
      }

      id = R.id.like_image;
      ImageView likeImage = rootView.findViewById(id);
      if (likeImage == null) {
        break missingId;
      }

      id = R.id.like_txt;
      TextView likeTxt = rootView.findViewById(id);
      if (likeTxt == null) {
        break missingId;
      }

      id = R.id.media_container;
      FrameLayout mediaContainer = rootView.findViewById(id);
      if (mediaContainer == null) {
        break missingId;
      }

      id = R.id.pbLoading;
      // Looked up as a plain View because only its presence is checked here; typed access goes
      // through the included binding.
      View pbLoading = rootView.findViewById(id);
      if (pbLoading == null) {
        break missingId;
      }
      // The included progress layout is wrapped in its own binding, whose bind can also fail on
      // that layout's views.
      ProgressbarBinding binding_pbLoading = ProgressbarBinding.bind(pbLoading);

      id = R.id.share_txt;
      TextView shareTxt = rootView.findViewById(id);
      if (shareTxt == null) {
        break missingId;
      }

      id = R.id.songDescriptionView;
      TextView songDescriptionView = rootView.findViewById(id);
      if (songDescriptionView == null) {
        break missingId;
      }

      id = R.id.songLayout;
      LinearLayout songLayout = rootView.findViewById(id);
      if (songLayout == null) {
        break missingId;
      }

      id = R.id.thumbnail;
      ImageView thumbnail = rootView.findViewById(id);
      if (thumbnail == null) {
        break missingId;
      }

      id = R.id.tv_txt;
      TextView tvTxt = rootView.findViewById(id);
      if (tvTxt == null) {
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

      id = R.id.verified_user;
      AppCompatImageView verifiedUser = rootView.findViewById(id);
      if (verifiedUser == null) {
        break missingId;
      }

      id = R.id.view_txt;
      TextView viewTxt = rootView.findViewById(id);
      if (viewTxt == null) {
        break missingId;
      }

      // The root cast fails with ClassCastException if the layout's top view is not a
      // RelativeLayout.
      return new VideoSingleItemBinding((RelativeLayout) rootView, commentTxt,
          descriptionTextView, duetTextView, icMore, layoutDots, layoutVideoComments,
          layoutVideoForward, likeImage, likeTxt, mediaContainer, binding_pbLoading, shareTxt,
          songDescriptionView, songLayout, thumbnail, tvTxt, userPic, username, verifiedUser,
          viewTxt);
    }
    // getResourceName turns the numeric id into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // A NullPointerException carrying the full resource name as getResourceName returns it, in the
    // package:id/name form.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
