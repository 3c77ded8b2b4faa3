/*
 * Shows a list of public tags, fetched ten at a time, and opens a tag in the host ShowTagsActivity
 * when its row is tapped. onResume loads the first page when the list is empty and the end has not
 * been reached. The scroll listener calls loadMore near the bottom, and a swipe refresh cancels
 * any request in flight and starts again at offset 0. fetchData sets the loading flag that the
 * scroll listener checks, and passes each result to addTag, which either appends it or marks the
 * end of the results.
 */
package com.brirorio.shortvideo.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.brirorio.shortvideo.R;
import com.brirorio.shortvideo.activities.ShowTagsActivity;
import com.brirorio.shortvideo.adapter.TagsAdapter;
import com.brirorio.shortvideo.databinding.FragmentTagsListBinding;
import com.brirorio.shortvideo.models.Tag;
import com.brirorio.shortvideo.request.PaginationRequest;
import com.brirorio.shortvideo.utils.Utilities;

import io.reactivex.FlowableSubscriber;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.reactivestreams.Subscription;

public class TagsListFragment extends BaseFragment implements View.OnClickListener
{
    private ArrayList<Tag> datalist;
    private FragmentTagsListBinding binding;
    private TagsAdapter adapter;
    private PaginationRequest request;
    private Subscription pageSubscription;
    private boolean loading;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflates with the container's context, so this expects a non-null container.
        binding = FragmentTagsListBinding.inflate(LayoutInflater.from(container.getContext()));
        Bundle bundle = getArguments();
        if (bundle != null)
        {
            bundle.getString("TYPE");
        }
        datalist = new ArrayList<>();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        binding.recylerview.setLayoutManager(linearLayoutManager);
        binding.recylerview.setHasFixedSize(false);
        // Only taps on the main layout of a row open the tag; other views in the row do nothing
        // here.
        this.adapter = new TagsAdapter(getContext(), datalist, new TagsAdapter.OnItemClickListener()
        {
            @Override
            public void onItemClick(View view, int position, Tag tag)
            {
                if (view.getId() == R.id.mainlayout)
                {
                    openTag(tag);
                }
            }
        });
        binding.backBtn.setOnClickListener(this);
        binding.recylerview.setAdapter(this.adapter);
        setupScrollListener();
        binding.swiperefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                // Cancelling keeps an old page from being appended to the refreshed list. A fresh
                // request resets both the offset and the end flag.
                if (pageSubscription != null)
                {
                    pageSubscription.cancel();
                }
                request = new PaginationRequest();
                request.setLimit(10);
                request.setOffset(0);
                request.setEofReached(false);
                datalist.clear();
                adapter.notifyDataSetChanged();
                fetchData();
            }
        });


        return binding.getRoot();
    }


    @Override
    public void onResume()
    {
        super.onResume();

        // Fetches only when the list is empty, so coming back to a loaded list does not reload it.
        // A request that reached its end with no items is not retried.
        if (datalist == null || datalist.isEmpty())
        {
            if (request == null || !request.isEofReached())
            {
                if (request == null)
                {
                    request = new PaginationRequest();
                    request.setLimit(10);
                    request.setOffset(0);
                }
                fetchData();
            }
        }

    }

    private void loadMore()
    {
        // There is no guard in this method; overlapping requests are blocked by the loading check
        // in the scroll listener. For example, offset 10 becomes 20.
        request.setOffset(request.getOffset() + request.getLimit());
        request.setLimit(10);
        fetchData();
    }

    private void setupScrollListener()
    {
        binding.recylerview.addOnScrollListener(new RecyclerView.OnScrollListener()
        {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState)
            {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE)
                {
                    try
                    {
                        int lastVisibleItemPosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
                        // loading stays true while a page is in flight, so scrolling cannot start
                        // a second request.
                        if (request != null && !request.isEofReached() && !loading)
                        {
                            // For example, with 20 rows, a last visible position of 15 or more, or
                            // being unable to scroll further down, triggers the next page.
                            if (!recyclerView.canScrollVertically(1) || lastVisibleItemPosition >= datalist.size() - 5)
                            {
                                loadMore();
                            }
                        }
                    } catch (Exception e)
                    {
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy)
            {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }


    private void hideLoading()
    {
        try
        {
            // Views are touched only while the fragment is attached. Any exception is recorded
            // instead of thrown.
            if (isAdded())
            {
                if (binding.shimmerViewContainer.shimmerViewContainer.getVisibility() == View.VISIBLE)
                {
                    binding.shimmerViewContainer.shimmerViewContainer.setVisibility(View.GONE);
                    binding.shimmerViewContainer.shimmerViewContainer.stopShimmer();
                }
                binding.swiperefresh.setRefreshing(false);
            }
        } catch (Exception e)
        {
            FirebaseCrashlytics.getInstance().recordException(e);
        }

    }

    private void dataSet()
    {
        // Puts the views into the loaded state: it hides the empty view and shimmer, shows the
        // list and stops the refresh spinner.
        if (binding.emptyView.emptyView.getVisibility() == View.VISIBLE)
        {
            binding.emptyView.emptyView.setVisibility(View.GONE);
        }
        if (binding.shimmerViewContainer.shimmerViewContainer.getVisibility() == View.VISIBLE)
        {
            binding.shimmerViewContainer.shimmerViewContainer.stopShimmer();
            binding.shimmerViewContainer.shimmerViewContainer.setVisibility(View.GONE);
        }
        if (binding.recylerview.getVisibility() == View.GONE)
        {
            binding.recylerview.setVisibility(View.VISIBLE);
        }
        if (binding.swiperefresh.isRefreshing())
            binding.swiperefresh.setRefreshing(false);
    }


    private void addTag(List<Tag> userVideos)
    {
        // A page is accepted only if it is non-empty, its first tag has an id, and that tag's
        // status is not 102. Anything else ends paging.
        if (userVideos != null && !userVideos.isEmpty() && !StringUtils.isEmpty(userVideos.get(0).getTagId()) && userVideos.get(0).getStatus() != 102)
        {
            dataSet();
            int index = datalist.size();
            datalist.addAll(userVideos);
            adapter.notifyItemRangeInserted(index, userVideos.size());
        } else
        {
            dataSet();
            // The empty view is shown only when nothing has been loaded at all.
            if (datalist == null || datalist.isEmpty())
            {
                binding.emptyView.emptyView.setVisibility(View.VISIBLE);
            }
            // Marking the end stops both the scroll paging and the refetch in onResume.
            request.setEofReached(true);

        }
    }

    private void fetchData()
    {
        loading = true;
        // The shimmer appears only for the first page; later pages are appended without it.
        if (request.getOffset() == 0)
        {
            binding.shimmerViewContainer.shimmerViewContainer.setVisibility(View.VISIBLE);
            binding.shimmerViewContainer.shimmerViewContainer.startShimmer();

        }
        Utilities.getApplicationAPI()
                .publicTopLatestTags(request,
                        false)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new FlowableSubscriber<List<Tag>>()
                {
                    @Override
                    public void onSubscribe(Subscription subscription)
                    {
                        pageSubscription = subscription;
                        subscription.request(Long.MAX_VALUE);
                    }

                    @Override
                    public void onNext(List<Tag> userVideos)
                    {
                        // The flag is cleared as soon as data arrives, not only in onComplete.
                        loading = false;
                        if (Utilities.isFragmentActive(TagsListFragment.this))
                        {
                            // hideLoading also stops the swipe-refresh spinner.
                            hideLoading();
                            addTag(userVideos);
                        }
                    }

                    @Override
                    public void onError(Throwable e)
                    {
                        loading = false;
                        // Rolls back a failed page so the next loadMore asks for it again. For
                        // example, a failure at offset 20 returns it to 10.
                        if (request.getOffset() > 0)
                        {
                            request.setOffset(request.getOffset() - request.getLimit());
                        }
                        if (isAdded())
                        {
                            hideLoading();
                        }
                        Utilities.handleError(e, getActivity());
                    }

                    @Override
                    public void onComplete()
                    {
                        loading = false;
                    }
                });
    }

    private ShowTagsActivity getMainActivity()
    {
        // The cast requires the host to be a ShowTagsActivity.
        return (ShowTagsActivity) getActivity();
    }

    private void openTag(Tag tag)
    {
        getMainActivity().openHashTag(tag);
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
    }


    @Override
    public void onClick(View v)
    {
        // The back button hands back handling to the activity.
        if (v.getId() == R.id.back_btn)
        {
            getActivity().onBackPressed();
        }
    }
}
