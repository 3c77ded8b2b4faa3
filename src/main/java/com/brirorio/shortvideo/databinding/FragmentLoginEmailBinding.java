/*
 * Binds the fragment_login_email form. It finds four EditTexts for first name, last name, email
 * and password, each with a TextInputLayout found on its own, plus a continue button, a
 * login-options container, a terms text and an included loader. The inflate overloads build the
 * tree and hand its root to bind. bind checks thirteen ids in a fixed sequence and either returns
 * a filled instance or throws, naming the first id that was absent.
 */
package com.brirorio.shortvideo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;

import com.google.android.material.textfield.TextInputLayout;
import com.brirorio.shortvideo.R;

public final class FragmentLoginEmailBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final AppCompatButton btnContinue;

  @NonNull
  public final EditText emailEdit;

  @NonNull
  public final EditText firstnameEdit;

  /**
   * The four TextInputLayout fields are looked up by their own ids. Nothing here checks that each
   * EditText really sits inside the matching wrapper.
   */
  @NonNull
  public final TextInputLayout inputLayoutEmail;

  @NonNull
  public final TextInputLayout inputLayoutFname;

  @NonNull
  public final TextInputLayout inputLayoutLname;

  @NonNull
  public final TextInputLayout inputLayoutPassword;

  @NonNull
  public final EditText lastnameEdit;

  /**
   * Only its presence is checked; its children are not bound here.
   */
  @NonNull
  public final LinearLayout layoutLoginOptions;

  /**
   * Nested binding over the included loader layout, not the raw view found under loadingView.
   */
  @NonNull
  public final LoaderBinding loadingView;

  @NonNull
  public final EditText passwordEdit;

  @NonNull
  public final TextView tnc;

  /**
   * Takes one argument per field in field order. Adding or removing a view means changing this
   * signature, the assignments below and the call at the end of bind together.
   */
  private FragmentLoginEmailBinding(@NonNull RelativeLayout rootView,
      @NonNull AppCompatButton btnContinue, @NonNull EditText emailEdit,
      @NonNull EditText firstnameEdit, @NonNull TextInputLayout inputLayoutEmail,
      @NonNull TextInputLayout inputLayoutFname, @NonNull TextInputLayout inputLayoutLname,
      @NonNull TextInputLayout inputLayoutPassword, @NonNull EditText lastnameEdit,
      @NonNull LinearLayout layoutLoginOptions, @NonNull LoaderBinding loadingView,
      @NonNull EditText passwordEdit, @NonNull TextView tnc) {
    this.rootView = rootView;
    this.btnContinue = btnContinue;
    this.emailEdit = emailEdit;
    this.firstnameEdit = firstnameEdit;
    this.inputLayoutEmail = inputLayoutEmail;
    this.inputLayoutFname = inputLayoutFname;
    this.inputLayoutLname = inputLayoutLname;
    this.inputLayoutPassword = inputLayoutPassword;
    this.lastnameEdit = lastnameEdit;
    this.layoutLoginOptions = layoutLoginOptions;
    this.loadingView = loadingView;
    this.passwordEdit = passwordEdit;
    this.tnc = tnc;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentLoginEmailBinding inflate(@NonNull LayoutInflater inflater) {
    // Returns an unattached tree; the caller is responsible for adding getRoot to a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentLoginEmailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is kept false so the root is returned rather than the parent. The explicit
    // addView below does the attaching, which needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_login_email, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentLoginEmailBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Lookups follow the sorted order of the id names, so when several views are missing the
      // message reports the one whose name sorts first, e.g. btnContinue before tnc.
      id = R.id.btnContinue;
      AppCompatButton btnContinue = rootView.findViewById(id);
      if (btnContinue == null) {
        break missingId;
      }

      id = R.id.emailEdit;
      EditText emailEdit = rootView.findViewById(id);
      if (emailEdit == null) {
        break missingId;
      }

      id = R.id.firstnameEdit;
      EditText firstnameEdit = rootView.findViewById(id);
      if (firstnameEdit == null) {
        break missingId;
      }

      id = R.id.input_layout_email;
      TextInputLayout inputLayoutEmail = rootView.findViewById(id);
      if (inputLayoutEmail == null) {
        break missingId;
      }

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

      id = R.id.input_layout_password;
      TextInputLayout inputLayoutPassword = rootView.findViewById(id);
      if (inputLayoutPassword == null) {
        break missingId;
      }

      id = R.id.lastnameEdit;
      EditText lastnameEdit = rootView.findViewById(id);
      if (lastnameEdit == null) {
        break missingId;
      }

      id = R.id.layout_login_options;
      LinearLayout layoutLoginOptions = rootView.findViewById(id);
      if (layoutLoginOptions == null) {
        break missingId;
      }

      id = R.id.loadingView;
      View loadingView = rootView.findViewById(id);
      if (loadingView == null) {
        break missingId;
      }
      // Binding the include happens before passwordEdit and tnc are checked, so a failure inside
      // it surfaces before theirs.
      LoaderBinding binding_loadingView = LoaderBinding.bind(loadingView);

      id = R.id.passwordEdit;
      EditText passwordEdit = rootView.findViewById(id);
      if (passwordEdit == null) {
        break missingId;
      }

      id = R.id.tnc;
      TextView tnc = rootView.findViewById(id);
      if (tnc == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the given root is not a RelativeLayout.
      return new FragmentLoginEmailBinding((RelativeLayout) rootView, btnContinue, emailEdit,
          firstnameEdit, inputLayoutEmail, inputLayoutFname, inputLayoutLname,
          inputLayoutPassword, lastnameEdit, layoutLoginOptions, binding_loadingView,
          passwordEdit, tnc);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // A NullPointerException is used for a missing view, not a null dereference. Callers catching
    // it should expect this message format.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
