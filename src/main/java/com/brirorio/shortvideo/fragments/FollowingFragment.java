/*
 * Shows a paged list of the users that a given user follows, fetching ten at a time from the API
 * and appending each page to a RecyclerView. onCreateView reads the user id from the arguments and
 * wires up the adapter, scroll listener and back button. onResume builds the first request at
 * offset 0 when nothing has loaded yet. When scrolling stops near the end, loadMore advances the
 * offset and calls fetchFollowers. fetchFollowers sets the shared loading flag, runs the call on
 * the io scheduler and passes results to addFollow on the main thread. That continues until a page
 * marks end of data.
 */
package com.brirorio.shortvideo.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.brirorio.shortvideo.R;
import com.brirorio.shortvideo.activities.BaseActivity;
import com.brirorio.shortvideo.adapter.UsersAdapter;
import com.brirorio.shortvideo.databinding.FragmentFollowingBinding;
import com.brirorio.shortvideo.models.User;
import com.brirorio.shortvideo.request.GetFollowingRequest;
import com.brirorio.shortvideo.utils.Utilities;

import io.reactivex.FlowableSubscriber;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.reactivestreams.Subscription;

public class FollowingFragment extends Fragment {

    private FragmentFollowingBinding binding;
    /**
     * The adapter holds this same list, so pages are appended in place and the adapter is told
     * which range was inserted; the list is never cleared here.
     */
    ArrayList<User> datalist = new ArrayList<>();
    UsersAdapter adapter;

    String user_id;


    GetFollowingRequest request;
    /**
     * Set true when a fetch starts and false on its first result or on error, so the scroll
     * listener cannot start a second page while one is in flight.
     */
    boolean loading;

    @Override
    public void onResume() {
        super.onResume();
        // A new request at offset 0 is built only when none exists or nothing has loaded;
        // returning to a fragment that already has rows keeps the current list and offset.
        if (request == null || datalist == null || datalist.isEmpty()) {
            request = new GetFollowingRequest();
            request.setLimit(10);
            request.setUserId(user_id);
            request.setOffset(0);
            fetchFollowers();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Uses the container's context, so the view can only be created with a non-null container.
        binding = FragmentFollowingBinding.inflate(LayoutInflater.from(container.getContext()));

        Bundle args = getArguments();
        // Without arguments user_id stays null and is passed to the request as is.
        if (args != null)
            user_id = args.getString("user_id");

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        binding.recylerview.setLayoutManager(linearLayoutManager);
        binding.recylerview.setHasFixedSize(false);
        binding.titleTxt.setText(R.string.following);
        adapter = new UsersAdapter(getContext(), datalist, new UsersAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, User obj) {
                if (view.getId() == R.id.mainlayout) {
                    openProfile(obj);
                }
            }

            @Override
            public void onItemLongClick(View view, int position, User obj) {

            }
        });

        binding.recylerview.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    try {
                        LinearLayoutManager mLayoutManager = ((LinearLayoutManager) recyclerView.getLayoutManager());
                        int lastVisibleItem = mLayoutManager.findLastVisibleItemPosition();
                        // Loads when the list cannot scroll further down, or when the last visible
                        // row is within five of the end; with 20 rows loaded, a last visible
                        // position of 15 or more triggers loadMore.
                        if (request != null && !loading && !request.isEofReached() &&
                                (!recyclerView.canScrollVertically(1)
                                        || lastVisibleItem >= (datalist.size() - 5))) {
                            loadMore();
                        }
                    } catch (Exception e) {
                        // Any failure while checking the layout is recorded to Crashlytics rather
                        // than crashing the scroll callback.
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        binding.recylerview.setAdapter(adapter);
        binding.backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        return binding.getRoot();
    }

    private void loadMore() {
        // Advances by one page: offset 0 with limit 10 becomes 10, then 20, and so on.
        request.setOffset(request.getOffset() + request.getLimit());
        request.setLimit(10);
        fetchFollowers();
    }

    private void hideLoading() {
        try {
            // The fetch result can arrive after the fragment is detached, so the binding views are
            // only touched while it is added.
            if (isAdded()) {
                binding.pbar.setVisibility(View.GONE);
                binding.loadingView.loadingView.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    private void addFollow(List<User> data) {
        // End of data is an empty or null page, a first item with an empty id, or a first item
        // with status 102; any of these stops further paging through isEofReached.
        if (data == null || data.isEmpty() || StringUtils.isEmpty(data.get(0).getId()) || data.get(0).getStatus() == 102) {
            request.setEofReached(true);
            // The empty view appears only if no page ever loaded; hitting the end after earlier
            // pages leaves the existing rows visible.
            if (datalist.isEmpty()) {
                binding.emptyView.emptyView.setVisibility(View.VISIBLE);
                binding.recylerview.setVisibility(View.GONE);
            }
        } else {
            binding.emptyView.emptyView.setVisibility(View.GONE);
            binding.recylerview.setVisibility(View.VISIBLE);
            // With 10 rows present and 10 new, oldSize is 10 and rows 10 to 19 are announced as
            // inserted.
            int oldSize = datalist.size();
            datalist.addAll(data);
            adapter.notifyItemRangeInserted(oldSize, data.size());
        }
    }

    private void fetchFollowers() {
        loading = true;
        // The first page shows the full-screen progress bar, and later pages show the smaller
        // loading view; hideLoading hides both.
        if (request.getOffset() == 0)
            binding.pbar.setVisibility(View.VISIBLE);
        else
            binding.loadingView.loadingView.setVisibility(View.VISIBLE);

        Utilities.getApplicationAPI().publicFollowing(request, false)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new FlowableSubscriber<List<User>>() {
                    @Override
                    public void onSubscribe(Subscription subscription) {
                        // Asks for every item the Flowable emits.
                        subscription.request(Long.MAX_VALUE);

                    }

                    @Override
                    public void onNext(List<User> data) {
                        // Cleared before the active check so a result that arrives after the
                        // fragment is gone does not leave paging blocked.
                        loading = false;
                        if (Utilities.isFragmentActive(FollowingFragment.this)) {
                            hideLoading();
                            addFollow(data);
                        }

                    }

                    @Override
                    public void onError(Throwable t) {
                        loading = false;
                        if (request.getOffset() > 0) {
                            // Steps the offset back by one page so the next scroll retries the
                            // same page; a failed offset of 20 with limit 10 returns to 10, and
                            // loadMore moves it to 20 again.
                            request.setOffset(request.getOffset() - request.getLimit());
                        }
                        if (isAdded())
                            hideLoading();
                        // The error is handed to handleError whether or not the fragment is still
                        // added.
                        Utilities.handleError(t, getActivity());
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    private void openProfile(User user) {
        ((BaseActivity) getActivity()).openUserProfile(user);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
