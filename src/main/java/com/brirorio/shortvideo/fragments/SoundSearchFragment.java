/*
 * Searches audio tracks by the typed name, shows the results ten at a time in a list, previews a
 * tapped track with an ExoPlayer, and passes a chosen track's local file to the host
 * SoundListActivity. startSearch resets the request and list when the search text changes, then
 * calls searchAudios. searchAudios fetches a page on an IO thread and passes it on the main thread
 * to addAudio. When scrolling stops near the end of the list, loadMore advances the offset and
 * fetches again. The player is built when the view is created and released by stopPlaying or
 * onStop, and playAudio rebuilds it when it is null. Player state callbacks switch the play, pause
 * and loading views in the row that was tapped last.
 */
package com.brirorio.shortvideo.fragments;

import android.net.Uri;
import android.os.Bundle;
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
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.brirorio.shortvideo.R;
import com.brirorio.shortvideo.activities.SoundListActivity;
import com.brirorio.shortvideo.adapter.SoundListAdapter;
import com.brirorio.shortvideo.application.AppInstance;
import com.brirorio.shortvideo.databinding.FragmentSearchSoundBinding;
import com.brirorio.shortvideo.helpers.StorageHelper;
import com.brirorio.shortvideo.listeners.ApiRequestListener;
import com.brirorio.shortvideo.models.UserAudio;
import com.brirorio.shortvideo.request.SearchRequest;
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

public class SoundSearchFragment extends BaseFragment implements Player.EventListener
{
    private FragmentSearchSoundBinding binding;
    private RecyclerView recyclerView;
    /**
     * Backing list shared with the adapter: each change to it is followed by a notify call so the
     * rows stay in step.
     */
    private List<UserAudio> datalist;
    private SoundListAdapter adapter;
    private SearchRequest searchRequest;
    /**
     * Last search text that was applied. It is compared case-insensitively to decide between
     * starting a new search and reusing the current request.
     */
    private String key;
    private SimpleExoPlayer player;
    private Thread thread;
    /**
     * Row view of the item played most recently. showRunState, showLoadingState and showStopState
     * change the buttons inside it.
     */
    private View previous_view;
    private boolean searchRunning = false;
    /**
     * Held so that starting a new search can cancel the request that is still in flight.
     */
    private Subscription searchSubscription;

    private SoundListActivity getSoundListActivity()
    {
        return (SoundListActivity) getActivity();
    }


    @Override
    public void onResume()
    {
        super.onResume();
        // Runs on every resume. The cast in getSoundListActivity requires the host to be a
        // SoundListActivity.
        getSoundListActivity().hideSearch();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        binding = FragmentSearchSoundBinding.inflate(inflater);
        // Created before setAdapter runs, because the adapter is given this same list reference.
        datalist = new ArrayList<>();
        recyclerView = binding.listview;
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setHasFixedSize(false);
        binding.listview.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Paging is checked only once scrolling stops. For example, with 10 rows and last
                // visible position 5, 5 >= 10 - 5 holds and loadMore runs.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    try {
                        int lastVisibleItemPosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
                        // No request means no search has run yet. A request that has reached its
                        // end stops further paging.
                        if (searchRequest != null && !searchRequest.isEofReached()) {
                            if (!recyclerView.canScrollVertically(1) || lastVisibleItemPosition >= datalist.size() - 5) {
                                loadMore();
                            }
                        }
                    } catch (Exception e) {
                        // A failure here, such as the layout-manager cast, is recorded instead of
                        // crashing the scroll.
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy)
            {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        binding.search.setOnClickListener(view -> startSearch());
        // Must come after recyclerView is assigned, because setAdapter attaches the adapter to it.
        initializePlayer();
        setAdapter();
        return binding.getRoot();
    }

    private void startSearch()
    {
        String key = binding.searchEdit.getText().toString();
        // A new search starts when there is no request, no earlier text, or different text. For
        // example, "Rain" after "rain" keeps the current request and offset.
        if (searchRequest == null || StringUtils.isEmpty(this.key) || !StringUtils.equalsIgnoreCase(this.key, key))
        {
            // The old flow is cancelled so its results cannot land in the cleared list. The flag
            // is reset here because the cancelled flow is not relied on to clear it.
            if (searchSubscription != null) searchSubscription.cancel();
            searchRunning = false;
            searchRequest = new SearchRequest();
            datalist.clear();
            adapter.notifyDataSetChanged();
            binding.shimmerViewContainer.shimmerViewContainer.setVisibility(View.VISIBLE);
            binding.shimmerViewContainer.shimmerViewContainer.startShimmer();
            searchRequest.setLimit(10);
            searchRequest.setOffset(0);
            this.key = key;

        }
        // With empty text no request is sent; the shimmer started above is stopped and the list
        // stays cleared.
        if (StringUtils.isNotEmpty(this.key))
        {
            searchAudios();
        } else
        {
            hideLoading();
        }
    }

    private void loadMore()
    {
        // Without this guard the offset would move forward while a page is in flight, and
        // searchAudios would then return, so a page would be skipped.
        if (searchRunning) return;
        // Offset moves forward by one page: 0 becomes 10, then 20, with each page limited to 10
        // items.
        searchRequest.setOffset(searchRequest.getOffset() + searchRequest.getLimit());
        searchRequest.setLimit(10);
        searchAudios();
    }

    private void searchAudios()
    {

        // Only one search runs at a time; a call made while one is in flight returns without a
        // request. The flag is cleared in onError or onComplete, or when a new search replaces
        // the request.
        if (searchRunning) return;
        searchRunning = true;
        // The user id is set only when someone is logged in. Otherwise the request keeps whatever
        // id it already had.
        if (AppInstance.getInstance().getLoggedInUser() != null)
            this.searchRequest.setLoginUserId(AppInstance.getInstance().getLoggedInUser().getId());
        this.searchRequest.setName(this.key);
        Utilities.getApplicationAPI()
                .searchAudio(this.searchRequest, true)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(userAudios ->
                {
                    // Runs on the main thread because of the observeOn above. Each page is handed
                    // to AppInstance before the subscriber sees it.
                    AppInstance.getInstance().audiosLoaded(userAudios, true);
                    return userAudios;
                })
                .subscribe(new FlowableSubscriber<List<UserAudio>>()
                {
                    @Override
                    public void onSubscribe(Subscription subscription)
                    {
                        searchSubscription = subscription;
                        // Asks for every item at once, so the source is never held back by
                        // backpressure.
                        subscription.request(Long.MAX_VALUE);
                    }

                    @Override
                    public void onNext(List<UserAudio> userAudios)
                    {
                        // Pages that arrive after the fragment is no longer active are dropped.
                        // searchRunning is still cleared by onComplete.
                        if (Utilities.isFragmentActive(SoundSearchFragment.this))
                        {
                            addAudio(userAudios);
                        }
                    }

                    @Override
                    public void onError(Throwable e)
                    {
                        searchRunning = false;
                        // Rolls the offset back so the next loadMore asks for the same page again.
                        // For example, a failure at offset 20 returns it to 10, and loadMore then
                        // requests 20. The first page stays at 0.
                        if (searchRequest.getOffset() > 0)
                            searchRequest.setOffset(searchRequest.getOffset() - searchRequest.getLimit());
                        if (isAdded())
                        {
                            hideLoading();
                        }
                        Utilities.handleError(e, getActivity());
                    }

                    @Override
                    public void onComplete()
                    {
                        searchRunning = false;
                    }
                });
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

    }


    /**
     * Switches from the loading state to the list: it hides the empty view and stops and hides the
     * shimmer.
     */
    private void dataSet()
    {
        binding.emptyView.emptyView.setVisibility(View.GONE);
        binding.shimmerViewContainer.shimmerViewContainer.stopShimmer();
        binding.shimmerViewContainer.shimmerViewContainer.setVisibility(View.GONE);
    }


    public void setAdapter()
    {
        this.adapter = new SoundListAdapter(getContext(), datalist, true, new SoundListAdapter.OnItemClickListener()
        {
            @Override
            public void onItemClick(View view, int position, UserAudio item)
            {
                // The click is routed by the id of the view that was tapped. "done" stops the
                // preview and then selects or downloads the track, "fav_btn" toggles the
                // favourite, and any other view starts a preview.
                if (view.getId() == R.id.done)
                {
                    stopPlaying();
                    downloadAudio(item);

                } else if (view.getId() == R.id.fav_btn)
                {
                    handleFavoriteClick(position, item);

                } else
                {

                    // A preview starts only when no thread is set or the thread that is set has
                    // finished. Otherwise the tap is ignored.
                    if (thread != null && !thread.isAlive())
                    {
                        // stopPlaying releases the player and sets it to null, so playAudio builds
                        // a new one.
                        stopPlaying();
                        playAudio(view, item);
                    } else if (thread == null)
                    {
                        stopPlaying();
                        playAudio(view, item);
                    }
                }
            }
        });
        recyclerView.setAdapter(adapter);
    }


    private void addAudio(List<UserAudio> userMusics)
    {
        int index = datalist.size();
        // A page is accepted only if it is non-empty, its first item has a db id, and that item's
        // status is not 102. Anything else is treated as the end of the results.
        if (userMusics != null && !userMusics.isEmpty() && !StringUtils.isEmpty(userMusics.get(0).getDbId()) && userMusics.get(0).getStatus() != 102)
        {
            datalist.addAll(userMusics);
            adapter.notifyItemRangeInserted(index, userMusics.size());
            dataSet();
        } else
        {
            dataSet();
            // The empty view appears only when the list held nothing before this page. An empty
            // later page only stops paging.
            if (index == 0)
                binding.emptyView.emptyView.setVisibility(View.VISIBLE);
            // Marking the end makes the scroll listener stop calling loadMore.
            searchRequest.setEofReached(true);

        }
    }

    /**
     * Stops the shimmer. Any exception from the views is recorded instead of thrown.
     */
    private void hideLoading()
    {
        try
        {
            binding.shimmerViewContainer.shimmerViewContainer.stopShimmer();
            binding.shimmerViewContainer.shimmerViewContainer.setVisibility(View.GONE);
        } catch (Exception e)
        {
            FirebaseCrashlytics.getInstance().recordException(e);
        }

    }


    @Override
    public boolean onBackPressed()
    {
        // Hands back handling to the activity, then returns the base class result.
        getActivity().onBackPressed();
        return super.onBackPressed();
    }

    /**
     * Builds the player with adaptive track selection and a bandwidth meter. The fragment is
     * registered as its listener so state changes reach onPlayerStateChanged.
     */
    private void initializePlayer()
    {

        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter.Builder(getActivity()).build();
        ExoTrackSelection.Factory videoTrackSelectionFactory =
                new AdaptiveTrackSelection.Factory();
        TrackSelector trackSelector =
                new DefaultTrackSelector(getActivity(), videoTrackSelectionFactory);

        SimpleExoPlayer.Builder builder = new SimpleExoPlayer.Builder(getActivity());
        builder.setTrackSelector(trackSelector);
        builder.setBandwidthMeter(bandwidthMeter);
        player = builder.build();
        player.addListener(this);
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState)
    {
        // Buffering shows the spinner, ready shows the pause button, and ended restores the play
        // button. The idle state has no branch, so the row keeps its last look.
        if (playbackState == Player.STATE_BUFFERING)
        {
            showLoadingState();
        } else if (playbackState == Player.STATE_READY)
        {
            showRunState();
        } else if (playbackState == Player.STATE_ENDED)
        {
            showStopState();
        }
    }


    public void playAudio(View view, UserAudio item)
    {
        // Set before preparing the player so the state callbacks update this row. If the url is
        // null, nothing plays but the row is still recorded.
        previous_view = view;
        String url = Utilities.getUserAudioUrl(item);
        if (url != null)
        {
            // a released player cannot be reused
            if (player == null)
            {
                initializePlayer();
            }
            Uri uri = Uri.parse(url);
            // Audio is streamed through the app's shared caching data source factory, which
            // AppInstance supplies.
            MediaSource mediaSource = new ProgressiveMediaSource.Factory(AppInstance.getInstance().getCacheDataSourceFactory()).createMediaSource(uri);
            player.prepare(mediaSource);
            player.setPlayWhenReady(true);
        }
    }


    public void stopPlaying()
    {

        if (player != null)
        {
            // The listener is removed before release, so no more state callbacks arrive.
            // showStopState then resets the row directly.
            player.setPlayWhenReady(false);
            player.removeListener(this);
            player.release();
            player = null;
        }
        showStopState();
    }


    @Override
    public void onStart()
    {
        super.onStart();
    }

    @Override
    public void onStop()
    {

        super.onStop();

        // The player is also released whenever the fragment stops, so no preview keeps playing in
        // the background. The next playAudio builds a new one.
        if (player != null)
        {
            player.setPlayWhenReady(false);
            player.removeListener(this);
            player.release();
            player = null;
        }
        showStopState();
    }


    public void showRunState()
    {
        if (previous_view != null)
        {
            previous_view.findViewById(R.id.loading_progress).setVisibility(View.GONE);
            previous_view.findViewById(R.id.pause_btn).setVisibility(View.VISIBLE);
        }
    }


    public void showLoadingState()
    {
        // Reached only through the buffering callback, which can happen only after playAudio has
        // set previous_view.
        previous_view.findViewById(R.id.play_btn).setVisibility(View.GONE);
        previous_view.findViewById(R.id.loading_progress).setVisibility(View.VISIBLE);
    }


    public void showStopState()
    {
        if (previous_view != null)
        {
            previous_view.findViewById(R.id.play_btn).setVisibility(View.VISIBLE);
            previous_view.findViewById(R.id.loading_progress).setVisibility(View.GONE);
            previous_view.findViewById(R.id.pause_btn).setVisibility(View.GONE);
        }
    }


    public void downloadAudio(UserAudio item)
    {
        // Returns the local target file for the track. A null result shows an error toast instead
        // of selecting anything.
        File file = StorageHelper.checkUserAudioFile(item);
        if (file != null)
        {
            // An existing file is used as it is, without a download. MAX_DURATION comes from the
            // intent and defaults to Constants.MAX_VIDEO_TIME when the intent or the extra is
            // missing.
            if (file.exists())
            {
                ((SoundListActivity) getActivity()).soundSelected(file, item, getActivity().getIntent() != null ? getActivity().getIntent().getLongExtra("MAX_DURATION", Constants.MAX_VIDEO_TIME) : Constants.MAX_VIDEO_TIME, false);
            } else
            {
                String url = Utilities.getUserAudioUrl(item);
                item.getDbId();
                // The loading overlay covers the screen during the download and is hidden in
                // onNext or onError.
                binding.loadingView.loadingView.setVisibility(View.VISIBLE);
                AppInstance.getInstance().downloadFile(url, new Observer<File>()
                {
                    @Override
                    public void onSubscribe(Disposable d)
                    {

                    }

                    @Override
                    public void onNext(File newFile)
                    {
                        // The file is delivered only if the fragment is still active. Otherwise
                        // the result is dropped.
                        if (Utilities.isFragmentActive(SoundSearchFragment.this))
                        {
                            binding.loadingView.loadingView.setVisibility(View.GONE);
                            ((SoundListActivity) getActivity()).soundSelected(newFile, item, getActivity().getIntent() != null ? getActivity().getIntent().getLongExtra("MAX_DURATION", Constants.MAX_VIDEO_TIME) : Constants.MAX_VIDEO_TIME, false);

                        }
                    }

                    @Override
                    public void onError(Throwable e)
                    {
                        if (isAdded())
                        {
                            binding.loadingView.loadingView.setVisibility(View.GONE);
                            hideLoading();
                        }
                        Utilities.handleError(e, getActivity());
                    }

                    @Override
                    public void onComplete()
                    {

                    }
                }, file);
            }
        } else
        {
            Utilities.showGlideToast(getActivity(), R.string.error);
        }
    }



    /**
     * Favouriting is delegated to Utilities. The row is redrawn when the request is queued, and
     * also on error if the fragment is still attached. Success does nothing more here.
     */
    private void handleFavoriteClick(int pos, UserAudio item)
    {
        Utilities.handleFavoriteAudio(item, getActivity(), new ApiRequestListener()
        {
            @Override
            public void onRequestComplete(Object result)
            {
            }

            @Override
            public void onError()
            {
                if (isAdded()) adapter.notifyItemChanged(pos);
            }

            @Override
            public void onRequestQueued()
            {
                adapter.notifyItemChanged(pos);
            }
        });
    }

    /**
     * Of the player events, only onPlayerStateChanged acts. This callback and the ones after it
     * are left empty.
     */
    @Override
    public void onTimelineChanged(Timeline timeline, @Nullable Object manifest, int reason)
    {

    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections)
    {

    }

    @Override
    public void onLoadingChanged(boolean isLoading)
    {

    }

    @Override
    public void onPositionDiscontinuity(int reason)
    {

    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters)
    {

    }

    @Override
    public void onSeekProcessed()
    {

    }

    @Override
    public void onRepeatModeChanged(int repeatMode)
    {

    }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled)
    {

    }

    @Override
    public void onPlayerError(ExoPlaybackException error)
    {

    }
}
