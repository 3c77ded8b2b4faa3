/*
 * Shows the logged-in user's notifications in a bottom sheet as a list that can be pulled to
 * refresh. onCreateView sets up the list, adapter and refresh gesture. onResume and the refresh
 * gesture both call fetchNotifications, which requests the list off the main thread and passes
 * each result to setNotifications on the main thread. The fetching flag is shared between
 * fetchNotifications and its subscriber callbacks and lets only one request run at a time.
 * datalist is the list object the adapter holds, so it is cleared and refilled in place rather
 * than replaced.
 */
package com.brirorio.shortvideo.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.brirorio.shortvideo.activities.BaseActivity;
import com.brirorio.shortvideo.adapter.UserNotificationAdapter;
import com.brirorio.shortvideo.application.AppInstance;
import com.brirorio.shortvideo.databinding.FragmentNotificationBinding;
import com.brirorio.shortvideo.models.UserNotification;
import com.brirorio.shortvideo.request.GetUserNotificationsRequest;
import com.brirorio.shortvideo.utils.Utilities;

import io.reactivex.FlowableSubscriber;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.reactivestreams.Subscription;

public class NotificationFragment extends BottomSheetDialogFragment implements View.OnClickListener {

    private FragmentNotificationBinding binding;
    private UserNotificationAdapter adapter;
    /**
     * Replaced in onCreateView before the adapter is built, so the adapter and setNotifications
     * share that new instance.
     */
    ArrayList<UserNotification> datalist = new ArrayList<>();
    private RecyclerView recyclerView;
    /**
     * Set when a request starts and cleared in onComplete or onError, so a second swipe during a
     * load is ignored.
     */
    private boolean fetching = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentNotificationBinding.inflate(inflater);
        datalist = new ArrayList<>();
        recyclerView = binding.recylerview;
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setHasFixedSize(true);
        adapter = new UserNotificationAdapter(getContext(), datalist, new UserNotificationAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position, UserNotification item) {
                // Marks the tapped item read locally, then has the host activity, cast to
                // BaseActivity, handle it.
                item.setRead(true);
                ((BaseActivity)getActivity()).handleUserNotification(item);
            }
        });
        recyclerView.setAdapter(adapter);
        binding.swiperefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                fetchNotifications();
            }
        });
        // Sets the root's top padding to the status-bar inset and keeps the other sides' padding.
        // Returning consumed insets stops them from being applied again further down.
        binding.rootCoordinatorLayout.setOnApplyWindowInsetsListener((v, insets) -> {
            if (v != null){
                v.setPadding(v.getPaddingLeft(), insets.getSystemWindowInsetTop(), v.getPaddingRight(), v.getPaddingBottom());
            }
            return insets.consumeSystemWindowInsets();
        });
        return binding.getRoot();
    }


    @Override
    public void onResume() {
        super.onResume();
        // Loads only when a user is logged in and nothing is shown yet, so coming back to a filled
        // sheet does not refetch. A pull to refresh is the way to reload.
        if(AppInstance.getInstance().getLoggedInUser()!=null && datalist.isEmpty()) {
            fetchNotifications();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Asks for insets once the view exists, so the listener set in onCreateView runs and
        // applies the top padding.
        ViewCompat.requestApplyInsets(view);
    }


    /**
     * Replaces the shown list with the server result and toggles the empty view. A null list, an
     * empty list, or a first item with status 102 each clear the list and show the empty view.
     * Otherwise, for example with three items, the list holds those three and the empty view is
     * hidden.
     */
    private void setNotifications(List<UserNotification> notifications) {
        binding.swiperefresh.setRefreshing(false);
        if (notifications != null && !notifications.isEmpty()) {
            // A status of 102 on the first item means there is nothing to show
            if(notifications.get(0).getStatus()==102){
                datalist.clear();
                adapter.notifyDataSetChanged();
                binding.emptyView.emptyView.setVisibility(View.VISIBLE);
                return;
            }
            datalist.clear();
            datalist.addAll(notifications);
            if (datalist.isEmpty()) {
                binding.emptyView.emptyView.setVisibility(View.VISIBLE);
            } else {
                binding.emptyView.emptyView.setVisibility(View.GONE);
                adapter.notifyDataSetChanged();
            }
            binding.swiperefresh.setRefreshing(false);
            return;
        }else {
            datalist.clear();
            adapter.notifyDataSetChanged();
            binding.emptyView.emptyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {


    }


    /**
     * Does nothing while a request is in flight. Without a logged-in user it only stops the
     * refresh spinner. Otherwise it builds a request with the user's id, runs the API call on the
     * io scheduler and delivers results on the main thread.
     */
    private void fetchNotifications() {
        if(fetching) {
            return;
        }
        if (AppInstance.getInstance().getLoggedInUser()!=null) {
            fetching = true;
            GetUserNotificationsRequest notificationsRequest = new GetUserNotificationsRequest();
            notificationsRequest.setUserId(AppInstance.getInstance().getLoggedInUser().getId());
            Utilities.getAPI().getUserNotifications(notificationsRequest)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new FlowableSubscriber<List<UserNotification>>() {

                        @Override
                        public void onNext(List<UserNotification> notifications) {
                            // Results can arrive after the fragment has gone, so the views are
                            // touched only while it is still active.
                            if (Utilities.isFragmentActive(NotificationFragment.this)) {
                                binding.loadingView.loadingView.setVisibility(View.GONE);
                                setNotifications(notifications);
                            }
                        }

                        @Override
                        public void onComplete() {
                            fetching = false;
                        }

                        @Override
                        public void onError(Throwable t) {
                            fetching = false;
                            // Views are touched only while the fragment is attached; the error is
                            // reported either way.
                            if(NotificationFragment.this.isAdded()) {
                                binding.loadingView.loadingView.setVisibility(View.GONE);
                                binding.swiperefresh.setRefreshing(false);
                            }
                            Utilities.handleError(t, getActivity());
                        }

                        @Override
                        public void onSubscribe(Subscription s) {
                            // Requests an unbounded amount, so every list the API emits is
                            // delivered.
                            s.request(Long.MAX_VALUE);
                        }
                    });
        } else {
            binding.swiperefresh.setRefreshing(false);
        }
    }

}
