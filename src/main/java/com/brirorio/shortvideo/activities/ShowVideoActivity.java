package com.brirorio.shortvideo.activities;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.brirorio.shortvideo.R;
import com.brirorio.shortvideo.fragments.SingleVideoFragment;

/**
 * Shows one video (handed over in AppInstance.singleVideo) in SingleVideoFragment; the extras
 * FETCH_VIDEO and COMMENT_ID are its arguments.
 */
public class ShowVideoActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_holder);
        if (savedInstanceState == null) {
            showFragment();
        }
    }

    private void showFragment() {
        Fragment fragment = new SingleVideoFragment();
        fragment.setArguments(getIntent().getExtras());
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // Not back-stacked, so Back from it finishes the activity.
        ft.replace(R.id.fragment_holder, fragment, SingleVideoFragment.class.getSimpleName());
        ft.commit();
        fm.executePendingTransactions();
    }
}
