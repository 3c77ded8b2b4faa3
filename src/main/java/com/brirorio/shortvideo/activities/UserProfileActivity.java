package com.brirorio.shortvideo.activities;

import androidx.fragment.app.Fragment;

import com.brirorio.shortvideo.R;
import com.brirorio.shortvideo.fragments.UserProfileFragment;

/**
 * Shows another user's profile in UserProfileFragment (extras user_id, user_name as its
 * arguments); the profile opens its followers and following lists in the same frame.
 */
public class UserProfileActivity extends FragmentHolderActivity {

    public UserProfileActivity() {
        super(R.layout.activity_user_profile, R.id.root_freame_layout);
    }

    @Override
    protected Fragment newFragment() {
        return new UserProfileFragment();
    }
}
