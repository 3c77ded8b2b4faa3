package com.brirorio.shortvideo.activities;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.brirorio.shortvideo.R;
import com.brirorio.shortvideo.fragments.SoundListFragment;

/**
 * Shows the top used sounds in SoundListFragment; the extras (TYPE) are its arguments.
 */
public class ShowMusicActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_holder);
        if (savedInstanceState == null) {
            showFragment();
        }
    }

    private void showFragment() {
        Fragment fragment = new SoundListFragment();
        fragment.setArguments(getIntent().getExtras());
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // Not back-stacked, so Back from it finishes the activity.
        ft.replace(R.id.fragment_holder, fragment, SoundListFragment.class.getSimpleName());
        ft.commit();
        fm.executePendingTransactions();
    }
}
