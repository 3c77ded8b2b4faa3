/*
 * Plays a chosen video on a GL surface, lets the user preview effects from a horizontal picker
 * over a time range picked in a trimmer, stacks chosen effects with their own ranges, and on save
 * returns them as one string in the "SELECTED_EFFECTS" extra with RESULT_OK. onCreate builds the
 * views, onResume builds the player, and the player's prepared callback starts a 200 ms timer.
 * Each tick reads the playback position and adds or removes effects on the surface for the
 * previewed effect and each added one, using currentlyAddedFilters to record which ids are live.
 * onPause releases the player and stops the timer, so the next onResume starts both again.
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
import com.brirorio.shortvideo.databinding.ActivityEditEffectsBinding;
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

public class EditEffectsActivity extends BaseActivity implements View.OnClickListener, FilterListener, VideoTrimmerView.OnSelectedRangeChangedListener, AddedFilterListener {
    /**
     * Catalogue shown in the effect picker; initEffects fills it before the adapter is built.
     */
    private ArrayList<BriroRioFilter> filters = new ArrayList<>();
    private String videoPath;
    /**
     * selectedEffect is the effect being previewed but not yet added; selectedEffectPrev holds the
     * one it replaced, so the next timer tick can take that one off the surface once.
     */
    private BriroRioFilter selectedEffect, selectedEffectPrev;
    /**
     * appliedFilter and filterApplied record what the timer last pushed for the preview, so the
     * same effect is not added again on every tick.
     */
    private BriroRioFilter appliedFilter;
    private boolean filterApplied = false;
    private RecyclerView mRvFilters;
    private EffectAdapter mFilterViewAdapter;
    private VideoPlayerGLSurfaceView videoSurfaceView;
    private FloatingActionButton play_button;
    /**
     * Video length in milliseconds; it sets the trimmer's maximum, and the timer compares it with
     * the range to detect the whole video being selected.
     */
    private long maxDuration;
    private Handler h = new Handler();
    private ActivityEditEffectsBinding binding;
    private VideoTrimmerView videoTrimmerView;
    /**
     * On completion the same player is started again, so the preview loops and the button keeps
     * the pause icon.
     */
    private VideoPlayerGLSurfaceView.PlayCompletionCallback playCompletionCallback =
            new VideoPlayerGLSurfaceView.PlayCompletionCallback() {
                @Override
                public void playComplete(MediaPlayer mp) {
                    mp.start();
                    play_button.setImageResource(R.drawable.ic_pause_white);
                }

                @Override
                public boolean playFailed(MediaPlayer mp, int what, int extra) {
                    Utilities.showGlideToast(EditEffectsActivity.this, R.string.error);
                    return true;
                }
            };
    private SeekBar seekBar;
    /**
     * Slider value scaled to 0..1 as progress divided by 100.
     */
    private float filterIntensity = 1f;
    /**
     * Effects the user has committed, each a separate copy with its own addedId and range; their
     * order is the order of entries in the saved string.
     */
    private ArrayList<BriroRioFilter> addedFilters = new ArrayList<>();
    private AddedEffectAdapter mAddedFilterViewAdapter;
    /**
     * Range in milliseconds reported by the trimmer; both stay 0 until onSelectRangeEnd runs.
     */
    private int startPosition;
    private int endPosition;
    /**
     * Surface effect ids now live: the previewed effect is tracked by getId() and added effects by
     * getAddedId().
     */
    private List<String> currentlyAddedFilters = new ArrayList<>();

    private void initFilters() {
        // The false argument is passed straight to initEffects, which fills filters before the
        // adapter wraps that same list.
        initEffects(filters, false);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this,
                LinearLayoutManager.HORIZONTAL, false);
        mRvFilters.setLayoutManager(linearLayoutManager);
        mFilterViewAdapter = new EffectAdapter(filters, null, EditEffectsActivity.this,
                EditEffectsActivity.this);
        mFilterViewAdapter.setSelectedFilter(selectedEffect);
        mRvFilters.setAdapter(mFilterViewAdapter);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The surface is resumed and the player rebuilt on every resume, because onPause releases
        // the player.
        videoSurfaceView.onResume();
        initializePlayer();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        makeFullScreen();
        binding = ActivityEditEffectsBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        videoPath = getIntent().getStringExtra("video_path");
        // Without a video path there is nothing to edit, so the screen finishes as cancelled
        // before any view is set up.
        if (videoPath == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        initViews();
    }

    private void displayTrimmerView(String video) {
        VideoTrimmerView trimmerView = videoTrimmerView;
        trimmerView.setVideo(new File(video));
        trimmerView.setMaxDuration(maxDuration);
        // Ranges shorter than 1000 ms cannot be chosen, and eight thumbnails fill the visible
        // strip.
        trimmerView.setMinDuration(1000L);
        trimmerView.setFrameCountInWindow(8);
        trimmerView.setExtraDragSpace(Utilities.dpToPx(2f));
        // This activity receives the drag start and drag end callbacks that drive pausing and
        // seeking.
        trimmerView.setOnSelectedRangeChangedListener(this);
        trimmerView.show();
    }

    private void initializePlayer() {
        videoSurfaceView.setPlayerInitializeCallback(new VideoPlayerGLSurfaceView.PlayerInitializeCallback() {
            @Override
            public void initPlayer(final MediaPlayer mp) {
                mp.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
                    @Override
                    public void onBufferingUpdate(MediaPlayer mediaPlayer, int i) {
                        String buffer = "Buffer update: " + i;


                        if (i == 100) {
                            // At 100 percent buffered the listener removes itself, so it stops
                            // running.
                            mp.setOnBufferingUpdateListener(null);
                        }
                    }
                });
            }
        });
        videoSurfaceView.setVideoUri(Uri.fromFile(new File(videoPath)), new VideoPlayerGLSurfaceView.PlayPreparedCallback() {
            @Override
            public void playPrepared(MediaPlayer mp) {
                // Only the first prepare starts the timer, since startObservable does nothing
                // while a disposable exists.
                startObservable();
            }
        }, playCompletionCallback);
        maxDuration = Utils.getVideoDuration(this, new File(videoPath));
        // maxDuration / 1000 is long division, so Math.round gets a whole number: 12,750 ms gives
        // 12 seconds, matching the tick's position scale.
        int max = Math.round(maxDuration / 1000);
        binding.progressBar.setMax(max);
        // Returning true consumes every touch, so the bar only shows progress and cannot be
        // dragged.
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
        // Nulling the disposable after disposing lets startObservable build a fresh timer after
        // the next resume.
        if (disposable != null) {
            disposable.dispose();
            disposable = null;
        }
    }

    private void initViews() {
        //Star Video player
        videoSurfaceView = findViewById(R.id.videoGLSurfaceView);
        play_button = findViewById(R.id.play_button);
        mRvFilters = findViewById(R.id.rvFilterView);
        videoTrimmerView = findViewById(R.id.videoTrimmerView);
        binding.imgSave.setOnClickListener(this);
        play_button.setOnClickListener(this);
        binding.imgClose.setOnClickListener(this);
        seekBar = findViewById(R.id.globalRestoreSeekBar);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // With the wave range (max 15, default 3) this gives 0.03, and with motionflow
                // (max 80, default 60) it gives 0.6, the same values selectedFilter sets.
                filterIntensity = (float) i / (float) 100;
                if (selectedEffect != null) {
                    selectedEffect.setSelectedIntensity(filterIntensity);
                    // Only a previewed effect reacts to the slider; added effects keep the
                    // intensity they had when they were copied.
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
        // The one second delay lets onResume's initializePlayer set maxDuration before the trimmer
        // reads it.
        new Handler().postDelayed(() -> displayTrimmerView(videoPath), 1000L);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgSave:
                save();
                break;
            case R.id.imgClose:
                onBackPressed();
                break;
            case R.id.play_button:
                // After toggling, isPlaying is read again so the icon matches the player's actual
                // state.
                if (videoSurfaceView.getPlayer().isPlaying())
                    videoSurfaceView.pause();
                else
                    videoSurfaceView.resume();
                if (videoSurfaceView.getPlayer().isPlaying())
                    play_button.setImageResource(R.drawable.ic_pause_white);
                else
                    play_button.setImageResource(R.drawable.ic_play_arrow_white_24dp);

                break;
        }
    }

    private void buildResult() {
        showProgressBar(R.string.processing, false);
        // Builds the result off the main thread and finishes on the main thread.
        Observable.fromCallable(() -> {
            String result;
            try {
                List<String> filters = new ArrayList<>();
                for (BriroRioFilter filter : addedFilters) {
                    // Each entry is "effect-start end intensity"; an effect string E from 1000 to
                    // 4000 ms at 0.6 gives "E-1000 4000 0.600000", and entries are joined with
                    // ':'. Locale.ROOT keeps the decimal point a dot.
                    filters.add(String.format(Locale.ROOT, "%s-%d %d %f", filter.getFinalEffectStr(),
                            filter.getStartTime(), filter.getEndTime(), filter.getSelectedIntensity()));
                }
                result = StringUtils.join(filters, ":");
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                result = "";
            }
            return result;
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    hideProgressBar();
                    Intent resultIntent = new Intent();
                    resultIntent.putExtra("SELECTED_EFFECTS", result);
                    setResult(RESULT_OK, resultIntent);
                    finish();
                });
    }

    @SuppressLint("MissingPermission")
    private void save() {
        // With nothing added, the dialog offers leaving: "yes" finishes as cancelled, while "no"
        // only closes the dialog and stays on the screen.
        if (null == addedFilters || addedFilters.isEmpty()) {
            MaterialDialog dialog = new MaterialDialog(this, ModalDialog.INSTANCE);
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

    /**
     * Save calls save(), discard finishes as cancelled, and cancel keeps editing.
     */
    private void showSaveDialog() {
        MaterialDialog dialog = new MaterialDialog(this, ModalDialog.INSTANCE);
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
        // Back only asks for confirmation when at least one effect has been added.
        if (null != addedFilters && !addedFilters.isEmpty())
            showSaveDialog();
        else
            super.onBackPressed();
    }

    @Override
    public void selectedFilter(BriroRioFilter filterIndi) {
        String value = filterIndi.getConfigStr();
        // For mirror effects the config is used as a format string and its placeholder is filled
        // with 0; Java ignores the extra argument if there is no placeholder.
        if (value != null && value.contains("mirror")) {
            int typeMirr = 0;
            value = String.format(value, typeMirr);
        }
        // The old preview moves to selectedEffectPrev so the timer removes it before the new one
        // is applied.
        selectedEffectPrev = selectedEffect;
        selectedEffect = filterIndi;
        float intensity = 1;
        try {
            // A null config throws here; the exception is recorded, the slider is left unchanged,
            // and intensity stays 1 with a null final string.
            if (value.contains("wave")) {
                seekBar.setMax(15);
                seekBar.setProgress(3);
                intensity = 0.03f;
            } else if (value.contains("motionflow")) {
                seekBar.setMax(80);
                seekBar.setProgress(60);
                intensity = 0.6f;
            } else {
                seekBar.setMax(100);
                seekBar.setProgress(100);
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        selectedEffect.setSelectedIntensity(intensity);
        selectedEffect.setFinalEffectStr(value);
        // Unless the range starts at 0 and ends at or past the video's end, playback jumps to the
        // range start so the preview is seen at once.
        if (startPosition > 0 || endPosition < (int) maxDuration) {
            seekPlayer();
        }
    }

    @Override
    public void onFilterLongClick(BriroRioFilter filterIndi) {

    }

    private void setAddedFilters() {
        // The added-effects list is built on first use; later calls only refresh it.
        if (null == mAddedFilterViewAdapter) {
            mAddedFilterViewAdapter = new AddedEffectAdapter(addedFilters, null,
                    EditEffectsActivity.this, EditEffectsActivity.this);
            binding.rvSelectedFilterView.setLayoutManager(new LinearLayoutManager(this,
                    LinearLayoutManager.HORIZONTAL, false));
            binding.rvSelectedFilterView.setAdapter(mAddedFilterViewAdapter);
        } else {
            mAddedFilterViewAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void addedFilter(BriroRioFilter briroRioFilter) {
        // The clone is independent of the passed object, and a fresh UUID lets the same effect be
        // added more than once and removed alone.
        BriroRioFilter temp = SerializationUtils.clone(briroRioFilter);
        temp.setAddedId(UUID.randomUUID().toString());
        temp.setStartTime(startPosition);
        temp.setMaxTime(maxDuration);
        temp.setEndTime(endPosition);
        // The trimmer's draft is stored so choosing this entry later restores its handles.
        temp.setTrimmerDraft(videoTrimmerView.getTrimmerDraft());
        addedFilters.add(temp);
        setAddedFilters();
        // Clearing the preview and moving it to selectedEffectPrev makes the next tick remove the
        // preview id; the copy stays under its addedId.
        selectedEffectPrev = selectedEffect;
        selectedEffect = null;
    }

    @Override
    public void onSelectRangeStart() {
        // Playback pauses while a trimmer handle is dragged.
        videoSurfaceView.pause();
    }

    private Disposable disposable;

    private void startObservable() {
        if (disposable == null)
            disposable = Observable.interval(200, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(tick -> {
                        // Ticks before the player exists, or after it is gone, do nothing.
                        if (null != videoSurfaceView && null != videoSurfaceView.getPlayer()) {
                            long pos = videoSurfaceView.getPlayer().getCurrentPosition();
                            // Milliseconds become whole seconds, the same scale as the bar's
                            // maximum.
                            int progress = Math.round(pos / 1000);
                            binding.progressBar.setProgress(progress);
                            // The replaced preview is removed once and then forgotten.
                            if (selectedEffectPrev != null) {
                                Utilities.logError("Removing pre " + selectedEffectPrev.getId());
                                videoSurfaceView.removeEffect(selectedEffectPrev.getId());
                                currentlyAddedFilters.remove(selectedEffectPrev.getId());
                                selectedEffectPrev = null;
                            }
                            int posInt = (int) pos;
                            // Stays true only if no effect is kept live this tick, which allows
                            // the full reset below.
                            boolean clearFilters = true;
                            // The start is exclusive and the end inclusive: with 2000 to 5000,
                            // position 2000 is outside and 5000 is inside. A range covering the
                            // whole video counts as inside at every position.
                            if ((posInt > startPosition && posInt <= endPosition) ||
                                    (startPosition == 0 && endPosition == maxDuration)) {
                                if (selectedEffect != null) {
                                    // The preview is pushed again only when nothing is marked
                                    // applied or a different effect was applied last.
                                    if (!filterApplied || (appliedFilter != null &&
                                            !appliedFilter.getId().equals(selectedEffect.getId()))) {
                                        filterApplied = true;
                                        appliedFilter = selectedEffect;
                                        videoSurfaceView.addEffectWithConfig(appliedFilter.getFinalEffectStr(),
                                                selectedEffect.getId(), selectedEffect.getSelectedIntensity());
                                        // An empty or null final string stands for no effect, so
                                        // tracking is cleared and nothing is kept.
                                        if (StringUtils.isEmpty(selectedEffect.getFinalEffectStr())) {
                                            currentlyAddedFilters.clear();
                                        } else {
                                            currentlyAddedFilters.add(selectedEffect.getId());
                                            clearFilters = false;
                                        }
                                    } else {
                                        clearFilters = false;
                                    }
                                }
                            } else if (null != selectedEffect && currentlyAddedFilters.contains(selectedEffect.getId())) {
                                Utilities.logError("Remmm " + selectedEffect.getId());
                                videoSurfaceView.removeEffect(selectedEffect.getId());
                                currentlyAddedFilters.remove(selectedEffect.getId());
                            }
                            for (BriroRioFilter filter : addedFilters) {
                                Utilities.logError("FFF " + pos + " " + filter);
                                // Each added effect uses the same half-open range test against its
                                // own times and is tracked by addedId, so it is added once on
                                // entry and removed once on exit.
                                if (posInt > filter.getStartTime() && posInt <= filter.getEndTime()) {
                                    if (!currentlyAddedFilters.contains(filter.getAddedId())) {
                                        filterApplied = true;
                                        videoSurfaceView.addEffectWithConfig(filter.getFinalEffectStr(),
                                                filter.getAddedId(), filter.getSelectedIntensity());
                                        currentlyAddedFilters.add(filter.getAddedId());
                                    }
                                    clearFilters = false;
                                } else if (currentlyAddedFilters.contains(filter.getAddedId())) {
                                    Utilities.logError("DELSSSSS");
                                    videoSurfaceView.removeEffect(filter.getAddedId());
                                    currentlyAddedFilters.remove(filter.getAddedId());
                                }
                            }
                            // When nothing was kept while a preview is selected, every effect is
                            // cleared with empty config and id, and tracking is reset.
                            if (clearFilters && selectedEffect != null && ((filterApplied) || !currentlyAddedFilters.isEmpty())) {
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
        // Trimmer times are narrowed to int milliseconds; seekPlayer then replays from the new
        // start.
        startPosition = (int) start;
        endPosition = (int) end;
        seekPlayer();
    }

    private void seekPlayer() {
        // If the player is gone, it is built again instead of seeking.
        if (null != videoSurfaceView && null != videoSurfaceView.getPlayer()) {
            videoSurfaceView.getPlayer().seekTo(startPosition);
            videoSurfaceView.getPlayer().start();
            play_button.setImageResource(R.drawable.ic_pause_white);
        } else {
            initializePlayer();
        }
    }

    @Override
    public void isPermissionGranted(boolean isGranted, String permission) {

    }

    @Override
    public void onSelectRange(long getCurrentVideoFrom, long getCurrentVideoTo) {

    }

    @Override
    public void selectedAddedFilter(BriroRioFilter filter) {
        // Selecting an added effect moves the trimmer handles back to the range stored with it.
        if (null != filter && filter.getTrimmerDraft() != null) {
            videoTrimmerView.restoreTrimmer(filter.getTrimmerDraft());
        }
    }

    @Override
    public void removedAddedFilter(BriroRioFilter filter) {
        // The list entry is removed by object equality, while the surface and tracking use the
        // addedId.
        addedFilters.remove(filter);
        Utilities.logError("rmmeemf " + filter.getId());
        videoSurfaceView.removeEffect(filter.getAddedId());
        currentlyAddedFilters.remove(filter.getAddedId());
        mAddedFilterViewAdapter.notifyDataSetChanged();
    }
}
