/*
 * Lets the user browse sound categories in a horizontal list, page through each category's sounds
 * in a vertical list, preview a sound and pick one for recording. Categories come from the
 * AppInstance cache or from the API, and the first category's sounds are fetched or shown at once.
 * Sounds load ten at a time through a GetUserAudioRequest stored on each category; scrolling to
 * the end advances its offset and appends the next page. An ExoPlayer is built in onResume and
 * released in onPause, and its state callbacks switch the play, spinner and pause icons of the
 * last tapped row. Choosing a sound downloads it and hands the file to the hosting
 * SoundListActivity.
 */
package com.brirorio.shortvideo.fragments;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.ExoTrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.brirorio.shortvideo.R;
import com.brirorio.shortvideo.activities.SoundListActivity;
import com.brirorio.shortvideo.adapter.SoundItemsAdapter;
import com.brirorio.shortvideo.adapter.SoundsAdapter;
import com.brirorio.shortvideo.application.AppInstance;
import com.brirorio.shortvideo.databinding.FragmentDiscoverSoundBinding;
import com.brirorio.shortvideo.listeners.ApiRequestListener;
import com.brirorio.shortvideo.models.UserAudio;
import com.brirorio.shortvideo.models.UserAudioCategory;
import com.brirorio.shortvideo.request.GetAudioCategoriesRequest;
import com.brirorio.shortvideo.request.GetUserAudioRequest;
import com.brirorio.shortvideo.utils.Constants;
import com.brirorio.shortvideo.utils.Utilities;

import io.reactivex.FlowableSubscriber;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.reactivestreams.Subscription;

public class DiscoverSoundFragment extends BaseFragment implements Player.EventListener {
    /**
     * Recreated on every onResume and released on every onPause, so it exists only while the
     * fragment is resumed.
     */
    SimpleExoPlayer player;
    /**
     * Row view of the sound last sent to playAudio; the show*State methods look up its play,
     * spinner and pause icons.
     */
    View previous_view;
    /**
     * Adapter for the horizontal category list; its selected id marks the category whose sounds
     * are on screen.
     */
    SoundsAdapter adapter;
    private FragmentDiscoverSoundBinding binding;
    /**
     * Categories shown in the horizontal list, appended batch by batch in addAudioCategory.
     */
    List<UserAudioCategory> datalist;
    Thread thread;
    RecyclerView listview;
    private SoundItemsAdapter soundItemsAdapter;
    /**
     * True while a page of sounds is being fetched, so the scroll listener does not start a second
     * request for the same page.
     */
    private boolean isLoading;
    private Subscription subscriptionAudioCategories;
    /**
     * Runs addAudios work on the looper of the thread that built the fragment, normally the main
     * thread.
     */
    private Handler handler = new Handler();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Category list and scroll listener are wired before the fetch, because addAudioCategory
        // may run synchronously from the cache and needs both adapters ready.
        binding = FragmentDiscoverSoundBinding.inflate(inflater);
        datalist = new ArrayList<>();
        listview = binding.categoryview;
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        listview.setLayoutManager(layoutManager);
        setCategoryAdapter();
        setupScrollListener();
        fetchAudioCategories(false);
        return binding.getRoot();
    }

    private void setSoundAdapter(UserAudioCategory audioCategory) {
        // The sound adapter is created once and then reused; later categories only swap its list
        // and category and refresh it.
        if (soundItemsAdapter == null) {
            soundItemsAdapter = new SoundItemsAdapter(getActivity(), audioCategory.getAudioList(), audioCategory, new SoundItemsAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position, UserAudio data) {
                    if (view.getId() == R.id.done) {
                        stopPlaying();
                        downloadAudio(data);
                    } else if (view.getId() == R.id.fav_btn) {
                        handleFavoriteClick(position, data);
                    } else {
                        // A tap anywhere else on the row previews the sound, but only while thread
                        // is null or finished; stopPlaying runs first so the previous row's icons
                        // are reset.
                        if (thread != null && !thread.isAlive()) {
                            stopPlaying();
                            playAudio(view, data);
                        } else if (thread == null) {
                            stopPlaying();
                            playAudio(view, data);
                        }
                    }
                }
            });
            soundItemsAdapter.setDatalist(audioCategory.getAudioList());
            soundItemsAdapter.setUserAudioCategory(audioCategory);
            // The layout manager is set only here, on first creation, because later calls reuse
            // the same RecyclerView setup.
            binding.songview.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
            binding.songview.setAdapter(soundItemsAdapter);
        } else {
            soundItemsAdapter.setDatalist(audioCategory.getAudioList());
            soundItemsAdapter.setUserAudioCategory(audioCategory);
            soundItemsAdapter.notifyDataSetChanged();
        }
        // A category reaching this method has sounds to show, so any earlier empty state is
        // cleared.
        binding.emptyView.emptyView.setVisibility(View.GONE);
    }

    private void loadMore(UserAudioCategory category, GetUserAudioRequest request) {
        // Moves to the next page before fetching: offset 0 with limit 10 becomes offset 10, and
        // the page size is then fixed at 10 whatever it was before.
        request.setOffset(request.getOffset() + request.getLimit());
        request.setLimit(10);
        category.setRequest(request);
        loadAudios(category);
    }


    private void setupScrollListener() {
        binding.songview.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView,
                        newState);
                // Only checks once scrolling stops, so a fling triggers at most one load.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    try {
                        GetUserAudioRequest request = soundItemsAdapter.getUserAudioCategory().getRequest();
                        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                        int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                        // Loads more when a request exists, nothing is loading, the end has not
                        // been reached, and either the list cannot scroll further down or the last
                        // visible position is within five of datalist's size.
                        if (request != null && !isLoading && !request.isEofReached() &&
                                (!recyclerView.canScrollVertically(1) || lastVisibleItem >= datalist.size() - 5)) {
                            loadMore(soundItemsAdapter.getUserAudioCategory(), request);
                        }
                    } catch (Exception e) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }
                }
            }
        });
    }


    /**
     * Results arrive on the main thread already, but the update is still posted to the handler, so
     * it runs after the current callback returns.
     */
    private synchronized void addAudios(List<UserAudio> data, UserAudioCategory category) {
        handler.post(() -> {

            // The category whose page arrived becomes the selected one in the category list.
            adapter.setSelectedId(category.getDbId());
            // An empty page, or a first item with status 102, marks the category as finished; the
            // empty view appears only if the category has no sounds at all.
            if (data == null || data.isEmpty() || data.get(0).getStatus() == 102) {
                category.setEofReached(true);
                if (category.getAudioList() == null || category.getAudioList().isEmpty()) {
                    binding.emptyView.emptyView.setVisibility(View.VISIBLE);
                }
                return;
            } else {
                binding.emptyView.emptyView.setVisibility(View.GONE);
            }
            List<UserAudio> list = category.getAudioList();
            // The page is appended to the category's own list, which the sound adapter shares when
            // it shows that category.
            list.addAll(data);
            // Categories are matched by dbId: if the adapter already shows this one, a refresh is
            // enough; otherwise the adapter is switched to it.
            if (soundItemsAdapter != null && soundItemsAdapter.getUserAudioCategory().getDbId().equals(category.getDbId())) {
                soundItemsAdapter.notifyDataSetChanged();
            } else {
                setSoundAdapter(category);
            }
        });
    }

    public void setCategoryAdapter() {
        adapter = new SoundsAdapter(getContext(), datalist, new SoundsAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, UserAudioCategory data) {
                // Only taps on the card select a category; cached sounds are shown at once,
                // otherwise the first page is fetched.
                if (view.getId() == R.id.cardView) {
                    adapter.setSelectedId(data.getDbId());
                    if (data.getAudioList() != null && !data.getAudioList().isEmpty()) {
                        setSoundAdapter(data);
                    } else {
                        loadAudios(data);
                    }
                    adapter.notifyDataSetChanged();
                }
            }
        });
        listview.setAdapter(adapter);
    }

    private void dataSet() {
        binding.emptyView.emptyView.setVisibility(View.GONE);
        binding.loadingView.loadingView.setVisibility(View.GONE);
    }

    private void addAudioCategory(List<UserAudioCategory> value) {
        // A null or empty batch, a first category without a dbId, or a first status of 102 counts
        // as no categories; the shared cache is reset so the next visit asks the API again.
        if (value == null || value.isEmpty() || StringUtils.isEmpty(value.get(0).getDbId()) || value.get(0).getStatus() == 102) {

            AppInstance.getInstance().setUserAudioCategories(new ArrayList<>());
            binding.emptyView.emptyView.setVisibility(View.VISIBLE);
        } else {
            int startSize = datalist.size();
            // The loading and empty views are hidden only when the first batch arrives.
            if (startSize == 0) {
                dataSet();
            }
            datalist.addAll(value);
            UserAudioCategory category = value.get(0);
            // The first category of the batch is opened at once; with no sounds, or only a single
            // status-102 placeholder, it is flagged to reload and fetched.
            if (category.getAudioList() == null || category.getAudioList().isEmpty() ||
                    (category.getAudioList().size() == 1 && category.getAudioList().get(0).getStatus() == 102)) {
                category.setReload(true);
                loadAudios(category);
            } else {
                // Cached with its sounds (the screen opened again): shown as a tap on it would.
                adapter.setSelectedId(category.getDbId());
                setSoundAdapter(category);
            }
            // Notifies only the new rows: with 0 existing and 5 new categories, positions 0 to 4
            // are inserted.
            adapter.notifyItemRangeInserted(startSize, value.size());
            // Keeps the category list in AppInstance so fetchAudioCategories can reuse it next
            // time the screen opens.
            AppInstance.getInstance().setUserAudioCategories(datalist);
        }
    }


    private void hideLoading() {
        try {
            binding.loadingView.loadingView.setVisibility(View.GONE);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    private void loadAudios(UserAudioCategory category) {
        // The request lives on the category, so its offset survives switching between categories
        // and later paging resumes where it stopped.
        GetUserAudioRequest request = category.getRequest();
        if (request == null) {
            request = new GetUserAudioRequest();
            request.setAudioCategoryId(category.getDbId());
            request.setOffset(0);
            request.setLimit(10);
            category.setRequest(request);
        }
        // The logged-in user's id is sent when one exists; anonymous requests leave it unset.
        if (AppInstance.getInstance().getLoggedInUser() != null)
            request.setLoginUserId(AppInstance.getInstance().getLoggedInUser().getId());
        isLoading = true;
        // The network call runs on the io scheduler and results are observed on the main thread;
        // each result is first handed to AppInstance.audiosLoaded before it reaches the
        // subscriber.
        Utilities.getApplicationAPI().publicAudios(request, category.isReload()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).map(audios -> {
                    AppInstance.getInstance().audiosLoaded(audios, true);
                    return audios;
                }
        ).subscribe(new FlowableSubscriber<List<UserAudio>>() {

            @Override
            public void onSubscribe(@NonNull Subscription s) {
                // Asks for every emission, since publicAudios may emit more than once for a
                // request.
                s.request(Long.MAX_VALUE);
            }

            @Override
            public void onNext(List<UserAudio> value) {
                isLoading = false;
                // Results arriving after the fragment is no longer active are dropped rather than
                // touching its views.
                if (Utilities.isFragmentActive(DiscoverSoundFragment.this)) {
                    addAudios(value, category);
                }
            }

            @Override
            public void onError(Throwable e) {
                isLoading = false;
                // Rolls the offset back one page so the next loadMore retries it: offset 20 with
                // limit 10 drops to 10, and loadMore raises it to 20 again.
                if (category.getRequest().getOffset() > 0) {
                    category.getRequest().setOffset(category.getRequest().getOffset() - category.getRequest().getLimit());
                }
                if (DiscoverSoundFragment.this.isAdded()) {
                    hideLoading();
                }
                Utilities.handleError(e, getActivity());
            }

            @Override
            public void onComplete() {
            }
        });
    }


    private void fetchAudioCategories(boolean reload) {
        // A non-empty cache skips the network and the loading view; reload first clears the list
        // so the cached categories are not appended twice.
        if (AppInstance.getInstance().getUserAudioCategories() != null && !AppInstance.getInstance().getUserAudioCategories().isEmpty()) {
            if (reload) {
                datalist.clear();
            }
            addAudioCategory(AppInstance.getInstance().getUserAudioCategories());
            return;
        }

        binding.loadingView.loadingView.setVisibility(View.VISIBLE);
        GetAudioCategoriesRequest request = new GetAudioCategoriesRequest();
        // On reload the list is cleared and the adapter told before the request, so old categories
        // vanish while new ones load.
        if (reload) {
            datalist.clear();
            adapter.notifyDataSetChanged();
        }
        Utilities.getApplicationAPI().publicAudioCategories(request, reload).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new FlowableSubscriber<List<UserAudioCategory>>() {
            @Override
            public void onSubscribe(@NonNull Subscription s) {
                // The subscription is kept in a field after all items are requested.
                subscriptionAudioCategories = s;
                s.request(Long.MAX_VALUE);
            }

            @Override
            public void onNext(List<UserAudioCategory> categories) {
                if (Utilities.isFragmentActive(DiscoverSoundFragment.this)) {
                    addAudioCategory(categories);
                }
            }

            @Override
            public void onError(Throwable e) {
                if (DiscoverSoundFragment.this.isAdded()) {
                    hideLoading();
                }
                Utilities.handleError(e, getActivity());

            }

            @Override
            public void onComplete() {
            }
        });
    }

    @Override
    public boolean onBackPressed() {
        // Closes the host activity's back handling first, then lets BaseFragment decide the return
        // value.
        getActivity().onBackPressed();
        return super.onBackPressed();
    }

    private void initializePlayer() {
        BandwidthMeter bandwidthMeter = new DefaultBandwidthMeter.Builder(getActivity()).build();
        // An adaptive track selection factory and a bandwidth meter are passed to the builder
        // before the player is built.
        ExoTrackSelection.Factory trackSelectionFactory = new AdaptiveTrackSelection.Factory();
        DefaultTrackSelector trackSelector = new DefaultTrackSelector(getActivity(), trackSelectionFactory);
        SimpleExoPlayer.Builder builder = new SimpleExoPlayer.Builder(getActivity());
        builder.setTrackSelector(trackSelector);
        builder.setBandwidthMeter(bandwidthMeter);
        player = builder.build();
        // The fragment itself gets the player's state callbacks, which drive the row icons.
        player.addListener(this);
    }

    public void playAudio(View view, UserAudio data) {
        // The row is remembered before preparing, so the buffering callback that follows has a
        // view to update.
        previous_view = view;
        data.getDbId();
        // A sound without a URL changes nothing but the remembered row.
        String url = Utilities.getUserAudioUrl(data);
        if (url != null) {
            // Uses the app-wide cache data source factory, so previews go through one shared
            // cache.
            DataSource.Factory dataSourceFactory = AppInstance.getInstance().getCacheDataSourceFactory();
            MediaSource audioSource =
                    new ProgressiveMediaSource.Factory(dataSourceFactory)
                            .createMediaSource(Uri.parse(url));
            player.prepare(audioSource);
            player.setPlayWhenReady(true);
        }

    }

    public void stopPlaying() {
        if (player != null) {
            // Pausing keeps the prepared source; the row icons are reset to the stopped look at
            // once.
            player.setPlayWhenReady(false);
        }
        showStopState();

    }

    @Override
    public void onStart() {
        super.onStart();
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
        // Buffering shows the spinner, ready shows pause, and ended restores play; the idle state
        // leaves the icons as they are.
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


    /**
     * Hides the spinner and shows pause; the play icon was already hidden by showLoadingState
     * during buffering.
     */
    public void showRunState() {
        if (previous_view != null) {
            View loadingView = previous_view.findViewById(R.id.loading_progress);
            loadingView.setVisibility(View.GONE);
            View playingView = previous_view.findViewById(R.id.pause_btn);
            playingView.setVisibility(View.VISIBLE);
        }
    }

    public void showLoadingState() {
        // Has no null check: it relies on playAudio setting previous_view before prepare, since
        // buffering only follows a prepare.
        View stopView = previous_view.findViewById(R.id.play_btn);
        stopView.setVisibility(View.GONE);
        View loadingView = previous_view.findViewById(R.id.loading_progress);
        loadingView.setVisibility(View.VISIBLE);
    }

    public void showStopState() {
        if (previous_view != null) {
            View stopView = previous_view.findViewById(R.id.play_btn);
            stopView.setVisibility(View.VISIBLE);
            View loadingView = previous_view.findViewById(R.id.loading_progress);
            loadingView.setVisibility(View.GONE);
            View playingView = previous_view.findViewById(R.id.pause_btn);
            playingView.setVisibility(View.GONE);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // A new player is built on each resume because onPause releases the previous one.
        initializePlayer();
    }


    @Override
    public void onPause() {
        super.onPause();
        // Pauses, detaches the listener and releases the player so it holds no decoder or network
        // resources while hidden.
        if (player != null) {
            player.setPlayWhenReady(false);
            player.removeListener(this);
            player.release();
        }
        // Resets the last row so it does not stay in the spinner or pause state after returning.
        showStopState();
    }


    public void downloadAudio(UserAudio userAudio) {
        // The loading view covers the screen from queueing until the download finishes or fails.
        Utilities.downloadAudio(getActivity(), userAudio, new ApiRequestListener() {

            @Override
            public void onRequestQueued() {
                binding.loadingView.loadingView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onError() {
                // UI work happens only if the fragment is still attached, since the callback may
                // arrive after it left.
                if (DiscoverSoundFragment.this.isAdded()) {
                    binding.loadingView.loadingView.setVisibility(View.GONE);
                    Utilities.showGlideToast(getActivity(), R.string.error);
                }
            }

            @Override
            public void onRequestComplete(Object data) {
                if (isAdded()) {
                    binding.loadingView.loadingView.setVisibility(View.GONE);
                    // The maximum duration comes from the launching intent's MAX_DURATION extra,
                    // defaulting to Constants.MAX_VIDEO_TIME when the intent or extra is missing.
                    long maxDuration = getActivity().getIntent() != null ? getActivity().getIntent().getLongExtra("MAX_DURATION", Constants.MAX_VIDEO_TIME) : Constants.MAX_VIDEO_TIME;
                    ((SoundListActivity) getActivity()).soundSelected((File) data, userAudio, maxDuration, getActivity() != null && getActivity().getIntent() != null && "ACTION_OPEN_GRABBED".equals(getActivity().getIntent().getAction()));
                }
            }

        });
    }

    /**
     * Redraws the tapped row when the request is queued, and again on error while attached, so the
     * row reflects what handleFavoriteAudio has done with data.
     */
    private void handleFavoriteClick(int pos, UserAudio data) {
        Utilities.handleFavoriteAudio(data, getActivity(), new ApiRequestListener() {
            @Override
            public void onRequestQueued() {
                soundItemsAdapter.notifyItemChanged(pos);
            }

            @Override
            public void onRequestComplete(Object data) {

            }

            @Override
            public void onError() {
                if (DiscoverSoundFragment.this.isAdded()) {
                    soundItemsAdapter.notifyItemChanged(pos);
                }
            }
        });
    }
}
