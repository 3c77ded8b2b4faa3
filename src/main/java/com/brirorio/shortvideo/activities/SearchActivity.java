/*
 * Shows the search screen. onCreate inflates the view binding and places a new SearchFragment into
 * contentLayout. It then stores the display's pixel height and width on the AppInstance singleton.
 * Back presses pop the fragment back stack before they close the activity. showLoading and
 * hideLoading toggle the loading overlay, and openUserProfile starts UserProfileActivity with the
 * user's id and name as extras.
 */
package com.brirorio.shortvideo.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.brirorio.shortvideo.R;
import com.brirorio.shortvideo.application.AppInstance;
import com.brirorio.shortvideo.databinding.ActivitySearchBinding;
import com.brirorio.shortvideo.fragments.SearchFragment;

/**
 * Hosts one SearchFragment in contentLayout and opens user profiles in UserProfileActivity.
 */
public class SearchActivity extends BaseActivity {

    ActivitySearchBinding binding;

    private SearchFragment searchFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivitySearchBinding.inflate(getLayoutInflater());
        // The content view must be set before init(), because the fragment transaction needs
        // contentLayout to exist in the window.
        setContentView(binding.getRoot());

        init();

        // init() has already run its fragment transaction at this point. Any fragment code that
        // ran during that transaction read the screen size stored before this update.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        AppInstance.getInstance().setScreenHeight(displayMetrics.heightPixels);
        AppInstance.getInstance().setScreenWidth(displayMetrics.widthPixels);
    }

    private void init() {
        searchFragment = new SearchFragment();
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // replace removes any fragment already in contentLayout. The transaction is not added to
        // the back stack, so Back never removes this fragment.
        ft.replace(R.id.contentLayout, searchFragment);
        ft.commit();
        // Runs the commit immediately rather than on a later main-loop pass, so the fragment is
        // attached before onCreate continues.
        fm.executePendingTransactions();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // The initial SearchFragment is never on the back stack. An empty stack means Back
        // finishes the activity; otherwise only the top entry is popped.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            super.onBackPressed();
        } else {
            getSupportFragmentManager().popBackStack();
        }
    }

    @Override
    public void hideLoading() {
        // Any exception while reading or changing the overlay is reported to Crashlytics instead
        // of being thrown to the caller.
        try {
            if (binding.loadingView.loadingView.getVisibility() == View.VISIBLE) {
                binding.loadingView.loadingView.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    @Override
    public void showLoading() {
        binding.loadingView.loadingView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void openUserProfile(String userId, String userName) {
        // UserProfileActivity receives the id and name under the keys user_id and user_name. The
        // launch goes through openActivity, which this class inherits from BaseActivity.
        Intent intent = new Intent(SearchActivity.this, UserProfileActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("user_id", userId);
        bundle.putString("user_name", userName);
        intent.putExtras(bundle);
        openActivity(intent);
    }

}
