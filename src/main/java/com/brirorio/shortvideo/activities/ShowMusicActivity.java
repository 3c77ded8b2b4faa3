package com.brirorio.shortvideo.activities;

import androidx.fragment.app.Fragment;

import com.brirorio.shortvideo.fragments.SoundListFragment;

/**
 * Shows the top used sounds in SoundListFragment; the extras (TYPE) are its arguments.
 */
public class ShowMusicActivity extends FragmentHolderActivity {

    @Override
    protected Fragment newFragment() {
        return new SoundListFragment();
    }
}
