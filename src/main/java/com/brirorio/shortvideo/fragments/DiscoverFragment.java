/*
 * Builds a discover screen with a challenge banner slider and horizontal rows of trending tags,
 * latest audios, top followed users, top followed verified users, most liked videos and most
 * viewed videos. Each time the fragment resumes, fetchData starts a request only for the rows
 * whose backing list is still empty. Each fetch method is guarded by its own in-flight flag, which
 * onError or onComplete clears. Responses are delivered on the main thread and ignored once the
 * fragment is inactive; otherwise a set method hides the row's spinner, appends to the row's list
 * and attaches a new adapter. Taps are delegated to the hosting activity, and video taps first
 * store a request and list snapshot in AppInstance, sometimes after refreshing counts from the
 * server.
 */
package com.brirorio.shortvideo.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.brirorio.shortvideo.R;
import com.brirorio.shortvideo.activities.BaseActivity;
import com.brirorio.shortvideo.activities.MainActivity;
import com.brirorio.shortvideo.adapter.ChallengesBannerAdapter;
import com.brirorio.shortvideo.adapter.DiscoverMusicGridAdapter;
import com.brirorio.shortvideo.adapter.DiscoverTagsGridAdapter;
import com.brirorio.shortvideo.adapter.DiscoverUsersGridAdapter;
import com.brirorio.shortvideo.adapter.DiscoverVideosGridAdapter;
import com.brirorio.shortvideo.api.ApplicationApi;
import com.brirorio.shortvideo.application.AppInstance;
import com.brirorio.shortvideo.databinding.FragmentDiscoverBinding;
import com.brirorio.shortvideo.helpers.DbHelper;
import com.brirorio.shortvideo.models.Challenge;
import com.brirorio.shortvideo.models.Tag;
import com.brirorio.shortvideo.models.User;
import com.brirorio.shortvideo.models.UserAudio;
import com.brirorio.shortvideo.models.UserVideo;
import com.brirorio.shortvideo.request.GetChallengeRequest;
import com.brirorio.shortvideo.request.GetUsersRequest;
import com.brirorio.shortvideo.request.GetVideoRequest;
import com.brirorio.shortvideo.request.GetVideosRequest;
import com.brirorio.shortvideo.request.PaginationRequest;
import com.brirorio.shortvideo.utils.Utilities;
import com.smarteist.autoimageslider.IndicatorView.animation.type.IndicatorAnimationType;
import com.smarteist.autoimageslider.SliderAnimations;

import io.reactivex.FlowableSubscriber;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.SerializationUtils;
import org.reactivestreams.Subscription;

/**
 * Implements View.OnClickListener only for the search view; every other click is wired through
 * lambdas or adapter listeners.
 */
public class DiscoverFragment extends BaseFragment implements View.OnClickListener {
    private FragmentDiscoverBinding binding;
    /**
     * Filled lazily by getMainActivity on its first call and reused afterwards.
     */
    private BaseActivity mainActivity;
    /**
     * Each adapter field is replaced with a new adapter whenever its set method accepts a
     * response.
     */
    private DiscoverVideosGridAdapter discoverVideosGridAdapterTopViewed;
    private DiscoverVideosGridAdapter discoverVideosGridAdapterTopLiked;
    private DiscoverUsersGridAdapter discoverUsersGridAdapter;
    private DiscoverUsersGridAdapter discoverUsersGridAdapterVerified;
    private DiscoverTagsGridAdapter discoverTagsGridAdapter;
    /**
     * Holds the request used by the latest fetch of each video row; taps clone it rather than
     * passing this shared instance.
     */
    private GetVideosRequest requestFetchTopViewed;
    private GetVideosRequest requestFetchTopLiked;
    /**
     * In-flight flags, one per row, set when a fetch starts and cleared in onError or onComplete,
     * so overlapping resumes never start a second request for the same row.
     */
    private boolean fetchingTopViewed;
    private boolean fetchingTopLiked;
    private boolean fetchingUsers;
    private boolean fetchingUsersVerified;
    private boolean fetchingAudios;
    private boolean fetchingTrending;

    /**
     * These lists are only appended to here and never cleared, so their emptiness in fetchData
     * decides whether a row is fetched again on resume.
     */
    private final List<UserVideo> topViewedUserVideos = new ArrayList<>();
    private final List<UserVideo> topLikedUserVideos = new ArrayList<>();
    private final List<User> topUsers = new ArrayList<>();
    private final List<User> topVerifiedUsers = new ArrayList<>();
    private final List<Tag> topTags = new ArrayList<>();
    private ChallengesBannerAdapter challengesBannerAdapter;

    private final List<Challenge> challengeList = new ArrayList<>();
    /**
     * Same role as the other in-flight flags, for the challenge banner.
     */
    private boolean challengesFetching = false;

    private DiscoverMusicGridAdapter discoverMusicGridAdapter;

    private final List<UserAudio> topMusic = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The binding is inflated without the container, and its root is returned as the
        // fragment's view.
        binding = FragmentDiscoverBinding.inflate(inflater);
        binding.search.setOnClickListener(this);
        // Each view-all button only delegates to the hosting activity; nothing here depends on
        // whether the row has loaded.
        binding.viewAllTopLiked.setOnClickListener(view ->
            getMainActivity().openTopLikedVideos());
        binding.viewAllTopViewed.setOnClickListener(view ->
            getMainActivity().openTopViewedVideos());
        binding.viewAllTopMusic.setOnClickListener(view ->
                getMainActivity().openTopMusic());
        binding.viewAllTopUsers.setOnClickListener(view ->
                getMainActivity().openTopUsers());
        binding.viewAllTopUsersVerified.setOnClickListener(view ->
                getMainActivity().openTopUsersVerified());
        binding.viewAllTrending.setOnClickListener(view ->
                getMainActivity().openTopTags());
        return binding.getRoot();
    }

    /**
     * Casts to MainActivity, so if the host activity is of another type the first call throws
     * ClassCastException; after that, the cached reference is returned.
     */
    private BaseActivity getMainActivity() {
        if (mainActivity == null) {
            mainActivity = (MainActivity) getActivity();
        }
        return mainActivity;
    }

    public void openSearch() {
        getMainActivity().openSearch();
    }

    /**
     * Only the search view is registered with this listener, so any other id falls through and
     * does nothing.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.search) {
            openSearch();
        }
    }

    /**
     * Receives each emission of the most viewed videos request and turns it into the row's
     * contents.
     */
    private void setTopViewed(List<UserVideo> uValues) {
        // The spinner is hidden before validation, so it disappears even when the response is
        // rejected below.
        binding.loadingViewTopViewed.loadingView.setVisibility(View.GONE);
        // Only the first element is inspected: a null, empty list, or one whose first video has no
        // db id leaves the row unchanged.
        if (uValues == null || uValues.isEmpty() || uValues.get(0).getDbId() == null) {
            return;
        }

        // A status of 102 on the first element makes the whole list ignored, and nothing is added.
        if (uValues.get(0).getStatus() == 102) {
            return;
        }

        // Duplicates are skipped through UserVideo's equals; for example, with [A, B] already held
        // and [B, C] arriving, the list becomes [A, B, C].
        for (UserVideo uv : uValues) {
            if (!topViewedUserVideos.contains(uv)) {
                topViewedUserVideos.add(uv);
            }
        }

        // A new adapter is built over the shared list on every accepted emission instead of
        // notifying the existing one.
        discoverVideosGridAdapterTopViewed = new DiscoverVideosGridAdapter(getContext(), topViewedUserVideos,
                new DiscoverVideosGridAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(int pos, UserVideo userVideo, View view) {
                        // Passes a serialized deep copy of the request and a new list holding the
                        // same video references, so the opened screen is not affected when a later
                        // fetch replaces requestFetchTopViewed or appends to the row's list.
                        openWatchVideo(userVideo, pos, SerializationUtils.clone(requestFetchTopViewed), new ArrayList<>(topViewedUserVideos));
                    }
                });
        binding.topviewed.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        binding.topviewed.setAdapter(discoverVideosGridAdapterTopViewed);
    }

    /**
     * Reloads one video from the server, copies its live counters into the given object, stores
     * the request and list in AppInstance, and opens the single-video screen at pos; it opens the
     * screen even when the reload fails.
     */
    public void refreshAndOpenVideo(final UserVideo uv, final int pos, final GetVideosRequest getVideosRequest, final List<UserVideo> uVideos) {
        GetVideoRequest request = new GetVideoRequest();
        // The logged-in user's id is sent only when someone is logged in; otherwise the request
        // carries just the object id.
        if (AppInstance.getInstance().getLoggedInUser() != null) {
            request.setLoginUserId(AppInstance.getInstance().getLoggedInUser().getId());
        }
        // Uses the fragment-wide loading view, not a row spinner, because the whole screen waits
        // for this reload before navigating.
        binding.loadingView.loadingView.setVisibility(View.VISIBLE);
        request.setObjId(uv.getDbId());
        Utilities.getAPI()
                .publicVideo(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableSingleObserver<UserVideo>() {
                    @Override
                    public void onSuccess(UserVideo value) {
                        // The ArrayList copy constructor copies references, so uVideos contains
                        // this same uv object, and the copied like flag and counts show up in the
                        // list that is opened.
                        if (Utilities.isFragmentActive(DiscoverFragment.this)) {
                            binding.loadingView.loadingView.setVisibility(View.GONE);
                            uv.setLikedByLoggedInUser(value.getLikedByLoggedInUser());
                            uv.setNoOfComments(value.getNoOfComments());
                            uv.setNoOfViews(value.getNoOfViews());
                            uv.setNoOfLikes(value.getNoOfLikes());
                            // The request and list are stored in AppInstance before
                            // openSingleVideos is called, because pos is only meaningful as an
                            // index into uVideos.
                            AppInstance.getInstance().setVideosFragmentRequest(getVideosRequest);
                            AppInstance.getInstance().setVideosFragment(uVideos);
                            getMainActivity().openSingleVideos(pos);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure the screen still opens, using the counts already cached.
                        // handleError runs even if the fragment is inactive and is given no
                        // context.
                        if (Utilities.isFragmentActive(DiscoverFragment.this)) {
                            binding.loadingView.loadingView.setVisibility(View.GONE);
                            AppInstance.getInstance().setVideosFragmentRequest(getVideosRequest);
                            AppInstance.getInstance().setVideosFragment(uVideos);
                            getMainActivity().openSingleVideos(pos);
                        }
                        Utilities.handleError(e, null);
                    }
                });
    }

    /**
     * The parameters shadow the fields of the same names; both rows call this, so the values may
     * come from either row.
     */
    private void openWatchVideo(UserVideo userVideo, int pos, GetVideosRequest requestFetchTopViewed, List<UserVideo> topViewedUserVideos) {
        // Videos passed through cacheMostViewedVideos or cacheMostLikedVideos are flagged cached,
        // so taps on these rows take the refresh path.
        if (userVideo.isCached()) {
            refreshAndOpenVideo(userVideo, pos, requestFetchTopViewed, topViewedUserVideos);
        } else {
            AppInstance.getInstance().setVideosFragmentRequest(requestFetchTopViewed);
            AppInstance.getInstance().setVideosFragment(topViewedUserVideos);
            getMainActivity().openSingleVideos(pos);
        }
    }

    /**
     * Starts the most viewed request unless one is already running, and feeds each emission
     * through cacheMostViewedVideos and then setTopViewed.
     */
    private void fetchMostViewedVideos() {
        if (fetchingTopViewed) {
            return;
        }

        fetchingTopViewed = true;

        // A new request object is taken from Utilities on every fetch and kept in the field,
        // because later taps clone whatever it holds.
        requestFetchTopViewed = Utilities.getVideosRequest();
        requestFetchTopViewed.setType(GetVideosRequest.TYPE_MOST_VIEWED);
        binding.loadingViewTopViewed.loadingView.setVisibility(View.VISIBLE);
        Utilities.getApplicationAPI().publicTopViewedVideos(requestFetchTopViewed, false)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(DiscoverFragment::cacheMostViewedVideos)
                .subscribe(new FlowableSubscriber<List<UserVideo>>() {
                    @Override
                    public void onSubscribe(Subscription subscription) {
                        // Requests an unbounded number of items, so every emission of the Flowable
                        // is delivered without further demand.
                        subscription.request(Long.MAX_VALUE);
                    }

                    @Override
                    public void onNext(List<UserVideo> uValues) {
                        // Emissions that arrive after the fragment stops being active are dropped,
                        // so binding is not touched.
                        if (Utilities.isFragmentActive(DiscoverFragment.this)) {
                            setTopViewed(uValues);
                        }
                    }

                    @Override
                    public void onError(Throwable t) {
                        // The flag is cleared on both terminal paths. If the fetch fails and the
                        // list stays empty, the next onResume tries again.
                        fetchingTopViewed = false;
                        if (Utilities.isFragmentActive(DiscoverFragment.this)) {
                            binding.loadingViewTopViewed.loadingView.setVisibility(View.GONE);
                        }
                        Utilities.handleError(t, getActivity());
                    }

                    @Override
                    public void onComplete() {
                        fetchingTopViewed = false;
                    }
                });
    }

    /**
     * Flags every video as cached and sets its like marker to "Liked" or null from the local
     * DbHelper record, then registers the list with AppInstance; an exception thrown here goes to
     * the subscriber's onError through map.
     */
    static List<UserVideo> cacheMostViewedVideos(List<UserVideo> videos) throws Exception {
        for (UserVideo v : videos) {
            v.setCached(true);
            v.setLikedByLoggedInUser(DbHelper.getInstance().isLiked(v.getDbId()) ? "Liked" : null);
        }
        AppInstance.getInstance().videosLoaded(videos, true);
        return videos;
    }

    /**
     * Handles most liked emissions with the same rules as setTopViewed, including the db id and
     * status 102 checks and duplicate skipping, and fills toplikedview.
     */
    private void setTopLiked(List<UserVideo> uValues) {
        binding.loadingViewTopLiked.loadingView.setVisibility(View.GONE);
        if (uValues == null || uValues.isEmpty() || uValues.get(0).getDbId() == null) {
            return;
        }

        if (uValues.get(0).getStatus() == 102) {
            return;
        }

        for (UserVideo uv : uValues) {
            if (!topLikedUserVideos.contains(uv)) {
                topLikedUserVideos.add(uv);
            }
        }

        discoverVideosGridAdapterTopLiked = new DiscoverVideosGridAdapter(getContext(), topLikedUserVideos,
                new DiscoverVideosGridAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(int pos, UserVideo userVideo, View view) {
                        openWatchVideo(userVideo, pos, SerializationUtils.clone(requestFetchTopLiked), new ArrayList<>(topLikedUserVideos));
                    }
                });
        binding.toplikedview.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        binding.toplikedview.setAdapter(discoverVideosGridAdapterTopLiked);
    }

    /**
     * Follows the fetchMostViewedVideos pattern for the most liked row, storing its own request
     * for later cloning.
     */
    private void fetchMostLikedVideos() {
        if (fetchingTopLiked) {
            return;
        }

        fetchingTopLiked = true;

        requestFetchTopLiked = Utilities.getVideosRequest();
        requestFetchTopLiked.setType(GetVideosRequest.TYPE_MOST_LIKES);
        binding.loadingViewTopLiked.loadingView.setVisibility(View.VISIBLE);
        Utilities.getApplicationAPI().publicTopLikedVideos(requestFetchTopLiked, false)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(DiscoverFragment::cacheMostLikedVideos)
                .subscribe(new FlowableSubscriber<List<UserVideo>>() {
                    @Override
                    public void onSubscribe(Subscription subscription) {
                        subscription.request(Long.MAX_VALUE);
                    }

                    @Override
                    public void onNext(List<UserVideo> uValues) {
                        if (Utilities.isFragmentActive(DiscoverFragment.this)) {
                            setTopLiked(uValues);
                        }
                    }

                    @Override
                    public void onError(Throwable t) {
                        fetchingTopLiked = false;
                        if (Utilities.isFragmentActive(DiscoverFragment.this)) {
                            binding.loadingViewTopLiked.loadingView.setVisibility(View.GONE);
                        }
                        Utilities.handleError(t, getActivity());
                    }

                    @Override
                    public void onComplete() {
                        fetchingTopLiked = false;
                    }
                });
    }

    /**
     * Has the same body as cacheMostViewedVideos and is applied to the most liked response.
     */
    static List<UserVideo> cacheMostLikedVideos(List<UserVideo> videos) throws Exception {
        for (UserVideo v : videos) {
            v.setCached(true);
            v.setLikedByLoggedInUser(DbHelper.getInstance().isLiked(v.getDbId()) ? "Liked" : null);
        }
        AppInstance.getInstance().videosLoaded(videos, true);
        return videos;
    }


    // top users

    private void setTopUsers(List<User> uValues) {
        // Unlike the video rows, there is no db id check and no duplicate filter; if the same
        // users are emitted twice, they appear twice.
        binding.loadingViewTopUsers.loadingView.setVisibility(View.GONE);
        if (uValues == null || uValues.isEmpty()) {
            return;
        }

        if (uValues.get(0).getStatus() == 102) {
            return;
        }
            topUsers.addAll(uValues);

        discoverUsersGridAdapter = new DiscoverUsersGridAdapter(getContext(), topUsers,
                new DiscoverUsersGridAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(int pos, User user, View view) {
                        getMainActivity().openUserProfile(user);
                    }
                });
        binding.topusersview.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        binding.topusersview.setAdapter(discoverUsersGridAdapter);
    }
    /**
     * Has the same rules as setTopUsers, but fills the verified users list and view.
     */
    private void setTopUsersVerified(List<User> uValues) {
        binding.loadingViewTopUsersVerified.loadingView.setVisibility(View.GONE);
        if (uValues == null || uValues.isEmpty()) {
            return;
        }

        if (uValues.get(0).getStatus() == 102) {
            return;
        }
            topVerifiedUsers.addAll(uValues);

        discoverUsersGridAdapterVerified = new DiscoverUsersGridAdapter(getContext(), topVerifiedUsers,
                new DiscoverUsersGridAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(int pos, User user, View view) {
                        getMainActivity().openUserProfile(user);
                    }
                });
        binding.topusersverifiedview.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        binding.topusersverifiedview.setAdapter(discoverUsersGridAdapterVerified);
    }

    /**
     * Requests the first page of ten users of type "top_followed" (offset 0), with no paging
     * beyond that.
     */
    private void fetchTopUsers() {
        if (fetchingUsers) {
            return;
        }

        fetchingUsers = true;

        GetUsersRequest getUsersRequest = new GetUsersRequest();
        getUsersRequest.setType("top_followed");
        getUsersRequest.setLimit(10);
        getUsersRequest.setOffset(0);
        binding.loadingViewTopUsers.loadingView.setVisibility(View.VISIBLE);
        Utilities.getApplicationAPI().getUsers(getUsersRequest, false)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new FlowableSubscriber<List<User>>() {

                    @Override
                    public void onSubscribe(Subscription s) {
                        s.request(Long.MAX_VALUE);
                    }

                    @Override
                    public void onNext(List<User> uValues) {
                        if (Utilities.isFragmentActive(DiscoverFragment.this)) {
                            setTopUsers(uValues);
                        }
                    }

                    @Override
                    public void onError(Throwable t) {
                        fetchingUsers = false;
                        if (Utilities.isFragmentActive(DiscoverFragment.this)) {
                            binding.loadingViewTopUsers.loadingView.setVisibility(View.GONE);
                        }
                        Utilities.handleError(t, getActivity());
                    }

                    @Override
                    public void onComplete() {
                        fetchingUsers = false;
                    }
                });
    }
    /**
     * Same as fetchTopUsers with type "top_followed_verified" and its own flag and spinner.
     */
    private void fetchTopUsersVerified() {
        if (fetchingUsersVerified) {
            return;
        }

        fetchingUsersVerified = true;

        GetUsersRequest getUsersRequest = new GetUsersRequest();
        getUsersRequest.setType("top_followed_verified");
        getUsersRequest.setLimit(10);
        getUsersRequest.setOffset(0);
        binding.loadingViewTopUsersVerified.loadingView.setVisibility(View.VISIBLE);
        Utilities.getApplicationAPI().getUsers(getUsersRequest, false)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new FlowableSubscriber<List<User>>() {

                    @Override
                    public void onSubscribe(Subscription s) {
                        s.request(Long.MAX_VALUE);
                    }

                    @Override
                    public void onNext(List<User> uValues) {
                        if (Utilities.isFragmentActive(DiscoverFragment.this)) {
                            setTopUsersVerified(uValues);
                        }
                    }

                    @Override
                    public void onError(Throwable t) {
                        fetchingUsersVerified = false;
                        if (Utilities.isFragmentActive(DiscoverFragment.this)) {
                            binding.loadingViewTopUsersVerified.loadingView.setVisibility(View.GONE);
                        }
                        Utilities.handleError(t, getActivity());
                    }

                    @Override
                    public void onComplete() {
                        fetchingUsersVerified = false;
                    }
                });
    }


    // top audios


    private void setTopAudios(List<UserAudio> uValues) {
        // Appends audios without a duplicate check once the empty and status 102 checks pass; a
        // tap opens the audio in the host activity.
        binding.loadingViewTopMusic.loadingView.setVisibility(View.GONE);
        if (uValues == null || uValues.isEmpty()) {
            return;
        }

        if (uValues.get(0).getStatus() == 102) {
            return;
        }

            topMusic.addAll(uValues);


        discoverMusicGridAdapter = new DiscoverMusicGridAdapter(getContext(), topMusic,
                new DiscoverMusicGridAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(int pos, UserAudio ua, View view) {
                        getMainActivity().openAudio(ua);
                    }
                });
        binding.songview.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        binding.songview.setAdapter(discoverMusicGridAdapter);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Asks the system to dispatch window insets again to the new view hierarchy.
        ViewCompat.requestApplyInsets(view);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume. On the first one, all seven lists are empty and seven requests
        // start; on a later resume where only the tag fetch came back empty, only fetchTopTags
        // runs.
        fetchData();
    }

    /**
     * Decides for each row independently, from list emptiness; the in-flight flags inside each
     * fetch method stop a request that is still running from being duplicated.
     */
    private void fetchData() {
        if (topTags.isEmpty()) {
            fetchTopTags();
        }

        if (challengeList.isEmpty()) {
            fetchChallengesData();
        }

        if (topMusic.isEmpty()) {
            fetchTopAudios();
        }

        if (topUsers.isEmpty()) {
            fetchTopUsers();
        }
        if (topVerifiedUsers.isEmpty()) {
            fetchTopUsersVerified();
        }

        if (topLikedUserVideos.isEmpty()) {
            fetchMostLikedVideos();
        }

        if (topViewedUserVideos.isEmpty()) {
            fetchMostViewedVideos();
        }

    }

    /**
     * Fetches the first ten latest audios (offset 0) and feeds each emission to setTopAudios.
     */
    private void fetchTopAudios() {
        if (fetchingAudios) {
            return;
        }

        fetchingAudios = true;

        PaginationRequest pRequest = new PaginationRequest();
        pRequest.setLimit(10);
        pRequest.setOffset(0);
        binding.loadingViewTopMusic.loadingView.setVisibility(View.VISIBLE);
        Utilities.getApplicationAPI().publicTopLatestAudios(pRequest, false)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new FlowableSubscriber<List<UserAudio>>() {

                    @Override
                    public void onSubscribe(Subscription s) {
                        s.request(Long.MAX_VALUE);
                    }

                    @Override
                    public void onNext(List<UserAudio> uAudios) {
                        if (Utilities.isFragmentActive(DiscoverFragment.this)) {
                            setTopAudios(uAudios);
                        }
                    }

                    @Override
                    public void onError(Throwable t) {
                        fetchingAudios = false;
                        if (Utilities.isFragmentActive(DiscoverFragment.this)) {
                            binding.loadingViewTopMusic.loadingView.setVisibility(View.GONE);
                        }
                        Utilities.handleError(t, getActivity());
                    }

                    @Override
                    public void onComplete() {
                        fetchingAudios = false;
                    }
                });
    }

    // top tags

    private void setTopTags(List<Tag> uValues) {
        // Applies the same empty and status 102 checks as the other rows, appends without
        // deduplication, and opens the tag's hashtag screen on tap.
        binding.loadingViewTrending.loadingView.setVisibility(View.GONE);
        if (uValues == null || uValues.isEmpty()) {
            return;
        }

        if (uValues.get(0).getStatus() == 102) {
            return;
        }

            topTags.addAll(uValues);
        discoverTagsGridAdapter = new DiscoverTagsGridAdapter(getContext(), topTags,
                new DiscoverTagsGridAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(int pos, Tag tag, View view) {
                        getMainActivity().openHashTag(tag);
                    }
                });
        binding.trendingview.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        binding.trendingview.setAdapter(discoverTagsGridAdapter);
    }

    /**
     * Fetches the first ten latest tags (offset 0) under the fetchingTrending flag.
     */
    private void fetchTopTags() {
        if (fetchingTrending) {
            return;
        }

        fetchingTrending = true;

        PaginationRequest pRequest = new PaginationRequest();
        pRequest.setLimit(10);
        pRequest.setOffset(0);
        binding.loadingViewTrending.loadingView.setVisibility(View.VISIBLE);
        Utilities.getApplicationAPI().publicTopLatestTags(pRequest, false)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new FlowableSubscriber<List<Tag>>() {

                    @Override
                    public void onSubscribe(Subscription s) {
                        s.request(Long.MAX_VALUE);
                    }

                    @Override
                    public void onNext(List<Tag> uValues) {
                        if (Utilities.isFragmentActive(DiscoverFragment.this)) {
                            setTopTags(uValues);
                        }
                    }

                    @Override
                    public void onError(Throwable t) {
                        fetchingTrending = false;
                        if (Utilities.isFragmentActive(DiscoverFragment.this)) {
                            binding.loadingViewTrending.loadingView.setVisibility(View.GONE);
                        }
                        Utilities.handleError(t, getActivity());
                    }

                    @Override
                    public void onComplete() {
                        fetchingTrending = false;
                    }
                });
    }

    /**
     * There is no spinner for this section, so nothing is hidden before validation; the slider is
     * only configured, started and shown after a non-empty list whose first challenge's status is
     * not 102.
     */
    private void setChallenges(List<Challenge> challenges) {
        if (challenges == null || challenges.isEmpty()) {
            return;
        }
        if (challenges.get(0).getStatus() == 102) {
            return;
        }
        challengeList.addAll(challenges);

        // The adapter is recreated over the shared challengeList on each accepted emission and
        // replaces the slider's previous adapter.
        challengesBannerAdapter = new ChallengesBannerAdapter(getActivity(), challengeList, new ChallengesBannerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int pos, Challenge challenge) {
                // The guard runs at tap time, because the banner can still be tapped after the
                // fragment stops being active.
                if (Utilities.isFragmentActive(DiscoverFragment.this)) {
                    BaseActivity activity = (BaseActivity) getActivity();
                    // The banner's action button starts a capture for the challenge; any other
                    // view opens its hashtag.
                    if (view.getId() == R.id.btnAction) {
                        activity.captureVideo(challenge);
                    } else {
                        activity.openHashTag(challenge.getChallengeHashTag());
                    }
                }
            }
        });
        binding.imageSlider.setSliderAdapter(challengesBannerAdapter);
        binding.imageSlider.setIndicatorAnimation(IndicatorAnimationType.WORM);
        binding.imageSlider.setSliderTransformAnimation(   SliderAnimations.SIMPLETRANSFORMATION);
        // Auto-cycling starts before the slider is made visible, on every accepted emission.
        binding.imageSlider.startAutoCycle();
        binding.imageSlider.setVisibility(View.VISIBLE);
    }

    /**
     * Unlike the other rows, this uses getAPI with a one-argument call and shows no loading
     * indicator. The flag is set only after the request for the first ten challenges is built.
     */
    private void fetchChallengesData() {
        if (challengesFetching ) {
            return;
        }
        GetChallengeRequest request = new GetChallengeRequest();
        request.setLimit(10);
        request.setOffset(0);


        ApplicationApi api = Utilities.getAPI();
        challengesFetching = true;
        api.publicChallenges(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new FlowableSubscriber<List<Challenge>>() {
                    @Override
                    public void onSubscribe(Subscription s) {
                        s.request(Long.MAX_VALUE);
                    }

                    @Override
                    public void onNext(List<Challenge> challenges) {
                        if (Utilities.isFragmentActive(DiscoverFragment.this)) {
                            setChallenges(challenges);
                        }
                    }

                    @Override
                    public void onError(Throwable t) {
                        // Clearing the flag lets the next onResume retry while challengeList is
                        // still empty; no view is touched here, so no active check is needed
                        // before handleError.
                        challengesFetching = false;
                        Utilities.handleError(t, getActivity());
                    }

                    @Override
                    public void onComplete() {
                        challengesFetching = false;
                    }
                }
        );
    }
}
