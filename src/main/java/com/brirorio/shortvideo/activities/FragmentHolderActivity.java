package com.brirorio.shortvideo.activities;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.brirorio.shortvideo.R;

/**
 * An activity that shows one fragment, made by {@link #newFragment()} with the intent's extras as
 * its arguments, in the holder frame of its layout (activity_fragment_holder unless a subclass
 * names another).
 */
public abstract class FragmentHolderActivity extends BaseActivity {

    private final int layoutId;
    private final int holderId;

    protected FragmentHolderActivity() {
        this(R.layout.activity_fragment_holder, R.id.fragment_holder);
    }

    protected FragmentHolderActivity(int layoutId, int holderId) {
        this.layoutId = layoutId;
        this.holderId = holderId;
    }

    protected abstract Fragment newFragment();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layoutId);
        if (savedInstanceState == null) {
            Fragment fragment = newFragment();
            fragment.setArguments(getIntent().getExtras());
            // Not back-stacked, so Back from it finishes the activity.
            showFragment(fragment, false);
        }
    }

    /**
     * Shows the fragment in the holder, tagged by its class name.
     */
    protected void showFragment(Fragment fragment, boolean addToBackStack) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(holderId, fragment, fragment.getClass().getSimpleName());
        if (addToBackStack) {
            ft.addToBackStack(null);
        }
        ft.commit();
        fm.executePendingTransactions();
    }
}
