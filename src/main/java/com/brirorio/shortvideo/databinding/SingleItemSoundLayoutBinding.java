/*
 * Binds the single_item_sound_layout, a row for a sound entry whose root is a FrameLayout, not a
 * RelativeLayout. It holds the sound's image and texts, play, pause and favourite buttons, a
 * SpinKitView loading indicator and a no-audio text. inflate creates the tree, attaches it to
 * parent only when attachToParent is true, and then calls bind. bind resolves fourteen views by id
 * in alphabetical order. It returns a binding only when every one is found, and otherwise throws a
 * NullPointerException naming the first missing id. Every child, including mainLayout, comes from
 * an id lookup, and the root is reached only through getRoot.
 */
package com.brirorio.shortvideo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.github.ybq.android.spinkit.SpinKitView;
import com.brirorio.shortvideo.R;

public final class SingleItemSoundLayoutBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView count;

  @NonNull
  public final TextView descriptionTxt;

  @NonNull
  public final AppCompatTextView done;

  @NonNull
  public final ImageButton favBtn;

  @NonNull
  public final LinearLayout layoutEnd;

  @NonNull
  public final RelativeLayout layoutLeft;

  @NonNull
  public final SpinKitView loadingProgress;

  /**
   * Found by the id main_layout inside the tree, so it is a separate RelativeLayout from the
   * FrameLayout that getRoot returns.
   */
  @NonNull
  public final RelativeLayout mainLayout;

  @NonNull
  public final AppCompatTextView noAudioFound;

  /**
   * pauseBtn and playBtn are separate views. The binding holds both, so switching between them is
   * left to the caller's visibility changes.
   */
  @NonNull
  public final ImageButton pauseBtn;

  @NonNull
  public final ImageButton playBtn;

  /**
   * A Fresco SimpleDraweeView, so the sound image is loaded through Fresco rather than set as a
   * plain bitmap.
   */
  @NonNull
  public final SimpleDraweeView soundImage;

  @NonNull
  public final LinearLayout soundLayout;

  @NonNull
  public final TextView soundName;

  /**
   * Fourteen children plus the root, all checked non-null by bind. The argument list in bind must
   * follow this exact order, because several parameters share a type.
   */
  private SingleItemSoundLayoutBinding(@NonNull FrameLayout rootView, @NonNull TextView count,
      @NonNull TextView descriptionTxt, @NonNull AppCompatTextView done,
      @NonNull ImageButton favBtn, @NonNull LinearLayout layoutEnd,
      @NonNull RelativeLayout layoutLeft, @NonNull SpinKitView loadingProgress,
      @NonNull RelativeLayout mainLayout, @NonNull AppCompatTextView noAudioFound,
      @NonNull ImageButton pauseBtn, @NonNull ImageButton playBtn,
      @NonNull SimpleDraweeView soundImage, @NonNull LinearLayout soundLayout,
      @NonNull TextView soundName) {
    this.rootView = rootView;
    this.count = count;
    this.descriptionTxt = descriptionTxt;
    this.done = done;
    this.favBtn = favBtn;
    this.layoutEnd = layoutEnd;
    this.layoutLeft = layoutLeft;
    this.loadingProgress = loadingProgress;
    this.mainLayout = mainLayout;
    this.noAudioFound = noAudioFound;
    this.pauseBtn = pauseBtn;
    this.playBtn = playBtn;
    this.soundImage = soundImage;
    this.soundLayout = soundLayout;
    this.soundName = soundName;
  }

  /**
   * Returns FrameLayout to match the layout's root element, so callers that add it to a container
   * get the outermost view.
   */
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SingleItemSoundLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // For callers that attach the view themselves later, such as when a ViewHolder is created
    // without a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SingleItemSoundLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent lets the inflater apply the container's layout params to the FrameLayout
    // root. Passing false keeps this root as the return value, and attaching is left to the
    // addView below, which requires a non-null parent.
    View root = inflater.inflate(R.layout.single_item_sound_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SingleItemSoundLayoutBinding bind(@NonNull View rootView) {
    int id;
    // id is reassigned before each lookup, so whichever check breaks out leaves its own id behind.
    // For example, if play_btn is missing, id is R.id.play_btn and soundImage, soundLayout and
    // soundName are never searched.
    missingId: {
      id = R.id.count;
      TextView count = rootView.findViewById(id);
      if (count == null) {
        break missingId;
      }

      id = R.id.descriptionTxt;
      TextView descriptionTxt = rootView.findViewById(id);
      if (descriptionTxt == null) {
        break missingId;
      }

      id = R.id.done;
      AppCompatTextView done = rootView.findViewById(id);
      if (done == null) {
        break missingId;
      }

      id = R.id.fav_btn;
      ImageButton favBtn = rootView.findViewById(id);
      if (favBtn == null) {
        break missingId;
      }

      id = R.id.layout_end;
      LinearLayout layoutEnd = rootView.findViewById(id);
      if (layoutEnd == null) {
        break missingId;
      }

      id = R.id.layout_left;
      RelativeLayout layoutLeft = rootView.findViewById(id);
      if (layoutLeft == null) {
        break missingId;
      }

      // loadingProgress must be a SpinKitView in the layout, because the typed lookup casts the
      // found view on assignment.
      id = R.id.loading_progress;
      SpinKitView loadingProgress = rootView.findViewById(id);
      if (loadingProgress == null) {
        break missingId;
      }

      id = R.id.main_layout;
      RelativeLayout mainLayout = rootView.findViewById(id);
      if (mainLayout == null) {
        break missingId;
      }

      // noAudioFound is looked up like any other child, so the layout must always contain it even
      // when it is not visible.
      id = R.id.no_audio_found;
      AppCompatTextView noAudioFound = rootView.findViewById(id);
      if (noAudioFound == null) {
        break missingId;
      }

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

      id = R.id.soundImage;
      SimpleDraweeView soundImage = rootView.findViewById(id);
      if (soundImage == null) {
        break missingId;
      }

      id = R.id.soundLayout;
      LinearLayout soundLayout = rootView.findViewById(id);
      if (soundLayout == null) {
        break missingId;
      }

      id = R.id.soundName;
      TextView soundName = rootView.findViewById(id);
      if (soundName == null) {
        break missingId;
      }

      // Unlike the child lookups, the root cast is unchecked, so a root that is not a FrameLayout
      // throws ClassCastException here instead of the missing-view error.
      return new SingleItemSoundLayoutBinding((FrameLayout) rootView, count, descriptionTxt, done,
          favBtn, layoutEnd, layoutLeft, loadingProgress, mainLayout, noAudioFound, pauseBtn,
          playBtn, soundImage, soundLayout, soundName);
    }
    // Builds the error text from the resource name of the last id tried, which is the first one
    // that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
