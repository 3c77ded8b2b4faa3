/*
 * Lists the followers of the user whose id arrives in the "user_id" argument, ten per page.
 * onResume starts from offset 0 when there is no request or no rows yet. Scrolling near the end
 * calls loadMore, which advances the offset and calls fetchFollowers, and addFollow appends each
 * page or shows the empty view. Tapping a row opens that profile through BaseActivity, and a long
 * press shows follow moderation options.
 */
package com.brirorio.shortvideo.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.brirorio.shortvideo.R;
import com.brirorio.shortvideo.activities.BaseActivity;
import com.brirorio.shortvideo.adapter.UsersAdapter;
import com.brirorio.shortvideo.databinding.FragmentFollowingBinding;
import com.brirorio.shortvideo.models.User;
import com.brirorio.shortvideo.request.GetFollowersRequest;
import com.brirorio.shortvideo.utils.Utilities;

import io.reactivex.FlowableSubscriber;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.reactivestreams.Subscription;

public class FollowersFragment extends Fragment {

    UsersAdapter adapter;
    /**
     * Paging state shared by onResume, loadMore, addFollow and the scroll listener.
     */
    GetFollowersRequest request;
    /**
     * Read from the arguments in onCreateView; it stays null when there are no arguments.
     */
    String user_id;
    private FragmentFollowingBinding binding;
    ArrayList<User> datalist = new ArrayList<>();
    /**
     * True while a page is in flight, which keeps the scroll listener from starting a second load.
     */
    private boolean loading;

    @Override
    public void onResume() {
        super.onResume();
        // A new request is made when there is none or the list is still empty, so returning with
        // no rows, for example after a failed first fetch, retries from offset 0.
        if(request == null || datalist == null || datalist.isEmpty()) {
            request = new GetFollowersRequest();
            request.setLimit(10);
            request.setUserId(user_id);
            request.setOffset(0);
            fetchFollowers();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates with the container's context, so the fragment must be added with a parent
        // container.
        binding = FragmentFollowingBinding.inflate(LayoutInflater.from(container.getContext()));

        Bundle args = getArguments();
        if (args != null) {
            user_id = args.getString("user_id");
        }

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        binding.recylerview.setLayoutManager(mLayoutManager);
        binding.recylerview.setHasFixedSize(false);
        binding.titleTxt.setText(R.string.followers);

        adapter = new UsersAdapter(getContext(), datalist, new UsersAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int pos, User obj) {
                // A tap on the row (the adapter reports its mainlayout) opens the profile.
                if(view.getId() == R.id.mainlayout) {
                    openProfile(obj);
                }
            }

            @Override
            public void onItemLongClick(View view, int pos, User obj) {
                // A long press acts only while the fragment is active and the row has a user; the
                // listed user's id is passed along with it.
                if (Utilities.isFragmentActive(FollowersFragment.this)) {
                    if (obj != null) {
                        ((BaseActivity) getActivity()).showFollowModOptions(obj, user_id);
                    }
                }
            }
        });

        binding.recylerview.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Once scrolling settles, loads the next page when the list cannot scroll further
                // down or the last visible row is within five of the end. For example, with 10
                // rows loaded, position 5 triggers it. This is skipped while loading or after the
                // end is reached.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    try {
                        LinearLayoutManager mLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                        int mainLastVisibleItemPosition = mLayoutManager
                                .findLastVisibleItemPosition();
                        if (request != null && !request.isEofReached() && !loading) {
                            if (!recyclerView.canScrollVertically(1) || (mainLastVisibleItemPosition >= datalist
                                    .size() - 5)) {
                                loadMore();
                            }
                        }
                    } catch (Exception e) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }

                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        binding.recylerview.setAdapter(adapter);
        binding.backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().onBackPressed();
            }
        });
        return binding.getRoot();
    }

    private void loadMore() {
        // The offset moves forward by the previous limit before the limit is reset to 10; for
        // example, offset 10 becomes 20.
        request.setOffset(request.getOffset() + request.getLimit());
        request.setLimit(10);
        fetchFollowers();
    }

    /**
     * Hides both the first-page and the later-page spinners, only while the fragment is added; any
     * failure is only recorded to Crashlytics.
     */
    private void hideLoading() {
        try {
            if (isAdded()) {
                binding.pbar.setVisibility(View.GONE);
                binding.loadingView.loadingView.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    private void addFollow(List<User> data) {
        // A null or empty page, a first user with no id, or status 102 ends paging. The empty view
        // replaces the list only if no rows were ever loaded.
        if (data == null || data.isEmpty() || StringUtils.isEmpty(data.get(0).getId()) || data.get(0).getStatus() == 102) {
            request.setEofReached(true);
            if(datalist.isEmpty()){
                binding.emptyView.emptyView.setVisibility(View.VISIBLE);
                binding.recylerview.setVisibility(View.GONE);
            }
            return;
        }
        // A non-empty page always brings the list back after an earlier empty state.
        binding.emptyView.emptyView.setVisibility(View.GONE);
        binding.recylerview.setVisibility(View.VISIBLE);
        int oldCount = datalist.size();
        datalist.addAll(data);
        adapter.notifyItemRangeInserted(oldCount, data.size());
    }

    private void fetchFollowers() {
        // The first page uses the full-screen progress bar, and later pages use the bottom loading
        // view.
        if (request.getOffset() == 0) {
            binding.pbar.setVisibility(View.VISIBLE);
        } else {
            binding.loadingView.loadingView.setVisibility(View.VISIBLE);
        }
        loading = true;
        Utilities.getApplicationAPI().publicFollowers(request, false)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new FlowableSubscriber<List<User>>() {
                    @Override
                    public void onSubscribe(@NonNull Subscription s) {
                        s.request(Long.MAX_VALUE);
                    }

                    @Override
                    public void onNext(@NonNull List<User> users) {
                        loading = false;
                        if (Utilities.isFragmentActive(FollowersFragment.this)) {
                            hideLoading();
                            addFollow(users);
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable t) {
                        loading = false;
                        if (request.getOffset() > 0) {
                            // Steps the offset back so the next scroll retries the failed page;
                            // offset 0 is left unchanged.
                            request.setOffset(request.getOffset() - request.getLimit());
                        }
                        if (isAdded()) {
                            hideLoading();
                        }
                        Utilities.handleError(t, getActivity());
                    }

                    @Override
                    public void onComplete() {
                        loading = false;
                    }
                });
    }

    private void openProfile(User user){
        ((BaseActivity)getActivity()).openUserProfile(user);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
