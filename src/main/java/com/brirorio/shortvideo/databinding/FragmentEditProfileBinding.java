/*
 * Binds the fragment_edit_profile layout, a FrameLayout tree of profile editing widgets: two
 * AppCompatEditText name fields with their TextInputLayouts, three RadioButtons, a
 * CircularImageView, seven EditTexts, a Toolbar, an ImageButton, text views and an included loader
 * sub-layout. inflate() builds the tree and hands it to bind(). bind() resolves twenty-one child
 * IDs one after another and wraps the loader in its own binding. The object is constructed only
 * when every lookup succeeds; otherwise the first missing ID is turned into its resource name and
 * thrown in a NullPointerException. Callers read widgets from the public final fields and attach
 * getRoot() where needed.
 */
package com.brirorio.shortvideo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.textfield.TextInputLayout;
import com.brirorio.shortvideo.R;
import com.brirorio.shortvideo.ui.CircularImageView;

public final class FragmentEditProfileBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageButton Goback;

  @NonNull
  public final AppCompatTextView changeProfilePicture;

  /**
   * femaleBtn, maleBtn and otherBtn are three separate fields. This class neither groups them nor
   * reads which one is checked.
   */
  @NonNull
  public final RadioButton femaleBtn;

  @NonNull
  public final AppCompatEditText firstnameEdit;

  /**
   * Looked up by R.id.input_layout_fname. Snake_case resource IDs appear here as camelCase fields,
   * as with layout_left, profile_image and save_btn.
   */
  @NonNull
  public final TextInputLayout inputLayoutFname;

  @NonNull
  public final TextInputLayout inputLayoutLname;

  @NonNull
  public final AppCompatEditText lastnameEdit;

  @NonNull
  public final RelativeLayout layoutLeft;

  /**
   * The only nested binding in this class. Unlike the other layouts here, this one has no
   * emptyView.
   */
  @NonNull
  public final LoaderBinding loadingView;

  @NonNull
  public final RadioButton maleBtn;

  @NonNull
  public final RadioButton otherBtn;

  /**
   * findViewById returns a generic type that is cast on assignment, so a view of another class at
   * R.id.profile_image makes bind() throw ClassCastException rather than break out as missing.
   */
  @NonNull
  public final CircularImageView profileImage;

  @NonNull
  public final TextView saveBtn;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final EditText userBioEdit;

  @NonNull
  public final EditText userFacebookEdit;

  @NonNull
  public final EditText userInstagramEdit;

  @NonNull
  public final EditText userSnapchatEdit;

  @NonNull
  public final EditText userTwitterEdit;

  @NonNull
  public final EditText userYoutubeEdit;

  @NonNull
  public final EditText usernameEdit;

  /**
   * Private, so instances come only from bind(), which guarantees every argument is non-null.
   */
  private FragmentEditProfileBinding(@NonNull FrameLayout rootView, @NonNull ImageButton Goback,
      @NonNull AppCompatTextView changeProfilePicture, @NonNull RadioButton femaleBtn,
      @NonNull AppCompatEditText firstnameEdit, @NonNull TextInputLayout inputLayoutFname,
      @NonNull TextInputLayout inputLayoutLname, @NonNull AppCompatEditText lastnameEdit,
      @NonNull RelativeLayout layoutLeft, @NonNull LoaderBinding loadingView,
      @NonNull RadioButton maleBtn, @NonNull RadioButton otherBtn,
      @NonNull CircularImageView profileImage, @NonNull TextView saveBtn, @NonNull Toolbar toolbar,
      @NonNull EditText userBioEdit, @NonNull EditText userFacebookEdit,
      @NonNull EditText userInstagramEdit, @NonNull EditText userSnapchatEdit,
      @NonNull EditText userTwitterEdit, @NonNull EditText userYoutubeEdit,
      @NonNull EditText usernameEdit) {
    this.rootView = rootView;
    this.Goback = Goback;
    this.changeProfilePicture = changeProfilePicture;
    this.femaleBtn = femaleBtn;
    this.firstnameEdit = firstnameEdit;
    this.inputLayoutFname = inputLayoutFname;
    this.inputLayoutLname = inputLayoutLname;
    this.lastnameEdit = lastnameEdit;
    this.layoutLeft = layoutLeft;
    this.loadingView = loadingView;
    this.maleBtn = maleBtn;
    this.otherBtn = otherBtn;
    this.profileImage = profileImage;
    this.saveBtn = saveBtn;
    this.toolbar = toolbar;
    this.userBioEdit = userBioEdit;
    this.userFacebookEdit = userFacebookEdit;
    this.userInstagramEdit = userInstagramEdit;
    this.userSnapchatEdit = userSnapchatEdit;
    this.userTwitterEdit = userTwitterEdit;
    this.userYoutubeEdit = userYoutubeEdit;
    this.usernameEdit = usernameEdit;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentEditProfileBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent and without attaching; the caller must place getRoot() in a
    // hierarchy.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentEditProfileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent but false keeps the parent's layout params while returning the layout
    // root itself; attaching, if asked for, is done by addView below.
    View root = inflater.inflate(R.layout.fragment_edit_profile, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentEditProfileBinding bind(@NonNull View rootView) {
    int id;
    // id is assigned before each lookup and survives a break out of this block, so the error
    // message after it always names the lookup that failed. Lookups stop at the first null.
    missingId: {
      id = R.id.Goback;
      ImageButton Goback = rootView.findViewById(id);
      if (Goback == null) {
        break missingId;
      }

      id = R.id.changeProfilePicture;
      AppCompatTextView changeProfilePicture = rootView.findViewById(id);
      if (changeProfilePicture == null) {
        break missingId;
      }

      id = R.id.femaleBtn;
      RadioButton femaleBtn = rootView.findViewById(id);
      if (femaleBtn == null) {
        break missingId;
      }

      id = R.id.firstnameEdit;
      AppCompatEditText firstnameEdit = rootView.findViewById(id);
      if (firstnameEdit == null) {
        break missingId;
      }

      // The two TextInputLayouts are looked up separately from the AppCompatEditText fields they
      // sit next to in the field list; each must be present under its own ID.
      id = R.id.input_layout_fname;
      TextInputLayout inputLayoutFname = rootView.findViewById(id);
      if (inputLayoutFname == null) {
        break missingId;
      }

      id = R.id.input_layout_lname;
      TextInputLayout inputLayoutLname = rootView.findViewById(id);
      if (inputLayoutLname == null) {
        break missingId;
      }

      id = R.id.lastnameEdit;
      AppCompatEditText lastnameEdit = rootView.findViewById(id);
      if (lastnameEdit == null) {
        break missingId;
      }

      id = R.id.layout_left;
      RelativeLayout layoutLeft = rootView.findViewById(id);
      if (layoutLeft == null) {
        break missingId;
      }

      id = R.id.loadingView;
      View loadingView = rootView.findViewById(id);
      if (loadingView == null) {
        break missingId;
      }
      // The included view found at R.id.loadingView is wrapped by LoaderBinding.bind, which can
      // itself throw if its own children are missing.
      LoaderBinding binding_loadingView = LoaderBinding.bind(loadingView);

      id = R.id.maleBtn;
      RadioButton maleBtn = rootView.findViewById(id);
      if (maleBtn == null) {
        break missingId;
      }

      id = R.id.otherBtn;
      RadioButton otherBtn = rootView.findViewById(id);
      if (otherBtn == null) {
        break missingId;
      }

      id = R.id.profile_image;
      CircularImageView profileImage = rootView.findViewById(id);
      if (profileImage == null) {
        break missingId;
      }

      id = R.id.save_btn;
      TextView saveBtn = rootView.findViewById(id);
      if (saveBtn == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.userBioEdit;
      EditText userBioEdit = rootView.findViewById(id);
      if (userBioEdit == null) {
        break missingId;
      }

      id = R.id.userFacebookEdit;
      EditText userFacebookEdit = rootView.findViewById(id);
      if (userFacebookEdit == null) {
        break missingId;
      }

      id = R.id.userInstagramEdit;
      EditText userInstagramEdit = rootView.findViewById(id);
      if (userInstagramEdit == null) {
        break missingId;
      }

      id = R.id.userSnapchatEdit;
      EditText userSnapchatEdit = rootView.findViewById(id);
      if (userSnapchatEdit == null) {
        break missingId;
      }

      id = R.id.userTwitterEdit;
      EditText userTwitterEdit = rootView.findViewById(id);
      if (userTwitterEdit == null) {
        break missingId;
      }

      id = R.id.userYoutubeEdit;
      EditText userYoutubeEdit = rootView.findViewById(id);
      if (userYoutubeEdit == null) {
        break missingId;
      }

      id = R.id.usernameEdit;
      EditText usernameEdit = rootView.findViewById(id);
      if (usernameEdit == null) {
        break missingId;
      }

      // The argument order must match the constructor's parameters exactly, since many share a
      // type (seven EditText, three RadioButton, two TextInputLayout, two AppCompatEditText), and
      // a swap would still compile while binding the wrong widget.
      return new FragmentEditProfileBinding((FrameLayout) rootView, Goback, changeProfilePicture,
          femaleBtn, firstnameEdit, inputLayoutFname, inputLayoutLname, lastnameEdit, layoutLeft,
          binding_loadingView, maleBtn, otherBtn, profileImage, saveBtn, toolbar, userBioEdit,
          userFacebookEdit, userInstagramEdit, userSnapchatEdit, userTwitterEdit, userYoutubeEdit,
          usernameEdit);
    }
    // Only reached after a break. For example, if userSnapchatEdit is absent, the message ends
    // with that ID's resource name, and the later Twitter, Youtube and username IDs are never
    // checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
