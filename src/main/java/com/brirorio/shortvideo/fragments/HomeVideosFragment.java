/*
 * Shows a vertically paged, snap-scrolling video feed with two tabs, "for you" and "following".
 * Each tab's video list and the last request used to fill it live in the AppInstance singleton.
 * setAdapter binds the selected tab's list and starts a first fetch when it is empty;
 * sendVideoRequest runs the API call on an IO thread and passes results to addVideo, which appends
 * new videos, stores the request and calls loadMore to prefetch the next page of 10. onResume
 * registers with EventBus and rebinds, and onPause unregisters and records the first visible
 * position, which onSaveInstanceState saves together with the selected tab.
 */
package com.brirorio.shortvideo.fragments;

import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.brirorio.glidelib.GlideApp;
import com.brirorio.shortvideo.R;
import com.brirorio.shortvideo.activities.BaseActivity;
import com.brirorio.shortvideo.activities.MainActivity;
import com.brirorio.shortvideo.adapter.VideoPlayerRecyclerAdapter;
import com.brirorio.shortvideo.application.AppInstance;
import com.brirorio.shortvideo.databinding.FragmentHomeVideosBinding;
import com.brirorio.shortvideo.events.CommentAddedEvent;
import com.brirorio.shortvideo.events.LoadMoreEvent;
import com.brirorio.shortvideo.events.PauseVideoEvent;
import com.brirorio.shortvideo.events.VideoUploadedEvent;
import com.brirorio.shortvideo.holder.VideoPlayerViewHolder;
import com.brirorio.shortvideo.listeners.ApiRequestListener;
import com.brirorio.shortvideo.models.UserVideo;
import com.brirorio.shortvideo.request.GetVideosRequest;
import com.brirorio.shortvideo.utils.Utilities;

import de.greenrobot.event.EventBus;

import io.reactivex.FlowableSubscriber;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.reactivestreams.Subscription;

/**
 * The fragment passes itself to every adapter it builds, and the overridden show, open and like
 * methods below act on one UserVideo item at a time.
 */
public class HomeVideosFragment extends SingleVideosFragment {

    /**
     * Bundle key under which the selected tab is saved and restored.
     */
    private static String SELECTED_TYPE = "SELECTED_TYPE";

    private FragmentHomeVideosBinding binding;

    /**
     * The two tab values are also written into each request, so addVideo can tell which cached
     * list a late response belongs to.
     */
    private static String TYPE_FOLLOWING = "FOLLOWING";
    private static String TYPE_FOR_YOU = "FOR_YOU";
    /**
     * Set in onCreateView from the saved bundle, or to the "for you" value on a fresh start, and
     * changed only by the two tab click handlers.
     */
    private String selectedType;
    private MainActivity mainActivity;
    /**
     * First visible item index, captured in onPause, kept across recreation and scrolled back to
     * in onResume when the adapter has to be rebuilt.
     */
    private int currentPosition = 0;
    /**
     * Holds only the most recent request's subscription, because each new request overwrites it;
     * onDestroy cancels this one.
     */
    private Subscription currentSubscription;

    /**
     * Rebuilt by every non-refresh setAdapter call. Setting it to null forces the next setAdapter
     * to rebuild it and to apply the creation-time window.
     */
    private VideoPlayerRecyclerAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentHomeVideosBinding.inflate(inflater);
        // A restored instance gets back its tab and scroll position; a fresh one starts on "for
        // you" at index 0.
        if (savedInstanceState != null) {
            currentPosition = savedInstanceState.getInt("currentIndex", 0);
            selectedType = savedInstanceState.getString(SELECTED_TYPE, TYPE_FOR_YOU);
        } else {
            selectedType = TYPE_FOR_YOU;
        }
        binding.followingTextView.setOnClickListener(v -> showFollowingUserVideos());
        binding.forYouTextView.setOnClickListener(v -> showForYouVideos());
        initRecyclerView();
        setStatusBarTransparent();
        return binding.getRoot();
    }

    private void showLoading() {
        binding.loadingView.loadingView.setVisibility(View.VISIBLE);
    }

    private void initRecyclerView() {
        // The guard keeps a second PagerSnapHelper off the list. Attaching one to a RecyclerView
        // that already has a fling listener throws.
        if (binding.listView.getLayoutManager() == null) {
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
            binding.listView.setLayoutManager(layoutManager);
            new PagerSnapHelper().attachToRecyclerView(binding.listView);
        }
    }

    private void setAdapter() {
        setAdapter(false, false);
    }

    /**
     * isRefresh is true only from onResume: it keeps the existing adapter unless it is null and
     * does not restart playback of a non-empty list. shouldRefreshHomeVideos is forced to true
     * when no adapter exists yet, and only the "for you" branch uses it.
     */
    private void setAdapter(boolean isRefresh, boolean shouldRefreshHomeVideos) {
        if (adapter == null) shouldRefreshHomeVideos = true;
        if (selectedType.equals(TYPE_FOR_YOU)) {
            List<UserVideo> homeVideosForYou = AppInstance.getInstance().getHomeVideosForYou();
            // The list object passed in is the shared cached list itself, so appends made later in
            // addVideo appear through notifyItemRangeInserted without a new adapter.
            if (isRefresh == false || adapter == null) {
                adapter = new VideoPlayerRecyclerAdapter(homeVideosForYou, initGlide(), this);
                binding.listView.setVideoObjects(homeVideosForYou);
                binding.listView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            }
            binding.listView.setForYou(true);
            // An empty list triggers a first fetch. The stored request is reused when present, so
            // its offset and end-of-feed flag carry over; otherwise a new default request is
            // built.
            if (homeVideosForYou.isEmpty()) {
                GetVideosRequest request = AppInstance.getInstance().getHomeVideosForYouRequest();
                if (request == null) {
                    request = Utilities.getVideosRequest();
                }
                // Copies AppInstance's creation-time window into the request. addVideo later
                // clears this window to 0 if the windowed feed comes back empty.
                if (shouldRefreshHomeVideos) {
                    request.setMinCreation(AppInstance.getInstance().getMinCreationTime());
                    request.setMaxCreation(AppInstance.getInstance().getMaxCreationTime());
                }
                request.setSelectedType(selectedType);
                fetchVideos(request);
            } else {
                // On refresh the player state is left as it is. Only an explicit tab bind hides
                // the empty view and starts playback.
                if (isRefresh == false) {
                    binding.emptyView.emptyView.setVisibility(View.GONE);
                    playVideo();
                }
            }
            // The active tab label is bold and the other is normal.
            binding.forYouTextView.setTypeface(null, Typeface.BOLD);
            binding.followingTextView.setTypeface(null, Typeface.NORMAL);
        } else {
            List<UserVideo> homeVideosFollowing = AppInstance.getInstance().getHomeVideosFollowing();
            if (isRefresh == false || adapter == null) {
                adapter = new VideoPlayerRecyclerAdapter(homeVideosFollowing, initGlide(), this);
                binding.listView.setVideoObjects(homeVideosFollowing);
                binding.listView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            }
            binding.listView.setForYou(false);
            if (homeVideosFollowing.isEmpty()) {
                GetVideosRequest request = AppInstance.getInstance().getHomeVideosFollowingRequest();
                if (request == null) {
                    request = Utilities.getVideosRequest();
                }
                request.setSelectedType(selectedType);
                // The following feed is marked as limited to followed users on every request,
                // including the first.
                request.setFollowingUsersOnly(true);
                fetchVideos(request);
            } else {
                if (isRefresh == false) {
                    binding.emptyView.emptyView.setVisibility(View.GONE);
                    playVideo();
                }
            }
            binding.forYouTextView.setTypeface(null, Typeface.NORMAL);
            binding.followingTextView.setTypeface(null, Typeface.BOLD);
        }
    }

    /**
     * Stores the request before checking the response, so loadMore continues from this request's
     * offset even when nothing new came back.
     */
    private void addVideo(List<UserVideo> data, GetVideosRequest request) {
        if (request.getSelectedType().equals(TYPE_FOR_YOU)) {
            AppInstance.getInstance().setHomeVideosForYouRequest(request);
        } else if (request.getSelectedType().equals(TYPE_FOLLOWING)) {
            AppInstance.getInstance().setHomeVideosFollowingRequest(request);
        }
        // The response counts as content only if it is non-empty, its first item's status is not
        // 102 and that item has a db id. Any other response is treated as the end of the feed.
        if (data != null && data.size() != 0 && data.get(0).getStatus() != 102 && !StringUtils.isEmpty(data.get(0).getDbId())) {
            int start = 0;
            int videosAdded = 0;
            binding.emptyView.emptyView.setVisibility(View.GONE);
            if (request.getSelectedType().equals(TYPE_FOR_YOU)) {
                AppInstance.getInstance().setHomeVideosForYouRequest(request);
                // start is the list size before appending, which is where new items land. Example:
                // 10 cached, 10 received with 2 already present gives start 10, videosAdded 8, and
                // notifies positions 10 to 17.
                start = AppInstance.getInstance().getHomeVideosForYou().size();
                for (UserVideo userVideo : data) {
                    // Only the "for you" list also passes each video through
                    // Utilities.checkLastVideo; both tabs skip videos the list already contains.
                    if (!AppInstance.getInstance().getHomeVideosForYou().contains(userVideo) &&
                            Utilities.checkLastVideo(AppInstance.getInstance().getHomeVideosForYou(), userVideo)) {
                        AppInstance.getInstance().getHomeVideosForYou().add(userVideo);
                        videosAdded++;
                    }
                }
            } else if (request.getSelectedType().equals(TYPE_FOLLOWING)) {
                AppInstance.getInstance().setHomeVideosFollowingRequest(request);
                start = AppInstance.getInstance().getHomeVideosFollowing().size();
                for (UserVideo userVideo : data) {
                    if (!AppInstance.getInstance().getHomeVideosFollowing().contains(userVideo)) {
                        AppInstance.getInstance().getHomeVideosFollowing().add(userVideo);
                        videosAdded++;
                    }
                }
            }
            // The user switched tabs while the request was in flight. The videos are already
            // cached for their own tab, so the current tab is rebound instead of notifying an
            // adapter that shows another list.
            if (!request.getSelectedType().equals(selectedType)) {
                setAdapter();
                return;
            }
            adapter.notifyItemRangeInserted(start, videosAdded);
            // start 0 means this was the first page, so playback starts once the items exist.
            if (start == 0) {
                if (data.size() > 0) {
                    playVideo();
                }
            }

            try {
                LinearLayoutManager layoutManager = (LinearLayoutManager) binding.listView.getLayoutManager();
                int firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
                // Prefetches the next page when this response added five or fewer videos, or when
                // the user is within five items of the new end. Example: start 10, added 10, first
                // visible 15 meets 15 >= 15 and triggers loadMore.
                if (videosAdded <= 5 || firstVisiblePosition >= (start + videosAdded - 5)) {
                    loadMore();
                }
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        } else {
            // Marks the end of the feed so loadMore issues no further requests for this tab.
            request.setEofReached(true);
            if (isAdded()) {
                if (!request.getSelectedType().equals(selectedType)) {
                    setAdapter();
                    return;
                }
                // When a windowed "for you" feed runs dry, the window is cleared to 0 and the same
                // request is refetched from offset 0 without the end flag. After that the
                // condition is false, so this reset happens once.
                if (TYPE_FOR_YOU.equals(selectedType) && (AppInstance.getInstance().getMinCreationTime() > 0 || AppInstance.getInstance().getMaxCreationTime() > 0)) {
                    AppInstance.getInstance().setMinCreationTime(0);
                    AppInstance.getInstance().setMaxCreationTime(0);
                    request.setOffset(0);
                    request.setMinCreation(AppInstance.getInstance().getMinCreationTime());
                    request.setMaxCreation(AppInstance.getInstance().getMaxCreationTime());
                    request.setEofReached(false);
                    fetchVideos(request);
                }
            }
        }
    }

    /**
     * Playback is skipped while the fragment is hidden. The 500 ms delay lets the list lay out
     * first, and the argument is whether the list can no longer scroll down.
     */
    private void playVideo() {
        if (isVisible()) {
            binding.listView.postDelayed(() -> {
                boolean canScrollDown = binding.listView.canScrollVertically(1);
                binding.listView.playVideo(!canScrollDown);
            }, 500);
        }
    }

    /**
     * Each page clones the stored request with the offset advanced by 10, for example 20 to 30.
     * The stored request changes only when addVideo receives the response, so repeated calls
     * before then ask for the same offset and rely on the duplicate filter.
     */
    public void loadMore() {
        if (selectedType.equals(TYPE_FOR_YOU)) {
            GetVideosRequest request = AppInstance.getInstance().getHomeVideosForYouRequest();
            if (request != null && !request.isEofReached()) {
                GetVideosRequest req = Utilities.clone(request);
                // If cloning yields null, a default request is built; only the "for you" branch
                // copies the creation window into it.
                if (req == null) {
                    req = Utilities.getVideosRequest();
                    req.setMaxCreation(request.getMaxCreation());
                    req.setMinCreation(request.getMinCreation());
                }
                req.setOffset(request.getOffset() + 10);
                req.setSelectedType(selectedType);
                fetchVideos(req);
            } else {
                String reqStr = "Req " + request;
            }
        } else {
            GetVideosRequest following = AppInstance.getInstance().getHomeVideosFollowingRequest();
            if (following != null && !following.isEofReached()) {
                GetVideosRequest req = Utilities.clone(following);
                if (req == null) {
                    req = Utilities.getVideosRequest();
                }
                req.setOffset(following.getOffset() + 10);
                req.setSelectedType(selectedType);
                // The following-only flag is set again because the fallback request may not carry
                // it.
                req.setFollowingUsersOnly(true);
                fetchVideos(req);
            }
        }
    }

    private void hideLoading() {
        binding.loadingView.loadingView.setVisibility(View.GONE);
    }

    private void showFollowingUserVideos() {
        // Following requires a logged-in user; otherwise a toast is shown and the tab stays
        // unchanged.
        if (StringUtils.equals(selectedType, TYPE_FOLLOWING)) return;
        if (AppInstance.getInstance().getLoggedInUser() != null) {
            selectedType = TYPE_FOLLOWING;
            setAdapter();
        } else {
            Utilities.showGlideToast(getActivity(), R.string.login_first);
        }
    }

    private void showForYouVideos() {
        if (StringUtils.equals(selectedType, TYPE_FOR_YOU)) return;
        selectedType = TYPE_FOR_YOU;
        setAdapter();
    }

    /**
     * Feed requests always go out with the refresh flag off.
     */
    private void fetchVideos(GetVideosRequest request) {
        sendVideoRequest(request,false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    private void sendVideoRequest(GetVideosRequest request, boolean refresh) {
        // The loading overlay is shown only for first pages, which have offset 0; page loads
        // triggered by scrolling do not show it.
        if (request.getOffset() == 0) showLoading();
        long currentTimeMillis = System.currentTimeMillis();
        request.setVersionCode(39);
        // Anonymous users send the id from Utilities.getUserId in its own field.
        if (AppInstance.getInstance().getLoggedInUser() == null) {
            request.setNotLoggedInUserId(Utilities.getUserId());
        }
        Utilities.getApplicationAPI().fetchPublicVideos(request, refresh)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(data -> {
                    AppInstance.getInstance().videosLoaded(data,true);
                    return data;
                })
                .subscribe(new FlowableSubscriber<List<UserVideo>>() {
                    @Override
                    public void onSubscribe(Subscription s) {
                        // Requests without a limit, so every emission is delivered.
                        s.request(Long.MAX_VALUE);
                        currentSubscription = s;
                    }

                    @Override
                    public void onNext(List<UserVideo> videos) {
                        // Results that arrive after the fragment is no longer active are dropped
                        // here, and the loading overlay stays as it is.
                        if (Utilities.isFragmentActive(HomeVideosFragment.this)) {
                            hideLoading();
                            addVideo(videos, request);
                        }
                    }

                    @Override
                    public void onError(Throwable t) {
                        hideLoading();
                        Utilities.handleError(t, getActivity());
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Images show a placeholder drawable while loading and a solid text_black color if loading
     * fails.
     */
    private RequestManager initGlide() {
        ColorDrawable colorDrawable = new ColorDrawable(ContextCompat.getColor(getActivity(), R.color.text_black));
        RequestOptions options = new RequestOptions()
                .placeholder(R.drawable.ic_image_placeholder)
                .error(colorDrawable);
        return GlideApp.with(this).setDefaultRequestOptions(options);
    }

    @Override
    public void showComments(UserVideo userVideo) {
        // Videos with comments blocked show a toast and leave playback running.
        if (userVideo.isBlockComments()) {
            Utilities.showGlideToast(getActivity(), R.string.comments_disabled);
            return;
        }
        binding.listView.pauseVideo();
        CommentsFragment commentsFragment = new CommentsFragment();
        Bundle vb = new Bundle();
        vb.putString("video_id", userVideo.getDbId());
        vb.putLong("count", userVideo.getNoOfComments());
        commentsFragment.setArguments(vb);
        // The comments dialog cannot be dismissed by tapping outside it. It receives the video id
        // and the current comment count.
        commentsFragment.setCancelable(false);
        commentsFragment.show(getActivity().getSupportFragmentManager(), CommentsFragment.class.getSimpleName());
    }

    @Override
    public void showLikes(UserVideo userVideo) {
        binding.listView.pauseVideo();
        LikesFragment likesFragment = new LikesFragment();
        Bundle vb = new Bundle();
        vb.putString("video_id", userVideo.getDbId());
        vb.putLong("count", userVideo.getNoOfLikes());
        likesFragment.setArguments(vb);
        likesFragment.show(getActivity().getSupportFragmentManager(), LikesFragment.class.getSimpleName());
    }

    @Override
    public void openForward(UserVideo userVideo) {
        // The host activity is cast to BaseActivity without a check, and the video is paused
        // before the action options open.
        binding.listView.pauseVideo();
        BaseActivity activity = (BaseActivity) getActivity();
        activity.showVideoActionOptions(userVideo);
    }

    public void onEvent(VideoUploadedEvent event) {
        if (isAdded() && event != null) {
            AppInstance.getInstance().getLoggedInUser();
        }
    }

    public void onEvent(CommentAddedEvent event) {
        // Assumes the commented video is the last visible item, which is the single snapped page.
        // The count is raised locally and only that row is rebound.
        if (adapter != null && binding.listView != null && binding.listView.getLayoutManager() != null) {
            LinearLayoutManager manager = (LinearLayoutManager) binding.listView.getLayoutManager();

            int index = manager.findLastVisibleItemPosition();
            UserVideo item = adapter.getItemAt(index);
            item.setNoOfComments(item.getNoOfComments() + 1);
            refreshLayoutForPosition(index, item);
        }
    }

    /**
     * Rebinds the on-screen holder directly. An off-screen position has no holder, and the mutated
     * shared UserVideo is shown on its next normal bind.
     */
    private void refreshLayoutForPosition(int index, UserVideo item) {
        if (item == null) {
            item = adapter.getItemAt(index);
        }
        if (item != null) {
            RecyclerView.ViewHolder viewHolder = binding.listView.findViewHolderForAdapterPosition(index);
            if (viewHolder != null && viewHolder instanceof VideoPlayerViewHolder) {
                VideoPlayerViewHolder holder = (VideoPlayerViewHolder) viewHolder;
                holder.bind(item);
            }
        }
    }

    @Override
    public void likeVideo(int index, UserVideo userVideo) {
        // Toggles the like optimistically once the request is queued, and onError reverses the
        // toggle. Example: 5 likes, not liked, goes to 6 liked, then back to 5 on failure.
        Utilities.likeUnlikeVideo(userVideo, getActivity(), new ApiRequestListener() {
            @Override
            public void onRequestQueued() {
                if (StringUtils.isEmpty(userVideo.getLikedByLoggedInUser())) {
                    userVideo.setLikedByLoggedInUser(AppInstance.getInstance().getLoggedInUser().getId());
                    userVideo.setNoOfLikes(userVideo.getNoOfLikes() + 1);
                } else {
                    userVideo.setLikedByLoggedInUser(null);
                    // Unliking never lowers the count below 0.
                    if (userVideo.getNoOfLikes() > 0) {
                        userVideo.setNoOfLikes(userVideo.getNoOfLikes() - 1);
                    }
                }
                refreshLayoutForPosition(index, userVideo);
            }

            @Override
            public void onRequestComplete(Object object) {
            }

            @Override
            public void onError() {
                if (StringUtils.isNotEmpty(userVideo.getLikedByLoggedInUser())) {
                    userVideo.setNoOfLikes(userVideo.getNoOfLikes() - 1);
                    userVideo.setLikedByLoggedInUser(null);
                } else {
                    userVideo.setLikedByLoggedInUser(AppInstance.getInstance().getLoggedInUser().getId());
                    userVideo.setNoOfLikes(userVideo.getNoOfLikes() + 1);
                }

                // The error path rebinds only while the fragment is attached; the model is
                // reverted either way.
                if (isAdded()) {
                    refreshLayoutForPosition(index, userVideo);
                }
            }
        });
    }

    private MainActivity getMainActivity() {
        // The cast result is cached on first use, so the host is assumed to be MainActivity.
        if (mainActivity == null) {
            mainActivity = (MainActivity) getActivity();
        }
        return mainActivity;
    }

    @Override
    public void openProfile(UserVideo userVideo) {
        getMainActivity().openUserProfile(userVideo.getUserId(), userVideo.getUserName());
    }

    @Override
    public void openAudio(UserVideo userVideo) {
        getMainActivity().openAudio(userVideo.getVideoSoundId(), userVideo.getVideoSoundDescription());
    }

    public void onEvent(LoadMoreEvent event) {
        // Only the visible, attached feed responds, so a hidden instance does not page.
        if (isAdded() && isVisible()) loadMore();
    }

    public void onEvent(PauseVideoEvent event) {
        if (isAdded() && isVisible()) {
            binding.listView.onPause();
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        Utilities.keepScreenOn(getActivity());
        // Registration here pairs with unregister in onPause, so events are handled only while the
        // fragment is resumed.
        EventBus.getDefault().register(this);
        // A missing adapter, or a list with no adapter attached (for example a recreated view),
        // forces a full rebuild and then a scroll back to the saved position.
        boolean scrollAfterResume = adapter == null || binding.listView.getAdapter() == null;
        if (scrollAfterResume) adapter = null;
        // Called as a refresh, so a surviving adapter is kept and playback is not restarted here.
        setAdapter(true,false);
        if (binding != null && binding.listView != null) {
            binding.listView.onResume();
            if (scrollAfterResume) {
                try {
                    binding.listView.getLayoutManager().scrollToPosition(currentPosition);
                    binding.listView.scrollToPosition(currentPosition);
                    playVideo();
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Utilities.clearKeepScreenOn(getActivity());
        EventBus.getDefault().unregister(this);
        if (binding != null && binding.listView != null) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) binding.listView.getLayoutManager();
            if (layoutManager != null) {
                // Saves the snapped item so onResume and a saved instance can return to it.
                currentPosition = layoutManager.findFirstVisibleItemPosition();
            }
            binding.listView.onPause();
        }
    }

    @Override
    public void onDestroy() {
        if (binding != null && binding.listView != null) {
            // The player is released before the rest of teardown, and the latest request is
            // cancelled so its callbacks stop.
            binding.listView.releasePlayer();
        }
        super.onDestroy();
        try {
            if (currentSubscription != null) {
                currentSubscription.cancel();
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("currentIndex", currentPosition);
        outState.putString(SELECTED_TYPE, selectedType);
    }

    private void setStatusBarTransparent() {
    }

    @Override
    public void showHeartONDoubleTap(UserVideo userVideo, MotionEvent event) {
        // Double-tap liking applies only to logged-in users.
        if (AppInstance.getInstance().getLoggedInUser() == null) return;
        // The heart's top-left corner is placed 100 px up and to the left of the touch point.
        int x = (int) event.getX() - 100;
        int y = (int) event.getY() - 100;

        RelativeLayout.LayoutParams layout_description = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        final ImageView heart = new ImageView(getActivity());

        layout_description.setMargins(x, y, 0, 0);

        heart.setLayoutParams(layout_description);
        // Toggles like state the same way as likeVideo, so double-tapping an already liked video
        // unlikes it. The row index comes from the first visible position, not from the tapped
        // item's index.
        Utilities.likeUnlikeVideo(userVideo, getActivity(), new ApiRequestListener() {
            @Override
            public void onRequestQueued() {
                if (StringUtils.isEmpty(userVideo.getLikedByLoggedInUser())) {
                    userVideo.setLikedByLoggedInUser(AppInstance.getInstance().getLoggedInUser().getId());
                    userVideo.setNoOfLikes(userVideo.getNoOfLikes() + 1);
                } else {
                    userVideo.setLikedByLoggedInUser(null);
                    if (userVideo.getNoOfLikes() > 0) {
                        userVideo.setNoOfLikes(userVideo.getNoOfLikes() - 1);
                    }
                }
                LinearLayoutManager layoutManager = (LinearLayoutManager) binding.listView.getLayoutManager();
                refreshLayoutForPosition(layoutManager.findFirstVisibleItemPosition(), userVideo);
                // The heart icon is filled or outlined to match the state after the toggle.
                if (StringUtils.isNotEmpty(userVideo.getLikedByLoggedInUser())) {
                    heart.setImageResource(R.drawable.ic_like_fill);
                } else {
                    heart.setImageResource(R.drawable.ic_like);
                }
            }

            @Override
            public void onRequestComplete(Object object) {
            }

            @Override
            public void onError() {

                // Does nothing once the activity is finishing or the fragment is detached, because
                // a toast and a rebind need both.
                if (getActivity() == null || getActivity().isFinishing() || !isAdded()) {
                    return;
                }

                Utilities.showGlideToast(getActivity(), R.string.error);

                if (StringUtils.isNotEmpty(userVideo.getLikedByLoggedInUser())) {
                    userVideo.setNoOfLikes(userVideo.getNoOfLikes() - 1);
                    userVideo.setLikedByLoggedInUser(null);
                } else {
                    userVideo.setLikedByLoggedInUser(AppInstance.getInstance().getLoggedInUser().getId());
                    userVideo.setNoOfLikes(userVideo.getNoOfLikes() + 1);
                }

                LinearLayoutManager layoutManager = (LinearLayoutManager) binding.listView.getLayoutManager();
                refreshLayoutForPosition(layoutManager.findFirstVisibleItemPosition(), userVideo);
            }
        });
        // The heart is added right away and removed when the fade-out animation ends, so each tap
        // leaves no view behind.
        binding.mainLayout.addView(heart);
        Animation fadeOut = AnimationUtils.loadAnimation(getActivity(),
                R.anim.fade_out);
        fadeOut.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                binding.mainLayout.removeView(heart);
            }
        });
        heart.startAnimation(fadeOut);
    }
}
