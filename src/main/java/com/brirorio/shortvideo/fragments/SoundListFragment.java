/*
 * Shows a paged list of audio tracks that can be previewed, favourited, opened or downloaded and
 * handed to the host activity. Pages come from `publicTopLatestAudios`, driven by one shared
 * `PaginationRequest` whose offset grows by its limit on each `loadMore`. Scrolling near the end
 * of the list and a full first page both trigger the next page; an `isLoading` flag keeps requests
 * from overlapping. One ExoPlayer plays the tapped row. Its state callbacks toggle the play,
 * loading and pause views inside the last tapped row, which is kept in `previous_view`. The player
 * is built in `onCreateView`, released in `onPause`, and rebuilt in `onResume`.
 */
package com.brirorio.shortvideo.fragments;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.brirorio.shortvideo.R;
import com.brirorio.shortvideo.activities.BaseActivity;
import com.brirorio.shortvideo.adapter.FavouriteSoundAdapter;
import com.brirorio.shortvideo.application.AppInstance;
import com.brirorio.shortvideo.databinding.FragmentListSoundBinding;
import com.brirorio.shortvideo.helpers.StorageHelper;
import com.brirorio.shortvideo.listeners.ApiRequestListener;
import com.brirorio.shortvideo.models.UserAudio;
import com.brirorio.shortvideo.request.PaginationRequest;
import com.brirorio.shortvideo.utils.Constants;
import com.brirorio.shortvideo.utils.Utilities;

import io.reactivex.FlowableSubscriber;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.reactivestreams.Subscription;

public class SoundListFragment extends BaseFragment implements Player.EventListener {

    private FragmentListSoundBinding binding;
    private RecyclerView recyclerView;
    /**
     * Backing list shared with the adapter. Items are only appended, so each new page is announced
     * as an inserted range starting at the old size.
     */
    private List<UserAudio> datalist;
    private SimpleExoPlayer player;
    /**
     * Row view of the track most recently sent to playback. The show*State methods look up its
     * play, pause and progress views.
     */
    private View previous_view;
    private FavouriteSoundAdapter adapter;
    private Thread thread;
    /**
     * Paging state reused across requests. Its offset and eof flag decide what the next fetch asks
     * for and whether scrolling may fetch at all.
     */
    private PaginationRequest selectedCategory;
    /**
     * True from the start of `fetchAudios` until `onNext` or `onError`. While it is set,
     * `loadMore` returns without moving the offset.
     */
    private boolean isLoading;


    public SoundListFragment() {
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarts paging from offset 0 with limit 10 when nothing has been loaded yet. A return
        // to a fragment that already holds items keeps its list and offset.
        if (datalist == null || selectedCategory == null || datalist.isEmpty()) {
            selectedCategory = new PaginationRequest();
            selectedCategory.setOffset(0);
            selectedCategory.setLimit(10);
            fetchAudios();
        }
        // `onPause` releases and nulls the player, so a resumed fragment needs a new one before
        // rows can play.
        if (player == null) {
            initializePlayer();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        binding = FragmentListSoundBinding.inflate(inflater);
        datalist = new ArrayList<>();

        recyclerView = binding.songview;
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setHasFixedSize(false);
        binding.backBtn.setOnClickListener(v -> getActivity().onBackPressed());
        // The player is created here, so the first `onResume` sees it as non-null and does not
        // build a second one.
        initializePlayer();
        setAdapter();
        setScrollListener();
        return binding.getRoot();
    }

    private void setScrollListener() {
        binding.songview.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // The need for more data is checked only when scrolling stops, not on every scroll
                // frame.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    try {
                        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                        int lastCompletelyVisibleItemPosition = linearLayoutManager.findLastVisibleItemPosition();
                        if (selectedCategory != null && !selectedCategory.isEofReached()) {


                            // Loads the next page when the list cannot scroll further down, or
                            // when the last visible position is within five of the end. For
                            // example, with 20 items and position 15 visible, 15 >= 15 triggers a
                            // load.
                            if (!recyclerView.canScrollVertically(1) || lastCompletelyVisibleItemPosition >= datalist.size() - 5) {
                                loadMore();
                            }
                        }
                    } catch (Exception ex) {
                        FirebaseCrashlytics.getInstance().recordException(ex);
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

            }
        });
    }

    private void loadMore() {
        if (isLoading) {
            return;
        }
        // Moves to the next page by adding the current limit to the offset: 0 becomes 10, then 20.
        // `fetchAudios` sends the updated request.
        selectedCategory.setOffset(selectedCategory.getOffset() + selectedCategory.getLimit());
        selectedCategory.setLimit(10);
        fetchAudios();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }


    /**
     * Hides both the empty and loading placeholders once the first items arrive.
     */
    private void dataSet() {
        binding.emptyView.emptyView.setVisibility(View.GONE);
        binding.loadingView.loadingView.setVisibility(View.GONE);
    }


    public void setAdapter() {
        adapter = new FavouriteSoundAdapter(getContext(), datalist, new FavouriteSoundAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, UserAudio dashBoardItem) {
                if (view.getId() == R.id.done) {
                    stopPlaying();
                    downloadAudio(dashBoardItem);
                } else if (view.getId() == R.id.fav_btn) {
                    handleFavoriteClick(position, dashBoardItem);
                } else if (view.getId() == R.id.back_llay) {
                    ((BaseActivity) getActivity()).openAudio(dashBoardItem);
                } else {
                    // A row tap starts playback when no thread is set, or when the set thread has
                    // finished. Otherwise the tap does nothing. Each start first resets the
                    // previous row's controls through `stopPlaying`.
                    if (SoundListFragment.this.thread != null && !SoundListFragment.this.thread.isAlive()) {
                        stopPlaying();
                        playAudio(view, dashBoardItem);
                    } else if (SoundListFragment.this.thread == null) {
                        stopPlaying();
                        playAudio(view, dashBoardItem);

                    }

                }
            }
        });
        recyclerView.setAdapter(adapter);
    }


    private void addAudio(List<UserAudio> data) {
        // A null or empty page, a first item without a database id, or a first item with status
        // 102 all mark the end of the data. After that, scrolling no longer requests pages. The
        // empty view appears only if nothing was loaded before.
        if (data == null || data.isEmpty() || StringUtils.isEmpty(data.get(0).getDbId()) || data.get(0).getStatus() == 102) {
            selectedCategory.setEofReached(true);
            if (datalist == null || datalist.isEmpty()) {
                binding.emptyView.emptyView.setVisibility(View.VISIBLE);
            }
            return;
        }

        int index = datalist.size();
        // The placeholders are cleared only on the transition from zero items.
        if (index == 0) {
            dataSet();
        }
        datalist.addAll(data);
        adapter.notifyItemRangeInserted(index, data.size());
        // When the first page fills the list to 10 or more items, the second page is requested at
        // once. For example, 10 items at offset 0 move the offset to 10 and fetch again. That
        // fetch leaves the offset at 10, so the chain stops after one extra page.
        if (selectedCategory != null && selectedCategory.getOffset() == 0 && datalist.size() >= 10) {
            loadMore();
        }
    }

    private void hideLoading() {
        try {
            binding.loadingView.loadingView.setVisibility(View.GONE);
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    /**
     * The spinner is shown only for the first page, so later pages load without it. When a user is
     * logged in, their id is attached to the shared request before it is sent.
     */
    private void fetchAudios() {
        isLoading = true;
        if (selectedCategory.getOffset() == 0) {
            binding.loadingView.loadingView.setVisibility(View.VISIBLE);
        }
        if (AppInstance.getInstance().getLoggedInUser() != null) {
            selectedCategory.setLoginUserId(AppInstance.getInstance().getLoggedInUser().getId());
        }
        Utilities.getAPI().publicTopLatestAudios(selectedCategory)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(audios -> {
                    AppInstance.getInstance().audiosLoaded(audios, true);
                    return audios;
                }).subscribe(new FlowableSubscriber<List<UserAudio>>() {
            @Override
            public void onSubscribe(Subscription s) {
                // Requests an unbounded number of items, so the subscriber applies no backpressure
                // limit.
                s.request(Long.MAX_VALUE);
            }

            @Override
            public void onNext(List<UserAudio> dashBoardItems) {
                isLoading = false;
                // Results that arrive after the fragment stopped being active are dropped, but the
                // loading flag is still cleared.
                if (Utilities.isFragmentActive(SoundListFragment.this)) {
                    addAudio(dashBoardItems);
                }
            }

            @Override
            public void onError(Throwable ex) {
                isLoading = false;
                // Rolls back the offset increase from `loadMore`, so the next scroll retries the
                // same page. For example, a failed request at 20 returns the offset to 10. A
                // failed first page stays at 0.
                if (selectedCategory.getOffset() > 0) {
                    selectedCategory.setOffset(selectedCategory.getOffset() - selectedCategory.getLimit());
                }
                if (isAdded()) {
                    hideLoading();
                }
                Utilities.handleError(ex, getActivity());
            }

            @Override
            public void onComplete() {

            }
        });
    }

    @Override
    public boolean onBackPressed() {
        // Forwards back navigation to the activity, then also returns the base class result.
        getActivity().onBackPressed();
        return super.onBackPressed();
    }

    /**
     * Builds an ExoPlayer with adaptive track selection and a bandwidth meter. It registers this
     * fragment as the listener that receives playback state changes.
     */
    private void initializePlayer() {
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter.Builder(getActivity()).build();
        AdaptiveTrackSelection.Factory trackSelectionFactory = new AdaptiveTrackSelection.Factory();
        DefaultTrackSelector trackSelector = new DefaultTrackSelector(getActivity(), trackSelectionFactory);
        SimpleExoPlayer.Builder builder = new SimpleExoPlayer.Builder(getActivity());
        builder.setTrackSelector(trackSelector);
        builder.setBandwidthMeter(bandwidthMeter);
        player = builder.build();
        player.addListener(this);
    }


    public void playAudio(View v, UserAudio data) {
        // The row is recorded before the URL check, so state callbacks target this row even when
        // no URL is found and nothing is prepared.
        previous_view = v;
        String audioId = data.getDbId();
        String url = Utilities.getUserAudioUrl(data);
        if (url == null) {
            return;
        }
        // Media is read through the shared cache data source factory from `AppInstance`, and
        // playback starts as soon as the player is ready.
        ProgressiveMediaSource source = new ProgressiveMediaSource.Factory(AppInstance.getInstance().getCacheDataSourceFactory()).
                createMediaSource(Uri.parse(url));
        player.prepare(source);
        player.setPlayWhenReady(true);

    }

    /**
     * Pauses the player rather than releasing it, so it can be prepared again for the next track.
     * It also restores the play button on the last row.
     */
    public void stopPlaying() {
        if (player != null) {
            player.setPlayWhenReady(false);
        }
        showStopState();
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops playback and detaches this listener before releasing the player. This runs only if
        // `onPause` has not already nulled the player.
        if (player != null) {
            player.setPlayWhenReady(false);
            player.removeListener(this);
            player.release();
        }
        showStopState();
    }

    /**
     * Ready state: the progress spinner is hidden and the pause button is shown on the playing
     * row.
     */
    public void showRunState() {
        if (previous_view != null) {
            if (previous_view.findViewById(R.id.loading_progress) != null)
                previous_view.findViewById(R.id.loading_progress).setVisibility(View.GONE);
            if (previous_view.findViewById(R.id.pause_btn) != null)
                previous_view.findViewById(R.id.pause_btn).setVisibility(View.VISIBLE);
        }

    }


    /**
     * Buffering state: the play button is swapped for the progress spinner on the row being
     * loaded.
     */
    public void showLoadingState() {
        if (previous_view.findViewById(R.id.play_btn) != null)
            previous_view.findViewById(R.id.play_btn).setVisibility(View.GONE);
        if (previous_view.findViewById(R.id.loading_progress) != null)
            previous_view.findViewById(R.id.loading_progress).setVisibility(View.VISIBLE);
    }

    /**
     * Stopped state: the play button is restored and the spinner and pause button are hidden.
     */
    public void showStopState() {
        if (previous_view != null) {
            if (previous_view.findViewById(R.id.play_btn) != null)
                previous_view.findViewById(R.id.play_btn).setVisibility(View.VISIBLE);
            if (previous_view.findViewById(R.id.loading_progress) != null)
                previous_view.findViewById(R.id.loading_progress).setVisibility(View.GONE);
            if (previous_view.findViewById(R.id.pause_btn) != null)
                previous_view.findViewById(R.id.pause_btn).setVisibility(View.GONE);
        }
    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {

        // Buffering shows loading_progress, ready shows pause_btn, and ended restores play_btn.
        if (playbackState == Player.STATE_BUFFERING) {
            showLoadingState();
        } else if (playbackState == Player.STATE_READY) {
            showRunState();
        } else if (playbackState == Player.STATE_ENDED) {
            showStopState();
        }

    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {
    }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
    }

    @Override
    public void onPositionDiscontinuity(int reason) {
    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
    }

    @Override
    public void onSeekProcessed() {

    }

    @Override
    public void onPause() {
        super.onPause();
        // The player is released when the fragment pauses, and the field is nulled so that
        // `onResume` knows to rebuild it.
        if (player != null) {
            player.release();
            player = null;
        }
    }


    /**
     * `checkUserAudioFile` supplies the local target file. A null target shows an error toast. An
     * existing file is handed to the activity at once with the maximum record time. Otherwise the
     * file is downloaded to that target behind the loading overlay, then handed over the same way.
     */
    public void downloadAudio(UserAudio dashBoardItem) {

        File toFile = StorageHelper.checkUserAudioFile(dashBoardItem);
        if (toFile == null) {
            Utilities.showGlideToast(getActivity(), R.string.error);
            return;
        }
        if (toFile.exists()) {
            ((BaseActivity) getActivity()).soundSelected(toFile, dashBoardItem, Constants.MAX_VIDEO_RECORD_TIME, true);
            return;
        }
        String url = Utilities.getUserAudioUrl(dashBoardItem);
        String audioId = dashBoardItem.getDbId();
        binding.loadingView.loadingView.setVisibility(View.VISIBLE);
        AppInstance.getInstance().downloadFile(url, new Observer<File>() {

            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(File file) {
                // The overlay is hidden and the file handed over only if the fragment is still
                // active when the download finishes.
                if (Utilities.isFragmentActive(SoundListFragment.this)) {
                    binding.loadingView.loadingView.setVisibility(View.GONE);
                    ((BaseActivity) getActivity()).soundSelected(file, dashBoardItem, Constants.MAX_VIDEO_RECORD_TIME, true);
                }
            }

            @Override
            public void onError(Throwable ex) {
                if (isAdded()) {
                    hideLoading();
                }
                Utilities.handleError(ex, getActivity());
            }

            @Override
            public void onComplete() {

            }
        }, toFile);

    }

    /**
     * The affected row is redrawn both when the favourite request is queued and when it fails, so
     * the row reflects the current favourite state. On failure the redraw happens only if the
     * fragment is still attached.
     */
    private void handleFavoriteClick(int pos, UserAudio audio) {
        Utilities.handleFavoriteAudio(audio, getActivity(), new ApiRequestListener() {
            @Override
            public void onRequestQueued() {
                adapter.notifyItemChanged(pos);
            }

            @Override
            public void onRequestComplete(Object data) {

            }

            @Override
            public void onError() {
                if (isAdded()) {
                    adapter.notifyItemChanged(pos);
                }
            }
        });
    }
}
