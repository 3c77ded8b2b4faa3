/*
 * Runs a text search for users, tags or videos and shows the results in one RecyclerView whose
 * adapter and layout manager change with the selected type. Typing, the search button,
 * swipe-to-refresh, the type buttons and scrolling all lead to startSearch, which either builds a
 * new paged SearchRequest (limit 10, offset 0) or keeps the current one, then calls searchUsers,
 * searchTags or searchVideos. Each runs an RxJava call on the io scheduler with results delivered
 * on the main thread to addUser, addTags or addVideo, which create the adapter lazily, append the
 * page and mark the end of results. loadMore moves the offset forward when the scroll listener
 * sees the list near its end, and type and key survive recreation through the saved-state bundle.
 */
package com.brirorio.shortvideo.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.brirorio.shortvideo.R;
import com.brirorio.shortvideo.activities.BaseActivity;
import com.brirorio.shortvideo.activities.SearchActivity;
import com.brirorio.shortvideo.adapter.SearchVideosGridAdapter;
import com.brirorio.shortvideo.adapter.TagsAdapter;
import com.brirorio.shortvideo.adapter.UsersAdapter;
import com.brirorio.shortvideo.application.AppInstance;
import com.brirorio.shortvideo.databinding.FragmentSearchBinding;
import com.brirorio.shortvideo.models.Tag;
import com.brirorio.shortvideo.models.User;
import com.brirorio.shortvideo.models.UserVideo;
import com.brirorio.shortvideo.request.GetVideosRequest;
import com.brirorio.shortvideo.request.SearchRequest;
import com.brirorio.shortvideo.utils.Utilities;

import io.reactivex.FlowableSubscriber;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.SerializationUtils;
import org.apache.commons.lang3.StringUtils;
import org.reactivestreams.Subscription;

public class SearchFragment extends BaseFragment {

    /**
     * KEY and TYPE are the bundle keys written in onSaveInstanceState and read back in
     * onCreateView; the three TYPE_ values are the only types that startSearch and the scroll
     * listener act on.
     */
    public static String KEY = "key";
    public static String TYPE = "TYPE";
    public static String TYPE_USERS = "TYPE_USERS";
    public static String TYPE_TAGS = "TYPE_TAGS";
    public static String TYPE_VIDEOS = "TYPE_VIDEOS";
    /**
     * type picks the active list and adapter; key is the search text that startSearch last read
     * from searchEdit.
     */
    String type, key;
    private FragmentSearchBinding binding;
    private RecyclerView recyclerView;
    /**
     * The adapters are built around these same list objects, so each change here is followed by a
     * notify call on the matching adapter to update the view.
     */
    private List<User> users = new ArrayList<>();
    private List<UserVideo> videos = new ArrayList<>();
    private List<Tag> tags = new ArrayList<>();
    private UsersAdapter usersAdapter;
    private TagsAdapter tagsListAdapter;
    private SearchVideosGridAdapter videosGridAdapter;
    /**
     * Holds the paging state (offset, limit, end-of-results flag) for the current type and key;
     * setting it to null makes the next startSearch build a fresh request.
     */
    private SearchRequest searchRequest;
    /**
     * Key from the previous startSearch call, compared case-insensitively with the new key to
     * detect a changed query.
     */
    private String lastKey = null;



    // Debounces typing: the search runs one second after the last accepted change.
    private void executeSearch(String text) {
        // One- and two-character texts are dropped. Empty text would pass this check, but
        // onTextChanged never sends it, and startSearch returns early on an empty key anyway.
        if (!TextUtils.isEmpty(text) && text.length() < 3) {
            return;
        }
        // Both fields are already set where they are declared; these checks only rebuild them if
        // they have been set to null.
        if (searchHandler == null) {
            searchHandler = new Handler();
        }
        if (searchTask == null) {
            searchTask = () -> startSearch(true);
        }
        // Cancelling every pending callback first means that typing "cat" and then "cats" within
        // one second runs a single search, 1000 ms after "cats".
        searchHandler.removeCallbacksAndMessages(null);
        searchHandler.postDelayed(searchTask, 1000);

    }


    /**
     * A Handler built with no arguments binds to the Looper of the thread that constructs the
     * fragment; searchTask always refreshes, so a typed query starts again from offset 0.
     */
    private Runnable searchTask = () -> startSearch(true);
    private Handler searchHandler = new Handler();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        // init wires listeners onto the binding's views, so it has to run after inflation.
        binding = FragmentSearchBinding.inflate(inflater);
        recyclerView = binding.recylerview;

        init();

        // The restored key is written into searchEdit before the TextWatcher below is attached, so
        // it does not start the debounce; the startSearch call at the end of this method runs that
        // query instead.
        if (savedInstanceState != null) {
            type = savedInstanceState.getString(TYPE);
            key = savedInstanceState.getString(KEY);
            binding.searchEdit.setText(key);
        } else {
            // On a fresh start the users search is selected by default.
            type = TYPE_USERS;
        }

        binding.searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                //nothing
            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {
                // Clearing the field starts no search, and the results already on screen stay in
                // place.
                if (s == null || s.length() == 0) {
                    return;
                }
                executeSearch(s.toString());
            }

            @Override
            public void afterTextChanged(Editable editable) {
                //nothing
            }
        });

        // Highlights the current type's button and empties all three lists before the first
        // search.
        searchTypeSelected();
        // searchRequest is still null here, so a new request is built; with an empty key this only
        // stops the refresh indicator.
        startSearch(false);

        return binding.getRoot();
    }

    /**
     * Resets all three buttons to blackTransparent, then marks the selected one with colorAccent;
     * a null or unknown type leaves none marked.
     */
    private void searchTypeSelected() {
        binding.btnSearchTags.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.blackTransparent));
        binding.btnSearchUser.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.blackTransparent));
        binding.btnSearchVideo.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.blackTransparent));
        if (type != null && type.equals(TYPE_USERS)) {
            binding.btnSearchUser.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorAccent));
        } else if (type != null && type.equals(TYPE_TAGS)) {
            binding.btnSearchTags.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorAccent));
        } else if (type != null && type.equals(TYPE_VIDEOS)) {
            binding.btnSearchVideo.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorAccent));
        }

        // All three lists are emptied so that a type switch starts from nothing; an adapter is
        // notified only if it has already been created.
        this.users.clear();
        if (usersAdapter != null) {
            usersAdapter.notifyDataSetChanged();
        }

        this.tags.clear();
        if (tagsListAdapter != null) {
            tagsListAdapter.notifyDataSetChanged();
        }

        this.videos.clear();
        if (videosGridAdapter != null) {
            videosGridAdapter.notifyDataSetChanged();
        }

    }

    private void init() {
        setupScrollListener();

        // The Tags and Users buttons do nothing when their type is already selected. Any switch
        // sets searchRequest to null, so startSearch begins again at offset 0.
        binding.btnSearchTags.setOnClickListener(view -> {
            if (type == null || !type.equals(TYPE_TAGS)) {
                searchRequest = null;
            } else {
                if (type.equals(TYPE_TAGS)) {
                    return;
                }
            }
            type = TYPE_TAGS;

            searchTypeSelected();
            startSearch(false);
        });

        binding.btnSearchUser.setOnClickListener(view -> {
            if (type == null || !type.equals(TYPE_USERS)) {
                searchRequest = null;
            } else {
                if (this.type.equals(TYPE_USERS)) {
                    return;
                }
            }

            type = TYPE_USERS;
            searchTypeSelected();
            startSearch(false);
        });

        // There is no early return here, so tapping Videos while it is already selected keeps the
        // current searchRequest, with its offset, while the list is cleared and searched again.
        binding.btnSearchVideo.setOnClickListener(view -> {
            if (type == null || !type.equals(TYPE_VIDEOS)) {
                searchRequest = null;
            }
            type = TYPE_VIDEOS;
            searchTypeSelected();
            startSearch(false);
        });


        // The search button always forces a refresh of the current text.
        binding.search.setOnClickListener(view -> {

            startSearch(true);
        });


        binding.searchEdit.requestFocus();
        // post defers showing the keyboard until the field has been laid out and attached.
        binding.searchEdit.post(() -> Utilities.showSoftKeyboard(getActivity()));

        // Pull-to-refresh runs the current query again from offset 0.
        binding.swiperefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                startSearch(true);
            }
        });
    }

    private void startSearch(boolean refresh) {
        // The old key is saved before searchEdit is read, so the two can be compared below.
        this.lastKey = key;
        this.key = binding.searchEdit.getText().toString();

        // A new request is made when there is none, on a forced refresh, or when the text changed
        // other than in letter case. For example, going from "Cat" to "cat" keeps the same request
        // and its offset.
        if (searchRequest == null || refresh || !StringUtils.equalsIgnoreCase(lastKey, key)) {
            // A changed key also counts as a refresh, so the result callback clears the old
            // results before it appends new ones.
            refresh = refresh || !StringUtils.equalsIgnoreCase(lastKey, key);
            searchRequest = new SearchRequest();
            searchRequest.setLimit(10);
            searchRequest.setOffset(0);
        }

        // This check comes after the request is built, so an empty key still resets paging but
        // sends nothing and only stops the swipe indicator.
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(type)) {
            binding.swiperefresh.setRefreshing(false);
            return;
        }

        // The first page or a refresh shows the shimmer in place of the list; later pages show the
        // footer loadingView, which loadMore also treats as a sign that a page is still pending.
        if (searchRequest.getOffset() == 0 || refresh) {
            binding.shimmerViewContainer.shimmerViewContainer.startShimmer();
            binding.shimmerViewContainer.shimmerViewContainer.setVisibility(View.VISIBLE);
            binding.recylerview.setVisibility(View.GONE);
        } else {
            binding.loadingView.loadingView.setVisibility(View.VISIBLE);
        }
        if (type != null && type.equals(TYPE_USERS)) {
            // The adapter is attached only if it exists and the RecyclerView holds a different
            // adapter class; on the very first search it is null, and initializeUsersAdapter
            // attaches it when results arrive.
            if (usersAdapter != null && (binding.recylerview.getAdapter() == null || !(binding.recylerview.getAdapter() instanceof UsersAdapter))) {
                binding.recylerview.setAdapter(usersAdapter);
                binding.recylerview.setLayoutManager(new LinearLayoutManager(getContext()));
            }
            searchUsers(refresh);
        } else if (type != null && type.equals(TYPE_TAGS)) {
            if (tagsListAdapter != null && (binding.recylerview.getAdapter() == null || !(binding.recylerview.getAdapter() instanceof TagsAdapter))) {
                binding.recylerview.setAdapter(tagsListAdapter);
                binding.recylerview.setLayoutManager(new LinearLayoutManager(getContext()));
            }
            searchTags(refresh);
        } else if (type != null && type.equals(TYPE_VIDEOS)) {
            if (videosGridAdapter != null && (binding.recylerview.getAdapter() == null || !(binding.recylerview.getAdapter() instanceof SearchVideosGridAdapter))) {
                binding.recylerview.setAdapter(videosGridAdapter);
                // Videos use a three-column grid. GridLayoutManager extends LinearLayoutManager,
                // which the cast in the scroll listener depends on.
                binding.recylerview.setLayoutManager(new GridLayoutManager(getContext(), 3));
            }
            searchVideos(refresh);
        }


    }

    private SearchActivity searchActivity;

    /**
     * Caches the host cast on first use; if the host is not a SearchActivity, the cast throws
     * ClassCastException.
     */
    private SearchActivity getSearchActivity() {
        if (searchActivity == null) {
            searchActivity = (SearchActivity) getActivity();
        }
        return searchActivity;
    }

    private void openProfile(User user) {
        getSearchActivity().openUserProfile(user.getId(), user.getUserName());
    }

    /**
     * Hides the footer and shows the list in every case, but stops the shimmer only when it is
     * visible; any exception is sent to Crashlytics instead of being thrown.
     */
    private void hideLoading() {
        try {
            if (binding.shimmerViewContainer.shimmerViewContainer.getVisibility() == View.VISIBLE) {
                binding.shimmerViewContainer.shimmerViewContainer.stopShimmer();
                binding.shimmerViewContainer.shimmerViewContainer.setVisibility(View.GONE);
            }
            binding.loadingView.loadingView.setVisibility(View.GONE);
            binding.recylerview.setVisibility(View.VISIBLE);
            binding.swiperefresh.setRefreshing(false);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    private void initializeUsersAdapter() {
        hideLoading();
        // The adapter reads this.users directly, so addUser's addAll followed by a range notify is
        // what shows new rows.
        usersAdapter = new UsersAdapter(getContext(), this.users, new UsersAdapter.OnItemClickListener() {
            @Override
            public void onItemLongClick(View v, int position, User user) {
            }

            @Override
            public void onItemClick(View v, int position, User user) {
                // A tap on the row (the adapter reports its mainlayout) opens the profile.
                if (v.getId() == R.id.mainlayout) {
                    openProfile(user);
                }
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(usersAdapter);
    }

    private void addUser(List<User> users) {
        // Same end-of-results rule as for videos. dataSet runs first so the loading indicators are
        // cleared without hiding the empty view again.
        if (users == null || users.isEmpty() || StringUtils.isEmpty(users.get(0).getId()) || users.get(0).getStatus() == 102) {
            dataSet();
            // this.users is assigned only where it is declared, so in practice this checks whether
            // nothing has been collected yet; an earlier non-empty page keeps the empty view
            // hidden.
            if (this.users == null || this.users.isEmpty()) {
                binding.emptyView.emptyView.setVisibility(View.VISIBLE);
            }
            // Setting the end flag stops loadMore and the scroll listener from asking for more
            // pages of this request.
            this.searchRequest.setEofReached(true);
            return;
        }

        binding.recylerview.setVisibility(View.VISIBLE);


        if (usersAdapter == null) {
            initializeUsersAdapter();
        }

        dataSet();
        // The size is read before addAll so the inserted range is right: 10 rows plus a page of 10
        // gives notifyItemRangeInserted(10, 10).
        int listSize = this.users.size();
        this.users.addAll(users);
        usersAdapter.notifyItemRangeInserted(listSize, users.size());

    }

    private void searchUsers(boolean refresh) {
        // The logged-in user's id is attached only when someone is signed in; the name filter is
        // always the current key.
        if (AppInstance.getInstance().getLoggedInUser() != null) {
            searchRequest.setLoginUserId(AppInstance.getInstance().getLoggedInUser().getId());
        }

        searchRequest.setName(key);

        // The refresh flag is passed through to the API call; work runs on the io scheduler and
        // callbacks run on the main thread.
        Utilities.getApplicationAPI().searchUsers(searchRequest, refresh)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new FlowableSubscriber<List<User>>() {
            @Override
            public void onSubscribe(Subscription s) {
                // Requests unbounded demand, so every page the call emits is delivered.
                s.request(Long.MAX_VALUE);
            }

            @Override
            public void onNext(List<User> users) {
                // Results that arrive after the fragment is no longer active are dropped without
                // touching the views.
                if (Utilities.isFragmentActive(SearchFragment.this)) {

                    // On a refresh the old rows are cleared first, so the first page replaces the
                    // list instead of being added to it.
                    if (refresh) {
                        SearchFragment.this.users.clear();
                        if (usersAdapter != null) {
                            try {
                                usersAdapter.notifyDataSetChanged();
                            } catch (Exception ex) {
                                FirebaseCrashlytics.getInstance().recordException(ex);
                            }
                        }
                    }

                    addUser(users);
                }

            }

            @Override
            public void onError(Throwable t) {
                // Views are reset only while the fragment is added, but the error is always passed
                // on, even when getActivity() returns null.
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

    private void initializeTagsAdapter() {
        hideLoading();
        tagsListAdapter = new TagsAdapter(getContext(), this.tags, new TagsAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(View v, int position, Tag tag) {
                // A tap on the row (the adapter reports its mainlayout) opens the hashtag.
                if (v.getId() == R.id.mainlayout) {
                    ((BaseActivity) getActivity()).openHashTag(tag);

                }
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(tagsListAdapter);

    }

    private void addTags(List<Tag> tags) {
        // A page counts as the end of results when it is null or empty, or when its first item has
        // an empty id or status 102; the empty view is shown only if no tags have been collected.
        if (tags == null || tags.isEmpty() || StringUtils.isEmpty(tags.get(0).getId()) || tags.get(0).getStatus() == 102) {
            dataSet();
            if (this.tags == null || this.tags.isEmpty()) {
                binding.emptyView.emptyView.setVisibility(View.VISIBLE);
            }
            this.searchRequest.setEofReached(true);
            return;
        }

        if (tagsListAdapter == null) {
            initializeTagsAdapter();
        }

        dataSet();
        // Same range arithmetic as for users: the old size is the start of the inserted range.
        int listSize = this.tags.size();

        this.tags.addAll(tags);
        tagsListAdapter.notifyItemRangeInserted(listSize, tags.size());

    }

    private void searchTags(boolean refresh) {
        if (AppInstance.getInstance().getLoggedInUser() != null) {
            searchRequest.setLoginUserId(AppInstance.getInstance().getLoggedInUser().getId());
        }
        searchRequest.setName(key);

        // Unlike the users and videos calls, tags use getAPI() and receive no refresh flag.
        Utilities.getAPI().searchTags(searchRequest)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new FlowableSubscriber<List<Tag>>() {
            @Override
            public void onSubscribe(Subscription s) {
                s.request(Long.MAX_VALUE);
            }

            @Override
            public void onNext(List<Tag> tags) {
                if (Utilities.isFragmentActive(SearchFragment.this)) {

                    if (refresh) {
                        SearchFragment.this.tags.clear();
                        if (tagsListAdapter != null) {
                            try {
                                tagsListAdapter.notifyDataSetChanged();
                            } catch (Exception ex) {
                                Utilities.handleError(ex, null);
                            }
                        }
                    }

                    addTags(tags);
                }
            }

            @Override
            public void onError(Throwable t) {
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

    private void openWatchVideo(int position) {
        // The type is set on the live request and then a deep copy made by serialization is
        // stored, so later paging here does not change the request held for the player.
        searchRequest.setType(GetVideosRequest.TYPE_SEARCH_VIDEO);
        AppInstance.getInstance().setVideosFragmentRequest(SerializationUtils.clone(searchRequest));
        // A new list copy is stored, so the player's list does not change when this fragment
        // clears or appends videos.
        AppInstance.getInstance().setVideosFragment(new ArrayList<>(videos));
        // Playback opens only when the host is a BaseActivity.
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).openSingleVideos(position);
        }
    }

    private void initializeVideosAdapter() {
        hideLoading();

        videosGridAdapter = new SearchVideosGridAdapter(getContext(), this.videos, new SearchVideosGridAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(int position, UserVideo video, View view) {
                openWatchVideo(position);
            }

            @Override
            public void onItemLongClick(int position, UserVideo video, View view) {

            }
        });
        // The grid layout is set here as well because the first page of videos can arrive before
        // startSearch has attached this adapter.
        binding.recylerview.setLayoutManager(new GridLayoutManager(getContext(), 3));
        recyclerView.setAdapter(videosGridAdapter);
        binding.recylerview.setVisibility(View.VISIBLE);
    }


    /**
     * Returns the screen to a "results shown" state: hides the empty view, shimmer and footer,
     * shows the list and stops the swipe indicator; each step is skipped when its view is already
     * in that state.
     */
    private void dataSet() {
        if (binding.emptyView.emptyView.getVisibility() == View.VISIBLE) {
            binding.emptyView.emptyView.setVisibility(View.GONE);
        }

        if (binding.shimmerViewContainer.shimmerViewContainer.getVisibility() == View.VISIBLE) {
            binding.shimmerViewContainer.shimmerViewContainer.stopShimmer();
            binding.shimmerViewContainer.shimmerViewContainer.setVisibility(View.GONE);
        }

        if (binding.recylerview.getVisibility() == View.GONE) {
            binding.recylerview.setVisibility(View.VISIBLE);
        }

        if (binding.loadingView.loadingView.getVisibility() == View.VISIBLE) {
            binding.loadingView.loadingView.setVisibility(View.GONE);
        }


        if (binding.swiperefresh.isRefreshing()) {
            binding.swiperefresh.setRefreshing(false);
        }
    }

    private void addVideo(List<UserVideo> videos) {
        // End-of-results rule for videos, keyed on getDbId instead of getId.
        if (videos == null || videos.isEmpty() || StringUtils.isEmpty(videos.get(0).getDbId()) || videos.get(0).getStatus() == 102) {
            dataSet();
            if (this.videos == null || this.videos.isEmpty()) {
                binding.emptyView.emptyView.setVisibility(View.VISIBLE);
            }
            this.searchRequest.setEofReached(true);
            return;
        }

        if (videosGridAdapter == null) {
            initializeVideosAdapter();
        }
        dataSet();

        // Items already in the list (by UserVideo equality) are skipped, so the range counts only
        // new ones. For example, 10 existing videos and a page of 10 with 3 repeats give
        // notifyItemRangeInserted(10, 7).
        int listSize = this.videos.size();
        for (UserVideo videoItem : videos) {
            if (!this.videos.contains(videoItem)) {
                this.videos.add(videoItem);
            }
        }
        videosGridAdapter.notifyItemRangeInserted(listSize, this.videos.size() - listSize);

    }

    private void loadMore() {
        // Nothing more is fetched once a page has marked the end of results.
        if (this.searchRequest.isEofReached()) {
            return;
        }
        // A page is still pending while the footer loading view is shown.
        if (binding.loadingView.loadingView.getVisibility() == View.VISIBLE) {
            return;
        }
        // The offset moves forward by the current limit (0, 10, 20, …). startSearch(false) then
        // keeps this request as long as the key matches ignoring case.
        searchRequest.setOffset(searchRequest.getOffset() + searchRequest.getLimit());
        searchRequest.setLimit(10);
        startSearch(false);
    }


    private void setupScrollListener() {
        binding.recylerview.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Paging is checked only when scrolling stops, not on every scroll event.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    try {
                        // The cast works for both the linear and the grid layout managers used
                        // here.
                        LinearLayoutManager llm = (LinearLayoutManager) recyclerView.getLayoutManager();

                        // The count comes from the backing list of the current type; it stays 0
                        // for any other type, and then no page is loaded.
                        int totalItemCount = 0;
                        if (type != null && type.equals(TYPE_USERS)) {
                            totalItemCount = users.size();
                        }
                        if (type != null && type.equals(TYPE_VIDEOS)) {
                            totalItemCount = videos.size();
                        }
                        if (type != null && type.equals(TYPE_TAGS)) {
                            totalItemCount = tags.size();
                        }

                        int lastVisiblePosition = llm.findLastVisibleItemPosition();
                        // Load the next page at the bottom or within the last five items
                        if (searchRequest != null && !searchRequest.isEofReached() && totalItemCount > 0) {
                            // Loads more when the list cannot scroll further down, or when it is
                            // near the end. For example, with 20 items, a last visible position of
                            // 15 or more triggers loadMore.
                            if (!recyclerView.canScrollVertically(1) || lastVisiblePosition >= (totalItemCount - 5)) {
                                loadMore();
                            }
                        }
                    } catch (Exception ex) {
                        // Any exception thrown here, including a failed cast or a missing layout
                        // manager, goes to handleError with no activity.
                        Utilities.handleError(ex, null);
                    }

                }

            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the key and type are saved; results and paging state are not, so they are fetched
        // again after recreation.
        outState.putString(KEY, this.key);
        outState.putString(TYPE, type);
    }

    private void searchVideos(boolean refresh) {
        if (AppInstance.getInstance().getLoggedInUser() != null) {
            searchRequest.setLoginUserId(AppInstance.getInstance().getLoggedInUser().getId());
        }

        searchRequest.setName(key);


        Utilities.getApplicationAPI().searchVideo(searchRequest, refresh)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(s -> {
                    AppInstance.getInstance().videosLoaded(s, true);
                    return s;
                })
                .subscribe(new FlowableSubscriber<List<UserVideo>>() {
                    @Override
                    public void onSubscribe(Subscription s) {
                        s.request(Long.MAX_VALUE);
                    }

                    @Override
                    public void onNext(List<UserVideo> videos) {
                        if (Utilities.isFragmentActive(SearchFragment.this)) {

                            // On a refresh the old videos are cleared before the page is merged,
                            // so the duplicate check in addVideo compares only against the new
                            // results.
                            if (refresh) {
                                SearchFragment.this.videos.clear();
                                if (videosGridAdapter != null) {
                                    videosGridAdapter.notifyDataSetChanged();
                                }
                            }

                            addVideo(videos);
                        }
                    }

                    @Override
                    public void onError(Throwable t) {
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

}
