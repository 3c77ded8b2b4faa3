/*
 * Shows a three-column grid of the videos liked by the user whose id arrives in the arguments,
 * loaded ten at a time from the API. onResume builds one GetVideosRequest per view and fetches the
 * first page while the list is empty. Later pages are requested by scrolled(), which runs when the
 * grid stops scrolling or when a ScrolledEvent arrives on EventBus, and goes through loadMore and
 * fetchVideos. Each response is appended by addVideo, and a failed page rolls the offset back.
 * Tapping a tile hands a copy of the request and the list to AppInstance so the player can keep
 * paging from the same point.
 */
package com.brirorio.shortvideo.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.brirorio.shortvideo.activities.BaseActivity;
import com.brirorio.shortvideo.activities.ShowVideosActivity;
import com.brirorio.shortvideo.adapter.VideosGridAdapter;
import com.brirorio.shortvideo.application.AppInstance;
import com.brirorio.shortvideo.databinding.FragmentUserLikedvideoBinding;
import com.brirorio.shortvideo.events.OpenVideosEvent;
import com.brirorio.shortvideo.events.ScrolledEvent;
import com.brirorio.shortvideo.models.UserVideo;
import com.brirorio.shortvideo.request.GetVideosRequest;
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

public class LikedVideosFragment extends Fragment {
    /**
     * Backing list shared with the adapter; pages are appended to it in place, so the adapter sees
     * them without being rebuilt.
     */
    ArrayList<UserVideo> data_list;
    Context context;
    /**
     * Static, so it refers to the list of the most recently created view of this fragment.
     */
    public static RecyclerView recyclerView;
    String user_id;
    VideosGridAdapter adapter;
    RelativeLayout no_data_layout;
    private FragmentUserLikedvideoBinding binding;
    private GetVideosRequest getVideosRequest;
    /**
     * True from fetchVideos until onNext or onError; scrolled() checks it so two page requests
     * never overlap.
     */
    private boolean loading;


    public LikedVideosFragment() {

    }
    /**
     * EventBus delivers this only between onResume and onPause; isAdded() skips it when the
     * fragment is detached.
     */
    public void onEvent(ScrolledEvent event) {
        if (isAdded()) {
            scrolled();
        }


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentUserLikedvideoBinding.inflate(inflater);
        context = getContext();
        recyclerView = binding.recylerview;

        // The cast to LinearLayoutManager in scrolled() works because GridLayoutManager extends
        // it.
        GridLayoutManager layoutManager = new GridLayoutManager(context, 3);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(false);
        if (getArguments() != null) {
            user_id = getArguments().getString(GetVideosRequest.ID);

        }


        data_list = new ArrayList<>();
        // Cleared so that onResume builds a fresh request for this view, starting again at offset
        // 0.
        getVideosRequest = null;
        adapter = new VideosGridAdapter(context, data_list, new VideosGridAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, UserVideo item, View view) {

                openWatchVideo(position);
            }

            @Override
            public void onItemLongClick(int position, UserVideo item, View view) {
            }
        });
        recyclerView.setAdapter(adapter);

        no_data_layout = binding.emptyView.emptyView;


        binding.recylerview.addOnScrollListener(new RecyclerView.OnScrollListener() {


            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Paging is checked only when scrolling stops, not on every onScrolled frame.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    try {

                        scrolled();
                    } catch (Exception ex) {
                        FirebaseCrashlytics.getInstance().recordException(ex);

                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        return binding.getRoot();
    }

    private void scrolled() {
        try {
            LinearLayoutManager layoutManager = (LinearLayoutManager) binding.recylerview.getLayoutManager();
            int itemPosition = layoutManager.findLastVisibleItemPosition();


            // Loads when the list cannot scroll further down or the last visible item is within 5
            // of the end. With 20 items, last visible position 15 triggers a load. Nothing loads
            // before the first request exists, while a page is loading, or after the end of data.
            if (null != getVideosRequest && !loading && !getVideosRequest.isEofReached() &&  (!binding.recylerview.canScrollVertically(1) || (itemPosition >= data_list.size() - 5))) {
                loadMore();
            }
        }catch (Exception e)
        {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    private void addVideo(List<UserVideo> videos) {
        // A page counts as the end of data when it is null or empty, or when its first item has
        // status 102 or an empty db id; only the first item is inspected.
        if (videos == null || videos.size() == 0 || videos.get(0).getStatus() == 102 || StringUtils.isEmpty(videos.get(0).getDbId())) {
            // The empty view appears only when nothing was loaded before, so an empty later page
            // leaves the existing tiles visible.
            if (null == data_list || data_list.isEmpty()) {
                no_data_layout.setVisibility(View.VISIBLE);

            }

            // Setting EOF makes scrolled() stop calling loadMore for the rest of this request's
            // life.
            getVideosRequest.setEofReached(true);
        } else {
            no_data_layout.setVisibility(View.GONE);

            // Duplicates are skipped by UserVideo.equals, and only the rows actually appended are
            // announced. Example: 10 rows, a page of 10 with 2 already present gives
            // notifyItemRangeInserted(10, 8).
            int size = data_list.size();
            for (UserVideo video : videos)
                if (!data_list.contains(video))
                    data_list.add(video);
            adapter.notifyItemRangeInserted(size, data_list.size() - size);
        }
    }

    private void hideLoading() {
        try {
            if (isAdded()) {
                binding.loadingView.loadingView.setVisibility(View.GONE);
            }
        }
        catch (Exception e)
        {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    private void fetchVideos() {
        // Applied on every call, so later pages keep the liked-only filter and the current login
        // id.
        getVideosRequest.setLikedOnly(true);
        if (null != AppInstance.getInstance().getLoggedInUser()) {
            getVideosRequest.setLoginUserId(AppInstance.getInstance().getLoggedInUser().getId());
        }


        loading = true;
        Utilities.getApplicationAPI().fetchPublicVideos(getVideosRequest, false).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .map(videos -> {
                    // Runs on the main thread because it follows observeOn; AppInstance receives
                    // every page before the fragment adds it.
                    AppInstance.getInstance().videosLoaded(videos, true);
                    return videos;
                })
                .subscribe(new FlowableSubscriber<List<UserVideo>>() {
                    @Override
                    public void onSubscribe(Subscription subscription) {
                        // Asks for every item at once, so back-pressure never holds the response.
                        subscription.request(Long.MAX_VALUE);
                    }

                    @Override
                    public void onNext(List<UserVideo> videos) {
                        // Cleared even when the fragment is no longer active, so a later resume
                        // can still fetch.
                        loading = false;
                        if (Utilities.isFragmentActive(LikedVideosFragment.this)) {
                            hideLoading();
                            addVideo(videos);

                        }
                    }

                    @Override
                    public void onError(Throwable t) {
                        loading = false;
                        // Undoes the advance made by loadMore so a retry asks for the same page.
                        // Example: offset 20, limit 10 goes back to 10. The first page at offset 0
                        // is left alone.
                        if (getVideosRequest.getOffset() > 0) {
                            getVideosRequest.setOffset(getVideosRequest.getOffset() - getVideosRequest.getLimit());
                        }
                        if (isAdded()) {
                            hideLoading();
                        }
                        Utilities.handleError(t, getActivity());
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }


    private void loadMore() {
        // The offset grows by the previous limit before the limit is reset to 10. With the limit
        // of 10 set in onResume, offsets run 0, 10, 20.
        getVideosRequest.setOffset(getVideosRequest.getOffset() + getVideosRequest.getLimit());
        getVideosRequest.setLimit(10);

        fetchVideos();
    }


    @Override
    public void onResume() {
        super.onResume();
        // Registration is paired with the unregister in onPause, so events are handled only while
        // the fragment is resumed.
        EventBus.getDefault().register(this);
        // Fetches only while the list is empty. The request is built once per view and reused, so a later
        // resume continues from its current offset.
        if (null == data_list || data_list.isEmpty()) {
            if (null == getVideosRequest) {
                getVideosRequest = Utilities.getVideosRequest();
                getVideosRequest.setLimit(10);
                getVideosRequest.setOffset(0);
                getVideosRequest.setUserId(user_id);
            }
            fetchVideos();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared only if the static field still points to this view, so a newer fragment's list
        // is not lost.
        if (recyclerView == binding.recylerview) {
            recyclerView = null;
        }
    }

    private void openWatchVideo(int pos) {
        // SerializationUtils.clone makes a deep copy through serialization, so paging in the
        // player does not move this fragment's offset. The list is also handed over as a snapshot.
        AppInstance.getInstance().setVideosFragmentRequest(SerializationUtils.clone(getVideosRequest));
        AppInstance.getInstance().setVideosFragment(new ArrayList<>(data_list));
        // In ShowVideosActivity the player is opened through an event; any other BaseActivity
        // opens it directly; any other host does nothing.
        if (getActivity() instanceof ShowVideosActivity) {
            EventBus.getDefault().post(new OpenVideosEvent(pos));
        } else if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).openSingleVideos(pos);
        }
    }
}
