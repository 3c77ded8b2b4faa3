/*
 * Shows the top-viewed public videos in a three-column grid, fetched a page at a time through the
 * application ServiceInteractor. onResume starts the first fetch, and the scroll listener and
 * addVideo call loadMore, which advances currentRequest's offset before fetchVideos runs.
 * isLoading and the request's EOF flag stop requests from overlapping or running past the end.
 * Each batch passes through markVideosLiked and is then appended by addVideo. A tap either
 * refreshes the video's counters with a single-video call before opening the player, or opens it
 * directly, handing AppInstance a copy of the request and the list.
 */
package com.brirorio.shortvideo.fragments;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.Player;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.brirorio.shortvideo.R;
import com.brirorio.shortvideo.activities.BaseActivity;
import com.brirorio.shortvideo.activities.ShowVideosActivity;
import com.brirorio.shortvideo.adapter.VideosGridAdapter;
import com.brirorio.shortvideo.application.AppInstance;
import com.brirorio.shortvideo.cache.ServiceInteractor;
import com.brirorio.shortvideo.databinding.FragmentDiscoverGridVideosBinding;
import com.brirorio.shortvideo.events.OpenVideosEvent;
import com.brirorio.shortvideo.helpers.DbHelper;
import com.brirorio.shortvideo.models.UserVideo;
import com.brirorio.shortvideo.request.GetVideoRequest;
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

public class ShowDiscoverTopViewedGridVideosFragment extends BaseFragment implements Player.EventListener {
    private FragmentDiscoverGridVideosBinding binding;
    /**
     * Grid data, handed to the adapter; the shown code only appends to it, in addVideo, with
     * duplicates skipped.
     */
    private List<UserVideo> userVideos = new ArrayList<>();
    /**
     * True from the start of fetchVideos until its onNext or onError; loadMore refuses to start
     * another page while it is set.
     */
    private boolean isLoading;
    private VideosGridAdapter adapter;
    /**
     * Paging state read and changed by fetchVideos, loadMore and the error rollback; a clone of it
     * is handed over with the opened video list.
     */
    private GetVideosRequest currentRequest = Utilities.getVideosRequest();


    @Override
    public void onResume() {
        super.onResume();
        // Loads only while the list is empty and EOF is not set, so resuming keeps the pages
        // already shown.
        if (userVideos == null || userVideos.isEmpty()) {
            if (!currentRequest.isEofReached()) {
                fetchVideos();
            }
        }
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        binding = FragmentDiscoverGridVideosBinding.inflate(inflater);
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 3);
        binding.recylerview.setLayoutManager(layoutManager);
        if (Build.VERSION.SDK_INT >= 23) {
            binding.recylerview.setNestedScrollingEnabled(false);
        } else {
            binding.recylerview.setNestedScrollingEnabled(true);
        }
        binding.titleTxt.setText(R.string.top_viewed);

        adapter = new VideosGridAdapter(getContext(), userVideos, new VideosGridAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, UserVideo video, View view) {
                // A cached item gets fresh counters through refreshAndOpenVideo first; otherwise
                // the player opens at once.
                openWatchVideo(position, video.isCached());
            }

            @Override
            public void onItemLongClick(int position, UserVideo video, View view) {

            }
        });

        binding.recylerview.setAdapter(adapter);
        binding.backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().onBackPressed();
            }
        });
        binding.recylerview.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // At the bottom edge a page is requested directly; otherwise the grid
                    // prefetches once the last visible index is within 15 of the end, e.g. 40
                    // items and a last visible index of 25 or more; loadMore still drops the call
                    // during a fetch or after EOF.
                    if (!recyclerView.canScrollVertically(1)) {
                        if (!currentRequest.isEofReached()) {
                            loadMore();
                        }
                    } else {
                        // GridLayoutManager extends LinearLayoutManager, so this cast holds for
                        // the grid built in onCreateView.
                        LinearLayoutManager llm = (LinearLayoutManager) recyclerView.getLayoutManager();
                        int currentPosition = llm.findLastVisibleItemPosition();

                        if (currentPosition >= userVideos.size() - 15) {

                            loadMore();

                        }
                    }
                }
            }


            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);


            }
        });
        return binding.getRoot();


    }

    private void addVideo(List<UserVideo> userVideos) {
        // A null or empty batch, or a first item with status 102 or an empty database id, ends
        // paging by setting EOF; the empty view is shown only if no videos had been loaded.
        if (userVideos == null || userVideos.size() == 0 || userVideos.get(0).getStatus() == 102
                || StringUtils.isEmpty(userVideos.get(0).getDbId())) {
            if (this.userVideos == null || this.userVideos.isEmpty()) {
                binding.emptyView.emptyView.setVisibility(View.VISIBLE);
            }
            currentRequest.setEofReached(true);
            return;
        }
        // Duplicates are dropped with contains, so UserVideo equality decides them and fewer items
        // than sent may be inserted, e.g. 20 old plus 7 new notifies positions 20 to 26.
        final int oldPosition = this.userVideos.size();
        for (UserVideo userVideo : userVideos) {
            if (!this.userVideos.contains(userVideo))
                this.userVideos.add(userVideo);
        }
        int itemInsert = this.userVideos.size() - oldPosition;

        adapter.notifyItemRangeInserted(oldPosition, itemInsert);
        if (currentRequest != null) {
            // After a first page (offset still 0) leaving at least 10 items, the second page is
            // fetched right away; isLoading is already false, so loadMore goes ahead.
            if (currentRequest.getOffset() == 0 && this.userVideos.size() >= 10) {
                loadMore();
            }
        }

    }

    private void hideLoading() {
        // Any exception while hiding the loading view is recorded to Crashlytics and not rethrown,
        // so the Rx callbacks carry on.
        try {
            binding.loadingView.loadingView.setVisibility(View.GONE);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    /**
     * Fetches the video by database id, adding the logged-in user's id when one exists. It
     * overwrites the list item's like state and comment, view and like counts with the fresh
     * values. It then opens the player with isCached false so openWatchVideo does not loop back
     * here.
     */
    public void refreshAndOpenVideo(UserVideo userVideo, int position) {
        GetVideoRequest request = new GetVideoRequest();
        if (AppInstance.getInstance().getLoggedInUser() != null) {
            request.setLoginUserId(AppInstance.getInstance().getLoggedInUser().getId());
        }
        binding.loadingView.loadingView.setVisibility(View.VISIBLE);
        request.setObjId(userVideo.getDbId());
        Utilities.getAPI().publicVideo(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableSingleObserver<UserVideo>() {
                    @Override
                    public void onSuccess(UserVideo video) {
                        if (Utilities.isFragmentActive(ShowDiscoverTopViewedGridVideosFragment.this)) {
                            binding.loadingView.loadingView.setVisibility(View.GONE);
                            userVideo.setLikedByLoggedInUser(video.getLikedByLoggedInUser());
                            userVideo.setNoOfComments(video.getNoOfComments());
                            userVideo.setNoOfViews(video.getNoOfViews());
                            userVideo.setNoOfLikes(video.getNoOfLikes());
                            openWatchVideo(position, false);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On error the player still opens with the old counters; handleError is
                        // called in every case, with no activity passed.
                        if (Utilities.isFragmentActive(ShowDiscoverTopViewedGridVideosFragment.this)) {
                            binding.loadingView.loadingView.setVisibility(View.GONE);
                            openWatchVideo(position, false);
                        }
                        Utilities.handleError(e, null);
                    }
                });
    }

    /**
     * Because map follows observeOn, markVideosLiked and its local database lookups run on the
     * main thread.
     */
    private void fetchVideos() {
        binding.loadingView.loadingView.setVisibility(View.VISIBLE);
        isLoading = true;
        ServiceInteractor api = Utilities.getApplicationAPI();
        currentRequest.setCached(true);
        api.publicTopViewedVideos(currentRequest,false)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(ShowDiscoverTopViewedGridVideosFragment::markVideosLiked)
                .subscribe(new FlowableSubscriber<List<UserVideo>>() {
                    @Override
                    public void onSubscribe(Subscription s) {
                        // Requests without limit, so each list the Flowable emits reaches onNext
                        // and addVideo.
                        s.request(Long.MAX_VALUE);
                    }

                    @Override
                    public void onNext(List<UserVideo> userVideos) {
                        isLoading = false;
                        if (Utilities.isFragmentActive(ShowDiscoverTopViewedGridVideosFragment.this)) {
                            hideLoading();
                            addVideo(userVideos);
                        }
                    }

                    @Override
                    public void onError(Throwable error) {
                        isLoading = false;
                        // Steps the offset back by the current limit so the next loadMore retries
                        // the failed page, e.g. 50 with limit 10 returns to 40; offset 0 is left
                        // unchanged.
                        if (currentRequest.getOffset() > 0) {
                            currentRequest.setOffset(currentRequest.getOffset() - currentRequest.getLimit());
                        }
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

    // Marks loaded videos as cached and sets their liked state from the local database.
    static List<UserVideo> markVideosLiked(List<UserVideo> userVideos) throws Exception {
        // Every item comes out with isCached true, so grid taps go through refreshAndOpenVideo;
        // liked is the literal "Liked" or null, and the batch is then passed to
        // AppInstance.videosLoaded.
        for (UserVideo userVideo : userVideos) {
            userVideo.setCached(true);
            userVideo.setLikedByLoggedInUser(!DbHelper.getInstance().isLiked(userVideo.getDbId())
                    ? null : "Liked");
        }
        AppInstance.getInstance().videosLoaded(userVideos, true);
        return userVideos;
    }


    public void loadMore() {
        // The offset advances by the previous limit before the limit is set to 10, e.g. a first
        // limit of 15 gives offsets 0, 15, 25, 35.
        if (!isLoading && !currentRequest.isEofReached()) {
            currentRequest.setOffset(currentRequest.getOffset() + currentRequest.getLimit());
            currentRequest.setLimit(10);
            fetchVideos();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * The request is deep-copied by serialization and the list copied into a new ArrayList, so
     * later paging leaves what was handed over unchanged. A ShowVideosActivity host gets an
     * EventBus OpenVideosEvent, any other BaseActivity opens the videos itself, and other hosts
     * get nothing.
     */
    private void openWatchVideo(int position, boolean isCached) {
        if (isCached) {
            refreshAndOpenVideo(userVideos.get(position), position);
        } else {
            AppInstance.getInstance().setVideosFragmentRequest(SerializationUtils.clone(currentRequest));
            AppInstance.getInstance().setVideosFragment(new ArrayList<>(userVideos));
            if (getActivity() instanceof ShowVideosActivity) {
                EventBus.getDefault().post(new OpenVideosEvent(position));
            } else if (getActivity() instanceof BaseActivity) {
                ((BaseActivity) getActivity()).openSingleVideos(position);
            }
        }
    }
}
