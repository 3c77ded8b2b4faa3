package com.brirorio.shortvideo.activities;

import androidx.fragment.app.Fragment;

import com.brirorio.shortvideo.fragments.SingleVideoFragment;

/**
 * Shows one video (handed over in AppInstance.singleVideo) in SingleVideoFragment; the extras
 * FETCH_VIDEO and COMMENT_ID are its arguments.
 */
public class ShowVideoActivity extends FragmentHolderActivity {

    @Override
    protected Fragment newFragment() {
        return new SingleVideoFragment();
    }
}
