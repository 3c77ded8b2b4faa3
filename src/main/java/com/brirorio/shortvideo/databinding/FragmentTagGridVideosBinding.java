/*
 * Holds typed references to the views of the tag grid videos layout, so callers can reach them
 * without doing their own lookups. Either inflate call builds the view tree from
 * R.layout.fragment_tag_grid_videos, adds it to a parent if asked, and hands the root to bind.
 * bind finds fifteen views by id in a fixed order and turns the two included layouts into their
 * own binding objects. Only then does it call the private constructor, and a single missing view
 * aborts the whole binding with an exception naming that view.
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
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.brirorio.shortvideo.R;
import com.brirorio.shortvideo.ui.CircularImageView;

public final class FragmentTagGridVideosBinding {
  /**
   * Kept private and reached through getRoot; it is the same view that was passed to bind, cast to
   * FrameLayout.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageButton backBtn;

  /**
   * Holds the binding of the included empty-data layout, not the raw view, so that layout's own
   * children are reachable through it; loadingView works the same way.
   */
  @NonNull
  public final EmptyDataBinding emptyView;

  @NonNull
  public final TextView headingVideos;

  @NonNull
  public final RelativeLayout layoutFailoverimage;

  @NonNull
  public final RelativeLayout layoutLeft;

  @NonNull
  public final LoaderBinding loadingView;

  @NonNull
  public final RecyclerView recylerview;

  @NonNull
  public final RelativeLayout recylerviewMainLayout;

  @NonNull
  public final TextView subtitleTxtView;

  @NonNull
  public final TextView titleTxt;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final RelativeLayout topLayout;

  @NonNull
  public final TextView tvTxt;

  @NonNull
  public final CircularImageView userImage;

  @NonNull
  public final TextView userTxtView;

  /**
   * Private so that bind is the only way to build an instance, which means every argument has
   * already passed a null check.
   */
  private FragmentTagGridVideosBinding(@NonNull FrameLayout rootView, @NonNull ImageButton backBtn,
      @NonNull EmptyDataBinding emptyView, @NonNull TextView headingVideos,
      @NonNull RelativeLayout layoutFailoverimage, @NonNull RelativeLayout layoutLeft,
      @NonNull LoaderBinding loadingView, @NonNull RecyclerView recylerview,
      @NonNull RelativeLayout recylerviewMainLayout, @NonNull TextView subtitleTxtView,
      @NonNull TextView titleTxt, @NonNull Toolbar toolbar, @NonNull RelativeLayout topLayout,
      @NonNull TextView tvTxt, @NonNull CircularImageView userImage,
      @NonNull TextView userTxtView) {
    this.rootView = rootView;
    this.backBtn = backBtn;
    this.emptyView = emptyView;
    this.headingVideos = headingVideos;
    this.layoutFailoverimage = layoutFailoverimage;
    this.layoutLeft = layoutLeft;
    this.loadingView = loadingView;
    this.recylerview = recylerview;
    this.recylerviewMainLayout = recylerviewMainLayout;
    this.subtitleTxtView = subtitleTxtView;
    this.titleTxt = titleTxt;
    this.toolbar = toolbar;
    this.topLayout = topLayout;
    this.tvTxt = tvTxt;
    this.userImage = userImage;
    this.userTxtView = userTxtView;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentTagGridVideosBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflater has no ViewGroup to turn the root's layout attributes into
    // LayoutParams, and the root is left unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentTagGridVideosBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The third argument is always false. When a parent is given, it only supplies LayoutParams
    // here, and any attaching happens on the next lines.
    View root = inflater.inflate(R.layout.fragment_tag_grid_videos, parent, false);
    if (attachToParent) {
      // Requires a non-null parent whenever attachToParent is true, since addView is called on it
      // directly.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentTagGridVideosBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // Any failed lookup breaks out of this labelled block with id still holding that lookup's id,
    // skipping the return and falling through to the throw. For example, if only user_txt_view is
    // absent, the first fourteen lookups succeed and the message names user_txt_view.
    missingId: {
      id = R.id.back_btn;
      ImageButton backBtn = rootView.findViewById(id);
      if (backBtn == null) {
        break missingId;
      }

      id = R.id.empty_view;
      View emptyView = rootView.findViewById(id);
      if (emptyView == null) {
        break missingId;
      }
      // The include's root is handed to its own binding only after the null check, so
      // EmptyDataBinding.bind never receives null from here.
      EmptyDataBinding binding_emptyView = EmptyDataBinding.bind(emptyView);

      id = R.id.heading_videos;
      TextView headingVideos = rootView.findViewById(id);
      if (headingVideos == null) {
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
      View loadingView = rootView.findViewById(id);
      if (loadingView == null) {
        break missingId;
      }
      LoaderBinding binding_loadingView = LoaderBinding.bind(loadingView);

      id = R.id.recylerview;
      RecyclerView recylerview = rootView.findViewById(id);
      if (recylerview == null) {
        break missingId;
      }

      id = R.id.recylerview_main_layout;
      RelativeLayout recylerviewMainLayout = rootView.findViewById(id);
      if (recylerviewMainLayout == null) {
        break missingId;
      }

      id = R.id.subtitle_txt_view;
      TextView subtitleTxtView = rootView.findViewById(id);
      if (subtitleTxtView == null) {
        break missingId;
      }

      id = R.id.title_txt;
      TextView titleTxt = rootView.findViewById(id);
      if (titleTxt == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.top_layout;
      RelativeLayout topLayout = rootView.findViewById(id);
      if (topLayout == null) {
        break missingId;
      }

      id = R.id.tv_txt;
      TextView tvTxt = rootView.findViewById(id);
      if (tvTxt == null) {
        break missingId;
      }

      id = R.id.user_image;
      CircularImageView userImage = rootView.findViewById(id);
      if (userImage == null) {
        break missingId;
      }

      id = R.id.user_txt_view;
      TextView userTxtView = rootView.findViewById(id);
      if (userTxtView == null) {
        break missingId;
      }

      // The root must be a FrameLayout; any other root type fails this cast with a
      // ClassCastException even though every lookup succeeded.
      return new FragmentTagGridVideosBinding((FrameLayout) rootView, backBtn, binding_emptyView,
          headingVideos, layoutFailoverimage, layoutLeft, binding_loadingView, recylerview,
          recylerviewMainLayout, subtitleTxtView, titleTxt, toolbar, topLayout, tvTxt, userImage,
          userTxtView);
    }
    // getResourceName turns the numeric id into its full package, type and entry name, which says
    // more in a crash report than the raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
