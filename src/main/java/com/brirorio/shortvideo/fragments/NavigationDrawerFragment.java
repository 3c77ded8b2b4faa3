/*
 * Builds the side drawer menu whose rows open activities, a support email, web pages or a logout
 * confirmation. onActivityCreated caches the host as MainActivity and calls init, which finds the
 * activity's DrawerLayout and binds each row's listener. The drafts, pending uploads and grabbed
 * sounds rows first check for a logged-in user and show a message if there is none. Logout runs
 * confirmLogout, then LogoutTask: progress shows, the user is logged out on a background thread,
 * and the app restarts at SplashActivity in a cleared task.
 */
package com.brirorio.shortvideo.fragments;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.ModalDialog;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.brirorio.shortvideo.R;
import com.brirorio.shortvideo.activities.BaseActivity;
import com.brirorio.shortvideo.activities.ChallengesActivity;
import com.brirorio.shortvideo.activities.DraftVideosActivity;
import com.brirorio.shortvideo.activities.MainActivity;
import com.brirorio.shortvideo.activities.PendingUploadVideosActivity;
import com.brirorio.shortvideo.activities.SoundListActivity;
import com.brirorio.shortvideo.activities.SplashActivity;
import com.brirorio.shortvideo.application.AppInstance;
import com.brirorio.shortvideo.databinding.FragmentNavigationDrawerBinding;
import com.brirorio.shortvideo.utils.Constants;
import com.brirorio.shortvideo.utils.Utilities;

import java.lang.ref.WeakReference;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class NavigationDrawerFragment extends BaseFragment {

    /**
     * Set in onActivityCreated just before init, which needs it to find the drawer layout.
     */
    private MainActivity mActivity;
    private FragmentNavigationDrawerBinding binding;
    /**
     * Found in the host activity's layout, not in this fragment's view.
     */
    DrawerLayout mDrawerLayout;
    /**
     * Builds a modal confirmation dialog; Yes dismisses it and starts LogoutTask, Cancel only
     * dismisses. The callbacks implement Kotlin's Function1 from Java and return null for Unit.
     */
    private void confirmLogout() {
        MaterialDialog dialog = new MaterialDialog(getActivity(), ModalDialog.INSTANCE);
        dialog.title(R.string.confirm, null);
        dialog.icon(R.mipmap.ic_launcher, null);
        dialog.message(R.string.confirm_logout, null, null);
        dialog.positiveButton(R.string.yes, null, new Function1<MaterialDialog, Unit>() {
            @Override
            public Unit invoke(MaterialDialog materialDialog) {
                materialDialog.dismiss();
                new LogoutTask(NavigationDrawerFragment.this).execute();
                return null;
            }
        });
        dialog.negativeButton(R.string.cancel, null, new Function1<MaterialDialog, Unit>() {
            @Override
            public Unit invoke(MaterialDialog materialDialog) {
                materialDialog.dismiss();
                return null;
            }
        });
        dialog.show();
    }

    public NavigationDrawerFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A retained instance skips onCreate after a configuration change, but onCreateView and
        // onActivityCreated still run, so init rebinds to the new activity and layout.
        setRetainInstance(true);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        binding = FragmentNavigationDrawerBinding.inflate(inflater);
        return binding.getRoot();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The cast requires the host to be a MainActivity; any other host throws
        // ClassCastException.
        mActivity = (MainActivity) getActivity();
        init();
    }

    public void init() {
        mDrawerLayout = mActivity.findViewById(R.id.drawer_layout);
        mDrawerLayout.setFocusableInTouchMode(false);
        // isDoublePanelActive always returns false, so the drawer is never locked open by this
        // check.
        if (isDoublePanelActive())
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_OPEN);

        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
        binding.layoutDraftVideos.setOnClickListener(view -> {
            if(AppInstance.getInstance().getLoggedInUser()!=null) {
                Intent intent = new Intent(getActivity(), DraftVideosActivity.class);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.in_from_bottom, R.anim.out_to_top);
            } else {
                Utilities.showMessage(getActivity(), R.string.login_first);
            }
        });
        binding.layoutChallenges.setOnClickListener(view -> {
            startActivity(new Intent(getActivity(), ChallengesActivity.class));
        });

        binding.layoutLogout.setOnClickListener(view -> {
            confirmLogout();
        });

        binding.layoutSupport.setOnClickListener(view -> {
           ((BaseActivity)getActivity()).supportEmail();
        });

        binding.layoutPrivacyPolicy.setOnClickListener(view -> {
            ((BaseActivity)getActivity()).openUrl("https://www.app-site.example/privacy_policy.html?");
        });

        binding.layoutTerms.setOnClickListener(view -> {
            ((BaseActivity)getActivity()).openUrl("https://www.app-site.example/terms_conditions.html?");
        });

        binding.layoutInstagramConnect.setOnClickListener(view -> {
            ((BaseActivity)getActivity()).openUrl("https://www.instagram.com/example_account");
        });

        binding.layoutPendingVideos.setOnClickListener(view -> {
            if(AppInstance.getInstance().getLoggedInUser()!=null) {
                Intent intent = new Intent(getActivity(), PendingUploadVideosActivity.class);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.in_from_bottom, R.anim.out_to_top);
            } else {
                Utilities.showMessage(getActivity(), R.string.login_first);
            }
        });

        binding.layoutGrabbedMusic.setOnClickListener(view -> {
            if(AppInstance.getInstance().getLoggedInUser()!=null) {
                Intent intent = new Intent(getActivity(), SoundListActivity.class);
                // Passes the maximum record time and the grabbed action for SoundListActivity to
                // read.
                intent.putExtra("MAX_DURATION", Constants.MAX_VIDEO_RECORD_TIME);
                intent.setAction("ACTION_OPEN_GRABBED");
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.in_from_bottom, R.anim.out_to_top);
            } else {
                Utilities.showMessage(getActivity(), R.string.login_first);
            }
        });
    }



    /**
     * Being static with only a weak reference, the task does not keep the fragment alive while
     * logout runs.
     */
    private static class LogoutTask extends AsyncTask<Void, Void, Boolean> {

        private WeakReference<NavigationDrawerFragment> settingsFragmentWeakReference;

        public LogoutTask(NavigationDrawerFragment settingsFragment) {
            this.settingsFragmentWeakReference = new WeakReference<NavigationDrawerFragment>(settingsFragment);
        }

        @Override
        protected void onPreExecute() {
            // When the fragment is gone or detached, only the progress bar is skipped; the logout
            // itself still runs.
            if (settingsFragmentWeakReference.get() == null || settingsFragmentWeakReference.get().getActivity() == null || !settingsFragmentWeakReference.get().isAdded()) {
                return;
            }
            ((BaseActivity) settingsFragmentWeakReference.get().getActivity()).showProgressBar(R.string.working, false);
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            AppInstance.getInstance().logoutUser();
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // If the fragment was collected, logout has happened but no navigation follows.
            Fragment fragment = settingsFragmentWeakReference.get();
            if (fragment == null) {
                return;
            }
            try {
                if (fragment.getActivity() != null && fragment.isAdded()) {
                    ((BaseActivity) fragment.getActivity()).hideProgressBar();
                    Intent intent = new Intent(fragment.getActivity(), SplashActivity.class);
                    // NEW_TASK with CLEAR_TASK wipes the existing task, so Back cannot return to
                    // screens from the logged-in session; finish also closes the current activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    fragment.getActivity().startActivity(intent);
                    fragment.getActivity().finish();
                }
            } catch (Exception exception) {
                FirebaseCrashlytics.getInstance().recordException(exception);
            }
        }
    }


    /**
     * Always false, so single-panel behaviour applies wherever this is checked.
     */
    public static boolean isDoublePanelActive() {
        return false;
    }

}
