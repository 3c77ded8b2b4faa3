/*
 * Holds direct, typed references to the views of the fragment_audio_grid_videos layout, so callers
 * do not have to search the view tree again. Either inflate overload builds the tree from that
 * layout and hands its top view to bind. bind looks up each required id in a fixed order and wraps
 * the included emptyView and loadingView subtrees in their own binding classes. It then returns a
 * fully filled instance, or throws at the first id it cannot find. The constructor is private and
 * only bind calls it, so every public field is set exactly once and is non-null.
 */
package com.brirorio.shortvideo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.github.ybq.android.spinkit.SpinKitView;
import com.brirorio.shortvideo.R;
import com.brirorio.shortvideo.ui.CircularImageView;

public final class FragmentAudioGridVideosBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageButton backBtn;

  @NonNull
  public final AppCompatButton btnAction;

  /**
   * A nested binding rather than a View, built by EmptyDataBinding.bind from the included subtree
   * that bind finds under the emptyView id.
   */
  @NonNull
  public final EmptyDataBinding emptyView;

  @NonNull
  public final ImageButton favBtn;

  @NonNull
  public final TextView headingVideos;

  @NonNull
  public final AppCompatImageView icMore;

  @NonNull
  public final RelativeLayout layoutAuthor;

  @NonNull
  public final RelativeLayout layoutFailoverimage;

  @NonNull
  public final RelativeLayout layoutLeft;

  @NonNull
  public final RelativeLayout layoutUserLeft;

  @NonNull
  public final SpinKitView loadingProgress;

  /**
   * Like emptyView, a nested binding created by LoaderBinding.bind from the view found under the
   * loadingView id.
   */
  @NonNull
  public final LoaderBinding loadingView;

  @NonNull
  public final ImageButton pauseBtn;

  @NonNull
  public final ImageButton playBtn;

  @NonNull
  public final RecyclerView recylerview;

  @NonNull
  public final RelativeLayout recylerviewMainLayout;

  @NonNull
  public final SimpleDraweeView soundImage;

  @NonNull
  public final TextView titleTxt;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final RelativeLayout topLayout;

  @NonNull
  public final TextView tvTxt;

  @NonNull
  public final TextView tvUsername;

  @NonNull
  public final CircularImageView userImage;

  @NonNull
  public final TextView userTxtView;

  /**
   * Reached only from bind, after every lookup has returned a non-null view, so no argument here
   * is ever null.
   */
  private FragmentAudioGridVideosBinding(@NonNull FrameLayout rootView, @NonNull ImageButton backBtn,
      @NonNull AppCompatButton btnAction, @NonNull EmptyDataBinding emptyView,
      @NonNull ImageButton favBtn, @NonNull TextView headingVideos,
      @NonNull AppCompatImageView icMore, @NonNull RelativeLayout layoutAuthor,
      @NonNull RelativeLayout layoutFailoverimage, @NonNull RelativeLayout layoutLeft,
      @NonNull RelativeLayout layoutUserLeft, @NonNull SpinKitView loadingProgress,
      @NonNull LoaderBinding loadingView, @NonNull ImageButton pauseBtn,
      @NonNull ImageButton playBtn, @NonNull RecyclerView recylerview,
      @NonNull RelativeLayout recylerviewMainLayout, @NonNull SimpleDraweeView soundImage,
      @NonNull TextView titleTxt, @NonNull Toolbar toolbar, @NonNull RelativeLayout topLayout,
      @NonNull TextView tvTxt, @NonNull TextView tvUsername, @NonNull CircularImageView userImage,
      @NonNull TextView userTxtView) {
    this.rootView = rootView;
    this.backBtn = backBtn;
    this.btnAction = btnAction;
    this.emptyView = emptyView;
    this.favBtn = favBtn;
    this.headingVideos = headingVideos;
    this.icMore = icMore;
    this.layoutAuthor = layoutAuthor;
    this.layoutFailoverimage = layoutFailoverimage;
    this.layoutLeft = layoutLeft;
    this.layoutUserLeft = layoutUserLeft;
    this.loadingProgress = loadingProgress;
    this.loadingView = loadingView;
    this.pauseBtn = pauseBtn;
    this.playBtn = playBtn;
    this.recylerview = recylerview;
    this.recylerviewMainLayout = recylerviewMainLayout;
    this.soundImage = soundImage;
    this.titleTxt = titleTxt;
    this.toolbar = toolbar;
    this.topLayout = topLayout;
    this.tvTxt = tvTxt;
    this.tvUsername = tvUsername;
    this.userImage = userImage;
    this.userTxtView = userTxtView;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Passes a null parent and false, so the returned root has no parent and layout params from the
   * layout's top element are not resolved against any container; the caller must add getRoot() to
   * the screen itself.
   */
  @NonNull
  public static FragmentAudioGridVideosBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAudioGridVideosBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attach set to false, because LayoutInflater returns the parent instead
    // of the new view when it attaches; adding the view by hand below keeps root pointing at the
    // layout's own top view, which is what bind needs.
    View root = inflater.inflate(R.layout.fragment_audio_grid_videos, parent, false);
    // When attachToParent is true, parent must be non-null, since addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAudioGridVideosBinding bind(@NonNull View rootView) {
    // On the first missing view, id holds its resource id for the error message.
    int id;
    // The labelled block lets any failed lookup jump past the constructor call to the throw at the
    // end, with id still holding the id that failed.
    missingId: {
      id = R.id.back_btn;
      ImageButton backBtn = rootView.findViewById(id);
      if (backBtn == null) {
        break missingId;
      }

      id = R.id.btnAction;
      AppCompatButton btnAction = rootView.findViewById(id);
      if (btnAction == null) {
        break missingId;
      }

      id = R.id.emptyView;
      View emptyView = rootView.findViewById(id);
      if (emptyView == null) {
        break missingId;
      }
      // Called only after the null check above, so EmptyDataBinding.bind never receives null.
      EmptyDataBinding binding_emptyView = EmptyDataBinding.bind(emptyView);

      id = R.id.fav_btn;
      ImageButton favBtn = rootView.findViewById(id);
      if (favBtn == null) {
        break missingId;
      }

      id = R.id.headingVideos;
      TextView headingVideos = rootView.findViewById(id);
      if (headingVideos == null) {
        break missingId;
      }

      id = R.id.icMore;
      AppCompatImageView icMore = rootView.findViewById(id);
      if (icMore == null) {
        break missingId;
      }

      id = R.id.layoutAuthor;
      RelativeLayout layoutAuthor = rootView.findViewById(id);
      if (layoutAuthor == null) {
        break missingId;
      }

      id = R.id.layoutFailoverimage;
      RelativeLayout layoutFailoverimage = rootView.findViewById(id);
      if (layoutFailoverimage == null) {
        break missingId;
      }

      id = R.id.layoutLeft;
      RelativeLayout layoutLeft = rootView.findViewById(id);
      if (layoutLeft == null) {
        break missingId;
      }

      id = R.id.layoutUserLeft;
      RelativeLayout layoutUserLeft = rootView.findViewById(id);
      if (layoutUserLeft == null) {
        break missingId;
      }

      id = R.id.loadingProgress;
      SpinKitView loadingProgress = rootView.findViewById(id);
      if (loadingProgress == null) {
        break missingId;
      }

      id = R.id.loadingView;
      View loadingView = rootView.findViewById(id);
      if (loadingView == null) {
        break missingId;
      }
      // Same pattern as emptyView: the lookup returns a plain View, and LoaderBinding.bind turns
      // it into the nested binding stored in loadingView.
      LoaderBinding binding_loadingView = LoaderBinding.bind(loadingView);

      id = R.id.pause_btn;
      ImageButton pauseBtn = rootView.findViewById(id);
      if (pauseBtn == null) {
        break missingId;
      }

      id = R.id.play_btn;
      ImageButton playBtn = rootView.findViewById(id);
      if (playBtn == null) {
        break missingId;
      }

      id = R.id.recylerview;
      RecyclerView recylerview = rootView.findViewById(id);
      if (recylerview == null) {
        break missingId;
      }

      id = R.id.recylerviewMainLayout;
      RelativeLayout recylerviewMainLayout = rootView.findViewById(id);
      if (recylerviewMainLayout == null) {
        break missingId;
      }

      id = R.id.sound_image;
      SimpleDraweeView soundImage = rootView.findViewById(id);
      if (soundImage == null) {
        break missingId;
      }

      id = R.id.titleTxt;
      TextView titleTxt = rootView.findViewById(id);
      if (titleTxt == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.topLayout;
      RelativeLayout topLayout = rootView.findViewById(id);
      if (topLayout == null) {
        break missingId;
      }

      id = R.id.tvTxt;
      TextView tvTxt = rootView.findViewById(id);
      if (tvTxt == null) {
        break missingId;
      }

      id = R.id.tvUsername;
      TextView tvUsername = rootView.findViewById(id);
      if (tvUsername == null) {
        break missingId;
      }

      id = R.id.userImage;
      CircularImageView userImage = rootView.findViewById(id);
      if (userImage == null) {
        break missingId;
      }

      id = R.id.userTxtView;
      TextView userTxtView = rootView.findViewById(id);
      if (userTxtView == null) {
        break missingId;
      }

      // Reached only when all twenty-four lookups succeeded; the cast assumes the root is a
      // FrameLayout, and a root of another type throws ClassCastException here instead of the
      // missing-view error.
      return new FragmentAudioGridVideosBinding((FrameLayout) rootView, backBtn, btnAction,
          binding_emptyView, favBtn, headingVideos, icMore, layoutAuthor, layoutFailoverimage,
          layoutLeft, layoutUserLeft, loadingProgress, binding_loadingView, pauseBtn, playBtn,
          recylerview, recylerviewMainLayout, soundImage, titleTxt, toolbar, topLayout, tvTxt,
          tvUsername, userImage, userTxtView);
    }
    // Turns the int id into a readable name for the message, such as
    // "com.brirorio.shortvideo:id/back_btn".
    String missingId = rootView.getResources().getResourceName(id);
    // Example: if back_btn, btnAction and emptyView are found but fav_btn is not, the block breaks
    // at the fourth lookup, id still holds R.id.fav_btn, and the message names that id; the ids
    // after it are never checked.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
