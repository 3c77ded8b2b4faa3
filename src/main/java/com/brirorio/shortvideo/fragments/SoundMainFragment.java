/*
 * Hosts a three-tab sound picker (discover, favourites, grabbed) inside a pager that cannot be
 * swiped, together with actions to pick an audio file from storage and to start a music-grab
 * service. Picked files come back through `onActivityResult`. There the first chosen item and its
 * thumbnail are copied to local files, its name is stored in `AppInstance`, and it is passed to
 * the host `SoundListActivity` with the maximum duration read from the fragment arguments. The
 * grab button first asks for confirmation and, where needed, for the overlay permission before the
 * service is started. An intent action of `ACTION_OPEN_GRABBED` opens the grabbed tab and marks
 * picked audio as grabbed.
 */
package com.brirorio.shortvideo.fragments;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.ModalDialog;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.brirorio.shortvideo.R;
import com.brirorio.shortvideo.activities.SoundListActivity;
import com.brirorio.shortvideo.application.AppInstance;
import com.brirorio.shortvideo.databinding.FragmentSoundMainBinding;
import com.brirorio.shortvideo.helpers.StorageHelper;
import com.brirorio.shortvideo.ui.CMNViewPager;
import com.brirorio.shortvideo.utils.Constants;
import com.lassi.data.media.MiMedia;
import com.lassi.domain.media.LassiOption;
import com.lassi.domain.media.MediaType;
import com.lassi.presentation.builder.Lassi;
import com.lassi.presentation.cropper.CropImageView;

import java.io.File;
import java.util.ArrayList;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;

public class SoundMainFragment extends BaseFragment implements View.OnClickListener {

    protected TabLayout tablayout;
    protected CMNViewPager pager;
    private ViewPagerAdapter adapter;
    private FragmentSoundMainBinding binding;
    /**
     * Maximum duration passed along with a picked audio file. `onCreateView` overwrites it from
     * the `MAX_DURATION` argument, which defaults to `MAX_VIDEO_TIME`.
     */
    private long maxAudioTime = Constants.MAX_VIDEO_RECORD_TIME;

    public SoundMainFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentSoundMainBinding.inflate(inflater);
        tablayout = binding.groupsTab;
        pager = binding.viewpager;
        // An offscreen limit of 2 keeps all three pages alive while swiping is disabled, so tabs
        // can switch only through the tab strip.
        pager.setOffscreenPageLimit(2);
        pager.setPagingEnabled(false);
        adapter = new ViewPagerAdapter(getResources(), getChildFragmentManager());
        pager.setAdapter(adapter);
        tablayout.setupWithViewPager(pager);
        // `getArguments()` is dereferenced without a check, so this fragment must be created with
        // an arguments bundle.
        maxAudioTime = getArguments().getLong("MAX_DURATION", Constants.MAX_VIDEO_TIME);
        binding.uploadBtn.setOnClickListener(v -> chooseAudioFromStorage());
        binding.grabBtn.setOnClickListener(this);
        // Must run after `setupWithViewPager`, because the tabs it customises are only created by
        // that call.
        setupTabIcons();
        if (getActivity().getIntent() != null && getActivity().getIntent().getAction() != null
                && getActivity().getIntent().getAction().equals("ACTION_OPEN_GRABBED")) {
            // Selecting tab 2 after the listener is installed restyles it: tab 0 loses its
            // highlight and tab 2 gains it.
            tablayout.getTabAt(2).select();
        }
        return binding.getRoot();
    }

    /**
     * Gives each of the three tabs a custom text view. Only tab 0 starts highlighted, with a
     * visible underline and a dark background, because it is the initial selection. The selection
     * listener then moves that styling between tabs.
     */
    private void setupTabIcons() {
        View view1 = LayoutInflater.from(getContext()).inflate(R.layout.item_tabs_text_menu, null);
        ((TextView) view1.findViewById(R.id.text)).setText(R.string.discover);
        ((TextView) view1.findViewById(R.id.tabLine)).setVisibility(View.VISIBLE);
        view1.setBackgroundResource(R.color.blackTransparent);
        binding
                .groupsTab.getTabAt(0)
                .setCustomView(view1);
        view1 = LayoutInflater.from(getContext()).inflate(R.layout.item_tabs_text_menu, null);
        ((TextView) view1.findViewById(R.id.text)).setText(R.string.favorites);
        binding
                .groupsTab.getTabAt(1)
                .setCustomView(view1);
        view1 = LayoutInflater.from(getContext()).inflate(R.layout.item_tabs_text_menu, null);
        ((TextView) view1.findViewById(R.id.text)).setText(R.string.grabbed);
        binding
                .groupsTab.getTabAt(2)
                .setCustomView(view1);

        tablayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                View view = tab.getCustomView();
                TextView tabLine = view.findViewById(R.id.tabLine);
                view.setBackgroundResource(R.color.blackTransparent);
                tabLine.setVisibility(View.VISIBLE);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                View view = tab.getCustomView();
                TextView tabLine = view.findViewById(R.id.tabLine);
                view.setBackgroundResource(R.color.transparent);
                tabLine.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 103 is the Lassi audio picker started in `chooseAudioFromStorage`. Only the
        // first selected item is used.
        if (requestCode == 103 && resultCode == Activity.RESULT_OK) {
            ArrayList<MiMedia> selectedResults = (ArrayList<MiMedia>) data.getSerializableExtra("selected_media");
            if (selectedResults == null || selectedResults.isEmpty()) {
                return;
            }
            MiMedia miMedia = selectedResults.get(0);
            String songName = miMedia.getName();
            String thumbPath = "";
            // A thumbnail URI, when present, is copied to a `.jpeg` file. Failures are logged, and
            // the thumbnail path stays empty.
            if (StringUtils.isNotEmpty(miMedia.getThumb())) {
                try {
                    File file = StorageHelper.createFileFromUri(getActivity(), Uri.parse(miMedia.getThumb()), false, ".jpeg");
                    if (file != null) {
                        thumbPath = file.getAbsolutePath();
                    }
                } catch (Exception ex) {
                    FirebaseCrashlytics.getInstance().recordException(ex);
                }
            }
            File file = StorageHelper.createFileFromUri(getActivity(), Uri.fromFile(new File(miMedia.getPath())), false);
            try {
                // Strips the extension from the display name, so `song.mp3` becomes `song`.
                songName = FilenameUtils.removeExtension(songName);
            } catch (Exception ex) {
                FirebaseCrashlytics.getInstance().recordException(ex);
            }
            AppInstance.getInstance().setSelectedAudioThumbnail(thumbPath);
            AppInstance.getInstance().setSelectedAudioName(songName);
            // The grabbed flag passed to the activity is true only when the host intent's action
            // is `ACTION_OPEN_GRABBED`.
            getSoundListActivity().handleAudioFile(file, maxAudioTime, getActivity().getIntent() != null && "ACTION_OPEN_GRABBED".equals(getActivity().getIntent().getAction()));
        }

        // Request code 2084 returns from the overlay permission screen. The grab service is
        // started whether or not the permission was granted.
        if (requestCode == 2084) {
            if (Build.VERSION.SDK_INT >= 23 && !Settings.canDrawOverlays(getActivity())) {
                getSoundListActivity().startGrabMusicService();
            } else {
                getSoundListActivity().startGrabMusicService();
            }
        }
    }

    /**
     * Casts the host activity, so this fragment works only inside a `SoundListActivity`.
     */
    private SoundListActivity getSoundListActivity() {
        return (SoundListActivity) getActivity();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Asks the host activity to show its search UI each time this fragment resumes.
        getSoundListActivity().showSearch();
    }

    /**
     * Opens the Lassi gallery limited to a single audio item in a three-column grid. The result
     * arrives in `onActivityResult` under request code 103.
     */
    private void chooseAudioFromStorage() {
        Lassi lassi = new Lassi(getActivity());
        lassi.with(LassiOption.GALLERY);
        lassi.setMaxCount(1);
        lassi.setGridSize(3);
        lassi.setMediaType(MediaType.AUDIO);
        lassi.setCompressionRation(10);
        lassi.setStatusBarColor(R.color.colorPrimaryDark);
        lassi.setToolbarResourceColor(R.color.white);
        lassi.setTitle(getString(R.string.select_music));
        lassi.setProgressBarColor(R.color.colorAccent);
        lassi.setPlaceHolder(R.drawable.ic_image_placeholder);
        lassi.setErrorDrawable(R.drawable.ic_image_placeholder);
        lassi.setCropType(CropImageView.CropShape.RECTANGLE);
        lassi.setCropAspectRatio(1, 1);
        lassi.enableFlip();
        lassi.enableRotate();
        lassi.enableActualCircleCrop();
        startActivityForResult(lassi.build(), 103);
    }


    /**
     * Supplies the three tab fragments and keeps the live instance for each position in
     * `registeredFragments`. Only the current page is resumed, so the hidden pages stay paused.
     */
    class ViewPagerAdapter extends FragmentStatePagerAdapter {
        SparseArray<Fragment> registeredFragments = new SparseArray<Fragment>();

        public ViewPagerAdapter(Resources resources, FragmentManager fm) {
            super(fm, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            // Positions outside 0–2 return null, but `getCount` caps the pager at three pages.
            switch (position) {
                case 0:
                    fragment = new DiscoverSoundFragment();
                    break;
                case 1:
                    fragment = new FavoriteSoundFragment();
                    break;
                case 2:
                    fragment = new GrabbedSoundFragment();
                    break;
            }
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            String text = null;
            switch (position) {
                case 0:
                    text = getString(R.string.discover);
                    break;
                case 1:
                    text = getString(R.string.favorites);
                    break;
                case 2:
                    text = getString(R.string.grabbed);
                    break;
            }
            return text;

        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            // Records the fragment the base class created or restored for this position, and
            // removes it again when the page is destroyed.
            registeredFragments.put(position, fragment);
            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            registeredFragments.remove(position);
            super.destroyItem(container, position, object);
        }

        @Override
        public int getCount() {
            return 3;
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches clicks by view id. In this class, the grab button is the view that has this
        // fragment set as its listener.
        switch (v.getId()) {
            case R.id.btn_back:
                onBackPressed();
                break;
            case R.id.grab_btn:
                showGrabDialog();
                break;
        }
    }

    private void showGrabDialog() {
        try {
            MaterialDialog dialog = new MaterialDialog(getActivity(), ModalDialog.INSTANCE);
            dialog.title(R.string.grab_music, null);
            dialog.icon(R.mipmap.ic_launcher, null);
            dialog.message(R.string.grab_music_info, null, null);
            dialog.positiveButton(R.string.proceed, null, materialDialog -> {
                materialDialog.dismiss();
                // On API 23 and later, without the overlay permission, the system overlay settings
                // screen for this package opens under request code 2084. Otherwise the grab
                // service starts at once.
                if (Build.VERSION.SDK_INT >= 23 && !Settings.canDrawOverlays(getActivity())) {
                    startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                            Uri.parse("package:" + getActivity().getPackageName())),
                            2084);
                } else {
                    getSoundListActivity().startGrabMusicService();
                }
                return null;
            });
            dialog.negativeButton(R.string.no, null, dialog1 -> {
                dialog1.dismiss();
                return null;
            });
            dialog.show();
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }
}
