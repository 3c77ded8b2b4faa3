/*
 * Plays short videos one at a time in a vertical list, using a single ExoPlayer and a single
 * PlayerView that is moved into the media container of whichever item is chosen. When scrolling
 * stops, playVideo picks the item that is most visible, detaches the surface, and prepares that
 * item's video from the app-wide cached data source. It also posts view records, schedules
 * preloading of the next items and triggers the interstitial ad hooks. The player listener puts
 * the surface into the container once the player is ready, and on end it scrolls to the next item.
 * The fields thumbnail, progressBar, frameLayout and viewHolderParent are set by playVideo and
 * read by the listener, so playVideo must run before the surface can be shown. onPause, onResume
 * and releasePlayer manage the lifecycle, and playVideo rebuilds the player after a release.
 */
package com.brirorio.shortvideo.ui;

import android.content.Context;
import android.graphics.Point;
import android.net.Uri;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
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
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultAllocator;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.video.VideoListener;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.brirorio.shortvideo.activities.BaseActivity;
import com.brirorio.shortvideo.adapter.VideoPlayerRecyclerAdapter;
import com.brirorio.shortvideo.application.AppInstance;
import com.brirorio.shortvideo.events.LoadMoreEvent;
import com.brirorio.shortvideo.holder.VideoPlayerViewHolder;
import com.brirorio.shortvideo.models.UserVideo;
import com.brirorio.shortvideo.models.VideoView;
import com.brirorio.shortvideo.request.GetVideoRequest;
import com.brirorio.shortvideo.tasks.CacheVideoTask;
import com.brirorio.shortvideo.utils.Utilities;

import de.greenrobot.event.EventBus;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;

public class VideoPlayerRecyclerView extends RecyclerView {
    /**
     * Created on the thread that builds the view. playVideo clears its pending callbacks before
     * posting a new CacheVideoTask, so at most one preload request is waiting at a time.
     */
    private Handler preloadHandler = new Handler();
    /**
     * While true, every player state change forces playWhenReady to false (see the end of
     * onPlayerStateChanged), so playback cannot resume in the background.
     */
    private boolean isInBackground = false;
    /**
     * Adapter index of the video that playVideo last started, or -1 before the first one. It is
     * used to report whether that video was watched to within 3 seconds of its length.
     */
    private int lastPosition = -1;
    /**
     * Read by the layout manager's positions, so indexes line up only if this list holds the same
     * items in the same order as the adapter.
     */
    private List<UserVideo> VideoObjects = new ArrayList<>();
    private Context context;
    /**
     * This field and the three below point into the holder chosen by the latest playVideo call.
     * addVideoView and the state listener use them later.
     */
    private FrameLayout frameLayout;
    /**
     * Set to the display width, not its height. getVisibleVideoSurfaceHeight adds it to a negative
     * top offset.
     */
    private int videoSurfaceDefaultHeight = 0;
    private int screenDefaultHeight = 0;
    private ImageView thumbnail;
    private ProgressBar progressBar;
    private View viewHolderParent;
    private PlayerView videoSurfaceView;
    private BaseActivity mainActivity;
    private SimpleExoPlayer videoPlayer;
    private VideoListener videoListener;
    private Player.EventListener playerListener;


    /**
     * Set true in addVideoView and false in removeVideoView. The READY handler adds the surface
     * only while this is false, because adding a view that already has a parent throws.
     */
    private boolean isVideoViewAdded;
    /**
     * Kept so that a player rebuilt in playVideo gets the same volume as the one it replaces.
     */
    private VolumeState volumeState;
    /**
     * When true, playVideo writes each played video's creation time into both the minimum and the
     * maximum creation time on AppInstance.
     */
    private boolean isForYou;

    public VideoPlayerRecyclerView(Context context) {
        super(context);
        new HashSet<>();
        new ArrayList<>();
        // init casts the given context to BaseActivity, so this view only works when inflated with
        // a context of that type.
        init(context);
    }

    public VideoPlayerRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        new HashSet<>();
        new ArrayList<>();
        init(context);
    }

    public List<UserVideo> getVideoObjects() {
        return VideoObjects;
    }

    /**
     * Stores the caller's list by reference without copying it, so later changes to that list are
     * seen here.
     */
    public void setVideoObjects(List<UserVideo> videoObjects) {
        this.VideoObjects = videoObjects;
    }

    public void setForYou(boolean forYou) {
        isForYou = forYou;
    }

    /**
     * On return to the foreground, a READY player simply resumes. An IDLE or ENDED player (for
     * example one stopped by resetVideoView) goes through playVideo again, which re-prepares the
     * source. A player in BUFFERING is left alone. Setting the flag to true pauses nothing itself;
     * the state listener does that on the next state change.
     */
    public void setInBackground(boolean inBackground) {
        this.isInBackground = inBackground;
        if (!isInBackground) {
            if (videoPlayer != null && videoPlayer.getPlaybackState() == Player.STATE_READY) {
                videoPlayer.setPlayWhenReady(true);
                return;
            }
        }
        if (!isInBackground) {
            if (videoPlayer != null && (videoPlayer.getPlaybackState() == Player.STATE_IDLE || videoPlayer.getPlaybackState() == Player.STATE_ENDED)) {
                // Passing !canScrollVertically(1) makes playVideo choose the last item when the
                // list is already at its bottom.
                playVideo(!canScrollVertically(1));
            }
        }
    }

    /**
     * Builds a fresh player into videoPlayer with adaptive track selection and a small buffer. It
     * attaches no listeners, so callers other than init must re-add videoListener and
     * playerListener, as playVideo does.
     */
    private void initializePlayer() {

        BandwidthMeter bandwidthMeter = new DefaultBandwidthMeter.Builder(context).build();

        ExoTrackSelection.Factory videoTrackSelectionFactory =
                new AdaptiveTrackSelection.Factory();

        DefaultTrackSelector trackSelector =
                new DefaultTrackSelector(context,videoTrackSelectionFactory);

        SimpleExoPlayer.Builder exoPlayerBuilder = new SimpleExoPlayer.Builder(context);

        // The minimum buffer is 1000 ms, the maximum 10000 ms, and playback starts or restarts
        // after 1000 ms is buffered. A target of -1 bytes leaves the byte target to the load
        // control, and time thresholds take priority over size.
        DefaultLoadControl loadControl =new DefaultLoadControl.Builder()
                .setAllocator(new DefaultAllocator(true, 16))
                .setBufferDurationsMs(1000, 10000, 1000, 1000)
                .setTargetBufferBytes(-1)
                .setPrioritizeTimeOverSizeThresholds(true).createDefaultLoadControl();

        exoPlayerBuilder.setTrackSelector(trackSelector);
        exoPlayerBuilder.setLoadControl(loadControl);
        exoPlayerBuilder.setBandwidthMeter(bandwidthMeter);
        videoPlayer = exoPlayerBuilder.build();
    }

    private void init(Context context) {
        // The player and the PlayerView are built from the application context. The activity
        // itself is kept in mainActivity for the profile and ad calls.
        this.context = context.getApplicationContext();
        mainActivity = (BaseActivity) context;
        Display display = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        // The display size is read once here. Rotation or a window resize later does not update
        // the two heights.
        videoSurfaceDefaultHeight = point.x;
        screenDefaultHeight = point.y;
        videoSurfaceView = new PlayerView(this.context);
        videoSurfaceView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
        LinearSmoothScroller linearSmoothScroller = new LinearSmoothScroller(context) {
            @Override
            protected int getVerticalSnapPreference() {
                return LinearSmoothScroller.SNAP_TO_START;
            }
        };
        initializePlayer();
        videoSurfaceView.setUseController(false);
        videoSurfaceView.setPlayer(videoPlayer);
        // Set before any media is prepared, so each source that playVideo prepares starts playing
        // as soon as it is ready.
        videoPlayer.setPlayWhenReady(true);

        // setVolumeControl dereferences videoPlayer, so it must follow initializePlayer.
        setVolumeControl(VolumeState.ON);

        // onTouch always returns true after passing the event to the detector, so touches on the
        // surface are consumed here and handled only by the gestures below.
        videoSurfaceView.setOnTouchListener(new OnTouchListener() {
            private GestureDetector gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                    super.onFling(e1, e2, velocityX, velocityY);
                    if (e1 != null && e2 != null) {
                        float diffX = e1.getX() - e2.getX();
                        float absDiff = Math.abs(diffX);
                        if (absDiff > 100 && absDiff < 1000) {
                            if (diffX > 0) {
                                openProfile();
                            }
                        }
                    }
                    return true;
                }

                @Override
                public boolean onSingleTapUp(MotionEvent event) {
                    super.onSingleTapUp(event);
                    if (videoPlayer.getPlaybackState() == Player.STATE_ENDED) {
                        videoPlayer.seekTo(0);
                        videoPlayer.setPlayWhenReady(true);
                        return true;
                    }
                    if (!videoPlayer.getPlayWhenReady())
                        videoPlayer.setPlayWhenReady(true);
                    else
                        videoPlayer.setPlayWhenReady(false);
                    return true;
                }

                @Override
                public void onLongPress(MotionEvent event) {
                    super.onLongPress(event);
                }

                @Override
                public boolean onDoubleTap(MotionEvent event) {
                    // Resumes playback that the first tap of this double tap may have paused.
                    if (!videoPlayer.getPlayWhenReady())
                        videoPlayer.setPlayWhenReady(true);
                    // Only a logged-in user gets the heart. The first visible position is treated
                    // as the current item, and any exception, such as a failed cast or a bad
                    // index, is recorded to Crashlytics instead of being thrown.
                    if (AppInstance.getInstance().getLoggedInUser() != null) {
                        try {
                            int loc = ((LinearLayoutManager) getLayoutManager()).findFirstVisibleItemPosition();
                            if (VideoObjects.size() > loc) {
                                UserVideo video = VideoObjects.get(loc);
                                VideoPlayerRecyclerAdapter adapter = (VideoPlayerRecyclerAdapter) getAdapter();
                                if (adapter != null) {
                                    adapter.showHeartOnDoubleTap(video, event);
                                }

                            }
                        } catch (Exception e) {
                            FirebaseCrashlytics.getInstance().recordException(e);
                        }
                    }
                    return super.onDoubleTap(event);
                }
            });

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                gestureDetector.onTouchEvent(event);

                return true;
            }
        });


        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Playback is chosen only once scrolling fully stops. When the list cannot scroll
                // further down, the last item is played and more items are requested.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (thumbnail != null) {

                    }
                    if (!recyclerView.canScrollVertically(1)) {
                        playVideo(true);
                    } else {
                        playVideo(false);
                    }
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        addOnChildAttachStateChangeListener(new OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
                // When the item view holding the surface is detached or recycled, the player is
                // stopped and the surface is removed, so it never stays inside a reused holder.
                if (viewHolderParent != null && viewHolderParent.equals(view)) {
                    resetVideoView();
                }

            }
        });

        videoPlayer.addVideoListener(videoListener = new VideoListener() {
            @Override
            public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
                if (videoPlayer == null || videoSurfaceView == null)
                    return;
                try {
                    // The height is passed to Utilities.closestNumber with 16 when it is not
                    // already a multiple of 16, before the ratio is computed.
                    if (height % 16 != 0) {
                        height = Utilities.closestNumber(height, 16);
                    }

                    // ratio2 is height divided by width, rounded to two decimals, and actual is
                    // 16/9 rounded to 1.78. So any ratio2 of 1.73 or more fills and crops. A
                    // 1080x1920 portrait video gives 1.78, and 1.83 ≥ 1.78, so it fills. 720x1232
                    // gives 1.71, and 1.76 < 1.78, so it fits to width without cropping.
                    double ratio = Float.valueOf(height).floatValue() / Float.valueOf(width).floatValue() * 100.0;
                    double ratio2 = (double) Math.round(ratio) / 100;
                    double ratio2Plus = ratio2 + 0.05;
                    double actual = (double) Math.round(16f / 9 * 100) / 100;
                    if (ratio2Plus >= actual) {
                        videoSurfaceView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL);
                        videoPlayer.setVideoScalingMode(C.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING);
                    } else {
                        videoSurfaceView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIXED_WIDTH);
                        videoPlayer.setVideoScalingMode(C.VIDEO_SCALING_MODE_SCALE_TO_FIT);
                    }

                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }

        });

        videoPlayer.addListener(playerListener = new Player.EventListener() {

            @Override
            public void onLoadingChanged(boolean isLoading) {

            }

            @Override
            public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                switch (playbackState) {

                    case Player.STATE_BUFFERING:

                        if (progressBar != null)
                            progressBar.setVisibility(VISIBLE);
                        break;
                    case Player.STATE_ENDED:

                        // The scroll is posted so it runs after this callback. When it settles,
                        // the scroll listener calls playVideo for the next item. The last item
                        // instead seeks to 0 and, with playWhenReady still set, plays again.
                        int loc = ((LinearLayoutManager) getLayoutManager()).findFirstVisibleItemPosition();
                        if (VideoObjects.size() > loc + 1) {
                            post(() -> smoothScrollToPosition(loc + 1));
                        } else {
                            videoPlayer.seekTo(0);
                        }
                        break;
                    case Player.STATE_IDLE:

                        break;
                    case Player.STATE_READY:

                        if (progressBar != null)
                            progressBar.setVisibility(GONE);
                        if (!isVideoViewAdded) {
                            addVideoView();
                        }
                        break;
                    default:
                        break;
                }
                // Runs after every state change, so a player that becomes ready in the background
                // is held paused.
                if (isInBackground) {
                    if (videoPlayer != null)
                        videoPlayer.setPlayWhenReady(false);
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
            public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {

            }
        });
    }

    /**
     * Uses the first visible position as the current video. It checks only the upper bound before
     * reading the list.
     */
    private void openProfile() {
        int loc = ((LinearLayoutManager) getLayoutManager()).findFirstVisibleItemPosition();
        if (VideoObjects.size() > loc) {
            UserVideo video = VideoObjects.get(loc);
            mainActivity.openUserProfile(video.getUserId(), video.getUserName());
        }
    }

    /**
     * Stops playback if it is playing and detaches the surface first. Because a stopped player is
     * IDLE, a later onResume goes through playVideo and re-prepares, while a paused but ready
     * player just resumes.
     */
    public void onPause() {
        resetVideoView();
        setInBackground(true);
    }

    public void pauseVideo() {
        try {
            if (videoPlayer != null) {
                videoPlayer.setPlayWhenReady(false);
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    public void onResume() {
        setInBackground(false);
    }


    public void playVideo(boolean isEndOfList) {
        playVideo(isEndOfList, false);
    }

    /**
     * isEndOfList selects the last item. Otherwise the choice is limited to the first two visible
     * items.
     */
    public void playVideo(boolean isEndOfList, boolean forceAd) {
        int targetPosition;
        if (!isEndOfList) {
            int startPosition = ((LinearLayoutManager) getLayoutManager()).findFirstVisibleItemPosition();
            int endPosition = ((LinearLayoutManager) getLayoutManager()).findLastVisibleItemPosition();
            // Equality means more items are requested only when the first visible index is exactly
            // five from the end. With 20 items, that is index 15.
            if (startPosition == VideoObjects.size() - 5) {
                EventBus.getDefault().post(new LoadMoreEvent());
            }
            // When three or more items are visible, only the first two are compared.
            if (endPosition - startPosition > 1) {
                endPosition = startPosition + 1;
            }
            // The layout manager returns -1 when no item is visible, so nothing is played.
            if (startPosition < 0 || endPosition < 0) {
                return;
            }
            // The item showing more of itself wins, and a tie goes to endPosition. For example,
            // 300 px of start against 900 px of end plays end.
            if (startPosition != endPosition) {
                int startPositionVideoHeight = getVisibleVideoSurfaceHeight(startPosition);
                int endPositionVideoHeight = getVisibleVideoSurfaceHeight(endPosition);
                targetPosition =
                        startPositionVideoHeight > endPositionVideoHeight ? startPosition : endPosition;
            } else {
                targetPosition = startPosition;
            }
        } else {
            targetPosition = VideoObjects.size() - 1;
            EventBus.getDefault().post(new LoadMoreEvent());
        }

        String str = "playVideo: target position: " + targetPosition;

        if (videoSurfaceView == null) {
            return;
        }

        // The surface is hidden and removed from the previous holder here. The READY handler
        // re-adds it to the new container.
        videoSurfaceView.setVisibility(INVISIBLE);
        removeVideoView(videoSurfaceView);


        // getChildAt counts attached children from the first visible one, so the adapter position
        // is turned into a child index.
        int currentPosition =
                targetPosition - ((LinearLayoutManager) getLayoutManager()).findFirstVisibleItemPosition();
        View child = getChildAt(currentPosition);
        if (child == null) {
            return;
        }

        VideoPlayerViewHolder holder = (VideoPlayerViewHolder) child.getTag();
        if (holder == null) {
            return;
        }

        // Rebuilds a player freed by releasePlayer and restores its listeners and the last volume
        // state.
        if (videoPlayer == null) {
            initializePlayer();
            videoPlayer.addVideoListener(videoListener);
            videoPlayer.addListener(playerListener);
            setVolumeControl(volumeState);
        }

        // These become the targets of addVideoView and of the spinner handling in the state
        // listener.
        thumbnail = holder.videoSingleItemBinding.thumbnail;
        progressBar = holder.videoSingleItemBinding.pbLoading.pbLoading;
        viewHolderParent = holder.itemView;
        RequestManager requestManager = holder.requestManager;
        frameLayout = holder.videoSingleItemBinding.mediaContainer;

        videoSurfaceView.setPlayer(videoPlayer);

        // A click on the item toggles volume. removeVideoView clears this listener from the
        // previous holder.
        viewHolderParent.setOnClickListener(videoViewClickListener);

        // prepare has not run yet, so getCurrentPosition still refers to the previous video.
        // Lengths are in seconds. A 15 s video counts as viewed in full from 12000 ms, and one of
        // 3 s or less always counts.
        if (lastPosition > -1 && VideoObjects.size() > lastPosition) {
            UserVideo lastVideo = VideoObjects.get(lastPosition);
            if (lastVideo != null) {
                VideoView videoView = new VideoView();
                videoView.setPostId(lastVideo.getDbId());

                if (videoPlayer.getCurrentPosition() >=
                        TimeUnit.SECONDS.toMillis(lastVideo.getLength()) - TimeUnit.SECONDS.toMillis(3)) {
                    videoView.setViewedFull(true);
                    AppInstance.getInstance().postVideoView(videoView);
                }
            }
        }
        if (VideoObjects.size() > targetPosition) {
            UserVideo video = VideoObjects.get(targetPosition);
            String videoUrl = Utilities.getUserVideoUrl(video);
            // The next item's counts are refreshed only when both the current and the next videos
            // are cached.
            if (video.isCached() && VideoObjects.size() > targetPosition + 1 &&
                    VideoObjects.get(targetPosition + 1).isCached()) {
                refreshVideo(VideoObjects.get(targetPosition + 1), targetPosition + 1);
            }
            if (isForYou) {
                AppInstance.getInstance().setMinCreationTime(video.getCreation());
                AppInstance.getInstance().setMaxCreationTime(video.getCreation());
            }

            // Each time a video starts, a view record with viewedFull false is posted. Playback
            // starts at 100 ms, and the thumbnail is shown only for a ".jpeg" thumbnail while the
            // spinner exists.
            if (videoUrl != null) {
                VideoView videoView = new VideoView();
                videoView.setPostId(video.getDbId());
                videoView.setViewedFull(false);
                AppInstance.getInstance().postVideoView(videoView);
                DataSource.Factory dataSourceFactory = AppInstance.getInstance().getCacheDataSourceFactory();
                MediaSource videoSource = new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse(videoUrl));
                if (videoPlayer != null) {
                    videoPlayer.prepare(videoSource);
                    videoPlayer.setPlayWhenReady(true);
                    videoPlayer.seekTo(100);
                    if (progressBar != null) {
                        progressBar.setVisibility(VISIBLE);
                        if (video.getThumbnail() != null && video.getThumbnail().endsWith(".jpeg")) {
                            thumbnail.setVisibility(VISIBLE);
                        }
                    }
                }
            }

            try {
                // The next video is always queued for preloading, and the one after it only on
                // Wi-Fi. The task runs after 2000 ms and replaces any pending one, so fast
                // scrolling preloads only around the last target.
                if (VideoObjects.size() > targetPosition + 1) {
                    UserVideo UserVideo = VideoObjects.get(targetPosition + 1);
                    List<String> preLoad = new ArrayList<>();
                    if (UserVideo != null) {
                        String url = Utilities.getUserVideoUrl(UserVideo);
                        if (StringUtils.isNotEmpty(url)) {
                            preLoad.add(url);
                        }
                    }
                    if (VideoObjects.size() > targetPosition + 2) {
                        if (Utilities.isWifiConnected()) {
                            UserVideo = VideoObjects.get(targetPosition + 2);
                            if (UserVideo != null) {
                                String url = Utilities.getUserVideoUrl(UserVideo);
                                if (StringUtils.isNotEmpty(url)) {
                                    preLoad.add(url);
                                }
                            }
                        }
                    }
                    if (!preLoad.isEmpty()) {
                        preloadHandler.removeCallbacksAndMessages(null);
                        preloadHandler.postDelayed(new CacheVideoTask(preLoad), 2000);
                    }
                }
                // With a period of 7, an ad is loaded at positions 6, 13, 20 and so on, and shown
                // one item later at 7, 14, 21. Position 0 is skipped.
                if (targetPosition > 0) {
                    if ((targetPosition + 1) % 7 == 0) {
                        //cache ad and show on next position
                        mainActivity.initializeAndLoadInterstitialAdForVideosScroll(targetPosition, true);
                    } else if (targetPosition % 7 == 0) {
                        //show already loaded by last cache ad
                        mainActivity.showInterstitialForVideoScroll();
                    }
                }
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
            try {
                holder.videoSingleItemBinding.songDescriptionView.requestFocus();
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
            // Updated only when the target exists in the list, so an out-of-range target leaves
            // the previous index for the next report.
            lastPosition = targetPosition;
        }
    }

    /**
     * Fetches the video on the io scheduler and handles the result on the main thread. On success
     * it copies the like flag and three counts into the given object in place and redraws that
     * position. The update is skipped if the activity is finishing or no adapter is set, and
     * errors go to Utilities.handleError.
     */
    public void refreshVideo(UserVideo UserVideo, int position) {
        GetVideoRequest request = new GetVideoRequest();
        if (AppInstance.getInstance().getLoggedInUser() != null) {
            request.setLoginUserId(AppInstance.getInstance().getLoggedInUser().getId());
        }
        request.setObjId(UserVideo.getDbId());
        Utilities.getAPI().publicVideo(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableSingleObserver<UserVideo>() {
                    @Override
                    public void onSuccess(UserVideo UserVideo1) {
                        if (mainActivity != null && !mainActivity.isFinishing() && getAdapter() != null) {
                            UserVideo.setLikedByLoggedInUser(UserVideo1.getLikedByLoggedInUser());
                            UserVideo.setNoOfComments(UserVideo1.getNoOfComments());
                            UserVideo.setNoOfViews(UserVideo1.getNoOfViews());
                            UserVideo.setNoOfLikes(UserVideo1.getNoOfLikes());
                            getAdapter().notifyItemChanged(position);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        Utilities.handleError(e, null);
                    }
                });
    }


    /**
     * Estimates how many pixels of an item are visible from its top y in the window. Above the
     * top, it adds the display width to the negative offset; otherwise it subtracts the top from
     * the screen height. On a 1080x2340 display, a top of -500 gives 580 and a top of 1800 gives
     * 540. A missing child gives 0.
     */
    private int getVisibleVideoSurfaceHeight(int playPosition) {
        int at = playPosition - ((LinearLayoutManager) getLayoutManager()).findFirstVisibleItemPosition();

        String str = "getVisibleVideoSurfaceHeight: at: " + at;

        View child = getChildAt(at);
        if (child == null) {
            return 0;
        }

        int[] location = new int[2];
        child.getLocationInWindow(location);

        if (location[1] < 0) {
            return location[1] + videoSurfaceDefaultHeight;
        } else {
            return screenDefaultHeight - location[1];
        }
    }


    /**
     * Does nothing when the surface has no parent. It uses viewHolderParent before playVideo
     * reassigns it, so the click listener is removed from the holder that is losing the surface.
     */
    private void removeVideoView(PlayerView videoView) {
        ViewGroup parent = (ViewGroup) videoView.getParent();
        if (parent == null) {
            return;
        }

        int index = parent.indexOfChild(videoView);
        if (index >= 0) {
            parent.removeViewAt(index);
            isVideoViewAdded = false;
            viewHolderParent.setOnClickListener(null);
        }
    }


    /**
     * Depends on frameLayout and thumbnail set by playVideo. It makes the surface fully visible
     * and hides the placeholder thumbnail.
     */
    private void addVideoView() {
        frameLayout.addView(videoSurfaceView);
        isVideoViewAdded = true;
        videoSurfaceView.requestFocus();
        videoSurfaceView.setVisibility(VISIBLE);
        videoSurfaceView.setAlpha(1);
        thumbnail.setVisibility(GONE);
    }


    /**
     * The player is stopped only while actually playing, so a paused or buffering player keeps its
     * prepared source.
     */
    public void resetVideoView() {
        if (isVideoViewAdded) {
            removeVideoView(videoSurfaceView);
            videoSurfaceView.setVisibility(INVISIBLE);
        }
        if (videoPlayer != null && videoPlayer.isPlaying()) {
            videoPlayer.stop();
        }
    }

    /**
     * After this, videoPlayer is null until the next playVideo call builds a new one.
     */
    public void releasePlayer() {
        if (videoPlayer != null) {
            videoPlayer.release();
            videoPlayer = null;
        }

        viewHolderParent = null;
    }


    private View.OnClickListener videoViewClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            toggleVolume();
        }
    };

    private void toggleVolume() {
        setVolumeControl(volumeState == VolumeState.ON ? VolumeState.OFF : VolumeState.ON);
    }

    public enum VolumeState {
        ON, OFF
    }

    /**
     * Stores the state before applying it, so a rebuilt player and toggleVolume see the latest
     * choice. OFF mutes to 0, and ON sets full volume 1.
     */
    private void setVolumeControl(VolumeState state) {
        volumeState = state;
        if (state == VolumeState.OFF) {
            videoPlayer.setVolume(0f);
        } else if (state == VolumeState.ON) {
            videoPlayer.setVolume(1f);
        }
    }
}
