/*
 * Binds the fragment_comments layout, whose root is a ConstraintLayout, into typed, non-null
 * fields. These cover the comment list, a suggestions list, the MentionsEditText input with its
 * send controls, and the reply banner. inflate builds the tree and passes the root to bind. bind
 * finds sixteen ids in order and turns loadingView and pb_loading into nested LoaderBinding and
 * ProgressbarBinding objects. It either calls the private constructor with every view found, or
 * throws naming the first missing id.
 */
package com.brirorio.shortvideo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.brirorio.shortvideo.R;
import com.linkedin.android.spyglass.ui.MentionsEditText;

public final class FragmentCommentsBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Field name kept exactly as the id R.id.Goback, including its capital letter.
   */
  @NonNull
  public final ImageView Goback;

  @NonNull
  public final TextView commentCount;

  @NonNull
  public final RelativeLayout layoutReply;

  @NonNull
  public final LoaderBinding loadingView;

  /**
   * Typed as MentionsEditText rather than a plain EditText, so callers get that class's methods
   * without casting.
   */
  @NonNull
  public final MentionsEditText messageEdit;

  /**
   * A nested ProgressbarBinding built from the included pb_loading subtree; sendProgress below, by
   * contrast, is a plain ProgressBar found directly.
   */
  @NonNull
  public final ProgressbarBinding pbLoading;

  /**
   * This list and suggestionsList are two separate RecyclerViews found under different ids,
   * recylerview and suggestions_list.
   */
  @NonNull
  public final RecyclerView recylerview;

  @NonNull
  public final ImageView replyCancel;

  @NonNull
  public final TextView replyingTo;

  @NonNull
  public final ImageButton sendBtn;

  @NonNull
  public final RelativeLayout sendBtnLayout;

  @NonNull
  public final ProgressBar sendProgress;

  @NonNull
  public final RecyclerView suggestionsList;

  @NonNull
  public final TextView textCounter;

  @NonNull
  public final RelativeLayout topLayout;

  @NonNull
  public final LinearLayout writeLayout;

  /**
   * Private, so bind is the only path that creates an instance, and it does so only after all
   * sixteen views were found.
   */
  private FragmentCommentsBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView Goback,
      @NonNull TextView commentCount, @NonNull RelativeLayout layoutReply,
      @NonNull LoaderBinding loadingView, @NonNull MentionsEditText messageEdit,
      @NonNull ProgressbarBinding pbLoading, @NonNull RecyclerView recylerview,
      @NonNull ImageView replyCancel, @NonNull TextView replyingTo, @NonNull ImageButton sendBtn,
      @NonNull RelativeLayout sendBtnLayout, @NonNull ProgressBar sendProgress,
      @NonNull RecyclerView suggestionsList, @NonNull TextView textCounter,
      @NonNull RelativeLayout topLayout, @NonNull LinearLayout writeLayout) {
    this.rootView = rootView;
    this.Goback = Goback;
    this.commentCount = commentCount;
    this.layoutReply = layoutReply;
    this.loadingView = loadingView;
    this.messageEdit = messageEdit;
    this.pbLoading = pbLoading;
    this.recylerview = recylerview;
    this.replyCancel = replyCancel;
    this.replyingTo = replyingTo;
    this.sendBtn = sendBtn;
    this.sendBtnLayout = sendBtnLayout;
    this.sendProgress = sendProgress;
    this.suggestionsList = suggestionsList;
    this.textCounter = textCounter;
    this.topLayout = topLayout;
    this.writeLayout = writeLayout;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCommentsBinding inflate(@NonNull LayoutInflater inflater) {
    // Produces a detached root with no parent, so layout params are not resolved against a
    // container and the caller must add getRoot() to the screen.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCommentsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false makes the call return the layout's own root, which bind needs;
    // when attachToParent is true, addView below does the attaching and parent must not be null.
    View root = inflater.inflate(R.layout.fragment_comments, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCommentsBinding bind(@NonNull View rootView) {
    // On the first missing view, id holds its resource id for the error message.
    int id;
    missingId: {
      id = R.id.Goback;
      ImageView Goback = rootView.findViewById(id);
      if (Goback == null) {
        break missingId;
      }

      id = R.id.commentCount;
      TextView commentCount = rootView.findViewById(id);
      if (commentCount == null) {
        break missingId;
      }

      id = R.id.layoutReply;
      RelativeLayout layoutReply = rootView.findViewById(id);
      if (layoutReply == null) {
        break missingId;
      }

      id = R.id.loadingView;
      View loadingView = rootView.findViewById(id);
      if (loadingView == null) {
        break missingId;
      }
      // Only reached after loadingView was found, so LoaderBinding.bind is never handed null.
      LoaderBinding binding_loadingView = LoaderBinding.bind(loadingView);

      id = R.id.messageEdit;
      MentionsEditText messageEdit = rootView.findViewById(id);
      if (messageEdit == null) {
        break missingId;
      }

      id = R.id.pb_loading;
      View pbLoading = rootView.findViewById(id);
      if (pbLoading == null) {
        break missingId;
      }
      // Like loadingView, the found view is passed to ProgressbarBinding.bind only after its null
      // check.
      ProgressbarBinding binding_pbLoading = ProgressbarBinding.bind(pbLoading);

      id = R.id.recylerview;
      RecyclerView recylerview = rootView.findViewById(id);
      if (recylerview == null) {
        break missingId;
      }

      id = R.id.replyCancel;
      ImageView replyCancel = rootView.findViewById(id);
      if (replyCancel == null) {
        break missingId;
      }

      id = R.id.replyingTo;
      TextView replyingTo = rootView.findViewById(id);
      if (replyingTo == null) {
        break missingId;
      }

      id = R.id.sendBtn;
      ImageButton sendBtn = rootView.findViewById(id);
      if (sendBtn == null) {
        break missingId;
      }

      id = R.id.sendBtnLayout;
      RelativeLayout sendBtnLayout = rootView.findViewById(id);
      if (sendBtnLayout == null) {
        break missingId;
      }

      id = R.id.send_progress;
      ProgressBar sendProgress = rootView.findViewById(id);
      if (sendProgress == null) {
        break missingId;
      }

      id = R.id.suggestions_list;
      RecyclerView suggestionsList = rootView.findViewById(id);
      if (suggestionsList == null) {
        break missingId;
      }

      id = R.id.textCounter;
      TextView textCounter = rootView.findViewById(id);
      if (textCounter == null) {
        break missingId;
      }

      id = R.id.topLayout;
      RelativeLayout topLayout = rootView.findViewById(id);
      if (topLayout == null) {
        break missingId;
      }

      id = R.id.writeLayout;
      LinearLayout writeLayout = rootView.findViewById(id);
      if (writeLayout == null) {
        break missingId;
      }

      // Every lookup succeeded; the cast requires the layout's top view to be a ConstraintLayout,
      // or a ClassCastException is thrown instead of the missing-view error.
      return new FragmentCommentsBinding((ConstraintLayout) rootView, Goback, commentCount,
          layoutReply, binding_loadingView, messageEdit, binding_pbLoading, recylerview, replyCancel,
          replyingTo, sendBtn, sendBtnLayout, sendProgress, suggestionsList, textCounter,
          topLayout, writeLayout);
    }
    // Converts the missing id into a readable name, such as "com.brirorio.shortvideo:id/sendBtn",
    // for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    // Example: if Goback, commentCount and layoutReply are found but loadingView is not, the
    // fourth lookup breaks out with id equal to R.id.loadingView, and the message names that id;
    // neither nested binding's bind method runs.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
