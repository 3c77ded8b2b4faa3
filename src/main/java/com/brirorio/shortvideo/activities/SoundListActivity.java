package com.brirorio.shortvideo.activities;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.brirorio.shortvideo.R;
import com.brirorio.shortvideo.databinding.ActivitySoundListBinding;
import com.brirorio.shortvideo.fragments.SoundMainFragment;
import com.brirorio.shortvideo.fragments.SoundSearchFragment;
import com.brirorio.shortvideo.utils.Constants;

/**
 * Sound picker: hosts SoundMainFragment (the Discover, Favorites and Grabbed tabs; the action
 * ACTION_OPEN_GRABBED opens Grabbed) and, from the search button, SoundSearchFragment. A chosen
 * sound comes back through BaseActivity.soundSelected/handleAudioFile, which crop it and return it
 * to the caller (request 342) or start recording.
 */
public class SoundListActivity extends BaseActivity {

    ActivitySoundListBinding binding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivitySoundListBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        binding.Goback.setOnClickListener(v -> onBackPressed());
        binding.search.setOnClickListener(v -> showSearchFragment());

        if (savedInstanceState == null) {
            showMainFragment();
        }
    }

    private void showMainFragment() {
        SoundMainFragment fragment = new SoundMainFragment();
        Bundle bundle = new Bundle();
        // The longest sound part to keep: the caller's recording or video length.
        bundle.putLong("MAX_DURATION", getIntent().getLongExtra("MAX_DURATION", Constants.MAX_VIDEO_TIME));
        fragment.setArguments(bundle);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.mainLayout, fragment, SoundMainFragment.class.getSimpleName());
        ft.commit();
        fm.executePendingTransactions();
    }

    private void showSearchFragment() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.mainLayout, new SoundSearchFragment(), SoundSearchFragment.class.getSimpleName());
        // Back returns to the tabs.
        ft.addToBackStack(null);
        ft.commit();
        fm.executePendingTransactions();
    }

    public void showSearch() {
        binding.searchLayout.setVisibility(View.VISIBLE);
    }

    public void hideSearch() {
        binding.searchLayout.setVisibility(View.GONE);
    }
}
