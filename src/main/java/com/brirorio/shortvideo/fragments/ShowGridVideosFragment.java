/*
 * Shows a paged three-column grid of videos from the backend, and lets the owner or a moderator
 * delete, refresh or change the visibility of a video from a long-press menu. The fragment
 * arguments supply the target id and type. onResume starts the first fetch, and scrolling, in this
 * list or announced through a ScrolledEvent, calls loadMore, which moves the offset forward and
 * asks fetchVideos for the next page. Each reply goes through addVideo, which appends unseen
 * videos, marks end of data on an empty or unusable page, and can chain a further page. The shared
 * currentRequest carries offset, limit and the end flag, while isLoading keeps loadMore from
 * starting a second request while one is pending.
 */
package com.brirorio.shortvideo.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.ModalDialog;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.brirorio.shortvideo.R;
import com.brirorio.shortvideo.activities.BaseActivity;
import com.brirorio.shortvideo.activities.ShowVideosActivity;
import com.brirorio.shortvideo.adapter.VideosGridAdapter;
import com.brirorio.shortvideo.api.ApplicationApi;
import com.brirorio.shortvideo.application.AppInstance;
import com.brirorio.shortvideo.databinding.FragmentGridVideosBinding;
import com.brirorio.shortvideo.events.OpenVideosEvent;
import com.brirorio.shortvideo.events.ScrolledEvent;
import com.brirorio.shortvideo.events.VideoUploadedEvent;
import com.brirorio.shortvideo.models.UserVideo;
import com.brirorio.shortvideo.request.GetVideoRequest;
import com.brirorio.shortvideo.request.GetVideosRequest;
import com.brirorio.shortvideo.request.RemoveVideoRequest;
import com.brirorio.shortvideo.request.UpdateVideoStatusRequest;
import com.brirorio.shortvideo.response.RemoveVideoResponse;
import com.brirorio.shortvideo.utils.Constants;
import com.brirorio.shortvideo.utils.Utilities;
import com.brirorio.shortvideo.utils.Utils;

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

public class ShowGridVideosFragment extends BaseFragment {

    /**
     * Assigned in onCreateView, which the fragment lifecycle runs before onResume, so the first
     * fetch started in onResume can already reach the loading and empty views.
     */
    private FragmentGridVideosBinding binding;
    /**
     * Built over userVideos, so every change made to that list in this class is followed by a
     * matching notify call on this adapter.
     */
    private VideosGridAdapter adapter;
    /**
     * Paging state shared by every fetch: offset, limit and the end-of-data flag, plus the id,
     * type and login user copied in before each call. Its starting values come from
     * Utilities.getVideosRequest.
     */
    private GetVideosRequest currentRequest = Utilities.getVideosRequest();
    //List to hold all loaded videos
    private List<UserVideo> userVideos = new ArrayList<>();
    //True while a page request is in flight
    private boolean isLoading = false;
    /**
     * Chooses the endpoint in fetchVideos (TYPE_MOST_VIEWED uses the top-viewed call) and enables
     * upload refreshes when it equals TYPE_USER.
     */
    String type;
    /**
     * Sent as the request's object id on each non-most-viewed fetch.
     */
    String id;

    /**
     * Register event bus, and fetch videos if none are loaded yet
     */
    @Override
    public void onResume() {
        super.onResume();
        // Paired with the unregister in onPause, so bus events only reach this fragment while it
        // is resumed.
        EventBus.getDefault().register(this);
        // Fetches only when nothing is loaded, so coming back to a filled grid does not reload it,
        // and the end flag stops an empty result from being requested again on every resume.
        if (userVideos == null || userVideos.isEmpty()) {
            if (currentRequest.isEofReached()) {
                return;
            }
            fetchVideos();
        }
    }

    /**
     * Once the fragment is minimized or killed, remove the event bus status to prevent unnecessary access to event listener
     */
    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Once video is uploaded, update the current user's videos
     *
     * @param uploadedEvent
     */
    public void onEvent(VideoUploadedEvent uploadedEvent) {
        // Events can arrive after the fragment is removed from its activity; touching the binding
        // or adapter then is avoided.
        if (!isAdded()) {
            return;
        }
        // Only a grid of user videos reacts, and only when the uploader is the logged-in user.
        if (type != null && type.equals(GetVideosRequest.TYPE_USER)) {
            if (uploadedEvent != null && AppInstance.getInstance().getLoggedInUser() != null && StringUtils.equals(AppInstance.getInstance().getLoggedInUser().getId(), uploadedEvent.getUserId())) {
                // A new upload by the logged-in user restarts paging from the first page so the
                // new video can appear. Rows already loaded are kept, and that first page covers
                // them and the new one, so the next page follows them.
                currentRequest.setOffset(0);
                currentRequest.setLimit(userVideos.size() + 1);
                // Example: with 20 videos loaded, offset 0 and limit 21 refetch them plus the new
                // one. addVideo skips the 20 already present and appends the rest. Because the
                // offset is still zero and the list holds at least ten, it then calls loadMore,
                // which continues at offset 21 with limit 10.
                fetchVideos();
            }
        }
    }

    /**
     * Once application scroll's any view's fetch more videos on scroll further
     *
     * @param scrolledEvent
     */
    public void onEvent(ScrolledEvent scrolledEvent) {
        if (!isAdded()) {
            return;
        }
        // Whatever view scrolled, the decision is made from this fragment's own list position.
        scrolled();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = FragmentGridVideosBinding.inflate(inflater);
        Bundle bundle = getArguments();
        if (bundle != null) {
            id = bundle.getString(GetVideosRequest.ID);
            String title = bundle.getString(GetVideosRequest.TITLE);
            type = bundle.getString(GetVideosRequest.TYPE);
            long count = bundle.getLong(GetVideosRequest.COUNT);
        }
        //Show 3 items per row
        GridLayoutManager mLayoutManager = new GridLayoutManager(getActivity(), 3);
        binding.recylerview.setLayoutManager(mLayoutManager);
        binding.recylerview.setHasFixedSize(true);
        adapter = new VideosGridAdapter(getContext(), userVideos, new VideosGridAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, UserVideo userVideo, View view) {
                openWatchVideo(position);
            }

            @Override
            public void onItemLongClick(int position, UserVideo userVideo, View view) {
                showVideoOptions(userVideo);
            }
        });
        binding.recylerview.setAdapter(adapter);
        binding.recylerview.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Checking only on the idle state runs the paging test once per finished scroll,
                // not for every pixel moved.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    scrolled();
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

            }
        });
        return binding.getRoot();
    }

    /**
     * Event emitter function, fetch more videos on demand.
     */
    private void scrolled() {
        // canScrollVertically(1) is false when the list cannot move further down, meaning the user
        // is at the bottom.
        if (!binding.recylerview.canScrollVertically(1)) {
            if (currentRequest.isEofReached()) {
                return;
            }
            loadMore();
        } else {
            // The cast holds because GridLayoutManager extends LinearLayoutManager. Example: with
            // 30 videos, any last visible position above 15 starts the next page before the user
            // reaches the end.
            if (((LinearLayoutManager) binding.recylerview.getLayoutManager()).findLastVisibleItemPosition() > userVideos.size() - 15) {
                // Load more if we are near the end of the recyclerView
                if (currentRequest.isEofReached()) {
                    return;
                }
                loadMore();
            }
        }
    }

    /**
     * Add videos to the existing list
     *
     * @param videos
     */
    private void addVideo(List<UserVideo> videos) {
        // A null or empty page, or a first item with status 102 or no database id, ends paging.
        // Only the first item is inspected.
        if (videos == null || videos.size() == 0 || videos.get(0).getStatus() == 102 || StringUtils.isEmpty(videos.get(0).getDbId())) {
            if (userVideos == null || userVideos.isEmpty()) {
                // The empty view is shown only when nothing was ever loaded, so reaching the end
                // of a filled grid keeps the grid visible.
                binding.emptyView.emptyView.setVisibility(View.VISIBLE);
            }
            currentRequest.setEofReached(true);
            return;
        }
        // After the append, a fetch made at offset zero that leaves at least ten videos in the
        // list calls loadMore at once, so the first screen fills without waiting for a scroll.
        binding.emptyView.emptyView.setVisibility(View.GONE);
        // Size taken before appending is the start position of the inserted range.
        int currentSize = userVideos.size();
        //Add videos to all original videos
        for (UserVideo userVideo : videos) {
            // contains relies on UserVideo equality, so videos repeated from an overlapping page
            // are skipped. Example: 10 returned with 3 already present inserts 7 rows starting at
            // currentSize.
            if (!userVideos.contains(userVideo)) {
                userVideos.add(userVideo);
            }
        }
        //Notify to recyclerview to load videos and videos count will be current position - added videos position and videos count
        adapter.notifyItemRangeInserted(currentSize, userVideos.size() - currentSize);
        //If more videos available of 10 videos than load more
        if (currentRequest != null && currentRequest.getOffset() == 0 && userVideos.size() >= 10) {
            //Load more videos as available in user feed
            loadMore();
        }
    }

    /**
     * A failure while hiding the spinner is recorded to Crashlytics, not thrown, so the reply is
     * still added to the list.
     */
    private void hideLoading() {
        try {
            binding.loadingView.loadingView.setVisibility(View.GONE);
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Fetch videos from server by sending request to Backend
     */
    private void fetchVideos() {
        // Most-viewed grids use a separate endpoint, and that path does not set the id, type or
        // login user on the request.
        if (type.equals(GetVideosRequest.TYPE_MOST_VIEWED)) {
            fetchMostViewedVideos();
        } else {
            binding.loadingView.loadingView.setVisibility(View.VISIBLE);
            // Set before the request starts, so scroll events during the call make loadMore return
            // without changing the offset.
            isLoading = true;
            // These fields are rewritten on every call because the same request object is reused
            // for each page.
            currentRequest.setObjId(id);
            currentRequest.setType(type);
            // With nobody logged in, any login user id already on the request stays unchanged.
            if (AppInstance.getInstance().getLoggedInUser() != null) {
                currentRequest.setLoginUserId(AppInstance.getInstance().getLoggedInUser().getId());
            }
            // The network call runs on the IO scheduler and results come back on the main thread;
            // the map step sits after observeOn, so videosLoaded runs on the main thread before
            // onNext.
            Utilities.getApplicationAPI().fetchPublicVideos(currentRequest, false)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .map(userVideoList -> {
                        //Hand the loaded videos to the app instance
                        AppInstance.getInstance().videosLoaded(userVideoList, true);
                        return userVideoList;
                    })
                    .subscribe(new FlowableSubscriber<List<UserVideo>>() {

                        @Override
                        public void onSubscribe(Subscription s) {
                            // Asks for every item at once, with no backpressure limit on the
                            // reply.
                            s.request(Long.MAX_VALUE);
                        }

                        @Override
                        public void onNext(List<UserVideo> userVideoList) {
                            // Cleared before the active check, so a reply that lands after the
                            // fragment went away does not leave loadMore blocked for good.
                            isLoading = false;
                            if (!Utilities.isFragmentActive(ShowGridVideosFragment.this)) {
                                return;
                            }
                            hideLoading();
                            addVideo(userVideoList);
                        }

                        @Override
                        public void onError(Throwable e) {
                            // Clearing the flag on failure lets a later scroll try another page.
                            isLoading = false;
                            if (isAdded()) {
                                hideLoading();
                            }
                            Utilities.handleError(e, getActivity());
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        }
    }

    /**
     * Load more videos if available on the server.
     */
    public void loadMore() {
        // Returns at end of data, and also while a request is pending, so scroll bursts never send
        // overlapping requests.
        if (currentRequest.isEofReached()) {
            return;
        }
        if (isLoading) {
            return;
        }
        // The new offset is the old offset plus the previous page size. Example: offset 0 and
        // limit 10 become offset 10; after an upload refresh with limit 21, the next page starts
        // at 21.
        currentRequest.setOffset(currentRequest.getOffset() + currentRequest.getLimit());
        // Every page after the first is ten videos.
        currentRequest.setLimit(10);
        fetchVideos();
    }

    /**
     * Fetch most viewed videos on the user feed
     */
    private void fetchMostViewedVideos() {
        // Uses the same spinner, flag and reply handling as fetchVideos, with only the endpoint
        // changed.
        binding.loadingView.loadingView.setVisibility(View.VISIBLE);
        isLoading = true;
        Utilities.getApplicationAPI().publicTopViewedVideos(currentRequest, false)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(userVideoList -> {
                    //Hand the loaded videos to the app instance
                    AppInstance.getInstance().videosLoaded(userVideoList, true);
                    return userVideoList;
                })
                .subscribe(new FlowableSubscriber<List<UserVideo>>() {

                    @Override
                    public void onSubscribe(Subscription s) {
                        s.request(Long.MAX_VALUE);
                    }

                    @Override
                    public void onNext(List<UserVideo> userVideoList) {
                        isLoading = false;
                        if (!Utilities.isFragmentActive(ShowGridVideosFragment.this)) {
                            return;
                        }
                        hideLoading();
                        addVideo(userVideoList);
                    }

                    @Override
                    public void onError(Throwable e) {
                        isLoading = false;
                        if (isAdded()) {
                            hideLoading();
                        }
                        Utilities.handleError(e, getActivity());
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Ask the server to refresh this video
     *
     * @param objId - videoId
     */
    public void refreshVideo(String objId) {
        // Carries the logged-in user id, when there is one, along with the video id.
        GetVideoRequest getVideoRequest = new GetVideoRequest();
        if (AppInstance.getInstance().getLoggedInUser() != null) {
            getVideoRequest.setLoginUserId(AppInstance.getInstance().getLoggedInUser().getId());
        }
        getVideoRequest.setObjId(objId);
        Utilities.getAPI()
                .refreshVideo(getVideoRequest)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableSingleObserver<UserVideo>() {
                    // The refreshed video is not applied to the grid; only failures are reported.
                    @Override
                    public void onSuccess(UserVideo userVideo) {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Utilities.handleError(e, getActivity());
                    }
                });
    }

    /**
     * Mark this video as private or public
     *
     * @param objId - video id
     * @param type  - public or private type
     */
    public void changeVideoStatus(String objId, Constants.VideoType type) {
        UpdateVideoStatusRequest getVideoRequest = new UpdateVideoStatusRequest();
        if (AppInstance.getInstance().getLoggedInUser() != null) {
            getVideoRequest.setLoginUserId(AppInstance.getInstance().getLoggedInUser().getId());
        }
        getVideoRequest.setObjId(objId);
        // The status is sent as the enum's numeric type.
        getVideoRequest.setStatus(type.getType());
        Utilities.getAPI().changeVideoStatus(getVideoRequest)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableSingleObserver<UserVideo>() {
                    @Override
                    public void onSuccess(UserVideo userVideo) {
                        // A reply that arrives after the fragment is detached is dropped without
                        // touching the adapter.
                        if (!isAdded()) {
                            return;
                        }
                        // Replaces the first row with the same database id and redraws only that
                        // row. If no row matches, the list stays as it was.
                        for (int i = 0; i < userVideos.size(); i++) {
                            if (StringUtils.equals(userVideos.get(i).getDbId(), objId)) {
                                userVideos.set(i, userVideo);
                                adapter.notifyItemChanged(i);
                                break;
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        Utilities.handleError(e, getActivity());
                    }
                });
    }

    /**
     * Show video options
     *
     * @param userVideo - video
     */
    public void showVideoOptions(UserVideo userVideo) {
        // The first branch covers the owner of the video. The moderator branch further down covers
        // other people's videos, and anyone else gets no menu at all.
        if (AppInstance.getInstance().getLoggedInUser() != null && userVideo != null && StringUtils.equals(userVideo.getUserId(), AppInstance.getInstance().getLoggedInUser().getId())) {
            // Moderator rights come from the exact role string in the logged-in user's roles.
            if (AppInstance.getInstance().getLoggedInUser().getRoles() != null && AppInstance.getInstance().getLoggedInUser().getRoles().contains("ROLE_MODERATOR")) {
                // Menu index 0 deletes, 1 refreshes, 2 makes the video private, and any other
                // index makes it public.
                Utils.showChoiceOptions(getActivity(), R.array.video_options_mod, (dialog, which) -> {
                    if (which == 0) {
                        //Delete video
                        confirmVideoDelete(userVideo);
                    } else if (which == 1) {
                        //Refresh feed to keep in sync with video status on server
                        refreshVideo(userVideo.getDbId());
                    } else if (which == 2) {
                        //Make this video private
                        if (userVideo.getStatus() == Constants.VideoType.TYPE_PRIVATE.getType()) {
                            //Already private
                            Utilities.showMessageDialog(getActivity(), R.string.info, R.string.already_same_status);
                        } else {
                            // Asks the server only when the status would change; a matching status
                            // shows an info dialog instead.
                            changeVideoStatus(userVideo.getDbId(), Constants.VideoType.TYPE_PRIVATE);
                        }
                    } else {
                        //Make this video public
                        if (userVideo.getStatus() == Constants.VideoType.TYPE_PUBLIC.getType()) {
                            //Already public
                            Utilities.showMessageDialog(getActivity(), R.string.info, R.string.already_same_status);
                        } else {
                            changeVideoStatus(userVideo.getDbId(), Constants.VideoType.TYPE_PUBLIC);
                        }
                    }
                });
            } else {
                // Owners without the moderator role get two actions: index 0 deletes, and any
                // other index refreshes.
                Utils.showChoiceOptions(getActivity(), R.array.video_options_user, (dialog, which) -> {
                    if (which == 0) {
                        confirmVideoDelete(userVideo);
                    } else {
                        refreshVideo(userVideo.getDbId());
                    }
                });
            }
        } else if (AppInstance.getInstance().getLoggedInUser() != null && AppInstance.getInstance().getLoggedInUser().getRoles() != null && AppInstance.getInstance().getLoggedInUser().getRoles().contains("ROLE_MODERATOR")) {
            // A moderator on someone else's video can only change visibility: index 0 makes it
            // private, and any other index makes it public.
            Utils.showChoiceOptions(getActivity(), R.array.video_options_mod_only, (dialog, which) -> {
                if (which == 0) {
                    if (userVideo.getStatus() == Constants.VideoType.TYPE_PRIVATE.getType()) {
                        //Already private
                        Utilities.showMessageDialog(getActivity(), R.string.info, R.string.already_same_status);
                    } else {
                        changeVideoStatus(userVideo.getDbId(), Constants.VideoType.TYPE_PRIVATE);
                    }
                } else {
                    //Make this video public
                    if (userVideo.getStatus() == Constants.VideoType.TYPE_PUBLIC.getType()) {
                        //Already public
                        Utilities.showMessageDialog(getActivity(), R.string.info, R.string.already_same_status);
                    } else {
                        changeVideoStatus(userVideo.getDbId(), Constants.VideoType.TYPE_PUBLIC);
                    }
                }
            });
        }
    }

    /**
     * Ask the user to confirm before deleting the video
     *
     * @param userVideo
     */
    private void confirmVideoDelete(UserVideo userVideo) {
        // The dialog is modal, and deletion only starts from the positive button.
        MaterialDialog dialog = new MaterialDialog(getActivity(), ModalDialog.INSTANCE);
        dialog.title(R.string.confirm, null);
        dialog.icon(R.mipmap.ic_launcher, null);
        dialog.message(R.string.confirm_delete_video, null, null);
        // The dialog is dismissed before the delete request starts. Returning null satisfies the
        // library's Kotlin callback, whose return type is Unit.
        dialog.positiveButton(R.string.yes, null, dialog1 -> {
            dialog1.dismiss();
            deleteVideo(userVideo);
            return null;
        });
        dialog.negativeButton(R.string.no, null, dialog1 -> {
            dialog1.dismiss();
            return null;
        });
        dialog.show();
    }

    /**
     * Delete the video on the server and remove it from the list.
     *
     * @param userVideo
     */
    private void deleteVideo(UserVideo userVideo) {
        ApplicationApi api = Utilities.getAPI();

        RemoveVideoRequest request = new RemoveVideoRequest();
        // The server identifies the video by its database id.
        request.setPostId(userVideo.getDbId());

        api.removeVideo(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableSingleObserver<RemoveVideoResponse>() {
                    @Override
                    public void onSuccess(RemoveVideoResponse removeVideoResponse) {
                        if (isAdded()) {
                            // Removal uses UserVideo equality. The full data-set refresh is needed
                            // because the removed row's position is not tracked.
                            userVideos.remove(userVideo);
                            adapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (isAdded()) {
                            // On failure the loading view is hidden and the error handler is
                            // called; the row stays in the grid.
                            hideLoading();
                        }
                        Utilities.handleError(e, getActivity());
                    }
                });
    }


    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Open watch video to view videos from the clicked position
     *
     * @param position - clicked video
     */
    private void openWatchVideo(int position) {
        // The request is deep-copied through serialization, so paging that continues here does not
        // change the state handed to the player.
        AppInstance.getInstance().setVideosFragmentRequest(SerializationUtils.clone(currentRequest));
        // The player receives a snapshot of the list, so later appends or removals here do not
        // change it.
        AppInstance.getInstance().setVideosFragment(new ArrayList<>(userVideos));
        // Inside ShowVideosActivity the open goes out over the event bus. Any other BaseActivity
        // opens the videos itself, and other hosts do nothing.
        if (getActivity() instanceof ShowVideosActivity) {
            EventBus.getDefault().post(new OpenVideosEvent(position));
        } else if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).openSingleVideos(position);
        }
    }
}
