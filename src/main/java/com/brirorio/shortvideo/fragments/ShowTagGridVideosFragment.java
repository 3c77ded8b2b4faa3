/*
 * Shows a three-column grid of public videos for one id and type taken from the fragment
 * arguments, under a header that describes the tag and its creator. onResume starts the first
 * video fetch and the tag fetch; both network calls subscribe on the io scheduler and deliver
 * their results on the main thread. Each page of videos goes through addVideo, which appends
 * unseen items, updates the adapter and marks the end of the feed, while the scroll listener and
 * addVideo call loadMore to advance the offset kept in the shared currentRequest. Tapping a video
 * hands copies of the request and the list to AppInstance before the player opens.
 */
package com.brirorio.shortvideo.fragments;

import android.annotation.SuppressLint;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.brirorio.glidelib.GlideApp;
import com.brirorio.shortvideo.R;
import com.brirorio.shortvideo.activities.BaseActivity;
import com.brirorio.shortvideo.activities.ShowVideosActivity;
import com.brirorio.shortvideo.adapter.VideosGridAdapter;
import com.brirorio.shortvideo.application.AppInstance;
import com.brirorio.shortvideo.databinding.FragmentTagGridVideosBinding;
import com.brirorio.shortvideo.events.OpenVideosEvent;
import com.brirorio.shortvideo.models.Tag;
import com.brirorio.shortvideo.models.UserVideo;
import com.brirorio.shortvideo.request.GetTagRequest;
import com.brirorio.shortvideo.request.GetVideosRequest;
import com.brirorio.shortvideo.utils.Utilities;

import de.greenrobot.event.EventBus;

import io.reactivex.FlowableSubscriber;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.SerializationUtils;
import org.apache.commons.lang3.StringUtils;
import org.reactivestreams.Subscription;

public class ShowTagGridVideosFragment extends BaseFragment {
    private VideosGridAdapter adapter;
    /**
     * Single paging state for this screen: offset, limit and the end-of-feed flag, plus the object
     * id and type for the general endpoint. Every fetch sends this same object, so the offset that
     * loadMore leaves in it decides which page comes next.
     */
    private GetVideosRequest currentRequest = Utilities.getVideosRequest();
    /**
     * The adapter is built on this list. Items are only appended here and never removed, so an
     * adapter position is also an index into this list.
     */
    private List<UserVideo> userVideos = new ArrayList<>();

    private FragmentTagGridVideosBinding binding;
    String type, id, title;
    /**
     * Starts as the count from the arguments; Bundle.getLong gives 0 when the key is absent.
     * addVideo only ever raises it.
     */
    long count;

    /**
     * Last header loaded; onResume re-applies it instead of fetching it again.
     */
    private Tag tag;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        binding = FragmentTagGridVideosBinding.inflate(inflater);
        Bundle data = getArguments();
        if (data != null) {
            id = data.getString(GetVideosRequest.ID);
            title = data.getString(GetVideosRequest.TITLE);
            type = data.getString(GetVideosRequest.TYPE);
            count = data.getLong(GetVideosRequest.COUNT);
        }

        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 3);
        binding.recylerview.setLayoutManager(layoutManager);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            binding.recylerview.setNestedScrollingEnabled(false);
        } else {
            binding.recylerview.setNestedScrollingEnabled(true);
        }
        // A tap opens the player at the tapped grid position; a long press does nothing.
        adapter = new VideosGridAdapter(getContext(), userVideos, new VideosGridAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, UserVideo userVideo, View view) {
                openWatchVideo(position);
            }

            @Override
            public void onItemLongClick(int position, UserVideo userVideo, View view) {

            }
        });

        binding.recylerview.setAdapter(adapter);
        binding.backBtn.setOnClickListener(view -> getActivity().onBackPressed());
        setTitle();

        binding.recylerview.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Loading is checked only when scrolling settles, so one fling causes at most one
                // check instead of one per scroll step.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (recyclerView.canScrollVertically(1)) {
                        // GridLayoutManager extends LinearLayoutManager, so this cast holds. While
                        // the list can still scroll down, a page loads only when the last visible
                        // position is within 15 of the end. With 40 videos, positions 25 and
                        // above trigger it.
                        if (((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition() >= userVideos.size() - 15) {
                            loadMore();
                        }
                    } else { // reached the bottom, load more if anything is left
                        // loadMore repeats this end-of-feed check itself, so this guard only saves
                        // the call.
                        if (!currentRequest.isEofReached()) {
                            loadMore();
                        }
                    }
                }
            }
        });
        return binding.getRoot();
    }

    @SuppressLint("SetTextI18n")
    private void setTitle() {
        binding.titleTxt.setText(title);
        // A count of 0 or less shows the bare title; otherwise Utilities.format(count) is appended
        // in brackets after it.
        if (count > 0) {
            binding.titleTxt.setText(title + "(" + Utilities.format(count) + ")");
        }
    }


    private void addVideo(List<UserVideo> videos) {

        // A page counts as the end of the feed when it is null or empty, or when its first item
        // has status 102 or no db id; only the first item is checked. The empty view appears only
        // if nothing was loaded before, and setting the end flag stops any further loadMore
        // request.
        if (videos == null || videos.size() == 0 || videos.get(0).getStatus() == 102 ||
                StringUtils.isEmpty(videos.get(0).getDbId())) {
            if (userVideos == null || userVideos.isEmpty()) {
                binding.emptyView.emptyView.setVisibility(View.VISIBLE);
            }
            currentRequest.setEofReached(true);

        } else {
            // pos is the old size, so only the appended tail is announced. With 20 items already
            // shown and a page of 10 where 2 are equal to existing ones, 8 are added and the range
            // (20, 8) is inserted.
            int pos = userVideos.size();
            for (UserVideo userVideo : videos) {
                if (!userVideos.contains(userVideo)) {
                    userVideos.add(userVideo);
                }
            }
            // The shown count never falls below the number of videos actually loaded.
            if (count < userVideos.size()) {
                count = userVideos.size();
                setTitle();
            }
            adapter.notifyItemRangeInserted(pos, userVideos.size() - pos);
            // After the page at offset 0, a page of 10 or more triggers another page straight
            // away, so the grid fills past one screen without waiting for a scroll.
            if (currentRequest != null && currentRequest.getOffset() == 0) {
                if (userVideos.size() >= 10) {
                    loadMore();
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Videos already loaded are kept when the fragment resumes; a fetch runs only for an empty
        // list that has not reached its end.
        if (userVideos == null || userVideos.isEmpty()) {
            if (!currentRequest.isEofReached()) {
                fetchVideos();
            }
        }
        if (tag == null) {
            fetchTag();
        } else {
            setTag(tag);
        }
    }

    private void hideLoading() {
        // A failure to hide the loading view is reported to Crashlytics and not thrown to the
        // caller.
        try {
            binding.loadingView.loadingView.setVisibility(View.GONE);
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }


    private void setTag(Tag tag) {
        // A missing tag or one with status 102 shows a message and leaves the screen.
        if (tag == null || tag.getStatus() == 102) {
            Utilities.showMessage(getActivity(), R.string.no_videos_found);
            getActivity().onBackPressed();

        } else {
            this.tag = tag;
            // This replaces the text setTitle wrote, so the count suffix is no longer shown once
            // the tag arrives.
            binding.titleTxt.setText(tag.getTag());

            binding.subtitleTxtView.setText(Utilities.format(this.tag.getNoOfPosts()) + " " + AppInstance.getInstance().getString(R.string.videos));
            binding.subtitleTxtView.setVisibility(View.VISIBLE);

            binding.userTxtView.setVisibility(View.VISIBLE);
            binding.userTxtView.setText("Creator: " + tag.getUserName());
            // defaultString turns a null full name into an empty string before the initials are
            // built.
            String userName = Utilities.getInitials(StringUtils.defaultString(tag.getUserFullName()), tag.getUserName());
            binding.tvTxt.setText(userName);
            // The same transparent drawable serves as placeholder and error image, so the image
            // view shows nothing while loading or after a failed load.
            ColorDrawable placeholder = new ColorDrawable();
            placeholder.setColor(ContextCompat.getColor(getActivity(), R.color.transparent));
            String picURl = Utilities.getUserProfilePicUrl(tag.getUserId());
            // With an empty picture URL Glide is not called at all.
            if (StringUtils.isNotEmpty(picURl)) {
                GlideApp.with(getActivity())
                        .load((picURl))
                        .placeholder(placeholder)
                        .error(placeholder)
                        .into(binding.userImage);
            }


            // The listener reads this.tag at click time, so it always opens the profile of the
            // latest tag set.
            binding.userTxtView.setOnClickListener(v -> {
                if (this.tag != null) {
                    ((BaseActivity) getActivity()).openUserProfile(
                            this.tag.getUserId(),
                            this.tag.getUserName());
                }
            });
        }
    }

    private void fetchTag() {
        binding.loadingView.loadingView.setVisibility(View.VISIBLE);
        GetTagRequest getTagRequest = new GetTagRequest();
        // The logged-in user id is sent only when a user is logged in.
        if (AppInstance.getInstance().getLoggedInUser() != null) {
            getTagRequest.setLoginUserId(AppInstance.getInstance().getLoggedInUser().getId());
        }

        // The id from the arguments is sent as the tag value.
        getTagRequest.setTag(id);
        Utilities.getAPI()
                .publicTagGet(getTagRequest)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableSingleObserver<Tag>() {
                    @Override
                    public void onSuccess(@NonNull Tag tag) {
                        // The result is applied only while the fragment is still active, because
                        // the response can arrive after the view has gone.
                        if (Utilities.isFragmentActive(ShowTagGridVideosFragment.this)) {
                            hideLoading();
                            setTag(tag);
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable error) {
                        // The loading view is hidden only while the fragment is attached, but the
                        // error is passed to handleError in both cases.
                        if (isAdded()) {
                            hideLoading();
                        }
                        Utilities.handleError(error, getActivity());
                    }
                });
    }

    private void fetchVideos() {
        // The most-viewed type goes to a different endpoint and does not set the object id or type
        // on the request.
        if (type.equals(GetVideosRequest.TYPE_MOST_VIEWED)) {
            fetchMostViewedVideos();
        } else {
            binding.loadingView.loadingView.setVisibility(View.VISIBLE);
            currentRequest.setObjId(id);
            currentRequest.setType(type);
            Utilities.getApplicationAPI()
                    .fetchPublicVideos(currentRequest, false)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .map(userVideos -> {
                        AppInstance.getInstance().videosLoaded(userVideos, true);
                        return userVideos;
                    })
                    .subscribe(new FlowableSubscriber<List<UserVideo>>() {
                        @Override
                        public void onSubscribe(Subscription s) {
                            // All items are requested at once, so the source is never held back by
                            // backpressure.
                            s.request(Long.MAX_VALUE);
                        }

                        @Override
                        public void onNext(List<UserVideo> videos) {
                            if (Utilities.isFragmentActive(ShowTagGridVideosFragment.this)) {
                                hideLoading();
                                addVideo(videos);
                            }
                        }

                        @Override
                        public void onError(Throwable error) {
                            if (isAdded()) {
                                hideLoading();
                            }
                            Utilities.handleError(error, getActivity());
                        }

                        @Override
                        public void onComplete() {
                        }
                    });
        }
    }

    public void loadMore() {
        if (!currentRequest.isEofReached()) {
            // The offset moves by the previous limit before the limit is set to 10. A first
            // request with limit 20 at offset 0 is followed by offset 20, limit 10, then offset
            // 30.
            currentRequest.setOffset(currentRequest.getOffset() + currentRequest.getLimit());
            currentRequest.setLimit(10);
            fetchVideos();
        }
    }

    private void fetchMostViewedVideos() {

        // The most-viewed path uses the same callbacks as fetchVideos and the same currentRequest,
        // so the offset paging in loadMore applies to it as well.
        binding.loadingView.loadingView.setVisibility(View.VISIBLE);
        Utilities.getApplicationAPI()
                .publicTopViewedVideos(currentRequest, false)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(userVideos -> {
                    AppInstance.getInstance().videosLoaded(userVideos, true);
                    return userVideos;
                })
                .subscribe(new FlowableSubscriber<List<UserVideo>>() {
                    @Override
                    public void onSubscribe(Subscription s) {
                        s.request(Long.MAX_VALUE);
                    }

                    @Override
                    public void onNext(List<UserVideo> videos) {
                        if (Utilities.isFragmentActive(ShowTagGridVideosFragment.this)) {
                            hideLoading();
                            addVideo(videos);
                        }
                    }

                    @Override
                    public void onError(Throwable error) {
                        if (isAdded()) {
                            hideLoading();
                        }
                        Utilities.handleError(error, getActivity());
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    private void openWatchVideo(int position) {
        // Cloning the request and copying the list means later paging here does not change what
        // the player was given.
        AppInstance.getInstance().setVideosFragmentRequest(SerializationUtils.clone(currentRequest));
        AppInstance.getInstance().setVideosFragment(new ArrayList<>(userVideos));

        // Inside ShowVideosActivity the position is posted on the EventBus; any other BaseActivity
        // opens the videos directly, and other activities do nothing.
        if (getActivity() instanceof ShowVideosActivity) {
            EventBus.getDefault().post(new OpenVideosEvent(position));
        } else if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).openSingleVideos(position);
        }
    }
}
