/*
 * Wraps the create-post layout, whose root is a RelativeLayout, and exposes each named child as a
 * final typed field. That includes switches, spinners, a mentions editor with its suggestions
 * list, a tag view and the upload button. inflate creates the view tree and hands it to bind. bind
 * finds every child by id, stops at the first one absent, and builds the object only when all are
 * present. Callers get every view through fields, and the root through getRoot.
 */
package com.brirorio.shortvideo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.github.angads25.toggle.widget.LabeledSwitch;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputLayout;
import com.brirorio.shortvideo.R;
import com.brirorio.shortvideo.ui.TagView;
import com.linkedin.android.spyglass.ui.MentionsEditText;

/**
 * Created only by bind through the private constructor. The fields never change afterwards, so a
 * binding must be rebuilt if the layout is inflated again.
 */
public final class FragmentCreatePostBinding {
  /**
   * Returned by getRoot. It is the root passed to bind, cast to RelativeLayout.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LabeledSwitch allowDuet;

  @NonNull
  public final Spinner audioCategory;

  @NonNull
  public final AppCompatTextView authorizedContent;

  @NonNull
  public final ImageButton backButton;

  @NonNull
  public final CheckBox cbAgree;

  @NonNull
  public final EditText etTitleAudio;

  @NonNull
  public final TextInputLayout inputLayoutAudioDesc;

  @NonNull
  public final LinearLayout layoutAudioDesc;

  @NonNull
  public final MentionsEditText messageEdit;

  @NonNull
  public final Spinner spinnerLanguages;

  @NonNull
  public final RecyclerView suggestionsList;

  @NonNull
  public final LabeledSwitch switchComments;

  @NonNull
  public final LabeledSwitch switchPublic;

  @NonNull
  public final TagView tags;

  @NonNull
  public final TextView textCounter;

  @NonNull
  public final TextView titleTxt;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final FloatingActionButton uploadPostButton;

  /**
   * Plain assignment. bind has already checked each argument for null, and no other code can call
   * this constructor.
   */
  private FragmentCreatePostBinding(@NonNull RelativeLayout rootView,
      @NonNull LabeledSwitch allowDuet, @NonNull Spinner audioCategory,
      @NonNull AppCompatTextView authorizedContent, @NonNull ImageButton backButton,
      @NonNull CheckBox cbAgree, @NonNull EditText etTitleAudio,
      @NonNull TextInputLayout inputLayoutAudioDesc, @NonNull LinearLayout layoutAudioDesc,
      @NonNull MentionsEditText messageEdit, @NonNull Spinner spinnerLanguages,
      @NonNull RecyclerView suggestionsList, @NonNull LabeledSwitch switchComments,
      @NonNull LabeledSwitch switchPublic, @NonNull TagView tags, @NonNull TextView textCounter,
      @NonNull TextView titleTxt, @NonNull Toolbar toolbar,
      @NonNull FloatingActionButton uploadPostButton) {
    this.rootView = rootView;
    this.allowDuet = allowDuet;
    this.audioCategory = audioCategory;
    this.authorizedContent = authorizedContent;
    this.backButton = backButton;
    this.cbAgree = cbAgree;
    this.etTitleAudio = etTitleAudio;
    this.inputLayoutAudioDesc = inputLayoutAudioDesc;
    this.layoutAudioDesc = layoutAudioDesc;
    this.messageEdit = messageEdit;
    this.spinnerLanguages = spinnerLanguages;
    this.suggestionsList = suggestionsList;
    this.switchComments = switchComments;
    this.switchPublic = switchPublic;
    this.tags = tags;
    this.textCounter = textCounter;
    this.titleTxt = titleTxt;
    this.toolbar = toolbar;
    this.uploadPostButton = uploadPostButton;
  }

  /**
   * Returns the same view the binding was built from. It is not a copy.
   */
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Uses no parent and does not attach, so the root's own layout_ attributes get no parent to
   * produce layout params.
   */
  @NonNull
  public static FragmentCreatePostBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCreatePostBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches here, so the returned view is the layout root even when parent
    // is given. parent is passed only for layout params.
    View root = inflater.inflate(R.layout.fragment_create_post, parent, false);
    // addView is called on parent without a check, so a true flag requires a non-null parent.
    if (attachToParent) {
      parent.addView(root);
    }
    // Children are looked up after the optional attach, so a failure leaves the root already added
    // to parent.
    return bind(root);
  }

  /**
   * Requires rootView to be a RelativeLayout holding every listed id with a view of the matching
   * type. Otherwise it throws NullPointerException for an absent id, or ClassCastException for a
   * wrong type.
   */
  @NonNull
  public static FragmentCreatePostBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its id.
    int id;
    // Breaking out of this block skips the return and lands on the error path, where id still
    // holds the failing lookup.
    missingId: {
      // Each id is set before its lookup so that it always names the view being searched. Example:
      // if allowDuet exists but audioCategory does not, the break fires with id equal to
      // R.id.audioCategory.
      id = R.id.allowDuet;
      LabeledSwitch allowDuet = rootView.findViewById(id);
      if (allowDuet == null) {
        break missingId;
      }

      id = R.id.audioCategory;
      Spinner audioCategory = rootView.findViewById(id);
      if (audioCategory == null) {
        break missingId;
      }

      id = R.id.authorized_content;
      AppCompatTextView authorizedContent = rootView.findViewById(id);
      if (authorizedContent == null) {
        break missingId;
      }

      id = R.id.backButton;
      ImageButton backButton = rootView.findViewById(id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.cbAgree;
      CheckBox cbAgree = rootView.findViewById(id);
      if (cbAgree == null) {
        break missingId;
      }

      id = R.id.et_title_audio;
      EditText etTitleAudio = rootView.findViewById(id);
      if (etTitleAudio == null) {
        break missingId;
      }

      id = R.id.input_layout_audio_desc;
      TextInputLayout inputLayoutAudioDesc = rootView.findViewById(id);
      if (inputLayoutAudioDesc == null) {
        break missingId;
      }

      id = R.id.layout_audio_desc;
      LinearLayout layoutAudioDesc = rootView.findViewById(id);
      if (layoutAudioDesc == null) {
        break missingId;
      }

      id = R.id.message_edit;
      // The lookup's implicit cast requires the view with id message_edit to be a MentionsEditText
      // or a subclass of it.
      MentionsEditText messageEdit = rootView.findViewById(id);
      if (messageEdit == null) {
        break missingId;
      }

      id = R.id.spinner_languages;
      Spinner spinnerLanguages = rootView.findViewById(id);
      if (spinnerLanguages == null) {
        break missingId;
      }

      id = R.id.suggestions_list;
      RecyclerView suggestionsList = rootView.findViewById(id);
      if (suggestionsList == null) {
        break missingId;
      }

      id = R.id.switchComments;
      LabeledSwitch switchComments = rootView.findViewById(id);
      if (switchComments == null) {
        break missingId;
      }

      id = R.id.switchPublic;
      LabeledSwitch switchPublic = rootView.findViewById(id);
      if (switchPublic == null) {
        break missingId;
      }

      id = R.id.tags;
      // The view with id tags must be the app's TagView class, or the assignment throws
      // ClassCastException.
      TagView tags = rootView.findViewById(id);
      if (tags == null) {
        break missingId;
      }

      id = R.id.textCounter;
      TextView textCounter = rootView.findViewById(id);
      if (textCounter == null) {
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

      id = R.id.uploadPostButton;
      FloatingActionButton uploadPostButton = rootView.findViewById(id);
      if (uploadPostButton == null) {
        break missingId;
      }

      // Reached only when every lookup succeeded. The root cast is the one step left that can
      // still fail.
      return new FragmentCreatePostBinding((RelativeLayout) rootView, allowDuet, audioCategory,
          authorizedContent, backButton, cbAgree, etTitleAudio, inputLayoutAudioDesc,
          layoutAudioDesc, messageEdit, spinnerLanguages, suggestionsList, switchComments,
          switchPublic, tags, textCounter, titleTxt, toolbar, uploadPostButton);
    }
    // getResourceName gives the full package:type/name form of the id, so the message identifies
    // the missing view by name rather than by number.
    String missingId = rootView.getResources().getResourceName(id);
    // A NullPointerException is thrown rather than a null result, so callers never handle a partly
    // bound layout.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
