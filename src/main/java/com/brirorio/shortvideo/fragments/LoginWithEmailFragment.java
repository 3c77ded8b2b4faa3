/*
 * Bottom-sheet form that logs in with a typed email. When the address matches the platform email
 * pattern, signup sends the names and email to the login API and swaps the form for a loading view
 * until the answer arrives. On success the returned user is stored with its token, a
 * UserLoggedInEvent is posted and the sheet closes. Login calls are held in a CompositeDisposable
 * that is cleared when the view is destroyed.
 */
package com.brirorio.shortvideo.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.brirorio.shortvideo.R;
import com.brirorio.shortvideo.application.AppInstance;
import com.brirorio.shortvideo.databinding.FragmentLoginEmailBinding;
import com.brirorio.shortvideo.events.UserLoggedInEvent;
import com.brirorio.shortvideo.request.LoginRequest;
import com.brirorio.shortvideo.response.LoginResponse;
import com.brirorio.shortvideo.utils.Utilities;

import de.greenrobot.event.EventBus;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.regex.Pattern;

public class LoginWithEmailFragment extends BottomSheetDialogFragment {

    private FragmentLoginEmailBinding binding;

    /**
     * Holds the pending login subscriptions so onDestroyView can dispose them.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setStyle(STYLE_NORMAL, R.style.CustomBottomSheetDialogTheme);
    }

    @Override
    public void onActivityResult(int i, int i1, Intent intent) {
        super.onActivityResult(i, i1, intent);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        // Cleared before the view goes away, so a response that arrives later is not delivered to
        // callbacks that use the binding.
        disposables.clear();
        super.onDestroyView();
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // Inflated without a parent because the dialog fragment attaches the root view itself.
        binding = FragmentLoginEmailBinding.inflate(layoutInflater);

        View view = binding.getRoot();

        initView();

        return view;
    }

    private void initView() {

        String terms = getResources().getString(R.string.terms_conditions);
        String privacyPolicy = getResources().getString(R.string.privacy_policy);

        // The same terms and privacy linking as the social login sheet, applied to the binding's
        // text view.
        binding.tnc.setText(String.format(getResources().getString(R.string.tnc_agree), terms, privacyPolicy));
        Pattern pattern = Pattern.compile(terms);
        Linkify.addLinks(binding.tnc, pattern, "https://www.app.example/terms_conditions.html?");

        pattern = Pattern.compile(privacyPolicy);
        Linkify.addLinks(binding.tnc, pattern, "https://www.app.example/privacy_policy.html?");

        binding.tnc.setMovementMethod(LinkMovementMethod.getInstance());

        binding.btnContinue.setOnClickListener(view1 -> signupValidate());
    }

    private void hideProgressBar() {
        binding.layoutLoginOptions.setVisibility(View.VISIBLE);
        // loadingView is an included layout, so its root is reached through the nested binding.
        binding.loadingView.loadingView.setVisibility(View.GONE);
    }

    private void loginSuccess() {
        EventBus.getDefault().post(new UserLoggedInEvent());
        // The event is posted before dismiss, so listeners learn of the login even while the sheet
        // is closing.
        dismiss();
    }

    private void signup(String firstname, String lastname, String email, String type, String password, String accountSource, String token) {
        LoginRequest loginRequest = new LoginRequest();

        loginRequest.setAccountSource(accountSource);
        loginRequest.setFirstName(firstname);
        loginRequest.setLastName(lastname);
        loginRequest.setToken(token);
        loginRequest.setEmail(email);
        loginRequest.setDeviceId(Utilities.getHardwareId());
        loginRequest.setNonLoginUserId(Utilities.getUserId());

        disposables.add(Utilities.getAPI().login(loginRequest).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableSingleObserver<LoginResponse>() {
                    @Override
                    public void onSuccess(LoginResponse loginResponse) {
                        // There is no active check here; it relies on onDestroyView disposing the
                        // subscription before the binding goes away.
                        hideProgressBar();
                        if (loginResponse.isSuccess()) {
                            loginResponse.getUser().setToken(loginResponse.getToken());
                            AppInstance.getInstance().setLoggedInUser(loginResponse.getUser());
                            loginSuccess();
                        } else {
                            Utilities.showGlideToast(getActivity(), R.string.invalid_credentials);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // isAdded guards the view change in case the error arrives while the
                        // fragment is detaching.
                        if (isAdded()) {
                            hideProgressBar();
                        }
                        Utilities.handleError(e, getActivity());
                    }
                }));

        // The result is delivered later on the main thread, so the loading view is always shown
        // before it can be hidden again.
        showProgressBar();
    }

    private void showProgressBar() {
        binding.layoutLoginOptions.setVisibility(View.GONE);
        binding.loadingView.loadingView.setVisibility(View.VISIBLE);
    }

    private void signupValidate() {
        String firstname = binding.firstnameEdit.getText().toString();
        String lastname = binding.lastnameEdit.getText().toString();
        String email = binding.emailEdit.getText().toString();
        String password = binding.passwordEdit.getText().toString();

        // Only a well-formed address starts a request. Otherwise nothing happens and no message is
        // shown.
        if(Patterns.EMAIL_ADDRESS.matcher(email).matches()){
            signup(firstname, lastname, email, password, "", "account", "TEST");
        }
    }
}
