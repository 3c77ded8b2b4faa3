package com.brirorio.shortvideo.activities;

import androidx.fragment.app.Fragment;

import com.brirorio.shortvideo.fragments.TagsListFragment;

/**
 * Shows the trending tags in TagsListFragment; the extras (TYPE) are its arguments.
 */
public class ShowTagsActivity extends FragmentHolderActivity {

    @Override
    protected Fragment newFragment() {
        return new TagsListFragment();
    }
}
