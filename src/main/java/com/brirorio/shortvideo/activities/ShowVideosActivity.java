package com.brirorio.shortvideo.activities;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.brirorio.shortvideo.events.OpenVideosEvent;
import com.brirorio.shortvideo.fragments.ShowAudioGridVideosFragment;
import com.brirorio.shortvideo.fragments.ShowDiscoverTopLikedGridVideosFragment;
import com.brirorio.shortvideo.fragments.ShowDiscoverTopViewedGridVideosFragment;
import com.brirorio.shortvideo.fragments.ShowTagGridVideosFragment;
import com.brirorio.shortvideo.fragments.VideosFragment;

/**
 * Shows one videos screen chosen by the extra TYPE: a tag's, a sound's, the top viewed or the top
 * liked grid, or (TYPE_SINGLE) the full-screen videos from currentIndex. The extras are the
 * fragment's arguments. A tap in a grid arrives as OpenVideosEvent and opens the full-screen
 * videos over it.
 */
public class ShowVideosActivity extends FragmentHolderActivity {

    @Override
    protected Fragment newFragment() {
        String type = getIntent().getStringExtra("TYPE");
        if ("TYPE_TAG".equals(type)) {
            return new ShowTagGridVideosFragment();
        } else if ("TYPE_AUDIO".equals(type)) {
            return new ShowAudioGridVideosFragment();
        } else if ("TYPE_DISCOVER_TOP_VIEWED".equals(type)) {
            return new ShowDiscoverTopViewedGridVideosFragment();
        } else if ("TYPE_DISCOVER_TOP_LIKED".equals(type)) {
            return new ShowDiscoverTopLikedGridVideosFragment();
        }
        return new VideosFragment();
    }

    /**
     * Posted by the grids shown here; the videos they listed are in AppInstance.
     */
    public void onEvent(OpenVideosEvent event) {
        Fragment fragment = new VideosFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("currentIndex", event.getIndex());
        fragment.setArguments(bundle);
        // Back returns to the grid.
        showFragment(fragment, true);
    }
}
