/*
 * Shows one audio track's details above a three-column grid of the videos that use it, and lets
 * the user preview, like or download the audio and open any video. onCreateView reads the id,
 * title, type and count arguments and wires the views. onResume builds a fresh ExoPlayer and
 * starts loading both the first video page and the audio record, taken either from the server or
 * from the audio AppInstance holds; onPause and onDestroy release the player. Paging runs through
 * the shared currentRequest: fetchVideos sends it, addVideo merges the results into the list the
 * adapter also reads, and loadMore advances the offset when scrolling nears the bottom.
 */
package com.brirorio.shortvideo.fragments;

import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.brirorio.glidelib.GlideApp;
import com.brirorio.shortvideo.R;
import com.brirorio.shortvideo.activities.BaseActivity;
import com.brirorio.shortvideo.activities.ShowVideosActivity;
import com.brirorio.shortvideo.adapter.VideosGridAdapter;
import com.brirorio.shortvideo.application.AppInstance;
import com.brirorio.shortvideo.databinding.FragmentAudioGridVideosBinding;
import com.brirorio.shortvideo.events.OpenVideosEvent;
import com.brirorio.shortvideo.listeners.ApiRequestListener;
import com.brirorio.shortvideo.models.UserAudio;
import com.brirorio.shortvideo.models.UserVideo;
import com.brirorio.shortvideo.request.GetUserAudioRequest;
import com.brirorio.shortvideo.request.GetVideosRequest;
import com.brirorio.shortvideo.utils.Constants;
import com.brirorio.shortvideo.utils.Utilities;

import de.greenrobot.event.EventBus;

import io.reactivex.FlowableSubscriber;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.SerializationUtils;
import org.apache.commons.lang3.StringUtils;
import org.reactivestreams.Subscription;

public class ShowAudioGridVideosFragment extends BaseFragment implements Player.EventListener {
    private VideosGridAdapter adapter;
    /**
     * Paging state for the grid: fetchVideos sends it, loadMore moves its offset and limit, and
     * addVideo or the scroll listener read and set its end-of-data flag.
     */
    private GetVideosRequest currentRequest = Utilities.getVideosRequest();
    /**
     * Starts from the COUNT argument (0 when absent) and is raised by addVideo whenever more
     * distinct videos have been loaded than it says.
     */
    long count;
    String title;
    String type;
    String id;
    private UserAudio userAudio;
    private FragmentAudioGridVideosBinding binding;
    private SimpleExoPlayer player;

    /**
     * The same list instance is handed to VideosGridAdapter, so every change here must be followed
     * by a notify call on the adapter.
     */
    private List<UserVideo> userVideos = new ArrayList<>();
    /**
     * True while a video request is in flight; loadMore checks it so scroll events cannot start
     * overlapping page requests.
     */
    private boolean isLoading;


    @Override
    public void onDetach() {
        super.onDetach();
    }

    private void openWatchVideo(int position) {
        // Serialization makes a deep copy of the request and the list is copied too, so paging
        // done by the opened viewer does not move this fragment's offset or list. With neither
        // host type, the click does nothing.
        AppInstance.getInstance().setVideosFragmentRequest(SerializationUtils.clone(currentRequest));
        AppInstance.getInstance().setVideosFragment(new ArrayList<>(userVideos));
        if (getActivity() instanceof ShowVideosActivity) {
            EventBus.getDefault().post(new OpenVideosEvent(position));
        } else if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).openSingleVideos(position);
        }
    }


    /**
     * A new player is built on every resume because onPause releases it and sets it to null. Code
     * that dereferences player, such as playAudio and showRunState, may therefore run only between
     * onResume and onPause.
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

    @Override
    public void onResume() {
        super.onResume();
        initializePlayer();
        // Videos are fetched only when nothing is loaded yet and the end has not been reached, so
        // returning from pause keeps the current list and scroll position.
        if ((userVideos == null || userVideos.isEmpty()) && !currentRequest.isEofReached()) {
            fetchVideos();
        }
        // Three cases: with no audio here and none shared, it is fetched by id; a shared audio
        // from AppInstance is adopted; an audio already held is applied again so the views are
        // refilled.
        if (userAudio == null && AppInstance.getInstance().getUserAudioToView() == null) {
            fetchAudio();
        } else if (userAudio == null && AppInstance.getInstance().getUserAudioToView() != null) {
            userAudio = AppInstance.getInstance().getUserAudioToView();
            setUserAudio(userAudio);
        } else if (userAudio != null) {
            setUserAudio(userAudio);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (player != null) {
            player.setPlayWhenReady(false);
            player.removeListener(this);
            player.release();
            player = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check keeps the player from being released twice when onPause has already
        // released it.
        if (player != null) {
            player.setPlayWhenReady(false);
            player.removeListener(this);
            player.release();
            player = null;
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentAudioGridVideosBinding.inflate(inflater);
        Bundle bundle = getArguments();
        if (bundle != null) {
            id = bundle.getString(GetVideosRequest.ID);
            title = bundle.getString(GetVideosRequest.TITLE);
            type = bundle.getString(GetVideosRequest.TYPE);
            // Bundle.getLong gives 0 when the key is missing, which addVideo later raises to the
            // loaded list size.
            count = bundle.getLong(GetVideosRequest.COUNT);
        }


        int grid = 3;
        // GridLayoutManager extends LinearLayoutManager, which is what lets the scroll listener
        // cast it and call findLastVisibleItemPosition.
        GridLayoutManager linearLayoutManager = new GridLayoutManager(getActivity(), grid);
        binding.recylerview.setLayoutManager(linearLayoutManager);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            binding.recylerview.setNestedScrollingEnabled(false);
        } else {
            binding.recylerview.setNestedScrollingEnabled(true);
        }
        adapter = new VideosGridAdapter(getContext(), userVideos, new VideosGridAdapter.OnItemClickListener() {
            public void onItemClick(int position, UserVideo user, View v) {
                openWatchVideo(position);
            }

            public void onItemLongClick(int position, UserVideo user, View v) {
            }
        });
        // Guests get no download button, because downloadAudio hands its result to the recording
        // flow.
        if (AppInstance.getInstance().getLoggedInUser() == null) {
            binding.btnAction.setVisibility(View.GONE);
        }
        binding.favBtn.setOnClickListener(view -> {
            handleFavoriteClick();
        });
        binding.icMore.setOnClickListener(view -> {
            // The activity cast runs only while the fragment is still active; note that userAudio
            // may still be null here if the audio has not loaded.
            if (Utilities.isFragmentActive(this)) {
                ((BaseActivity) getActivity()).showMoreOptions(userAudio);
            }
        });
        binding.userTxtView.setOnClickListener(view -> {
            if (userAudio != null) {
                ((BaseActivity) getActivity()).openUserProfile(userAudio.getUserId(), userAudio.getUserName());
            }
        });
        binding.recylerview.setAdapter(adapter);

        binding.backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().onBackPressed();
            }
        });
        setTitle();

        binding.recylerview.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Paging is checked only when scrolling stops: at the very bottom it loads more
                // unless the end is reached, otherwise it prefetches once the last visible item is
                // close to the end of the list.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (!recyclerView.canScrollVertically(1)) {
                        if (!currentRequest.isEofReached()) {
                            loadMore();
                        }
                    } else {
                        LinearLayoutManager layoutmanager = (LinearLayoutManager) recyclerView.getLayoutManager();
                        int lastVisibleItempos = layoutmanager.findLastVisibleItemPosition();

                        // With 30 items this fires when the last visible position is 15 or more.
                        // loadMore itself ignores the call once the end is reached.
                        if (lastVisibleItempos >= (userVideos.size() - 15)) {
                            loadMore();
                        }
                    }
                }
            }


            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        binding.btnAction.setOnClickListener(view -> {
            downloadAudio();
        });
        binding.layoutLeft.setOnClickListener(view -> {
            playAudio();
        });
        binding.playBtn.setOnClickListener(view -> {
            playAudio();
        });
        binding.pauseBtn.setOnClickListener(view -> {
            playAudio();
        });
        binding.soundImage.setOnClickListener(view -> {
            playAudio();
        });
        return binding.getRoot();
    }

    /**
     * Clicks before the audio has loaded are ignored. The icon is redrawn as soon as the request
     * is queued and again on error, each time from whatever liked state userAudio holds at that
     * moment.
     */
    private void handleFavoriteClick() {
        if (userAudio == null) return;
        Utilities.handleFavoriteAudio(userAudio, getActivity(), new ApiRequestListener() {
            @Override
            public void onRequestQueued() {
                setFavorite();
            }

            @Override
            public void onRequestComplete(Object result) {

            }

            @Override
            public void onError() {
                if (isAdded()) {
                    setFavorite();
                }
            }
        });
    }

    private void setTitle() {
        binding.titleTxt.setText(title);
    }

    private void addVideo(List<UserVideo> userVideos) {
        // Status 102 marks a deleted video
        if (userVideos == null || userVideos.size() == 0 || userVideos.get(0).getStatus() == 102 || StringUtils.isEmpty(userVideos.get(0).getDbId())) {
            if (this.userVideos == null || this.userVideos.isEmpty()) {
                binding.emptyView.emptyView.setVisibility(View.VISIBLE);
            }
            currentRequest.setEofReached(true);
            return;
        }
        int lastPosition = this.userVideos.size();
        // Duplicates are skipped by equals, so pages that overlap add nothing twice. Example: 10
        // items are loaded and a batch of 10 arrives with 2 already present, giving lastPosition
        // 10, a new size of 18, and 8 rows inserted from position 10.
        for (UserVideo userVideo : userVideos) {
            if (!this.userVideos.contains(userVideo)) {
                this.userVideos.add(userVideo);
            }
        }
        if (count < this.userVideos.size()) {
            count = this.userVideos.size();
            setTitle();
        }
        adapter.notifyItemRangeInserted(lastPosition, this.userVideos.size() - lastPosition);
        // After the first page, when it filled at least 10 rows, the next page is requested at
        // once. isLoading is already false at this point because onNext clears it before calling
        // addVideo.
        if (currentRequest != null && currentRequest.getOffset() == 0 && this.userVideos.size() >= 10) {
            loadMore();
        }
    }

    private void hideLoading() {
        // Any failure to hide the spinner is reported to Crashlytics instead of crashing the
        // callback.
        try {
            binding.loadingView.loadingView.setVisibility(View.GONE);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    private void fetchVideos() {
        binding.loadingView.loadingView.setVisibility(View.VISIBLE);
        isLoading = true;
        // The object id and type come from the fragment arguments and are written again on every
        // page, so each page targets the same audio.
        currentRequest.setObjId(id);
        currentRequest.setType(type);
        Utilities.getApplicationAPI().fetchPublicVideos(currentRequest, false)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(userVideos -> {
                    AppInstance.getInstance().videosLoaded(userVideos, true);
                    return userVideos;
                })
                .subscribe(new FlowableSubscriber<List<UserVideo>>() {
                    @Override
                    public void onNext(List<UserVideo> userVideos) {
                        isLoading = false;
                        // isLoading is cleared even when the fragment is no longer active, so a
                        // later resume can still page.
                        if (Utilities.isFragmentActive(ShowAudioGridVideosFragment.this)) {
                            hideLoading();
                            addVideo(userVideos);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        isLoading = false;
                        // Undoes the offset step that loadMore made, so the next loadMore asks for
                        // the same page again. Example: offset 20 with limit 10 fails and goes
                        // back to 10; the next loadMore sets it to 20 again.
                        if (currentRequest.getOffset() > 0) {
                            currentRequest.setOffset(currentRequest.getOffset() - currentRequest.getLimit());
                        }
                        if (isAdded()) {
                            hideLoading();
                        }
                        Utilities.handleError(e, getActivity());
                    }

                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onSubscribe(Subscription d) {
                        // Asks for every item with no backpressure limit, since each emission is a
                        // whole page list.
                        d.request(Long.MAX_VALUE);
                    }
                });
    }


    private void setUserAudio(UserAudio userAudio) {
        // Status 102 marks a deleted audio
        if (userAudio == null ||
                userAudio.getStatus() == 102) {
            getActivity().onBackPressed();
            return;
        }
        this.userAudio = userAudio;
        // The heading uses the server's video count for this audio, not the number of videos
        // loaded so far.
        binding.headingVideos.setText(getString(R.string.videos_using_this_audio, String.valueOf(userAudio.getNoOfVideos())));
        binding.userTxtView.setVisibility(View.VISIBLE);
        binding.userTxtView.setText(getResources().getString(R.string.uploaded_by, userAudio.getUserName()));
        setFavorite();
        String audioThumbUrl = Utilities.getAudioThumbnailUrl(userAudio);
        if (StringUtils.isNotEmpty(audioThumbUrl)) {
            Uri uri = Uri.parse(audioThumbUrl);
            binding.soundImage.setImageURI(uri);
        } else {
            // With no thumbnail URL, the image falls back to the accent color.
            binding.soundImage.setImageResource(R.color.colorAccent);
        }
        // The full name becomes an empty string when null, so getInitials always gets a non-null
        // first argument next to the user name.
        String initials = Utilities.getInitials(StringUtils.defaultString(userAudio.getUserFullName()), userAudio.getUserName());
        binding.tvTxt.setText(initials);
        // A transparent drawable serves as both placeholder and error image, so the initials text
        // stays visible until a profile picture loads, and also if it fails to load.
        ColorDrawable colorDrawable = new ColorDrawable();
        colorDrawable.setColor(ContextCompat.getColor(getActivity(), R.color.transparent));
        String userProfileUrl = Utilities.getUserProfilePicUrl(userAudio.getUserId());
        if (StringUtils.isNotEmpty(userProfileUrl)) {
            GlideApp.with(getActivity())
                    .load(userProfileUrl)
                    .placeholder(colorDrawable)
                    .error(colorDrawable)
                    .into(binding.userImage);
        }
        if (StringUtils.isNotEmpty(userAudio.getUserFullName())) {
            binding.tvUsername.setText(userAudio.getUserFullName());
        } else {
            binding.tvUsername.setText(userAudio.getUserName());
        }
        binding.layoutAuthor.setOnClickListener(view -> {
            ((BaseActivity) getActivity()).openUserProfile(userAudio.getUserId(), userAudio.getUserName());
        });
    }

    public void showRunState() {
        // Reads player directly, so this may only be called while the player exists, that is,
        // after onResume and before onPause.
        if (player.getPlayWhenReady()) {
            binding.pauseBtn.setVisibility(View.VISIBLE);
            binding.playBtn.setVisibility(View.GONE);
        } else {
            binding.pauseBtn.setVisibility(View.GONE);
            binding.playBtn.setVisibility(View.VISIBLE);
        }
        binding.loadingProgress.setVisibility(View.GONE);
    }

    private void setFavorite() {
        // Needs userAudio to be non-null. The filled heart shows only for a logged-in user when
        // the audio's liked-by marker is non-empty; guests always see the empty heart.
        if (AppInstance.getInstance().getLoggedInUser() != null) {
            if (StringUtils.isNotEmpty(userAudio.getLikedByLoggedInUser())) {
                binding.favBtn.setImageDrawable(getActivity().getDrawable(R.drawable.ic_like_fill));
            } else {
                binding.favBtn.setImageDrawable(getActivity().getDrawable(R.drawable.ic_heart));
            }
        } else {
            binding.favBtn.setImageDrawable(getActivity().getDrawable(R.drawable.ic_heart));
        }
    }

    public void showLoadingState() {
        binding.loadingProgress.setVisibility(View.VISIBLE);
        binding.pauseBtn.setVisibility(View.GONE);
        binding.playBtn.setVisibility(View.GONE);
    }

    public void showStopState() {
        binding.loadingProgress.setVisibility(View.GONE);
        binding.pauseBtn.setVisibility(View.GONE);
        binding.playBtn.setVisibility(View.VISIBLE);
    }


    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // STATE_IDLE is not handled here, so buttons keep their last state until the player
        // buffers, becomes ready or ends.
        if (playbackState == Player.STATE_BUFFERING) {
            showLoadingState();
        } else if (playbackState == Player.STATE_READY) {
            showRunState();
        } else if (playbackState == Player.STATE_ENDED) {
            showStopState();
        }
    }

    public void playAudio() {
        if (userAudio != null) {
            // In READY state a tap only toggles playback and updates the buttons right away. From
            // any other state, including ENDED, the audio is prepared again from its URL and
            // played from the start.
            if (player.getPlaybackState() == Player.STATE_READY) {
                boolean playWhenReady = player.getPlayWhenReady();
                if (playWhenReady) {
                    showStopState();
                } else {
                    showRunState();
                }
                player.setPlayWhenReady(!playWhenReady);
            } else {
                String videoUrl = Utilities.getUserAudioUrl(userAudio);
                if (videoUrl == null) return;
                // Media is read through the app's shared cache data source factory, so repeated
                // previews can be served from the cache.
                ProgressiveMediaSource videoSource = new ProgressiveMediaSource.Factory(AppInstance.getInstance().getCacheDataSourceFactory())
                        .createMediaSource(Uri.parse(videoUrl));
                player.prepare(videoSource);
                player.setPlayWhenReady(true);
            }
        }
    }

    private void fetchAudio() {
        binding.loadingView.loadingView.setVisibility(View.VISIBLE);
        GetUserAudioRequest getUserAudioRequest = new GetUserAudioRequest();
        if (AppInstance.getInstance().getLoggedInUser() != null) {
            // The logged-in user's id is sent only when someone is logged in; the audio is looked
            // up by the same id argument that is used for the video list.
            getUserAudioRequest.setLoginUserId(AppInstance.getInstance().getLoggedInUser().getId());
        }
        getUserAudioRequest.setLimit(10);
        getUserAudioRequest.setAudioId(id);
        Utilities.getAPI().publicAudioGet(getUserAudioRequest).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableSingleObserver<UserAudio>() {

                    @Override
                    public void onSuccess(UserAudio userAudio) {
                        // Results that arrive after the fragment is detached are dropped, but
                        // errors are still passed to handleError with whatever getActivity
                        // returns.
                        if (isAdded()) {
                            hideLoading();
                            setUserAudio(userAudio);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (isAdded()) {
                            hideLoading();
                        }
                        Utilities.handleError(e, getActivity());
                    }
                });
    }

    public void loadMore() {
        // Offset grows by the current limit before the limit is set to 10, so the first call steps
        // by the original page size and later calls step by 10. Example: with offset 0 and limit
        // 10 the next request uses offset 10.
        if (!isLoading && !currentRequest.isEofReached()) {
            currentRequest.setOffset(currentRequest.getOffset() + currentRequest.getLimit());
            currentRequest.setLimit(10);
            fetchVideos();
        }
    }

    public void downloadAudio() {
        // Nothing happens until the audio has loaded.
        if (userAudio != null) {
            Utilities.downloadAudio(getActivity(), userAudio, new ApiRequestListener() {

                @Override
                public void onRequestQueued() {
                    binding.loadingView.loadingView.setVisibility(View.VISIBLE);
                    // The button stays disabled until the download completes or fails, so a second
                    // download cannot be queued meanwhile.
                    binding.btnAction.setEnabled(false);
                }

                @Override
                public void onRequestComplete(Object result) {
                    // The result is used as a File and handed on to the host BaseActivity.
                    if (isAdded()) {
                        binding.btnAction.setEnabled(true);
                        binding.loadingView.loadingView.setVisibility(View.GONE);
                        ((BaseActivity) getActivity()).soundSelected((File) result, userAudio, Constants.MAX_VIDEO_RECORD_TIME, true);
                    }
                }

                @Override
                public void onError() {
                    // On failure the spinner is hidden, an error toast is shown and the button is
                    // enabled again so the user can retry.
                    if (isAdded()) {
                        binding.loadingView.loadingView.setVisibility(View.GONE);
                        Utilities.showGlideToast(getActivity(), R.string.error);
                        binding.btnAction.setEnabled(true);
                    }
                }
            });
        }
    }
}
