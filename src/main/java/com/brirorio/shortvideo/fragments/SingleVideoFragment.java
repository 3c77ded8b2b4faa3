/*
 * Shows one video in a full-screen, page-snapping list and handles its like, comment, likes-list,
 * profile, audio and forward actions. After the activity is created, the list is set up and the
 * video held in AppInstance is either shown as is or refetched from the API first, then wrapped in
 * a one-item adapter, scrolled to and played after short delays. Like toggles update the model as
 * soon as the request is queued, roll back on error and rebind the affected row. EventBus events
 * arrive only between onResume and onPause, and on destroy the fragment releases the player,
 * clears the shared video and disposes the pending request.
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
import com.brirorio.shortvideo.databinding.FragmentVideosBinding;
import com.brirorio.shortvideo.events.CommentAddedEvent;
import com.brirorio.shortvideo.helpers.DbHelper;
import com.brirorio.shortvideo.holder.VideoPlayerViewHolder;
import com.brirorio.shortvideo.listeners.ApiRequestListener;
import com.brirorio.shortvideo.models.UserVideo;
import com.brirorio.shortvideo.request.GetVideoRequest;
import com.brirorio.shortvideo.ui.VideoPlayerRecyclerView;
import com.brirorio.shortvideo.utils.Utilities;

import de.greenrobot.event.EventBus;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.reactivestreams.Subscription;

public class SingleVideoFragment extends SingleVideosFragment {
    private VideoPlayerRecyclerView recyclerView;
    private VideoPlayerRecyclerAdapter adapter;
    /**
     * Position to scroll to and play; dataset sets it to -1 after its first run, so later dataset
     * calls do nothing.
     */
    private int currentIndex = 0;
    private FragmentVideosBinding binding;
    private Subscription currentSubscription;
    private Disposable currentDisposable;
    /**
     * Comment id from the arguments; when set, the comments sheet opens right after playback
     * starts, and showComments clears it so this happens once.
     */
    private String loadCommentId;
    private BaseActivity mainActivity;
    /**
     * Starts from the FETCH_VIDEO argument (default true) and is narrowed by checkVideo before it
     * decides whether to refetch.
     */
    private boolean fetchVideo = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentVideosBinding.inflate(inflater);
        recyclerView = binding.listView;
        // Arguments are optional; without them loadCommentId stays null and fetchVideo stays true.
        if (getArguments() != null) {
            loadCommentId = getArguments().getString("COMMENT_ID");
            fetchVideo = getArguments().getBoolean("FETCH_VIDEO", true);
        }
        return binding.getRoot();
    }

    private void initRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        binding.listView.setLayoutManager(layoutManager);
        // PagerSnapHelper makes each fling settle on exactly one item. The layout manager must be
        // set before checkVideo, because dataset scrolls through getLayoutManager().
        new PagerSnapHelper().attachToRecyclerView(binding.listView);
        checkVideo();
    }

    /**
     * Fetches a fresh copy of the video by its database id, sending the logged-in user's id when
     * there is one. The passed video is shown instead when the response is null, has status 102,
     * or fails.
     */
    public void refreshVideo(UserVideo userVideo) {
        GetVideoRequest request = new GetVideoRequest();
        if (AppInstance.getInstance().getLoggedInUser() != null) {
            request.setLoginUserId(AppInstance.getInstance().getLoggedInUser().getId());
        }
        request.setObjId(userVideo.getDbId());
        binding.loadingView.loadingView.setVisibility(View.VISIBLE);
        // Kept so onDestroy can dispose it; the request runs on the io scheduler and the result
        // comes back on the main thread, where views can be touched.
        currentDisposable = Utilities.getAPI().publicVideo(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableSingleObserver<UserVideo>() {
                    @Override
                    public void onSuccess(UserVideo video) {
                        // The view may be gone by the time the response arrives, so UI work is
                        // skipped unless the fragment is still active.
                        if (Utilities.isFragmentActive(SingleVideoFragment.this)) {
                            binding.loadingView.loadingView.setVisibility(View.GONE);
                            if (video != null && video.getStatus() != 102) {
                                setVideo(video);
                            } else {
                                setVideo(userVideo);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (Utilities.isFragmentActive(SingleVideoFragment.this)) {
                            binding.loadingView.loadingView.setVisibility(View.GONE);
                            setVideo(userVideo);
                        }
                        // Errors are reported even when the fragment is no longer active.
                        Utilities.handleError(e, getActivity());
                    }
                });
    }

    /**
     * Builds a new one-item adapter on each call, passing this fragment so row callbacks land in
     * the overrides below. The same list goes to the view so it knows which object to play.
     */
    private void setVideo(UserVideo userVideo) {
        List videos = Arrays.asList(userVideo);
        adapter = new VideoPlayerRecyclerAdapter(videos, initGlide(), this);
        binding.listView.setVideoObjects(videos);
        binding.listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        if (videos.isEmpty()) {
            return;
        }
        dataset();
    }

    private void checkVideo() {
        if (AppInstance.getInstance().getSingleVideo() == null) {
            return;
        }
        UserVideo userVideo = AppInstance.getInstance().getSingleVideo();
        // Any non-null liker id counts as liked here.
        Boolean isLiked = userVideo.getLikedByLoggedInUser() != null;

        // Refetch only when the cached like state disagrees with the local database
        fetchVideo = fetchVideo
                && AppInstance.getInstance().getLoggedInUser() != null
                && !isLiked.equals(DbHelper.getInstance().isLiked(userVideo.getDbId()));

        if (fetchVideo) {
            refreshVideo(userVideo);
        } else {
            setVideo(userVideo);
        }
    }

    @Override
    public void openForward(UserVideo userVideo) {
        // Playback is paused before the activity shows the action options for this video.
        binding.listView.pauseVideo();
        ((BaseActivity) getActivity()).showVideoActionOptions(userVideo);
    }

    /**
     * Waits 500 ms for the adapter to lay out, scrolls to currentIndex, then starts playback after
     * another 200 ms. The first playVideo argument is true when the list cannot scroll further
     * down, as on the last item.
     */
    private void dataset() {
        binding.listView.postDelayed(() -> {
            if (currentIndex <= -1) {
                return;
            }
            binding.listView.getLayoutManager().scrollToPosition(currentIndex);
            binding.listView.scrollToPosition(currentIndex);
            binding.listView.postDelayed(() -> {
                binding.listView.playVideo(!binding.listView.canScrollVertically(1), true);
                // Comments open for the first video only when a comment id came in the arguments
                // and the list holds videos.
                if (StringUtils.isNotEmpty(loadCommentId) && binding.listView.getVideoObjects() != null && !binding.listView.getVideoObjects().isEmpty()) {
                    showComments((UserVideo) binding.listView.getVideoObjects().get(0));
                }
            }, 200);
            // Runs before the inner 200 ms callback, so a second dataset call returns early even
            // if playback has not started yet.
            currentIndex = -1;
        }, 500);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initRecyclerView needs the binding created in onCreateView, which exists by this point.
        initRecyclerView();
    }

    /**
     * Every image load through the returned manager shows the placeholder while loading and a
     * solid text_black colour on error.
     */
    private RequestManager initGlide() {
        ColorDrawable colorDrawable = new ColorDrawable(ContextCompat.getColor(getActivity(), R.color.text_black));
        RequestOptions options = new RequestOptions().placeholder(R.drawable.ic_image_placeholder)
                .error(colorDrawable);
        return GlideApp.with(this).setDefaultRequestOptions(options);
    }

    /**
     * Rebinds the row at position so new counts or like state show; a null video is looked up in
     * the adapter first. An off-screen row has no holder, so only the model changes, and the next
     * bind picks that up.
     */
    private void refreshLayoutForPosition(int position, UserVideo video) {

        if (video == null) {
            video = adapter.getItemAt(position);
        }
        if (video == null) {
            return;
        }
        RecyclerView.ViewHolder viewHolder = binding.listView.findViewHolderForAdapterPosition(position);
        if (viewHolder != null && (viewHolder instanceof VideoPlayerViewHolder)) {
            ((VideoPlayerViewHolder) viewHolder).bind(video);
        }
    }

    @Override
    public void showComments(UserVideo video) {
        // When comments are blocked, only a toast appears and loadCommentId is kept.
        if (video.isBlockComments()) {
            Utilities.showGlideToast(getActivity(), R.string.comments_disabled);
            return;
        }
        binding.listView.pauseVideo();
        CommentsFragment fragment = new CommentsFragment();
        Bundle data = new Bundle();
        data.putString("video_id", video.getDbId());
        data.putLong("count", video.getNoOfComments());
        data.putString("COMMENT_ID", loadCommentId);
        fragment.setArguments(data);
        // setCancelable(false) stops the dialog from closing on back press or an outside touch.
        fragment.setCancelable(false);
        fragment.show(getActivity().getSupportFragmentManager(), CommentsFragment.class.getSimpleName());
        // Cleared so a pending comment id opens the sheet only once.
        loadCommentId = null;
    }

    @Override
    public void showLikes(UserVideo video) {
        binding.listView.pauseVideo();
        LikesFragment fragment = new LikesFragment();
        Bundle data = new Bundle();
        data.putString("video_id", video.getDbId());
        data.putLong("count", video.getNoOfLikes());
        fragment.setArguments(data);
        fragment.show(getActivity().getSupportFragmentManager(), LikesFragment.class.getSimpleName());
    }

    /**
     * Adds one to the comment count of the last visible row and rebinds it; with one video that
     * row is position 0.
     */
    public void onEvent(CommentAddedEvent event) {
        if (adapter == null || binding.listView == null || binding.listView.getLayoutManager() == null) {
            return;
        }
        LinearLayoutManager layoutManager = ((LinearLayoutManager) binding.listView.getLayoutManager());
        int pos = layoutManager.findLastVisibleItemPosition();
        UserVideo userVideo = adapter.getItemAt(pos);
        userVideo.setNoOfComments(userVideo.getNoOfComments() + 1);
        refreshLayoutForPosition(pos, userVideo);
    }

    @Override
    public void likeVideo(int position, UserVideo userVideo) {
        // The UI is toggled when the request is queued, not when it completes. onRequestComplete
        // therefore has nothing to do.
        Utilities.likeUnlikeVideo(userVideo, getActivity(), new ApiRequestListener() {
            @Override
            public void onRequestQueued() {
                if (StringUtils.isEmpty(userVideo.getLikedByLoggedInUser())) {
                    userVideo.setLikedByLoggedInUser(AppInstance.getInstance().getLoggedInUser().getId());
                    userVideo.setNoOfLikes(userVideo.getNoOfLikes() + 1);
                } else {
                    userVideo.setLikedByLoggedInUser(null);
                    // The decrement stops at zero, so a count of 0 stays 0 on unlike.
                    if (userVideo.getNoOfLikes() > 0) {
                        userVideo.setNoOfLikes(userVideo.getNoOfLikes() - 1);
                    }
                }
                refreshLayoutForPosition(position, userVideo);

            }

            @Override
            public void onRequestComplete(Object response) {
            }

            @Override
            public void onError() {
                // Rolls back the queued toggle. If the video is now liked, the queued step liked
                // it, so that is undone by clearing the liker and subtracting one; otherwise the
                // unlike is undone.
                if (StringUtils.isNotEmpty(userVideo.getLikedByLoggedInUser())) {
                    userVideo.setNoOfLikes(userVideo.getNoOfLikes() - 1);
                    userVideo.setLikedByLoggedInUser(null);
                } else {
                    userVideo.setLikedByLoggedInUser(AppInstance.getInstance().getLoggedInUser().getId());
                    userVideo.setNoOfLikes(userVideo.getNoOfLikes() + 1);
                }
                // The error may arrive after the fragment is detached, so the row is rebound only
                // while it is added.
                if (SingleVideoFragment.this.isAdded()) {
                    refreshLayoutForPosition(position, userVideo);
                }
            }
        });
    }

    @Override
    public void showHeartONDoubleTap(UserVideo userVideo, MotionEvent event) {
        // Guests get neither the like toggle nor the heart.
        if (AppInstance.getInstance().getLoggedInUser() == null) {
            return;
        }
        // The margins place the heart's top-left corner 100 px up and left of the touch point. For
        // example, a tap at (300, 500) gives margins (200, 400).
        int x = (int) event.getX() - 100;
        int y = (int) event.getY() - 100;
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);

        final ImageView iv = new ImageView(getActivity());

        layoutParams.setMargins(x, y, 0, 0);
        iv.setLayoutParams(layoutParams);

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
                // Unlike likeVideo, the row to rebind is taken from the first visible position
                // instead of being passed in.
                int position = layoutManager.findFirstVisibleItemPosition();
                refreshLayoutForPosition(position, userVideo);
                // The heart shows the state after the toggle: filled when now liked, outline when
                // now unliked.
                if (StringUtils.isEmpty(userVideo.getLikedByLoggedInUser())) {
                    iv.setImageResource(R.drawable.ic_like);
                } else {
                    iv.setImageResource(R.drawable.ic_like_fill);
                }
            }

            @Override
            public void onRequestComplete(Object response) {
            }

            @Override
            public void onError() {
                // Skips the toast and rollback when the fragment is detached or its activity is
                // finishing.
                if (!SingleVideoFragment.this.isAdded() || getActivity().isFinishing()) {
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
                int position = layoutManager.findFirstVisibleItemPosition();
                refreshLayoutForPosition(position, userVideo);
            }
        });

        // The heart view is added straight away and removed when the fade-out ends; its icon is
        // set from onRequestQueued.
        binding.mainLayout.addView(iv);

        Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                binding.mainLayout.removeView(iv);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        iv.startAnimation(animation);
    }

    /**
     * Casts the host activity once and caches it; later calls return the cached reference.
     */
    private BaseActivity getMainActivity() {
        if (mainActivity == null) {
            mainActivity = ((BaseActivity) getActivity());
        }
        return mainActivity;
    }

    @Override
    public void openProfile(UserVideo video) {
        getMainActivity().openUserProfile(video.getUserId(), video.getUserName());
    }

    @Override
    public void openAudio(UserVideo video) {
        getMainActivity().openAudio(video.getVideoSoundId(), video.getVideoSoundDescription());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Pairs with unregister in onPause, so onEvent runs only while the fragment is resumed.
        EventBus.getDefault().register(this);
        if (binding != null && binding.listView != null) {
            binding.listView.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
        if (binding != null && binding.listView != null) {
            binding.listView.onPause();
        }
    }

    @Override
    public void onDestroy() {
        if (binding != null && binding.listView != null) {
            // The player is released before super.onDestroy.
            binding.listView.releasePlayer();
        }
        super.onDestroy();
        try {
            // Clearing the shared video means checkVideo in a later instance shows nothing until a
            // new video is set.
            AppInstance.getInstance().setSingleVideo(null);
            if (currentSubscription != null) {
                currentSubscription.cancel();
            }
            if (currentDisposable != null) {
                currentDisposable.dispose();
            }
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }
}
