/*
 * Collects the recording screen's controls from the activity_record_video layout into one object:
 * the record button, filter list and seek bars, timer and zoom controls, and the wrapper view,
 * plus two included layouts wrapped in their own bindings. inflate loads the layout and passes its
 * root to bind, which checks fifteen ids in order and builds the instance only when every one is
 * found. When one is absent, bind throws a NullPointerException naming the first missing id. The
 * root is a RelativeLayout, and contentLayout refers to that same root rather than to a looked-up
 * child.
 */
package com.brirorio.shortvideo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.brirorio.shortvideo.R;
import com.brirorio.shortvideo.ui.PortraitFrameLayout;

public final class ActivityRecordVideoBinding {
  /**
   * Returned by getRoot; bind also stores this same view as contentLayout.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LinearLayout bottomLayout;

  @NonNull
  public final RelativeLayout contentLayout;

  /**
   * Binding object for the included layout found under the id editingVideoOptions; its children
   * are reached through it, not through this class.
   */
  @NonNull
  public final LayoutBottomToolbarRecordingBinding editingVideoOptions;

  @NonNull
  public final LinearLayout filterLayout;

  @NonNull
  public final SeekBar filterSeekBar;

  /**
   * Binding object for the included layout found under the id layoutSpeedOptions.
   */
  @NonNull
  public final LayoutSpeedOptionsBinding layoutSpeedOptions;

  @NonNull
  public final ProgressBar pbar;

  @NonNull
  public final FloatingActionButton recordButton;

  @NonNull
  public final RecyclerView rvFilter;

  @NonNull
  public final TextView timer;

  @NonNull
  public final LinearLayout timerLayout;

  @NonNull
  public final SeekBar timerSeekBar;

  @NonNull
  public final AppCompatTextView tvTimer;

  @NonNull
  public final PortraitFrameLayout wrapView;

  @NonNull
  public final SeekBar zoomBar;

  @NonNull
  public final LinearLayout zoomLayout;

  private ActivityRecordVideoBinding(@NonNull RelativeLayout rootView,
      @NonNull LinearLayout bottomLayout, @NonNull RelativeLayout contentLayout,
      @NonNull LayoutBottomToolbarRecordingBinding editingVideoOptions,
      @NonNull LinearLayout filterLayout, @NonNull SeekBar filterSeekBar,
      @NonNull LayoutSpeedOptionsBinding layoutSpeedOptions, @NonNull ProgressBar pbar,
      @NonNull FloatingActionButton recordButton, @NonNull RecyclerView rvFilter,
      @NonNull TextView timer, @NonNull LinearLayout timerLayout, @NonNull SeekBar timerSeekBar,
      @NonNull AppCompatTextView tvTimer, @NonNull PortraitFrameLayout wrapView,
      @NonNull SeekBar zoomBar, @NonNull LinearLayout zoomLayout) {
    this.rootView = rootView;
    this.bottomLayout = bottomLayout;
    this.contentLayout = contentLayout;
    this.editingVideoOptions = editingVideoOptions;
    this.filterLayout = filterLayout;
    this.filterSeekBar = filterSeekBar;
    this.layoutSpeedOptions = layoutSpeedOptions;
    this.pbar = pbar;
    this.recordButton = recordButton;
    this.rvFilter = rvFilter;
    this.timer = timer;
    this.timerLayout = timerLayout;
    this.timerSeekBar = timerSeekBar;
    this.tvTimer = tvTimer;
    this.wrapView = wrapView;
    this.zoomBar = zoomBar;
    this.zoomLayout = zoomLayout;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityRecordVideoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityRecordVideoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached; a given parent only contributes layout parameters.
    View root = inflater.inflate(R.layout.activity_record_video, parent, false);
    if (attachToParent) {
      // A null parent with attachToParent set to true fails here, since addView is called on it.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityRecordVideoBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // A break from this block jumps past the return to the throw at the end, with id holding the
    // view that was not found.
    missingId: {
      LinearLayout bottomLayout = rootView.findViewById(R.id.bottom_layout);
      if (bottomLayout == null) {
        id = R.id.bottom_layout;
        break missingId;
      }

      // The root itself is contentLayout, so it needs no lookup and cannot be reported missing; a
      // root that is not a RelativeLayout fails this cast with a ClassCastException instead.
      RelativeLayout contentLayout = (RelativeLayout) rootView;

      View editingVideoOptions = rootView.findViewById(R.id.editingVideoOptions);
      if (editingVideoOptions == null) {
        id = R.id.editingVideoOptions;
        break missingId;
      }
      // Wrapping happens right after the lookup succeeds, before any later id is checked.
      LayoutBottomToolbarRecordingBinding binding_editingVideoOptions = LayoutBottomToolbarRecordingBinding.bind(editingVideoOptions);

      LinearLayout filterLayout = rootView.findViewById(R.id.filterLayout);
      if (filterLayout == null) {
        id = R.id.filterLayout;
        break missingId;
      }

      SeekBar filterSeekBar = rootView.findViewById(R.id.filterSeekBar);
      if (filterSeekBar == null) {
        id = R.id.filterSeekBar;
        break missingId;
      }

      View layoutSpeedOptions = rootView.findViewById(R.id.layoutSpeedOptions);
      if (layoutSpeedOptions == null) {
        id = R.id.layoutSpeedOptions;
        break missingId;
      }
      // Same pattern as editingVideoOptions: find the included root, then bind it with its own
      // class.
      LayoutSpeedOptionsBinding binding_layoutSpeedOptions = LayoutSpeedOptionsBinding.bind(layoutSpeedOptions);

      ProgressBar pbar = rootView.findViewById(R.id.pbar);
      if (pbar == null) {
        id = R.id.pbar;
        break missingId;
      }

      // Typed as the Material FloatingActionButton, so the layout must declare that class or a
      // subclass for this id.
      FloatingActionButton recordButton = rootView.findViewById(R.id.recordButton);
      if (recordButton == null) {
        id = R.id.recordButton;
        break missingId;
      }

      RecyclerView rvFilter = rootView.findViewById(R.id.rvFilter);
      if (rvFilter == null) {
        id = R.id.rvFilter;
        break missingId;
      }

      TextView timer = rootView.findViewById(R.id.timer);
      if (timer == null) {
        id = R.id.timer;
        break missingId;
      }

      LinearLayout timerLayout = rootView.findViewById(R.id.timerLayout);
      if (timerLayout == null) {
        id = R.id.timerLayout;
        break missingId;
      }

      SeekBar timerSeekBar = rootView.findViewById(R.id.timerSeekBar);
      if (timerSeekBar == null) {
        id = R.id.timerSeekBar;
        break missingId;
      }

      AppCompatTextView tvTimer = rootView.findViewById(R.id.tvTimer);
      if (tvTimer == null) {
        id = R.id.tvTimer;
        break missingId;
      }

      // PortraitFrameLayout is the app's own view class, so the layout must use it for wrapView or
      // the assignment fails with a ClassCastException.
      PortraitFrameLayout wrapView = rootView.findViewById(R.id.wrapView);
      if (wrapView == null) {
        id = R.id.wrapView;
        break missingId;
      }

      SeekBar zoomBar = rootView.findViewById(R.id.zoomBar);
      if (zoomBar == null) {
        id = R.id.zoomBar;
        break missingId;
      }

      LinearLayout zoomLayout = rootView.findViewById(R.id.zoomLayout);
      if (zoomLayout == null) {
        id = R.id.zoomLayout;
        break missingId;
      }

      // Argument order must match the constructor's parameter list. Several parameters share a
      // type, four LinearLayouts and three SeekBars, so swapping two of them would still compile
      // but wire the wrong views to the fields.
      return new ActivityRecordVideoBinding((RelativeLayout) rootView, bottomLayout, contentLayout,
          binding_editingVideoOptions, filterLayout, filterSeekBar, binding_layoutSpeedOptions,
          pbar, recordButton, rvFilter, timer, timerLayout, timerSeekBar, tvTimer, wrapView, zoomBar,
          zoomLayout);
    }
    // Resolves the stored id to its package:id/entry name so the message says which view the
    // layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
