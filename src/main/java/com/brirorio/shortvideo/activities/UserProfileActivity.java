package com.brirorio.shortvideo.activities;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.brirorio.shortvideo.R;
import com.brirorio.shortvideo.fragments.UserProfileFragment;

/**
 * Shows another user's profile in UserProfileFragment (extras user_id, user_name as its
 * arguments); the profile opens its followers and following lists in the same frame.
 */
public class UserProfileActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_profile);
        if (savedInstanceState == null) {
            showFragment();
        }
    }

    private void showFragment() {
        Fragment fragment = new UserProfileFragment();
        fragment.setArguments(getIntent().getExtras());
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // Not back-stacked, so Back from it finishes the activity.
        ft.replace(R.id.root_freame_layout, fragment, UserProfileFragment.class.getSimpleName());
        ft.commit();
        fm.executePendingTransactions();
    }
}
