package com.brirorio.shortvideo.activities;

import androidx.fragment.app.Fragment;

import com.brirorio.shortvideo.fragments.UsersListFragment;

/**
 * Shows the top users in UsersListFragment; the extra TYPE (top_followed or
 * top_followed_verified) is in its arguments.
 */
public class ShowUsersActivity extends FragmentHolderActivity {

    @Override
    protected Fragment newFragment() {
        return new UsersListFragment();
    }
}
