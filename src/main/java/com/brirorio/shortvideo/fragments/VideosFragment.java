/*
 * Shows a vertically paging list of videos that snaps one item at a time. The list starts from a
 * video list and request kept in the AppInstance singleton and grows page by page from the
 * network. onCreateView reads the start index and the saved list and request. onActivityCreated
 * builds the list, and setAdapter then either fetches the first page or scrolls to the start
 * index. Load-more events go through loadMore to sendVideoRequest or searchVideos, then to
 * addVideo, which appends new items and stores a copy of the request in AppInstance for the next
 * page. Like and comment actions change the shown UserVideo in place and rebind its row, and
 * onDestroy clears the shared list and request.
 */
package com.brirorio.shortvideo.fragments;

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
import com.brirorio.shortvideo.adapter.VideoPlayerRecyclerAdapter;
import com.brirorio.shortvideo.application.AppInstance;
import com.brirorio.shortvideo.cache.ServiceInteractor;
import com.brirorio.shortvideo.databinding.FragmentVideosBinding;
import com.brirorio.shortvideo.events.CommentAddedEvent;
import com.brirorio.shortvideo.events.LoadMoreEvent;
import com.brirorio.shortvideo.holder.VideoPlayerViewHolder;
import com.brirorio.shortvideo.listeners.ApiRequestListener;
import com.brirorio.shortvideo.models.UserVideo;
import com.brirorio.shortvideo.request.GetVideosRequest;
import com.brirorio.shortvideo.request.SearchRequest;
import com.brirorio.shortvideo.utils.Utilities;

import de.greenrobot.event.EventBus;

import io.reactivex.FlowableSubscriber;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.SerializationUtils;
import org.apache.commons.lang3.StringUtils;
import org.reactivestreams.Subscription;

public class VideosFragment extends SingleVideosFragment {
    private FragmentVideosBinding binding;

    private VideoPlayerRecyclerAdapter adapter;
    /**
     * Position to jump to once data is present; dataset sets it to -1 after the first jump, so
     * later pages never scroll the list back.
     */
    private int currentIndex;
    /**
     * The same list object is given to the adapter and the list view, so appends in addVideo line
     * up with notifyItemRangeInserted indices.
     */
    private List<UserVideo> userVideos;
    /**
     * Stops sendVideoRequest from starting a second fetch while one is running; cleared by
     * onComplete or onError.
     */
    private boolean isRequestPending = false;
    private GetVideosRequest getVideosRequest;
    private BaseActivity mainActivity;
    /**
     * Holds the most recent subscription from either request method; a newer request overwrites it
     * and onDestroy cancels whichever is held.
     */
    private Subscription currentSubscription;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentVideosBinding.inflate(inflater);
        // With no arguments the list starts at the first item.
        currentIndex = getArguments() != null ? getArguments().getInt("currentIndex") : 0;
        getVideosRequest = AppInstance.getInstance().getVideosFragmentRequest();
        // Copies into a new list, so appends made here do not go into AppInstance's list object.
        userVideos = new ArrayList<>(AppInstance.getInstance().getVideosFragment());
        return binding.getRoot();
    }

    private void initRecyclerView() {
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        binding.listView.setLayoutManager(mLayoutManager);
        // PagerSnapHelper settles each fling on a single item, giving one full-height video per
        // page.
        new PagerSnapHelper().attachToRecyclerView(binding.listView);
        setAdapter();
    }

    private void setAdapter() {
        // With neither a saved request nor saved videos there is nothing to show or fetch, so the
        // fragment backs out.
        if (getVideosRequest == null && (userVideos == null || userVideos.isEmpty())) {
            getActivity().onBackPressed();
            return;
        }
        adapter = new VideoPlayerRecyclerAdapter(userVideos, initGlide(), this);
        binding.listView.setVideoObjects(userVideos);
        binding.listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        // An empty list fetches its first page with the saved request; a filled list only scrolls
        // to the start index.
        if (userVideos.isEmpty())
            fetchVideos(getVideosRequest);
        else dataset();
    }

    @Override
    public void openForward(UserVideo userVideo) {
        // Playback is paused before the activity shows its action options for this video.
        binding.listView.pauseVideo();
        ((BaseActivity) getActivity()).showVideoActionOptions(userVideo);
    }


    /**
     * The parameter hides the field of the same name; this.userVideos is the displayed list.
     */
    private void addVideo(List<UserVideo> userVideos, GetVideosRequest getVideosRequest) {
        // Stores a deep copy made through serialization, so the next loadMore builds on this
        // page's offset and limit.
        AppInstance.getInstance().setVideosFragmentRequest(SerializationUtils.clone(getVideosRequest));
        // A page counts as the end when it is null, empty, or its first item has status 102 or no
        // db id; the request is then marked EOF and stored again, which halts the non-search
        // branch of loadMore.
        if (userVideos == null || userVideos.size() == 0 || userVideos.get(0).getStatus() == 102 || StringUtils.isEmpty(userVideos.get(0).getDbId())) {
            getVideosRequest.setEofReached(true);
            AppInstance.getInstance().setVideosFragmentRequest(SerializationUtils.clone(getVideosRequest));
            if (isAdded()) binding.emptyView.emptyView.setVisibility(View.VISIBLE);
        } else {
            // Adds only videos not already held, by UserVideo equality; e.g. 10 held and a page of
            // 10 with 2 repeats adds 8 and calls notifyItemRangeInserted(10, 8).
            int previousSize = this.userVideos.size();
            for (UserVideo userVideo : userVideos) {
                if (!this.userVideos.contains(userVideo)) {
                    this.userVideos.add(userVideo);
                }
            }
            adapter.notifyItemRangeInserted(previousSize, this.userVideos.size() - previousSize);
            dataset();
        }
    }

    /**
     * Acts only when currentIndex is a valid index. The 500 ms delay gives the adapter time to lay
     * out, and the inner check stops a second queued call from scrolling again once the index has
     * been reset.
     */
    private void dataset() {
        if (currentIndex > -1 && userVideos.size() > currentIndex) {
            binding.listView.postDelayed(() -> {
                if (currentIndex > -1) {
                    binding.listView.getLayoutManager().scrollToPosition(currentIndex);
                    binding.listView.scrollToPosition(currentIndex);
                    // Playback starts 200 ms after the scroll; the first argument is true when the
                    // list cannot scroll further down, that is, at the last item.
                    binding.listView.postDelayed(() -> binding.listView.playVideo(!binding.listView.canScrollVertically(1), true), 200);
                    currentIndex = -1;
                }
            }, 500);
        }
    }

    private void searchVideos(SearchRequest searchRequest) {
        // The logged-in user's id is attached only when a user is logged in.
        if (AppInstance.getInstance().getLoggedInUser() != null)
            searchRequest.setLoginUserId(AppInstance.getInstance().getLoggedInUser().getId());
        Utilities.getApplicationAPI().searchVideo(searchRequest, true)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).map(userVideos -> {
            AppInstance.getInstance().videosLoaded(userVideos, true);
            return userVideos;
        }).subscribe(new FlowableSubscriber<List<UserVideo>>() {
            @Override
            public void onSubscribe(Subscription s) {
                // Asks for every item at once, so the source is never held back by demand.
                s.request(Long.MAX_VALUE);
                currentSubscription = s;
            }

            @Override
            public void onNext(List<UserVideo> userVideos) {
                // Pages that arrive once the fragment is no longer active are dropped without
                // touching the views.
                if (Utilities.isFragmentActive(VideosFragment.this)) {
                    hideLoading();
                    addVideo(userVideos, searchRequest);
                }
            }

            @Override
            public void onError(Throwable t) {
                if (isAdded()) hideLoading();
                Utilities.handleError(t, getActivity());
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Builds the next page from the last stored request: the new offset is the old offset plus
     * limit, and the limit is then fixed at 10. E.g. offset 0 with limit 20 gives offset 20 with
     * limit 10, and the page after that starts at 30.
     */
    public void loadMore() {
        GetVideosRequest getVideosRequest = AppInstance.getInstance().getVideosFragmentRequest();
        // SearchRequest is a kind of GetVideosRequest, so search results page through searchVideos
        // and all other requests go through fetchVideos.
        if (getVideosRequest instanceof SearchRequest) {
            SearchRequest request = SerializationUtils.clone((SearchRequest) (getVideosRequest));
            request.setOffset(request.getOffset() + request.getLimit());
            request.setLimit(10);
            request.setType(getVideosRequest.getType());
            searchVideos(request);
        } else if (getVideosRequest != null && !getVideosRequest.isEofReached()) {
            GetVideosRequest request = SerializationUtils.clone(getVideosRequest);
            request.setOffset(request.getOffset() + request.getLimit());
            request.setLimit(10);
            request.setType(getVideosRequest.getType());
            fetchVideos(request);
        }
    }

    /**
     * Called by EventBus through the onEvent naming rule; only an added, visible fragment pages,
     * so a hidden one does not load in the background.
     */
    public void onEvent(LoadMoreEvent moreEvent) {
        if (isAdded() && isVisible()) {
            loadMore();
        }
    }

    private void hideLoading() {
        binding.loadingView.loadingView.setVisibility(View.GONE);
    }

    /**
     * Normal fetches always pass isRefresh as false.
     */
    private void fetchVideos(GetVideosRequest getVideosRequest) {
        sendVideoRequest(getVideosRequest, false);
    }


    /**
     * The list is built here because setAdapter and initGlide need the host activity.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initRecyclerView();
    }

    private void sendVideoRequest(final GetVideosRequest getVideosRequest, boolean isRefresh) {
        // A request made while another is in flight is dropped, not queued, so a load-more during
        // a fetch has no effect.
        if (isRequestPending) return;
        showLoading();
        ServiceInteractor applicationAPI = Utilities.getApplicationAPI();
        isRequestPending = true;
        applicationAPI.fetchPublicVideos(getVideosRequest, isRefresh)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).map(
                userVideos -> {
                    // Same as in searchVideos: each page is recorded in AppInstance on the main
                    // thread before delivery.
                    AppInstance.getInstance().videosLoaded(userVideos, true);
                    return userVideos;
                }
        ).subscribe(new FlowableSubscriber<List<UserVideo>>() {
            @Override
            public void onSubscribe(Subscription s) {
                s.request(Long.MAX_VALUE);
                currentSubscription = s;
            }

            @Override
            public void onNext(List<UserVideo> videos) {
                if (Utilities.isFragmentActive(VideosFragment.this)) {
                    hideLoading();
                    addVideo(videos, getVideosRequest);
                }
            }

            @Override
            public void onError(Throwable t) {
                // The flag is cleared on both terminal events, so the next page can be requested
                // after a failure too.
                isRequestPending = false;
                if (isAdded()) hideLoading();
                Utilities.handleError(t, getActivity());
            }

            @Override
            public void onComplete() {
                isRequestPending = false;
            }
        });
    }


    /**
     * Rows show a placeholder while images load and a plain text-black colour on error;
     * GlideApp.with(this) ties these loads to the fragment's lifecycle.
     */
    private RequestManager initGlide() {
        ColorDrawable colorDrawable = new ColorDrawable(
                ContextCompat.getColor(getActivity(), R.color.text_black));

        RequestOptions requestOptions = new RequestOptions().placeholder(R.drawable.ic_image_placeholder).error(colorDrawable);

        return GlideApp.with(VideosFragment.this).setDefaultRequestOptions(requestOptions);

    }

    /**
     * Rebinds only a row that is laid out on screen; when no view holder exists for the position
     * nothing changes. A null video is looked up from the adapter first.
     */
    private void refreshLayoutForPosition(int position, @Nullable UserVideo userVideo) {
        if (userVideo == null) userVideo = adapter.getItemAt(position);
        if (userVideo != null) {
            RecyclerView.ViewHolder holder = binding.listView.findViewHolderForAdapterPosition(position);
            if (holder != null && holder instanceof VideoPlayerViewHolder) {
                ((VideoPlayerViewHolder) holder).bind(userVideo);
            }
        }
    }

    @Override
    public void showComments(UserVideo userVideo) {

        // With comments blocked the user gets a toast and the video keeps playing.
        if (userVideo.isBlockComments()) {
            Utilities.showGlideToast(getActivity(), R.string.comments_disabled);
            return;
        }
        binding.listView.pauseVideo();
        CommentsFragment commentsFragment = new CommentsFragment();
        Bundle bundle = new Bundle();
        // The dialog's arguments carry the video id and current count under the keys "video_id"
        // and "count".
        bundle.putString("video_id", userVideo.getDbId());
        bundle.putLong("count", userVideo.getNoOfComments());
        commentsFragment.setArguments(bundle);
        // A non-cancelable dialog is not dismissed by back or an outside touch.
        commentsFragment.setCancelable(false);
        commentsFragment.show(getActivity().getSupportFragmentManager(), CommentsFragment.class.getSimpleName());
    }

    @Override
    public void showLikes(UserVideo userVideo) {
        // Pauses playback while the likes dialog is shown; its arguments use the same keys as the
        // comments dialog.
        binding.listView.pauseVideo();
        LikesFragment likesFragment = new LikesFragment();
        Bundle bundle = new Bundle();
        bundle.putString("video_id", userVideo.getDbId());
        bundle.putLong("count", userVideo.getNoOfLikes());
        likesFragment.setArguments(bundle);
        likesFragment.show(getActivity().getSupportFragmentManager(), LikesFragment.class.getSimpleName());
    }

    /**
     * Adds one to the comment count of the last visible item; since the list snaps one item per
     * page, that is the video on screen.
     */
    public void onEvent(CommentAddedEvent addedEvent) {
        if (adapter != null && binding.listView != null && binding.listView.getLayoutManager() != null) {
            int position = ((LinearLayoutManager) binding.listView.getLayoutManager()).findLastVisibleItemPosition();
            UserVideo userVideo = adapter.getItemAt(position);
            userVideo.setNoOfComments(userVideo.getNoOfComments() + 1);
            refreshLayoutForPosition(position, userVideo);
        }
    }

    @Override
    public void likeVideo(final int position, UserVideo video) {
        Utilities.likeUnlikeVideo(video, getActivity(), new ApiRequestListener() {
            @Override
            public void onRequestQueued() {
                if (StringUtils.isEmpty(video.getLikedByLoggedInUser())) {
                    video.setLikedByLoggedInUser(AppInstance.getInstance().getLoggedInUser().getId());
                    video.setNoOfLikes(video.getNoOfLikes() + 1);
                } else {
                    video.setLikedByLoggedInUser(null);
                    // The count never drops below zero on unlike.
                    if (video.getNoOfLikes() > 0) video.setNoOfLikes(video.getNoOfLikes() - 1);
                }
                refreshLayoutForPosition(position, video);
            }

            @Override
            public void onRequestComplete(Object response) {

            }

            @Override
            public void onError() {
                // Reverses whatever state the queued toggle left behind.
                if (StringUtils.isNotEmpty(video.getLikedByLoggedInUser())) {
                    video.setNoOfLikes(video.getNoOfLikes() - 1);
                    video.setLikedByLoggedInUser(null);
                } else {
                    video.setLikedByLoggedInUser(AppInstance.getInstance().getLoggedInUser().getId());
                    video.setNoOfLikes(video.getNoOfLikes() + 1);
                }
                if (isAdded()) refreshLayoutForPosition(position, video);
            }
        });

    }

    @Override
    public void showHeartONDoubleTap(final UserVideo userVideo, MotionEvent event) {
        // Guests get no like and no heart.
        if (AppInstance.getInstance().getLoggedInUser() == null)
            return;
        int pos = (int) event.getX();
        int pos1 = (int) event.getY();

        pos -= 100;
        pos1 -= 100;

        RelativeLayout.LayoutParams positionParentRelative = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        final ImageView iv = new ImageView(getActivity());

        positionParentRelative.setMargins(pos, pos1, 0, 0);
        iv.setLayoutParams(positionParentRelative);

        Utilities.likeUnlikeVideo(userVideo, getActivity(), new ApiRequestListener() {
            @Override
            public void onRequestQueued() {
                if (StringUtils.isEmpty(userVideo.getLikedByLoggedInUser())) {
                    userVideo.setLikedByLoggedInUser(AppInstance.getInstance().getLoggedInUser().getId());
                    userVideo.setNoOfLikes(userVideo.getNoOfLikes() + 1);
                } else {
                    userVideo.setLikedByLoggedInUser(null);
                    if (userVideo.getNoOfLikes() > 0) userVideo.setNoOfLikes(userVideo.getNoOfLikes() - 1);
                }
                LinearLayoutManager layoutManager = (LinearLayoutManager) binding.listView.getLayoutManager();
                // Rebinds the first visible row instead of a passed-in position; with snapping
                // that is the row that was tapped.
                int position = layoutManager.findFirstVisibleItemPosition();
                refreshLayoutForPosition(position, userVideo);

                // The heart shows filled or outlined to match the new like state.
                if (StringUtils.isNotEmpty(userVideo.getLikedByLoggedInUser())) iv.setImageResource(R.drawable.ic_like_fill);
                else iv.setImageResource(R.drawable.ic_like);
            }

            @Override
            public void onRequestComplete(Object response) {

            }

            @Override
            public void onError() {
                // Error handling runs only while the fragment is attached and its activity is not
                // finishing.
                if (isAdded() && !getActivity().isFinishing()) {
                    Utilities.showGlideToast(getActivity(), R.string.error);
                    if (StringUtils.isNotEmpty(userVideo.getLikedByLoggedInUser())) {
                        userVideo.setNoOfLikes(userVideo.getNoOfLikes() - 1);
                        userVideo.setLikedByLoggedInUser(null);
                    } else {
                        userVideo.setLikedByLoggedInUser(AppInstance.getInstance().getLoggedInUser().getId());
                        userVideo.setNoOfLikes(userVideo.getNoOfLikes() + 1);
                    }
                    LinearLayoutManager layoutManager = (LinearLayoutManager) binding.listView.getLayoutManager();
                    int position = layoutManager.findFirstVisibleItemPosition();
                    refreshLayoutForPosition(position, userVideo);
                }
            }
        });
        // The icon is added and starts its fade at once, while the like request may still be
        // pending.
        binding.mainLayout.addView(iv);

        final Animation animationFadeOut = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out);
        animationFadeOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Removing the icon at animation end keeps hearts from piling up in the layout.
                binding.mainLayout.removeView(iv);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        iv.startAnimation(animationFadeOut);
    }

    private BaseActivity getMainActivity() {
        // Caches the host activity cast as BaseActivity on first use.
        if (mainActivity == null) mainActivity = (BaseActivity) getActivity();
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

    @Override
    public void onResume() {
        super.onResume();
        try {
            // EventBus throws when a subscriber registers twice, so registration failures are sent
            // to Crashlytics and do not crash the app.
            EventBus.getDefault().register(this);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        // The screen stays on only while this fragment is resumed; onPause clears it.
        Utilities.keepScreenOn(getActivity());
        if (binding != null && binding.listView != null) binding.listView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so events reach only a resumed fragment.
        EventBus.getDefault().unregister(this);
        Utilities.clearKeepScreenOn(getActivity());
        if (binding != null && binding.listView != null) binding.listView.onPause();
    }

    @Override
    public void onDestroy() {
        // The player is released before the fragment's own teardown.
        if (binding != null && binding.listView != null) binding.listView.releasePlayer();
        super.onDestroy();
        try {
            // Clears the shared list and request, so a new instance started with nothing saved
            // backs out in setAdapter.
            AppInstance.getInstance().setVideosFragment(new ArrayList<>());
            AppInstance.getInstance().setVideosFragmentRequest(null);
            // Cancelling the latest subscription stops its results from arriving after destroy.
            if (currentSubscription != null) currentSubscription.cancel();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    private void showLoading() {

    }
}
