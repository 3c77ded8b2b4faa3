/*
 * Wraps the create-challenge layout's root RelativeLayout and keeps a typed reference to each of
 * its named child views, so callers read fields instead of searching by id. Both inflate overloads
 * end in bind, which looks up every child once, wraps the loader child in a LoaderBinding, and
 * only then calls the private constructor. Any missing child throws before an instance exists, so
 * a caller never receives a binding with a null field.
 */
package com.brirorio.shortvideo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputLayout;
import com.brirorio.shortvideo.R;

/**
 * The constructor is private, so instances come only from bind. All fields are final, so a binding
 * points at the same views for its whole life, and a re-inflated layout needs a new binding.
 */
public final class FragmentCreateChallengeBinding {
  /**
   * Private and reached through getRoot. It is the same object bind received, narrowed to
   * RelativeLayout.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageButton backButton;

  @NonNull
  public final Spinner challengeStatus;

  @NonNull
  public final TextInputLayout endDate;

  @NonNull
  public final EditText etDescription;

  @NonNull
  public final EditText etEndDate;

  @NonNull
  public final EditText etStartDate;

  @NonNull
  public final EditText etSubtitle;

  @NonNull
  public final EditText etTag;

  @NonNull
  public final EditText etTitle;

  @NonNull
  public final TextInputLayout inputDescription;

  @NonNull
  public final TextInputLayout inputSubtitle;

  @NonNull
  public final TextInputLayout inputTag;

  @NonNull
  public final TextInputLayout inputTitle;

  @NonNull
  public final AppCompatImageView ivImage;

  /**
   * Holds what LoaderBinding.bind returned for the view with id loadingView, not that View itself.
   */
  @NonNull
  public final LoaderBinding loadingView;

  @NonNull
  public final FloatingActionButton nextButton;

  @NonNull
  public final Button selectImage;

  @NonNull
  public final TextInputLayout startDate;

  @NonNull
  public final TextView titleTxt;

  @NonNull
  public final Toolbar toolbar;

  /**
   * Only stores references. bind is the sole caller, and it has already rejected every null.
   */
  private FragmentCreateChallengeBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageButton backButton, @NonNull Spinner challengeStatus,
      @NonNull TextInputLayout endDate, @NonNull EditText etDescription,
      @NonNull EditText etEndDate, @NonNull EditText etStartDate, @NonNull EditText etSubtitle,
      @NonNull EditText etTag, @NonNull EditText etTitle,
      @NonNull TextInputLayout inputDescription, @NonNull TextInputLayout inputSubtitle,
      @NonNull TextInputLayout inputTag, @NonNull TextInputLayout inputTitle,
      @NonNull AppCompatImageView ivImage, @NonNull LoaderBinding loadingView,
      @NonNull FloatingActionButton nextButton, @NonNull Button selectImage,
      @NonNull TextInputLayout startDate, @NonNull TextView titleTxt, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.challengeStatus = challengeStatus;
    this.endDate = endDate;
    this.etDescription = etDescription;
    this.etEndDate = etEndDate;
    this.etStartDate = etStartDate;
    this.etSubtitle = etSubtitle;
    this.etTag = etTag;
    this.etTitle = etTitle;
    this.inputDescription = inputDescription;
    this.inputSubtitle = inputSubtitle;
    this.inputTag = inputTag;
    this.inputTitle = inputTitle;
    this.ivImage = ivImage;
    this.loadingView = loadingView;
    this.nextButton = nextButton;
    this.selectImage = selectImage;
    this.startDate = startDate;
    this.titleTxt = titleTxt;
    this.toolbar = toolbar;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Passes a null parent, so the inflated root gets no layout params from any container.
   */
  @NonNull
  public static FragmentCreateChallengeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCreateChallengeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false and attaches by hand below, so the call returns the
    // layout's own root rather than parent. parent is still passed so that it can supply the
    // root's layout params.
    View root = inflater.inflate(R.layout.fragment_create_challenge, parent, false);
    // When attachToParent is true, parent must be non-null, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding runs after the attach, so a missing child throws while the root is already inside
    // parent.
    return bind(root);
  }

  /**
   * Throws NullPointerException naming the id if a required child is absent. A ClassCastException
   * follows if a found view, or the root, is not the type its field declares.
   */
  @NonNull
  public static FragmentCreateChallengeBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its id.
    int id;
    // The labeled block lets a failed lookup jump past the constructor call to the error path,
    // with id still naming the view that failed.
    missingId: {
      // id is assigned before each lookup so that after a break it names the view not found. When
      // several are absent, the earliest in this order is the one reported.
      id = R.id.backButton;
      ImageButton backButton = rootView.findViewById(id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.challenge_status;
      Spinner challengeStatus = rootView.findViewById(id);
      if (challengeStatus == null) {
        break missingId;
      }

      id = R.id.endDate;
      TextInputLayout endDate = rootView.findViewById(id);
      if (endDate == null) {
        break missingId;
      }

      id = R.id.et_description;
      EditText etDescription = rootView.findViewById(id);
      if (etDescription == null) {
        break missingId;
      }

      id = R.id.et_end_date;
      EditText etEndDate = rootView.findViewById(id);
      if (etEndDate == null) {
        break missingId;
      }

      id = R.id.et_start_date;
      EditText etStartDate = rootView.findViewById(id);
      if (etStartDate == null) {
        break missingId;
      }

      id = R.id.et_subtitle;
      EditText etSubtitle = rootView.findViewById(id);
      if (etSubtitle == null) {
        break missingId;
      }

      id = R.id.et_tag;
      EditText etTag = rootView.findViewById(id);
      if (etTag == null) {
        break missingId;
      }

      id = R.id.et_title;
      EditText etTitle = rootView.findViewById(id);
      if (etTitle == null) {
        break missingId;
      }

      id = R.id.input_description;
      TextInputLayout inputDescription = rootView.findViewById(id);
      if (inputDescription == null) {
        break missingId;
      }

      id = R.id.input_subtitle;
      TextInputLayout inputSubtitle = rootView.findViewById(id);
      if (inputSubtitle == null) {
        break missingId;
      }

      id = R.id.input_tag;
      TextInputLayout inputTag = rootView.findViewById(id);
      if (inputTag == null) {
        break missingId;
      }

      id = R.id.input_title;
      TextInputLayout inputTitle = rootView.findViewById(id);
      if (inputTitle == null) {
        break missingId;
      }

      id = R.id.iv_image;
      AppCompatImageView ivImage = rootView.findViewById(id);
      if (ivImage == null) {
        break missingId;
      }

      id = R.id.loadingView;
      View loadingView = rootView.findViewById(id);
      if (loadingView == null) {
        break missingId;
      }
      // Runs only once the loader view is known to exist, so the constructor receives a
      // LoaderBinding rather than a bare View.
      LoaderBinding binding_loadingView = LoaderBinding.bind(loadingView);

      id = R.id.next_button;
      FloatingActionButton nextButton = rootView.findViewById(id);
      if (nextButton == null) {
        break missingId;
      }

      id = R.id.select_image;
      Button selectImage = rootView.findViewById(id);
      if (selectImage == null) {
        break missingId;
      }

      id = R.id.startDate;
      TextInputLayout startDate = rootView.findViewById(id);
      if (startDate == null) {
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

      // The root is cast without any lookup, so a root of another type fails here even when every
      // child was found.
      return new FragmentCreateChallengeBinding((RelativeLayout) rootView, backButton,
          challengeStatus, endDate, etDescription, etEndDate, etStartDate, etSubtitle, etTag,
          etTitle, inputDescription, inputSubtitle, inputTag, inputTitle, ivImage,
          binding_loadingView, nextButton, selectImage, startDate, titleTxt, toolbar);
    }
    // Example: if et_tag is the first view absent, id is R.id.et_tag here, and getResourceName
    // turns it into a full name of the form package:id/et_tag for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
