/*
 * Previews video effects on a looping GL video view and lets the user attach chosen effects to
 * trimmed time ranges, returning them as one encoded string. A path from the launching intent
 * feeds the player, the trimmer and the effect list. Picking an effect makes it the live preview,
 * and adding it clones it with the current trim range. A 200 ms ticker on the main thread matches
 * what the surface shows to the playback position. The selected effect and the list of active
 * effect ids are shared between the list callbacks and that ticker, so selection changes show on
 * its next tick, and saving formats the added effects on an I/O thread and finishes with the
 * result.
 */
package com.brirorio.shortvideo.editor;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.SeekBar;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.ModalDialog;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.brirorio.shortvideo.R;
import com.brirorio.shortvideo.activities.BaseActivity;
import com.brirorio.shortvideo.activities.BaseCameraActivity;
import com.brirorio.shortvideo.adapter.AddedEffectAdapter;
import com.brirorio.shortvideo.adapter.EffectAdapter;
import com.brirorio.shortvideo.databinding.ActivityEditFiltersBinding;
import com.brirorio.shortvideo.interfaces.AddedFilterListener;
import com.brirorio.shortvideo.interfaces.FilterListener;
import com.brirorio.shortvideo.models.BriroRioFilter;
import com.brirorio.shortvideo.nativePort.BriroRioNativeLibrary;
import com.brirorio.shortvideo.utils.Utilities;
import com.brirorio.shortvideo.utils.Utils;
import com.brirorio.shortvideo.view.VideoPlayerGLSurfaceView;

import idv.luchafang.videotrimmer.VideoTrimmerView;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.SerializationUtils;
import org.apache.commons.lang3.StringUtils;

public class EditFilterActivity extends BaseActivity implements View.OnClickListener, FilterListener, VideoTrimmerView.OnSelectedRangeChangedListener, AddedFilterListener {

    private ActivityEditFiltersBinding binding;

    private String videoPath;

    private RecyclerView mRvFilters;
    private EffectAdapter mFilterViewAdapter;

    /**
     * Effect being previewed over the trim range; the ticker applies it, and addedFilter sets it
     * back to null.
     */
    private BriroRioFilter selectedEffect;
    /**
     * Effect whose preview the next tick removes from the surface before setting this back to
     * null.
     */
    private BriroRioFilter selectedEffectPrev;
    /**
     * Last preview pushed to the surface; together with filterApplied it stops the ticker
     * re-adding the same effect every 200 ms, while a selection with a different id is added
     * again.
     */
    private BriroRioFilter appliedFilter;

    private ArrayList<BriroRioFilter> filters = new ArrayList<>();

    private long maxDuration;

    private FloatingActionButton play_button;

    private VideoPlayerGLSurfaceView videoSurfaceView;

    /**
     * True once something has been pushed to the surface; the clearing step resets it so the
     * preview is added again when playback re-enters the range.
     */
    private boolean filterApplied = false;

    /**
     * Ticker subscription; null means no ticker runs, which startObservable checks before creating
     * one.
     */
    private Disposable disposable;

    /**
     * Loops playback: on completion the player restarts and the button shows pause.
     */
    private VideoPlayerGLSurfaceView.PlayCompletionCallback playCompletionCallback = new VideoPlayerGLSurfaceView.PlayCompletionCallback() {
        @Override
        public void playComplete(MediaPlayer player) {
            player.start();
            play_button.setImageResource(R.drawable.ic_pause_white);
        }

        @Override
        public boolean playFailed(MediaPlayer mp, int what, int extra) {
            Utilities.showGlideToast(EditFilterActivity.this, R.string.error);
            return true;
        }
    };
    private float filterIntensity = 1.0f;
    private SeekBar seekBar;
    private VideoTrimmerView videoTrimmerView;

    /**
     * Trim range in milliseconds, written by onSelectRangeEnd and read by the ticker and by
     * addedFilter.
     */
    private int startPosition;
    private int endPosition;

    private Handler handler = new Handler();
    /**
     * Effects the user has committed, each a clone carrying its own time range and addedId.
     */
    private ArrayList<BriroRioFilter> addedFilters = new ArrayList<>();
    private AddedEffectAdapter mAddedFilterViewAdapter;
    /**
     * Ids of effects now on the surface: previews by getId, committed copies by getAddedId, so a
     * preview and its committed copy are tracked apart.
     */
    private List<String> currentlyAddedFilters = new ArrayList<>();

    /**
     * Fills filters through the inherited initFilters, then shows them in a horizontal list marked
     * with the current selection.
     */
    private void initFilters() {
        initFilters(filters, false);

        LinearLayoutManager layoutManagerD = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        mRvFilters.setLayoutManager(layoutManagerD);

        mFilterViewAdapter = new EffectAdapter(filters, null, this, this);
        mFilterViewAdapter.setSelectedFilter(selectedEffect);
        mRvFilters.setAdapter(mFilterViewAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        videoSurfaceView.onResume();
        // The player is set up again on every resume because onPause releases it.
        initializePlayer();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        makeFullScreen();

        binding = ActivityEditFiltersBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        // Without a path nothing can play, so the activity returns RESULT_CANCELED at once and
        // skips view setup.
        videoPath = getIntent().getStringExtra("video_path");
        if (videoPath == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        initViews();
    }

    private void displayTrimmerView(String videoPath) {
        VideoTrimmerView videoTrimmerView = this.videoTrimmerView;
        videoTrimmerView.setVideo(new File(videoPath));
        videoTrimmerView.setMaxDuration(maxDuration);
        // Trimmer selections are limited to at least 1000 ms and at most the whole video.
        videoTrimmerView.setMinDuration(1000);
        videoTrimmerView.setFrameCountInWindow(8);
        videoTrimmerView.setExtraDragSpace(Utilities.dpToPx(2));
        videoTrimmerView.setOnSelectedRangeChangedListener(this);
        videoTrimmerView.show();
    }

    private void initializePlayer() {

        // The buffering listener removes itself once buffering reports 100 percent, so it runs
        // only until the file is fully buffered.
        videoSurfaceView.setPlayerInitializeCallback(player -> {
            player.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
                @Override
                public void onBufferingUpdate(MediaPlayer mp, int percent) {
                    if (percent == 100) {
                        player.setOnBufferingUpdateListener(null);
                    }
                }
            });
        });

        // The ticker starts only from this ready callback, once the player exists.
        videoSurfaceView.setVideoUri(Uri.fromFile(new File(videoPath)), player -> startObservable(), playCompletionCallback);

        maxDuration = Utils.getVideoDuration(this, new File(videoPath));

        // maxDuration / 1000 is long division, so the value is truncated before Math.round sees
        // it: 12,700 ms gives 12 seconds.
        int totalDuration = Math.round(maxDuration / 1000);
        binding.progressBar.setMax(totalDuration);

        // Consuming every touch makes the progress bar display-only.
        binding.progressBar.setOnTouchListener((v, event) -> true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        videoSurfaceView.release();
        videoSurfaceView.onPause();
        // Disposing and clearing the field lets startObservable build a new ticker after the next
        // onResume; its guard would otherwise return early.
        if (disposable != null) {
            disposable.dispose();
            disposable = null;
        }
    }

    private void initViews() {
        play_button = findViewById(R.id.play_button);
        mRvFilters = findViewById(R.id.rvFilterView);
        videoTrimmerView = findViewById(R.id.video_trimmer_view);

        binding.imgSave.setOnClickListener(this);
        play_button.setOnClickListener(this);
        binding.imgClose.setOnClickListener(this);

        videoSurfaceView = findViewById(R.id.gl_surface_view);
        seekBar = findViewById(R.id.globalRestoreSeekBar);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // Progress is divided by 100: progress 45 gives 0.45, applied live to the selected
                // effect by its id.
                filterIntensity = progress / 100F;

                if (selectedEffect != null) {
                    selectedEffect.setSelectedIntensity(filterIntensity);
                    videoSurfaceView.setFilterIntensity(filterIntensity, selectedEffect.getId());
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        BriroRioNativeLibrary.setLoadImageCallback(BaseCameraActivity.mLoadImageCallback, null);

        initFilters();
        // Runs one second later, by which time onResume has normally run initializePlayer and set
        // maxDuration, which the trimmer reads.
        new Handler().postDelayed(() -> displayTrimmerView(videoPath), 1000);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgSave:
                save();
                break;

            case R.id.play_button:
                // Toggles playback, then reads isPlaying again so the icon follows the player's
                // actual state.
                if (videoSurfaceView.getPlayer().isPlaying()) {
                    videoSurfaceView.pause();
                } else {
                    videoSurfaceView.resume();
                }

                if (videoSurfaceView.getPlayer().isPlaying()) {
                    play_button.setImageResource(R.drawable.ic_pause_white);
                } else {
                    play_button.setImageResource(R.drawable.ic_play_arrow_white_24dp);
                }
                break;

            case R.id.imgClose:
                onBackPressed();
                break;
        }
    }

    private void buildResult() {
        showProgressBar(R.string.processing, false);

        // Each added effect becomes its effect string, a dash, then start and end in milliseconds
        // and the intensity; Locale.ROOT keeps a dot as decimal mark. Example: effect string E
        // from 2000 to 5000 at 0.03 gives E-2000 5000 0.030000, and entries are joined with
        // colons. Any exception is recorded and an empty string is returned instead.
        Observable.fromCallable(() -> {
            try {
                List<String> res = new ArrayList<>();
                for (BriroRioFilter filter : addedFilters) {
                    res.add(String.format(Locale.ROOT, "%s-%d %d %f", filter.getFinalEffectStr(), filter.getStartTime(), filter.getEndTime(), filter.getSelectedIntensity()));
                }
                return StringUtils.join(res, ":");
            } catch (Exception ex) {
                FirebaseCrashlytics.getInstance().recordException(ex);
            }
            return "";
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((s) -> {
                    hideProgressBar();
                    Intent data = new Intent();
                    data.putExtra("SELECTED_EFFECTS", s);
                    setResult(RESULT_OK, data);
                    finish();
                });

    }

    @SuppressLint("MissingPermission")
    private void save() {
        // With nothing added, asks for confirmation: yes returns RESULT_CANCELED and finishes, no
        // keeps the user editing.
        if (addedFilters == null || addedFilters.isEmpty()) {
            MaterialDialog dialog = new MaterialDialog(EditFilterActivity.this, ModalDialog.INSTANCE);
            dialog.title(R.string.confirm, null);
            dialog.icon(R.mipmap.ic_launcher, null);
            dialog.message(R.string.no_effects_added, null, null);
            dialog.negativeButton(R.string.no, null, materialDialog -> {
                materialDialog.dismiss();
                return null;

            });
            dialog.neutralButton(R.string.yes, null, materialDialog -> {
                materialDialog.dismiss();
                setResult(RESULT_CANCELED);
                finish();
                return null;

            });
            dialog.show();
            return;
        }

        buildResult();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void isPermissionGranted(boolean isGranted, String permission) {
    }

    @Override
    public void onFilterLongClick(BriroRioFilter filter) {
    }

    /**
     * Shown on back when effects exist: save calls save, which finds the list non-empty and builds
     * the result; discard returns RESULT_CANCELED.
     */
    private void showSaveDialog() {
        MaterialDialog dialog = new MaterialDialog(EditFilterActivity.this, ModalDialog.INSTANCE);
        dialog.title(R.string.confirm, null);
        dialog.icon(R.mipmap.ic_launcher, null);
        dialog.message(R.string.msg_save_image, null, null);
        dialog.positiveButton(R.string.save, null, materialDialog -> {
            materialDialog.dismiss();
            save();
            return null;
        });
        dialog.negativeButton(R.string.cancel, null, materialDialog -> {
            materialDialog.dismiss();
            return null;

        });
        dialog.neutralButton(R.string.discard, null, materialDialog -> {
            materialDialog.dismiss();
            setResult(RESULT_CANCELED);
            finish();
            return null;

        });
        dialog.show();
    }

    @Override
    public void onBackPressed() {
        // Only prompts when added effects would be lost; otherwise back works as usual.
        if (addedFilters != null && !addedFilters.isEmpty()) {
            showSaveDialog();
            return;
        }
        super.onBackPressed();
    }


    @Override
    public void selectedFilter(BriroRioFilter filter) {
        String effectConfig = filter.getConfigStr();
        if (effectConfig != null) {
            // Mirror configs carry a format placeholder, filled with 0 here before use.
            if (effectConfig.contains("mirror")) {
                effectConfig = String.format(effectConfig, 0);
            }
        }

        float max = 1;
        // The old selection is queued for removal, so the ticker drops it before showing the new
        // one.
        selectedEffectPrev = selectedEffect;
        selectedEffect = filter;
        try {
            // Seek bar ranges map through progress / 100: wave gives 0 to 0.15, starting at 0.03;
            // motionflow gives 0 to 0.8, starting at 0.6.
            if (effectConfig.contains("wave")) {
                max = .03f;
                seekBar.setMax(15);
                seekBar.setProgress(3);
            } else if (effectConfig.contains("motionflow")) {
                max = .6f;
                seekBar.setMax(80);
                seekBar.setProgress(60);
            } else {
                max = 1;
                seekBar.setMax(100);
                seekBar.setProgress(100);
            }
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }

        // Set after the seek bar changes, so this overrides any intensity the progress listener
        // wrote.
        selectedEffect.setSelectedIntensity(max);

        // The ticker applies getFinalEffectStr, not the raw config string.
        selectedEffect.setFinalEffectStr(effectConfig);
        // When the range is narrower than the whole video, playback jumps to its start so the
        // preview shows at once.
        if (startPosition > 0 || endPosition < (int) maxDuration) {
            seekPlayer();
        }
    }

    private void setAddedFilters() {
        if (mAddedFilterViewAdapter == null) {
            mAddedFilterViewAdapter = new AddedEffectAdapter(addedFilters, null, this, this);
            binding.rvSelectedFilterView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
            binding.rvSelectedFilterView.setAdapter(mAddedFilterViewAdapter);
        } else {
            mAddedFilterViewAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void addedFilter(BriroRioFilter filter) {
        // Cloning with a fresh random addedId lets the same effect be added several times, each
        // with its own range and its own entry on the surface.
        BriroRioFilter cloned = SerializationUtils.clone(filter);
        cloned.setAddedId(UUID.randomUUID().toString());
        cloned.setStartTime(startPosition);
        cloned.setMaxTime(maxDuration);
        cloned.setEndTime(endPosition);
        // Keeping the trimmer draft lets selectedAddedFilter restore this range later.
        cloned.setTrimmerDraft(videoTrimmerView.getTrimmerDraft());

        addedFilters.add(cloned);
        setAddedFilters();

        // The preview moves to selectedEffectPrev so the next tick removes it; the committed copy
        // then shows through the added-effects loop.
        selectedEffectPrev = selectedEffect;

        selectedEffect = null;
    }

    @Override
    public void onSelectRange(long start, long end) {
    }

    @Override
    public void onSelectRangeStart() {
        // Pauses playback while the user drags the trimmer.
        videoSurfaceView.pause();
    }

    private void startObservable() {
        // Only one ticker runs at a time; onPause clears the field so a new one can start.
        if (disposable != null) {
            return;
        }
        disposable = Observable.interval(200, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(tick -> {
                    if (videoSurfaceView != null && videoSurfaceView.getPlayer() != null) {
                        long currentTime = videoSurfaceView.getPlayer().getCurrentPosition();
                        // Same truncating division as the bar's max, so the progress is in whole
                        // seconds.
                        int currentSec = Math.round(currentTime / 1000);
                        binding.progressBar.setProgress(currentSec);

                        Utilities.logError("Added " + currentlyAddedFilters);

                        // The previous preview is removed before the new one is considered, so
                        // switching effects does not leave two previews.
                        if (selectedEffectPrev != null) {
                            Utilities.logError("Removing pre " + selectedEffectPrev.getId());
                            videoSurfaceView.removeEffect(selectedEffectPrev.getId());
                            currentlyAddedFilters.remove(selectedEffectPrev.getId());
                            selectedEffectPrev = null;
                        }

                        boolean isClearNeeded = true;

                        // The preview window excludes the start and includes the end; the second
                        // test covers an untouched full-length range, where position 0 would
                        // otherwise fall outside.
                        if ((currentTime > startPosition && currentTime <= endPosition) || (startPosition == 0 && endPosition == maxDuration)) {
                            if (selectedEffect != null) {
                                isClearNeeded = false;
                                // Adds the preview on the first tick in range, or when the
                                // selection's id differs from the last one applied.
                                if (!filterApplied || (appliedFilter != null && !appliedFilter.getId().equals(selectedEffect.getId()))) {

                                    filterApplied = true;

                                    appliedFilter = selectedEffect;
                                    videoSurfaceView.addFilterWithConfig(appliedFilter.getFinalEffectStr(),
                                            selectedEffect.getId(), selectedEffect.getSelectedIntensity());
                                    // An empty effect string is treated as clearing: tracked ids
                                    // are dropped and the final clear step may run.
                                    if (StringUtils.isEmpty(selectedEffect.getFinalEffectStr())) {
                                        currentlyAddedFilters.clear();
                                        isClearNeeded = true;
                                    } else {
                                        currentlyAddedFilters.add(selectedEffect.getId());
                                    }
                                }
                            }

                        } else if (selectedEffect != null && currentlyAddedFilters.contains(selectedEffect.getId())) {
                            Utilities.logError("Remmm " + selectedEffect.getId());
                            videoSurfaceView.removeEffect(selectedEffect.getId());
                            currentlyAddedFilters.remove(selectedEffect.getId());
                        }


                        // Each committed effect is shown only while the position lies in its own
                        // window, excluding start and including end, and is removed once outside,
                        // apart from the preview.
                        for (BriroRioFilter filter : addedFilters) {
                            Utilities.logError("FFF " + currentTime + " " + filter);
                            if (currentTime > filter.getStartTime() && currentTime <= filter.getEndTime()) {
                                if (!currentlyAddedFilters.contains(filter.getAddedId())) {
                                    filterApplied = true;
                                    videoSurfaceView.addEffectWithConfig(filter.getFinalEffectStr(), filter.getAddedId(), filter.getSelectedIntensity());
                                    currentlyAddedFilters.add(filter.getAddedId());
                                }
                                isClearNeeded = false;
                            } else if (currentlyAddedFilters.contains(filter.getAddedId())) {
                                Utilities.logError("DELSSSSS");
                                videoSurfaceView.removeEffect(filter.getAddedId());
                                currentlyAddedFilters.remove(filter.getAddedId());
                            }
                        }

                        // Reached when a selection exists but is out of range or empty, and no
                        // committed effect is active; the surface is reset with an empty config
                        // and filterApplied cleared so the preview is re-added on re-entry.
                        if (isClearNeeded && selectedEffect != null && (filterApplied || !currentlyAddedFilters.isEmpty())) {
                            Utilities.logError("SSSSS");
                            currentlyAddedFilters.clear();
                            filterApplied = false;
                            videoSurfaceView.setEffectWithConfig("", "");
                        }
                        Utilities.logError("Added After " + currentlyAddedFilters);
                    }
                });

    }

    @Override
    public void onSelectRangeEnd(long start, long end) {
        // The range arrives as long milliseconds and is narrowed to int.
        startPosition = (int) start;
        endPosition = (int) end;

        seekPlayer();
    }

    private void seekPlayer() {
        if (videoSurfaceView != null && videoSurfaceView.getPlayer() != null) {
            // Restarts from the range start and forces playback; without a player it sets one up
            // instead.
            videoSurfaceView.getPlayer().seekTo(startPosition);
            videoSurfaceView.getPlayer().start();
            play_button.setImageResource(R.drawable.ic_pause_white);
        } else {
            initializePlayer();
        }
    }

    @Override
    public void selectedAddedFilter(BriroRioFilter filter) {
        // Restores the trimmer to the range saved when this effect was added.
        if (filter != null && filter.getTrimmerDraft() != null) {
            videoTrimmerView.restoreTrimmer(filter.getTrimmerDraft());
        }
    }

    @Override
    public void removedAddedFilter(BriroRioFilter filter) {
        // Removes the effect from the list, from the surface and from the active ids by addedId,
        // so a later tick does not try to remove it again.
        addedFilters.remove(filter);
        Utilities.logError("rmmeemf " + (filter.getId()));
        videoSurfaceView.removeEffect(filter.getAddedId());
        currentlyAddedFilters.remove(filter.getAddedId());
        mAddedFilterViewAdapter.notifyDataSetChanged();
    }
}
