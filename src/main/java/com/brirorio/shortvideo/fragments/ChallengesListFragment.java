/*
 * Shows public challenges in a scrolling list, fetched from the API in pages of 10 and appended to
 * a list that the adapter shares. onResume starts the first fetch when the list is empty, and the
 * scroll listener calls loadMore near the bottom, which moves the offset forward and fetches
 * again. The request's offset and eof flag, together with the loading field, gate paging: loading
 * is set before each call and cleared on completion or error, and eof is set once a page comes
 * back empty or marked as the end. Moderators can long-press a challenge to change its status and
 * send it back with an update call, and can open the add-challenge screen through an event.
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
import com.brirorio.shortvideo.activities.BaseActivity;
import com.brirorio.shortvideo.adapter.ChallengesAdapter;
import com.brirorio.shortvideo.databinding.FragmentChallengesListBinding;
import com.brirorio.shortvideo.events.OpenAddChallengeEvent;
import com.brirorio.shortvideo.models.Challenge;
import com.brirorio.shortvideo.request.GetChallengeRequest;
import com.brirorio.shortvideo.utils.Utilities;
import com.brirorio.shortvideo.utils.Utils;

import de.greenrobot.event.EventBus;

import io.reactivex.FlowableSubscriber;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.reactivestreams.Subscription;

public class ChallengesListFragment extends BaseFragment implements View.OnClickListener {
    private FragmentChallengesListBinding binding;
    /**
     * This same list instance is handed to the adapter, so appending here and then notifying the
     * adapter is how new rows appear; as a field it keeps its contents when the view is recreated.
     */
    private List<Challenge> datalist = new ArrayList<>();
    private ChallengesAdapter adapter;
    private GetChallengeRequest request;
    /**
     * True while a page request is in flight; the scroll listener checks it so that only one page
     * is fetched at a time.
     */
    private boolean loading;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // The binding is inflated from the container's context, so this relies on a non-null
        // container.
        binding = FragmentChallengesListBinding.inflate(LayoutInflater.from(container.getContext()));
        LinearLayoutManager lm = new LinearLayoutManager(getContext());
        binding.recylerview.setLayoutManager(lm);
        binding.recylerview.setHasFixedSize(false);
        binding.backBtn.setOnClickListener(view -> getActivity().onBackPressed());
        // On first creation the adapter is still null and is attached later by
        // initializeChallengesAdapter; on a recreated view the existing adapter and its rows are
        // reattached here.
        binding.recylerview.setAdapter(adapter);
        if(Utilities.isModerator()){
            binding.addButton.setVisibility(View.VISIBLE);
            // Posts on the default EventBus with a null challenge, which opens the add screen with
            // nothing prefilled.
            binding.addButton.setOnClickListener(view -> EventBus.getDefault().post(new OpenAddChallengeEvent(null)));
        }
        setupScrollListener();
        return binding.getRoot();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fetches only while nothing has been loaded, so returning to a filled list does not
        // reload or duplicate it.
        if (datalist == null || datalist.isEmpty()) {
            // The request is created once with offset 0 and limit 10; if an earlier first fetch
            // came back empty, the kept request at offset 0 is sent again on the next resume.
            if (request == null) {
                request = new GetChallengeRequest();
                request.setLimit(10);
                request.setOffset(0);
            }
            fetchData();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }


    @Override
    public void onClick(View view) {

    }


    private void loadMore() {
        // Moves forward by one page before fetching, e.g. offset 0 with limit 10 becomes 10;
        // onError moves it back if the call fails.
        request.setOffset(request.getOffset() + request.getLimit());
        request.setLimit(10);
        fetchData();
    }

    private void setupScrollListener() {
        binding.recylerview.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Paging is checked only when scrolling stops, not on every scroll event.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    try {

                        // This cast requires a LinearLayoutManager, which both onCreateView and
                        // initializeChallengesAdapter install; an exception here is caught below.
                        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

                        int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();

                        // Loads when idle and not at eof and either the list cannot scroll further
                        // down or the last visible row is within 5 of the end, e.g. with 20 rows a
                        // last visible position of 15 satisfies 15 >= 20 - 5.
                        if (request != null && !loading && !request.isEofReached() && (!recyclerView.canScrollVertically(1) || (lastVisibleItemPosition >= (datalist.size() - 5)))) {
                            loadMore();
                        }
                    } catch (Exception e) {
                        // Failures in the paging check are reported to Crashlytics instead of
                        // crashing the scroll.
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }

                }
            }
        });
    }

    private void hideLoading() {
        try {
            // Touches the views only while the fragment is added, so it can be called from async
            // callbacks that arrive after detach.
            if (isAdded()) {
                if (binding.shimmerViewContainer.shimmerViewContainer.getVisibility() == View.VISIBLE) {
                    binding.shimmerViewContainer.shimmerViewContainer.setVisibility(View.GONE);
                    binding.shimmerViewContainer.shimmerViewContainer.stopShimmer();
                }
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }

    }

    private void initializeChallengesAdapter() {
        hideLoading();
        // Created lazily on the first non-empty page, with the shared datalist as its backing
        // list.
        adapter = new ChallengesAdapter(
                getContext(),
                datalist,
                new ChallengesAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position, Challenge item) {
                        if (Utilities.isFragmentActive(ChallengesListFragment.this)) {
                            BaseActivity act = (BaseActivity) getActivity();
                            // Any view other than the card's action button opens the challenge's
                            // hashtag. The action button starts a capture for that challenge.
                            switch (view.getId()) {
                                default:
                                    act.openHashTag(item.getChallengeHashTag());
                                    break;
                                case R.id.btnAction:
                                    act.captureVideo(item);
                                    break;

                            }
                        }
                    }

                    @Override
                    public void onItemLongClick(View view, int position, Challenge item) {
                        if (Utilities.isModerator()) {
                            showChallengeOptions(item);
                        }
                    }
                }
        );
        // Replaces the layout manager with a new LinearLayoutManager, which keeps the scroll
        // listener's cast valid.
        binding.recylerview.setLayoutManager(new LinearLayoutManager(getContext()));
        binding.recylerview.setAdapter(adapter);
    }

    private void showChallengeOptions(Challenge challenge) {

        if (Utilities.isFragmentActive(this)) {
            if (Utilities.isModerator() && challenge != null) {
                // The options come from the challenge_options_mod array: index 0 sets status 1 and
                // index 1 sets status 0.
                Utils.showChoiceOptions(getActivity(), R.array.challenge_options_mod, (dialog, which) -> {
                    // The Challenge object held in datalist is changed in place before the server
                    // replies.
                    if (which == 0) {
                        challenge.setStatus(1);
                    } else if (which == 1) {
                        challenge.setStatus(0);
                    }
                    // Sent for every choice, including an index other than 0 or 1, which leaves
                    // the status unchanged.
                    updateChallenge(challenge);
                });
            }
        }
    }

    private void dataSet() {
        // Switches the screen to the list: it hides the empty view and the shimmer and shows the
        // RecyclerView, each only if needed.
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

    private void addChallenges(List<Challenge> result) {
        // a status of 102 on the first item marks the end of the data
        if (result != null && !result.isEmpty() && !StringUtils.isEmpty(result.get(0).getChallengeId()) && result.get(0).getStatus() != 102) {
            // The first accepted page builds the adapter, which also hides the shimmer.
            if (adapter == null) {
                initializeChallengesAdapter();
            }
            dataSet();
            // The insert starts at the old size, e.g. with 10 rows and a page of 10 it notifies
            // positions 10 to 19.
            int pos = datalist.size();
            datalist.addAll(result);

            adapter.notifyItemRangeInserted(pos, result.size());
        } else {
            // The empty view is shown only when the very first page has no data; an empty later
            // page just ends paging.
            if (request.getOffset() == 0) {
                binding.emptyView.emptyView.setVisibility(View.VISIBLE);
            }
            // Marks the end of data so that the scroll listener stops calling loadMore.
            request.setEofReached(true);
        }
    }

    private void fetchData() {
        // The full-screen shimmer is shown only for the first page, not for later pages.
        if (request.getOffset() == 0) {
            binding.shimmerViewContainer.shimmerViewContainer.setVisibility(View.VISIBLE);
            binding.shimmerViewContainer.shimmerViewContainer.startShimmer();
        }
        // Cleared in onError or onComplete; until then the scroll listener will not start another
        // page.
        loading = true;
        Utilities.getAPI().publicChallenges(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new FlowableSubscriber<List<Challenge>>() {
                    @Override
                    public void onSubscribe(@NonNull Subscription s) {
                        // Requests without limit so the Flowable can deliver every page it emits.
                        s.request(Long.MAX_VALUE);
                    }

                    @Override
                    public void onNext(List<Challenge> challenges) {
                        // A page that arrives after the fragment stops being active is dropped
                        // without touching the views.
                        if (Utilities.isFragmentActive(ChallengesListFragment.this)) {

                            hideLoading();
                            addChallenges(challenges);
                        }

                    }

                    @Override
                    public void onError(@NonNull Throwable t) {
                        // Undoes loadMore's step, e.g. offset 20 with limit 10 goes back to 10, so
                        // the next scroll retries the same page; offset 0 is left alone.
                        if (request.getOffset() > 0) {
                            request.setOffset(request.getOffset() - request.getLimit());
                        }
                        // Cleared on failure as well, so paging can be retried.
                        loading = false;
                        if (isAdded()) {
                            hideLoading();
                        }
                        // Passed the activity even when the fragment is no longer added, in which
                        // case it may be null.
                        Utilities.handleError(t, getActivity());
                    }

                    @Override
                    public void onComplete() {
                        // Paging is unblocked only once the stream completes, not after each
                        // onNext.
                        loading = false;
                    }
                });
    }

    private void updateChallenge(Challenge challenge) {
        Utilities.getAPI().updateChallenge(challenge)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableSingleObserver<Challenge>() {
                    @Override
                    public void onSuccess(@NonNull Challenge challenge) {
                        // On success only the shimmer is hidden; the row already shows the status
                        // changed in showChallengeOptions.
                        if (Utilities.isFragmentActive(ChallengesListFragment.this)) {
                            hideLoading();
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        if (isAdded()) {
                            hideLoading();
                        }
                        Utilities.handleError(e, getActivity());
                    }
                });
    }

}
