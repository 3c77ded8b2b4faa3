/*
 * Binds the video action layout, which, unlike the sibling bindings, has a RelativeLayout root.
 * Alongside a progress bar, a list and share notice text, it exposes five LinearLayouts and two
 * further RelativeLayouts. inflate builds the tree from R.layout.fragment_video_action. bind looks
 * up ten ids in order and throws on the first absent one, before any instance is made.
 */
package com.brirorio.shortvideo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.brirorio.shortvideo.R;

public final class FragmentVideoActionBinding {
  /**
   * Typed as RelativeLayout, so getRoot returns that type and callers can use RelativeLayout APIs
   * without a cast.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LinearLayout layoutDuetVideo;

  @NonNull
  public final LinearLayout layoutMore;

  @NonNull
  public final LinearLayout layoutOptions;

  @NonNull
  public final LinearLayout layoutReportVideo;

  @NonNull
  public final LinearLayout layoutSaveVideo;

  @NonNull
  public final RelativeLayout layoutShare;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final RecyclerView recylerview;

  @NonNull
  public final TextView shareNoticeTxt;

  @NonNull
  public final RelativeLayout topLayout;

  /**
   * Takes ten views plus the root; it is private, so only bind can call it, after all null checks.
   */
  private FragmentVideoActionBinding(@NonNull RelativeLayout rootView,
      @NonNull LinearLayout layoutDuetVideo, @NonNull LinearLayout layoutMore,
      @NonNull LinearLayout layoutOptions, @NonNull LinearLayout layoutReportVideo,
      @NonNull LinearLayout layoutSaveVideo, @NonNull RelativeLayout layoutShare,
      @NonNull ProgressBar progressBar, @NonNull RecyclerView recylerview,
      @NonNull TextView shareNoticeTxt, @NonNull RelativeLayout topLayout) {
    this.rootView = rootView;
    this.layoutDuetVideo = layoutDuetVideo;
    this.layoutMore = layoutMore;
    this.layoutOptions = layoutOptions;
    this.layoutReportVideo = layoutReportVideo;
    this.layoutSaveVideo = layoutSaveVideo;
    this.layoutShare = layoutShare;
    this.progressBar = progressBar;
    this.recylerview = recylerview;
    this.shareNoticeTxt = shareNoticeTxt;
    this.topLayout = topLayout;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentVideoActionBinding inflate(@NonNull LayoutInflater inflater) {
    // Shortcut with no parent and no attach.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentVideoActionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false makes inflate return the layout root itself. When
    // attachToParent is true, the separate addView needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_video_action, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentVideoActionBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // All lookups share id and one exit: the first null breaks out with id still pointing at it.
    // For example, if layout_share is missing, the five LinearLayout lookups succeed and the error
    // names layout_share; later ids such as top_layout are never checked.
    missingId: {
      id = R.id.layout_duet_video;
      LinearLayout layoutDuetVideo = rootView.findViewById(id);
      if (layoutDuetVideo == null) {
        break missingId;
      }

      id = R.id.layout_more;
      LinearLayout layoutMore = rootView.findViewById(id);
      if (layoutMore == null) {
        break missingId;
      }

      id = R.id.layout_options;
      LinearLayout layoutOptions = rootView.findViewById(id);
      if (layoutOptions == null) {
        break missingId;
      }

      id = R.id.layout_report_video;
      LinearLayout layoutReportVideo = rootView.findViewById(id);
      if (layoutReportVideo == null) {
        break missingId;
      }

      id = R.id.layout_save_video;
      LinearLayout layoutSaveVideo = rootView.findViewById(id);
      if (layoutSaveVideo == null) {
        break missingId;
      }

      // layout_share and top_layout are RelativeLayouts, unlike the LinearLayouts above.
      // findViewById's result type comes from the local variable, so a view of another type fails
      // here with ClassCastException rather than returning null.
      id = R.id.layout_share;
      RelativeLayout layoutShare = rootView.findViewById(id);
      if (layoutShare == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = rootView.findViewById(id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.recylerview;
      RecyclerView recylerview = rootView.findViewById(id);
      if (recylerview == null) {
        break missingId;
      }

      id = R.id.share_notice_txt;
      TextView shareNoticeTxt = rootView.findViewById(id);
      if (shareNoticeTxt == null) {
        break missingId;
      }

      id = R.id.top_layout;
      RelativeLayout topLayout = rootView.findViewById(id);
      if (topLayout == null) {
        break missingId;
      }

      // The root must be a RelativeLayout here, not a FrameLayout, or the cast throws.
      return new FragmentVideoActionBinding((RelativeLayout) rootView, layoutDuetVideo,
          layoutMore, layoutOptions, layoutReportVideo, layoutSaveVideo, layoutShare, progressBar,
          recylerview, shareNoticeTxt, topLayout);
    }
    // Only reached through a break, so id always names a view that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
