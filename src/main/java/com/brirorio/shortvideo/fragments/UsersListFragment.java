/*
 * Shows a paged list of users fetched from the app API, titled by the "TYPE" argument and opening
 * a profile on row tap through the host ShowUsersActivity. onResume starts the first page when the
 * list is empty, and the scroll listener calls loadMore as the user nears the end. Both go through
 * fetchData, which shares one GetUsersRequest and the isLoading flag with the scroll listener.
 * Results arrive on the main thread and are appended by addUser, which also marks the end of the
 * data and switches between shimmer, empty view and list.
 */
package com.brirorio.shortvideo.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.brirorio.shortvideo.R;
import com.brirorio.shortvideo.activities.ShowUsersActivity;
import com.brirorio.shortvideo.adapter.UsersAdapter;
import com.brirorio.shortvideo.databinding.FragmentUsersListBinding;
import com.brirorio.shortvideo.models.User;
import com.brirorio.shortvideo.request.GetUsersRequest;
import com.brirorio.shortvideo.utils.Utilities;

import io.reactivex.FlowableSubscriber;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.reactivestreams.Subscription;

public class UsersListFragment extends BaseFragment implements View.OnClickListener {


    /**
     * Argument from the "TYPE" key; it picks the title and is copied into the request on every
     * fetch, so it may be null when no arguments were given.
     */
    private String type;
    private UsersAdapter adapter;
    /**
     * Backing list shared with the adapter; pages are only appended, and a non-empty list stops
     * onResume from fetching again.
     */
    private ArrayList<User> datalist = new ArrayList<>();
    private FragmentUsersListBinding binding;
    /**
     * Paging state kept across fetches: offset, limit, type and the end-of-data flag.
     */
    private GetUsersRequest request;
    /**
     * True while a request is in flight, so the scroll listener does not start a second page.
     */
    private boolean isLoading;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = FragmentUsersListBinding.inflate(LayoutInflater.from(container.getContext()));

        Bundle bundle = getArguments();
        if (bundle != null) {
            type = bundle.getString("TYPE");
        }
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        binding.recylerview.setLayoutManager(linearLayoutManager);
        binding.recylerview.setHasFixedSize(false);
        adapter = new UsersAdapter(getContext(), datalist, new UsersAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, User item) {

                switch (view.getId()) {

                    case R.id.mainlayout:

                        openProfile(item);
                        break;

                }
            }

            @Override
            public void onItemLongClick(View view, int position, User item) {

            }
        });

        binding.backBtn.setOnClickListener(v -> {
            getActivity().onBackPressed();
        });

        binding.recylerview.setAdapter(adapter);
        setupScrollListener();

        // Any type other than exactly "top_followed_verified", including null, gets the general
        // title.
        if ("top_followed_verified".equals(type)) {
            binding.titleTxt.setText(R.string.top_verified_users);
        } else {
            binding.titleTxt.setText(R.string.top_users);
        }
        return binding.getRoot();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fetches the first page only when nothing is loaded, so coming back to the fragment keeps
        // the rows and scroll position already shown.
        if (null == datalist || datalist.isEmpty()) {
            if (null == request) {
                request = new GetUsersRequest();
            }
            request.setLimit(10);
            request.setOffset(0);
            fetchData();
        }
    }

    private void loadMore() {
        // Moves to the next page before fetching; with limit 10 the offsets go 0, 10, 20.
        request.setOffset(request.getOffset() + request.getLimit());
        request.setLimit(10);
        fetchData();
    }

    private void setupScrollListener() {
        binding.recylerview.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Only checks after scrolling stops, so a fling triggers at most one page load.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    try {
                        int lastPosInCurrentPage = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
                        if (request != null && !request.isEofReached() && !isLoading) {

                            // Loads early when the last visible row is within five of the end:
                            // with 10 rows, last visible position 5 gives 5 >= 5 and the next page
                            // is requested.
                            if (!recyclerView.canScrollVertically(1) || lastPosInCurrentPage >= datalist.size() - 5) {
                                loadMore();
                            }
                        }
                    } catch (Exception localException) {
                        FirebaseCrashlytics.getInstance().recordException(localException);
                    }
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

            }

        });

    }

    private void hideLoading() {
        try {
            if (Utilities.isFragmentActive(this)) {
                // Shimmer is only stopped if still shown; the bottom loading view is hidden in
                // every case.
                if (binding.shimmerViewContainer.shimmerViewContainer.getVisibility() == View.VISIBLE) {
                    binding.shimmerViewContainer.shimmerViewContainer.setVisibility(View.GONE);
                    binding.shimmerViewContainer.shimmerViewContainer.stopShimmer();
                }
                binding.loadingView.loadingView.setVisibility(View.GONE);

            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    private void initializeUsersAdapter() {

        hideLoading();
        adapter = new UsersAdapter(getContext(), datalist, new UsersAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, User item) {
                switch (view.getId()) {

                    case R.id.mainlayout:

                        openProfile(item);
                        break;

                }
            }

            @Override
            public void onItemLongClick(View view, int position, User item) {

            }
        });

        binding.recylerview.setLayoutManager(new LinearLayoutManager(getContext()));
        binding.recylerview.setAdapter(adapter);

    }

    /**
     * Moves the screen from its placeholder states to the list once real rows exist.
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


    }

    private void addUser(List<User> userList) {
        // An empty result, a first user without an id, or a first user with status 102 all count
        // as the end of the data.
        if (userList == null || userList.isEmpty() || StringUtils.isEmpty(userList.get(0).getId()) || userList.get(0).getStatus() == 102) {
            // The empty view appears only when the very first page is empty; a short later page
            // just stops further paging.
            if (request.getOffset() == 0) {
                binding.emptyView.emptyView.setVisibility(View.VISIBLE);
            }
            request.setEofReached(true);
        } else {
            if (null == adapter) {
                initializeUsersAdapter();
            }
            dataSet();
            // Notes the old size so only the new range is announced to the adapter, e.g. 10 rows
            // plus 10 new inserts positions 10 to 19.
            int currentLastPosition = datalist.size();
            datalist.addAll(userList);
            adapter.notifyItemRangeInserted(currentLastPosition, userList.size());
        }
    }

    private void fetchData() {
        // The first page shows the full-screen shimmer; later pages show the smaller loading view
        // instead.
        if (request.getOffset() == 0) {
            binding.shimmerViewContainer.shimmerViewContainer.setVisibility(View.VISIBLE);
            binding.shimmerViewContainer.shimmerViewContainer.startShimmer();
        } else {
            binding.loadingView.loadingView.setVisibility(View.VISIBLE);
        }
        request.setType(type);
        isLoading = true;

        Utilities.getApplicationAPI().getUsers(request, false).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new FlowableSubscriber<List<User>>() {
            @Override
            public void onSubscribe(@NonNull Subscription subscription) {
                // Asks for every item at once, so each emitted page reaches onNext without further
                // requests.
                subscription.request(Long.MAX_VALUE);
            }

            @Override
            public void onNext(List<User> users) {
                // Cleared before the active check so paging can resume even if the fragment was
                // inactive when the result came back.
                isLoading = false;
                if (Utilities.isFragmentActive(UsersListFragment.this)) {
                    hideLoading();
                    addUser(users);
                }

            }

            @Override
            public void onError(Throwable t) {
                isLoading = false;
                // Steps the offset back one page so the next loadMore asks for the same page
                // again: a failed fetch at 20 leaves 10, and loadMore returns it to 20; the first
                // page stays at 0.
                request.setOffset(Math.max(0, request.getOffset() - request.getLimit()));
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

    @Override
    public void onClick(View v) {
    }

    private ShowUsersActivity getMainActivity() {
        return (ShowUsersActivity) getActivity();
    }

    private void openProfile(User user) {
        getMainActivity().openUserProfile(user);
    }


    @Override
    public void onDetach() {
        super.onDetach();
    }

}
