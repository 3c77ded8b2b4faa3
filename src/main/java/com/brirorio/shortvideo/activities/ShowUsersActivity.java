package com.brirorio.shortvideo.activities;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.brirorio.shortvideo.R;
import com.brirorio.shortvideo.fragments.UsersListFragment;

/**
 * Shows the top users in UsersListFragment; the extra TYPE (top_followed or
 * top_followed_verified) is in its arguments.
 */
public class ShowUsersActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_holder);
        if (savedInstanceState == null) {
            showFragment();
        }
    }

    private void showFragment() {
        Fragment fragment = new UsersListFragment();
        fragment.setArguments(getIntent().getExtras());
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // Not back-stacked, so Back from it finishes the activity.
        ft.replace(R.id.fragment_holder, fragment, UsersListFragment.class.getSimpleName());
        ft.commit();
        fm.executePendingTransactions();
    }
}
