package com.brirorio.shortvideo.activities;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.brirorio.shortvideo.R;
import com.brirorio.shortvideo.fragments.EditProfileFragment;

/**
 * Shows EditProfileFragment, where the logged-in user edits the profile.
 */
public class EditProfileActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_holder);
        if (savedInstanceState == null) {
            showFragment();
        }
    }

    private void showFragment() {
        Fragment fragment = new EditProfileFragment();
        fragment.setArguments(getIntent().getExtras());
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // Not back-stacked, so Back from it finishes the activity.
        ft.replace(R.id.fragment_holder, fragment, EditProfileFragment.class.getSimpleName());
        ft.commit();
        fm.executePendingTransactions();
    }
}
