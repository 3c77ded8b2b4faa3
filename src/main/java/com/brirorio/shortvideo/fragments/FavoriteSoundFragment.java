/*
 * Shows the logged-in user's favourite audio clips in a paged list, previews them with one
 * ExoPlayer, and hands a chosen clip to SoundListActivity as a local file. onResume creates the
 * first request and the player. Scrolling near the end calls loadMore, which advances the offset
 * and calls fetchFavorites again, and addAudio appends each page. Player state callbacks go to
 * onPlayerStateChanged, which swaps the play, pause and progress icons on previous_view, the row
 * last played. onPause and onStop release the player, so onResume must build a new one before
 * playAudio can run again.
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
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.brirorio.shortvideo.R;
import com.brirorio.shortvideo.activities.SoundListActivity;
import com.brirorio.shortvideo.adapter.FavouriteSoundAdapter;
import com.brirorio.shortvideo.application.AppInstance;
import com.brirorio.shortvideo.databinding.FragmentFavoriteSoundBinding;
import com.brirorio.shortvideo.helpers.StorageHelper;
import com.brirorio.shortvideo.listeners.ApiRequestListener;
import com.brirorio.shortvideo.models.UserAudio;
import com.brirorio.shortvideo.request.GetUserAudioRequest;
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

public class FavoriteSoundFragment extends BaseFragment implements com.google.android.exoplayer2.Player.EventListener{

    private FragmentFavoriteSoundBinding binding;
    /**
     * Paging state (offset, limit, end-of-list flag) shared by fetchFavorites, loadMore, addAudio
     * and the scroll listener. It is null until onResume and is set back to null for each new
     * view.
     */
    GetUserAudioRequest request;
    /**
     * Subscription of the latest page fetch, kept so that onDestroyView can cancel it.
     */
    private Subscription subscriptionAudio;
    /**
     * True while a page request is in flight; the scroll listener checks it so only one page loads
     * at a time.
     */
    private boolean isLoading;
    /**
     * Backing list read by the adapter; addAudio appends to it and handleFavoriteClick removes
     * from it, each followed by the matching adapter notify call.
     */
    private List<UserAudio> datalist = new ArrayList<>();
    FavouriteSoundAdapter adapter;
    RecyclerView recyclerView;
    /**
     * Shared preview player; it is null between onPause or onStop and the next onResume.
     */
    private SimpleExoPlayer player;
    private Thread thread;
    /**
     * Row view given to the last playAudio call; the show*State methods change its icons.
     */
    private View previous_view;

    @Override
    public void onPause() {
        super.onPause();
        if (player != null) {
            // The player is released rather than just paused so nothing is held while the fragment
            // is hidden; onResume builds a new one.
            player.setPlayWhenReady(false);
            player.removeListener(this);
            player.release();
            player = null;
        }
        // Puts the last played row back to its play icon, because no STATE_ENDED callback arrives
        // after a release.
        showStopState();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        binding = FragmentFavoriteSoundBinding.inflate(inflater);
        // A fresh list and a null request make onResume fetch again from offset 0 for this view,
        // and the adapter below is built on this new list.
        datalist = new ArrayList<>();
        request = null;
        recyclerView = binding.songview;

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setHasFixedSize(false);
        setAdapter();
        setupScrollListener();
        return binding.getRoot();
    }

    /**
     * Hides the empty and loading placeholders; addAudio calls it only when the first rows arrive.
     */
    private void dataSet() {
        binding.emptyView.emptyView.setVisibility(View.GONE);
        binding.loadingView.loadingView.setVisibility(View.GONE);
    }

    /**
     * Routes row clicks by the id of the clicked view: the done button stops the preview and
     * selects the clip, the favourite button unfavourites it, and any other view previews that
     * row.
     */
    public void  setAdapter(){
        adapter = new FavouriteSoundAdapter(getContext(), datalist, new FavouriteSoundAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int pos, UserAudio obj) {
                if (view.getId() == R.id.done) {
                    stopPlaying();
                    downloadAudio(obj);
                } else if (view.getId() == R.id.fav_btn) {
                    handleFavoriteClick(pos, obj);
                }else{
                    // A preview starts only when thread is null or has finished running.
                    if(thread != null && !thread.isAlive()){
                        stopPlaying();
                        playAudio(view,obj);
                    }else if(thread == null){
                        stopPlaying();
                        playAudio(view,obj);
                    }
                }
            }
        });
        recyclerView.setAdapter(adapter);
    }

    /**
     * Loads the next page once scrolling settles, when the list cannot scroll further down or the
     * last visible row is within five of the end. For example, with 10 rows loaded, reaching
     * position 5 triggers it. Nothing loads while a request is running, before the first request
     * exists, or after the end is reached.
     */
    private void setupScrollListener(){
        binding.songview.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if(newState == RecyclerView.SCROLL_STATE_IDLE){
                    try{
                        LinearLayoutManager mLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                        int mainLastVisibleItemPosition = mLayoutManager
                                .findLastVisibleItemPosition();
                        if(request != null && !request.isEofReached() && !isLoading) {
                            if (!recyclerView.canScrollVertically(1) || (mainLastVisibleItemPosition >= datalist
                                    .size() - 5)) {
                                loadMore();
                            }
                        }
                    }catch (Exception e){
                        // Any exception in this check is only recorded to Crashlytics, so
                        // scrolling keeps working.
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }

                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    private void addAudio(List<UserAudio> obj){
        // A null or empty page, a first item with no database id, or a first item with status 102
        // marks the end of the list, so the scroll listener stops asking for pages.
        if(obj == null || obj.isEmpty() || StringUtils.isEmpty(obj.get(0).getDbId()) || obj.get(0).getStatus() == 102){
            request.setEofReached(true);
            return;
        }
        int oldCount = datalist.size();
        // The placeholders are hidden only when the first non-empty page arrives.
        if(oldCount == 0){
            dataSet();
        }
        datalist.addAll(obj);
        // Inserts by range from the old size; for example, 10 rows plus a page of 10 notifies
        // positions 10 to 19.
        adapter.notifyItemRangeInserted(oldCount,obj.size());
    }

    private void loadMore(){
        // The offset moves forward by the limit of the last page before the limit is reset to 10;
        // for example, offset 0 with limit 10 becomes offset 10.
        request.setOffset(request.getOffset() + request.getLimit());
        request.setLimit(10);
        fetchFavorites();
    }

    private void fetchFavorites(){
    isLoading = true;
    // The user id is set only when someone is logged in; otherwise the request is sent without it.
    if (AppInstance.getInstance().getLoggedInUser() != null) {
        request.setLoginUserId(AppInstance.getInstance().getLoggedInUser().getId());
    }
    Utilities.getAPI().getUserAudioFavorites(request)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .map(obj -> {
            // After observeOn this runs on the main thread and passes each page to
            // AppInstance.audiosLoaded before the subscriber sees it.
            AppInstance.getInstance().audiosLoaded(obj,true);
            return obj;
        })
        .subscribe(new FlowableSubscriber<List<UserAudio>>() {
            @Override
            public void onSubscribe(@NonNull Subscription s) {
                subscriptionAudio = s;
                // Asks for an unbounded number of items, so each page arrives through onNext
                // without further requests.
                s.request(Long.MAX_VALUE);
            }

            @Override
            public void onNext(@NonNull List<UserAudio> obj) {
                isLoading = false;
                // A page that arrives after the fragment is no longer active is dropped, but
                // isLoading is still cleared.
                if(Utilities.isFragmentActive(FavoriteSoundFragment.this)){
                    binding.loadingView.loadingView.setVisibility(View.GONE);
                    addAudio(obj);
                }
            }

            @Override
            public void onError(@NonNull Throwable t) {
                isLoading = false;
                if (request.getOffset() > 0) {
                    // Undoes the offset step made by loadMore so the next scroll retries the same
                    // page; for example, a failure at offset 10 goes back to 0.
                    request.setOffset(request.getOffset() - request.getLimit());
                }
                if(isAdded()){
                    binding.loadingView.loadingView.setVisibility(View.GONE);
                }
                Utilities.handleError(t,getActivity());
            }

            @Override
            public void onComplete() {
                isLoading = false;
            }
        });
}

    @Override
    public boolean onBackPressed() {
        getActivity().onBackPressed();
        return super.onBackPressed();
    }

    /**
     * Builds the player with adaptive track selection and a bandwidth meter, and registers this
     * fragment for its state callbacks; playAudio needs it to be non-null.
     */
    private void initializePlayer() {
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter.Builder(getActivity()).build();

        AdaptiveTrackSelection.Factory factory = new AdaptiveTrackSelection.Factory();
        DefaultTrackSelector trackSelector = new DefaultTrackSelector(getActivity(), factory);

        com.google.android.exoplayer2.SimpleExoPlayer.Builder playerBuilder = new SimpleExoPlayer.Builder(getActivity());
        playerBuilder.setTrackSelector(trackSelector);
        playerBuilder.setBandwidthMeter(bandwidthMeter);
        player = playerBuilder.build();
        player.addListener(this);
    }

    public void playAudio(View view,UserAudio audio){
        // The row is stored before the URL is checked, so a null URL leaves the player unchanged
        // while the icon updates target the new row.
        this.previous_view = view;
        String path = Utilities.getUserAudioUrl(audio);
        if (path != null) {
            // The clip is read through the app's cache data source and starts as soon as it is
            // prepared.
            ProgressiveMediaSource.Factory audioFactory = new ProgressiveMediaSource.Factory(AppInstance.getInstance().getCacheDataSourceFactory());
            ProgressiveMediaSource audioSource = audioFactory.createMediaSource(Uri.parse(path));
            player.prepare(audioSource);
            player.setPlayWhenReady(true);
        }
    }

    /**
     * Pauses without releasing, so the next playAudio can reuse the same player, then resets the
     * current row's icons.
     */
    public void stopPlaying(){
        if(player != null){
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
        // Same release as onPause; both check for null, so running both in sequence is harmless.
        if (player != null) {
            player.setPlayWhenReady(false);
            player.removeListener(this);
            player.release();
            player = null;
        }
        showStopState();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A page still loading for the old view is dropped; the new view fetches from the start.
        if (subscriptionAudio != null) {
            subscriptionAudio.cancel();
        }
        // Clearing the flag lets the next view's scroll listener load pages again.
        isLoading = false;
    }

    /**
     * Used on STATE_READY: hides the spinner and shows the pause icon on the playing row.
     */
    public void showRunState() {
        if(previous_view != null){
            if (previous_view.findViewById(R.id.loading_progress) != null) {
                previous_view.findViewById(R.id.loading_progress).setVisibility(View.GONE);
            }
            if (previous_view.findViewById(R.id.pause_btn) != null) {
                previous_view.findViewById(R.id.pause_btn).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Used on STATE_BUFFERING: hides the play icon and shows the spinner.
     */
    public void showLoadingState() {
        if(previous_view != null) {
            if (previous_view.findViewById(R.id.play_btn) != null) {
                previous_view.findViewById(R.id.play_btn).setVisibility(View.GONE);
            }
            if (previous_view.findViewById(R.id.loading_progress) != null) {
                previous_view.findViewById(R.id.loading_progress).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Returns the row to idle, with play shown and the spinner and pause hidden; used on playback
     * end, on stopPlaying and on release.
     */
    public void showStopState() {
        if(previous_view != null) {
            previous_view.findViewById(R.id.play_btn).setVisibility(View.VISIBLE);
            previous_view.findViewById(R.id.loading_progress).setVisibility(View.GONE);
            previous_view.findViewById(R.id.pause_btn).setVisibility(View.GONE);
        }
    }


    /**
     * If StorageHelper returns a target file that already exists, the clip goes straight to
     * SoundListActivity.soundSelected. Otherwise it is downloaded into that file with the loading
     * view shown. A null target shows an error toast.
     */
    public void downloadAudio(UserAudio audio){
        File downloadFile = StorageHelper.checkUserAudioFile(audio);
        if(downloadFile != null) {
            if (downloadFile.exists()) {
                SoundListActivity activity = (SoundListActivity) getActivity();
                // The maximum duration comes from the intent's MAX_DURATION extra, falling back to
                // Constants.MAX_VIDEO_TIME when there is no intent or no extra. isGrabbed is true
                // only for the ACTION_OPEN_GRABBED action.
                long maxDuration = getActivity().getIntent() != null ? getActivity().getIntent().getLongExtra("MAX_DURATION", Constants.MAX_VIDEO_TIME) : Constants.MAX_VIDEO_TIME;
                boolean isGrabbed = getActivity().getIntent() != null && "ACTION_OPEN_GRABBED".equals(getActivity().getIntent().getAction());
                activity.soundSelected(downloadFile, audio,maxDuration, isGrabbed);
            } else {
                String path = Utilities.getUserAudioUrl(audio);
                audio.getDbId();
                binding.loadingView.loadingView.setVisibility(View.VISIBLE);
                AppInstance.getInstance().downloadFile(path, new Observer<File>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(File file) {
                        // The activity is cast and called only if the fragment is still active
                        // when the download finishes.
                        if(Utilities.isFragmentActive(FavoriteSoundFragment.this)) {
                            binding.loadingView.loadingView.setVisibility(View.GONE);
                            long maxDuration = getActivity().getIntent() != null ? getActivity().getIntent().getLongExtra("MAX_DURATION", Constants.MAX_VIDEO_TIME) : Constants.MAX_VIDEO_TIME;
                            boolean isGrabbed = getActivity().getIntent() != null && "ACTION_OPEN_GRABBED".equals(getActivity().getIntent().getAction());
                            SoundListActivity activity = (SoundListActivity) getActivity();
                            activity.soundSelected(file, audio, maxDuration, isGrabbed);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if(isAdded()){
                            binding.loadingView.loadingView.setVisibility(View.GONE);
                        }
                        Utilities.handleError(e,getActivity());
                    }

                    @Override
                    public void onComplete() {

                    }
                }, downloadFile);
            }
        }else{
            Utilities.showGlideToast(getActivity(), R.string.error);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first page is fetched only once per created view; later resumes keep the loaded
        // list and paging position.
        if(request == null){
            request = new GetUserAudioRequest();
            request.setLimit(10);
            request.setOffset(0);
            fetchFavorites();
        }
        if(player == null){
            // Rebuilds the player that onPause or onStop released.
            initializePlayer();
        }
    }

    /**
     * Removes the row as soon as the unfavourite request is queued, using the position captured at
     * click time; on error the adapter rebinds that position.
     */
    private void handleFavoriteClick(int position, UserAudio audio){
        Utilities.handleFavoriteAudio(audio, getActivity(), new ApiRequestListener() {

            @Override
            public void onRequestQueued() {
                datalist.remove(position);
                adapter.notifyItemRemoved(position);
            }

            @Override
            public void onRequestComplete(Object obj) {

            }

            @Override
            public void onError() {
                if(isAdded()){
                    adapter.notifyItemChanged(position);
                }
            }
        });
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {

    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // Buffering shows the spinner, ready shows the pause icon and ended shows the play icon;
        // any other state leaves the icons as they are.
        if (playbackState == Player.STATE_BUFFERING)
            showLoadingState();
        else if (playbackState == Player.STATE_READY)
            showRunState();
        else if (playbackState == Player.STATE_ENDED) {
            showStopState();
        }
    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {}

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {}

    @Override
    public void onPlayerError(ExoPlaybackException error) {

    }

    @Override
    public void onPositionDiscontinuity(int reason) {}

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {}

    @Override
    public void onTimelineChanged(Timeline timeline, @Nullable Object manifest, int reason) {}

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {}

    @Override
    public void onSeekProcessed() {}
}
