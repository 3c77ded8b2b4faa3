package com.brirorio.shortvideo.activities;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.brirorio.shortvideo.R;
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
public class ShowVideosActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_holder);
        if (savedInstanceState == null) {
            showFragment();
        }
    }

    private void showFragment() {
        Fragment fragment;
        String type = getIntent().getStringExtra("TYPE");
        if ("TYPE_TAG".equals(type)) {
            fragment = new ShowTagGridVideosFragment();
        } else if ("TYPE_AUDIO".equals(type)) {
            fragment = new ShowAudioGridVideosFragment();
        } else if ("TYPE_DISCOVER_TOP_VIEWED".equals(type)) {
            fragment = new ShowDiscoverTopViewedGridVideosFragment();
        } else if ("TYPE_DISCOVER_TOP_LIKED".equals(type)) {
            fragment = new ShowDiscoverTopLikedGridVideosFragment();
        } else {
            fragment = new VideosFragment();
        }
        fragment.setArguments(getIntent().getExtras());
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // Not back-stacked, so Back from it finishes the activity.
        ft.replace(R.id.fragment_holder, fragment, fragment.getClass().getSimpleName());
        ft.commit();
        fm.executePendingTransactions();
    }

    /**
     * Posted by the grids shown here; the videos they listed are in AppInstance.
     */
    public void onEvent(OpenVideosEvent event) {
        Fragment fragment = new VideosFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("currentIndex", event.getIndex());
        fragment.setArguments(bundle);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.fragment_holder, fragment, VideosFragment.class.getSimpleName());
        // Back returns to the grid.
        ft.addToBackStack(null);
        ft.commit();
        fm.executePendingTransactions();
    }
}
