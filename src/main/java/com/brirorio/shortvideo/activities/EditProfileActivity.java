package com.brirorio.shortvideo.activities;

import androidx.fragment.app.Fragment;

import com.brirorio.shortvideo.fragments.EditProfileFragment;

/**
 * Shows EditProfileFragment, where the logged-in user edits the profile.
 */
public class EditProfileActivity extends FragmentHolderActivity {

    @Override
    protected Fragment newFragment() {
        return new EditProfileFragment();
    }
}
