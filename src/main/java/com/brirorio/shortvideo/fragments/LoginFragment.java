/*
 * Bottom-sheet login dialog that offers Facebook and Google sign-in, plus an email option that
 * stays hidden unless this device's hardware id is in a list fetched from the API. Both social
 * paths end in signup, which sends the names, the email, the provider token, the hardware id and
 * the non-login user id to the login API. On success it stores the returned user with its token
 * and posts a UserLoggedInEvent. The Facebook path runs through session status callbacks:
 * initiateFacebookLogin sets fetchProfile, and onSessionStateChange fetches the profile once the
 * session opens. Google results come back through onActivityResult with request code 0.
 */
package com.brirorio.shortvideo.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphUser;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.brirorio.shortvideo.R;
import com.brirorio.shortvideo.activities.BaseActivity;
import com.brirorio.shortvideo.application.AppInstance;
import com.brirorio.shortvideo.events.UserLoggedInEvent;
import com.brirorio.shortvideo.request.LoginRequest;
import com.brirorio.shortvideo.response.LoginResponse;
import com.brirorio.shortvideo.utils.Utilities;

import de.greenrobot.event.EventBus;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

public class LoginFragment extends BottomSheetDialogFragment {
    /**
     * Facebook read permissions. onActivityCreated appends "email", and perms.get(0) is the
     * permission checked before fetching the profile.
     */
    ArrayList<String> perms = new ArrayList<String>();
    private ProgressBar progressBar;
    private LinearLayout layout_login_facebook;
    private LinearLayout layout_login_google;
    private LinearLayout layout_login_email;
    private ViewGroup layout_container;
    private TextView tncView;
    private UiLifecycleHelper uiHelper;
    /**
     * One callback instance is shared by uiHelper, openActiveSession and the open request, so
     * onStop can remove it from the active session.
     */
    private Session.StatusCallback statusCallback = new SessionStatusCallback();
    /**
     * Set when the user taps the Facebook button so that the next opened session state starts a
     * profile fetch. onSessionStateChange clears it before fetching, so later state changes do not
     * fetch again.
     */
    private boolean fetchProfile = false;
    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Built in onActivityCreated with the id-token and email options, and used by
     * initiateGoogleLogin.
     */
    private GoogleSignInClient mGoogleSignInClient;

    private void initiateGoogleLogin() {
        // Clears the previously chosen Google account so the sign-in flow asks again instead of
        // reusing it.
        mGoogleSignInClient.signOut();
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        // Request code 0 is what onActivityResult tests to route the result to handleSignInResult.
        startActivityForResult(signInIntent, 0);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // setStyle must run before the dialog is created, which is why it sits in onCreate.
        setStyle(STYLE_NORMAL, R.style.CustomBottomSheetDialogTheme);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
    }

    @Override
    public void onActivityResult(int i, int i1, Intent intent) {
        super.onActivityResult(i, i1, intent);

        // Every result is handed to the Facebook helper and the active session first, whichever
        // provider started it. Only after that is code 0 treated as the Google sign-in result.
        uiHelper.onActivityResult(i, i1, intent);
        Session activeSession = Session.getActiveSession();
        activeSession.onActivityResult(getActivity(), i, i1, intent);

        if (i == 0) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(intent);
            handleSignInResult(task);
        }
    }

    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            // getResult throws ApiException when sign-in failed or was cancelled. On success the
            // id token requested in onActivityCreated becomes the token sent by signup.
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            String emailId = account.getEmail();
            String idToken = account.getIdToken();
            String givenName = account.getGivenName();
            String familyName = account.getFamilyName();
            signup(givenName, familyName, emailId, "loginsocial", "", "google", idToken);
        } catch (ApiException e) {
            // The ApiException status code indicates the detailed failure reason.
            // Please refer to the GoogleSignInStatusCodes class reference for more information.
            if (e.getStatusCode() != GoogleSignInStatusCodes.SIGN_IN_CANCELLED) {
                // Cancellation by the user is expected, so it is not reported as a crash.
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        Session activeSession = Session.getActiveSession();
        // Detaches the status callback so session changes after the fragment stops no longer reach
        // onSessionStateChange.
        activeSession.removeCallback(statusCallback);
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);

        // The helper needs the activity, so it is created here rather than at field
        // initialisation. uiHelper.onCreate gets the saved bundle so it can restore session state.
        uiHelper = new UiLifecycleHelper(getActivity(), statusCallback);
        perms.add("email");
        uiHelper.onCreate(bundle);

        // requestIdToken below asks Google for an id token issued for this server client id, and
        // that token is what the backend receives.
        String server_client_id = "YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com";

        //--------Google Login Starts-------//
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(server_client_id)
                .requestEmail()
                .build();
        mGoogleSignInClient = GoogleSignIn.getClient(getActivity(), gso);
        //--------Google Login Ends-------//
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {

        // attachToRoot is false because the dialog fragment attaches the returned view itself.
        View view = layoutInflater.inflate(R.layout.fragment_login, viewGroup, false);

        initView(view);

        return view;
    }

    private void initView(View view) {

        tncView = view.findViewById(R.id.tnc);

        layout_login_email = view.findViewById(R.id.layout_login_email);
        // The email option starts hidden; getDevDeviceIds shows it only for listed devices.
        layout_login_email.setVisibility(View.GONE);

        layout_login_facebook = view.findViewById(R.id.layout_login_facebook);
        layout_login_google = view.findViewById(R.id.layout_login_google);

        progressBar = view.findViewById(R.id.progressbar_view);
        layout_container = view.findViewById(R.id.layout_container);

        String terms = getResources().getString(R.string.terms_conditions);
        String privacyPolicy = getResources().getString(R.string.privacy_policy);

        // tnc_agree is formatted with the two labels, and each label is then matched again by
        // regex so Linkify can turn it into a link.
        tncView.setText(String.format(getResources().getString(R.string.tnc_agree), terms, privacyPolicy));
        // The label is compiled as a regex, and Linkify builds each link as the given prefix
        // followed by the matched label text.
        Pattern pattern = Pattern.compile(terms);
        Linkify.addLinks(tncView, pattern, "https://www.app.example/terms_conditions.html?");

        pattern = Pattern.compile(privacyPolicy);
        Linkify.addLinks(tncView, pattern, "https://www.app.example/privacy_policy.html?");

        // Without LinkMovementMethod, taps on the Linkify spans would not open the links.
        tncView.setMovementMethod(LinkMovementMethod.getInstance());

        layout_login_facebook.setOnClickListener(view1 -> initiateFacebookLogin());

        layout_login_google.setOnClickListener(view12 -> initiateGoogleLogin());

        layout_login_email.setOnClickListener(view13 -> loginWithEmail());

        // The device-id list is requested every time the view is built.
        getDevDeviceIds();
    }

    private void loginWithEmail() {
        // The sheet dismisses itself before asking the host to show the email form. The cast
        // requires the host activity to be a BaseActivity.
        dismiss();
        BaseActivity baseActivity = (BaseActivity) getActivity();
        baseActivity.showLoginWithEmail();
    }

    private void initiateFacebookLogin() {
        fetchProfile = true;
        Session session = Session.getActiveSession();
        if (session == null) {
            session = new Session(getActivity());
            Session.setActiveSession(session);
        }

        // After this call the session is closed, so the first branch normally runs.
        // openActiveSession opens a new active session and reports back through statusCallback,
        // where fetchProfile triggers the profile fetch.
        session.closeAndClearTokenInformation();
        if (!session.getState().equals(SessionState.OPENED)
                && !session.getState().equals(
                SessionState.OPENED_TOKEN_UPDATED)) {
            if (session.isClosed()) {
                Session.openActiveSession(getActivity(), true, perms,
                        statusCallback);
            }
            // Handles a session that was created, or has a cached token, but is not yet open: it
            // is opened for read with the same callback and permissions.
            if (session.getState().equals(
                    SessionState.CREATED_TOKEN_LOADED)
                    || session.getState().equals(SessionState.CREATED)) {
                Session.OpenRequest request = new Session.OpenRequest(
                        getActivity());
                request.setCallback(statusCallback);
                request.setPermissions(perms);
                session.openForRead(request);
            }

        } else {
            // perms.get(0) is "email". If it is already granted the profile is fetched directly;
            // otherwise the extra permission is requested.
            if (session.isPermissionGranted(perms.get(0))) {
                // fetch profile of the user (like name, email)
                fetchUserFBProfile(session);
            } else {
                Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest(
                        getActivity(), perms);
                session.requestNewReadPermissions(newPermissionsRequest);
            }
        }
    }

    private void fetchUserFBProfile(final Session session) {
        Bundle params = new Bundle();
        // Asks the Graph API for these profile fields; only the names and email are used below.
        params.putString("fields", "id, first_name, last_name, email,gender, birthday, location");
        Request request = Request.newMeRequest(session, new Request.GraphUserCallback() {
            @Override
            public void onCompleted(GraphUser user, Response response) {
                if (response != null) {
                    try {

                        String name = user.getName();
                        String firstname = (String) user.getProperty("first_name");
                        String lastname = (String) user.getProperty("last_name");
                        // When both name parts are empty, the display name is split on spaces. For
                        // example, "Sam Lee Park" gives "Sam" and "Lee", the third word is
                        // dropped, and a one-word name gives an empty last name.
                        if ((StringUtils.isEmpty(firstname)) && (StringUtils.isEmpty(lastname)) && StringUtils.isNotEmpty(name)) {
                            firstname = name.split(" ")[0];
                            if (name.split(" ").length > 1) {
                                lastname = name.split(" ")[1];
                            } else {
                                lastname = "";
                            }
                        }

                        String email = (String) user.getProperty("email");
                        // Login needs an email, so without one no request is sent and a generic
                        // error toast is shown.
                        if (email != null) {
                            signup(firstname, lastname, email, "loginsocial", "", "facebook", session.getAccessToken());
                        } else {
                            Utilities.showGlideToast(getActivity(), R.string.error);
                        }
                    } catch (Exception e) {
                        // Any exception while reading the user is recorded and shown as a generic
                        // error.
                        FirebaseCrashlytics.getInstance().recordException(e);
                        Utilities.showGlideToast(getActivity(), R.string.error);
                    }
                } else {
                    // A null response resets the flag so that the next tap can start a fresh
                    // fetch.
                    fetchProfile = false;
                    Utilities.showGlideToast(getActivity(), R.string.error);
                }
            }
        });
        request.setParameters(params);
        request.executeAsync();
    }

    private void hideProgressBar() {
        layout_container.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
    }

    private void loginSuccess() {
        EventBus.getDefault().post(new UserLoggedInEvent());
        // The event is always posted, but dismiss runs only while the fragment is still active.
        if (Utilities.isFragmentActive(this)) {
            dismiss();
        }
    }

    /**
     * Builds the login request, logs an analytics "login" event, runs the call on the io scheduler
     * and delivers the result on the main thread.
     */
    private void signup(String firstname, String lastname, String email, String type, String password, String accountSource, String token) {
        LoginRequest loginRequest = new LoginRequest();

        loginRequest.setAccountSource(accountSource);
        loginRequest.setFirstName(firstname);
        loginRequest.setLastName(lastname);
        loginRequest.setToken(token);
        loginRequest.setEmail(email);
        loginRequest.setDeviceId(Utilities.getHardwareId());
        loginRequest.setNonLoginUserId(Utilities.getUserId());

        Bundle bundleFirebase = new Bundle();

        // The event is logged before the result is known, so it counts attempts rather than
        // successes.
        mFirebaseAnalytics.logEvent("login", bundleFirebase);

        Utilities.getAPI().login(loginRequest).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableSingleObserver<LoginResponse>() {
                    @Override
                    public void onSuccess(LoginResponse loginResponse) {
                        // The progress views are touched only while the fragment is active, since
                        // the response can arrive after it is gone.
                        if (Utilities.isFragmentActive(LoginFragment.this)) {
                            hideProgressBar();
                        }
                        if (loginResponse.isSuccess()) {
                            // The session token from the response is copied onto the user before
                            // it is stored, so the stored user carries it.
                            loginResponse.getUser().setToken(loginResponse.getToken());
                            AppInstance.getInstance().setLoggedInUser(loginResponse.getUser());
                            if (Utilities.isFragmentActive(LoginFragment.this)) {
                                loginSuccess();
                            }
                        } else {
                            if (Utilities.isFragmentActive(LoginFragment.this)) {
                                Utilities.showGlideToast(getActivity(), R.string.invalid_credentials);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (Utilities.isFragmentActive(LoginFragment.this)) {
                            hideProgressBar();
                        }
                        Utilities.handleError(e, getActivity());
                    }
                });

        // This runs after subscribing, but the result is still delivered later on the main thread,
        // so hideProgressBar cannot run before this call.
        showProgressBar();
    }

    private void getDevDeviceIds() {
        Utilities.getAPI().getDevDeviceIds().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableSingleObserver<List<String>>() {
                    @Override
                    public void onSuccess(List<String> ids) {
                        if (Utilities.isFragmentActive(LoginFragment.this)) {
                            String devHardwareId = Utilities.getHardwareId();
                            // A null list, or a list without this device's hardware id, leaves the
                            // email option hidden.
                            if (ids != null && ids.contains(devHardwareId)) {
                                layout_login_email.setVisibility(View.VISIBLE);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        Utilities.handleError(e, getActivity());
                    }
                });
    }

    private void showProgressBar() {
        layout_container.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
    }

    private void onSessionStateChange(Session session,
                                      SessionState sessionState, Exception exception) {
        // Only a tap on the Facebook button leads to a fetch. Clearing the flag first stops later
        // opened states, such as OPENED_TOKEN_UPDATED, from fetching again.
        if (sessionState.isOpened() && fetchProfile) {
            fetchProfile = false;
            fetchUserFBProfile(session);
        }
    }

    public String getType() {
        // Always returns "LoginFragment".
        return LoginFragment.class.getSimpleName();
    }

    /**
     * Forwards every session status change to onSessionStateChange.
     */
    private class SessionStatusCallback implements Session.StatusCallback {

        @Override
        public void call(Session session, SessionState sessionState,
                         Exception exception) {
            onSessionStateChange(session, sessionState, exception);
        }

    }
}
