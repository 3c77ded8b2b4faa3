/*
 * Shows, in a full-height bottom sheet, the users who liked the video whose id comes from the
 * "video_id" argument, with the "count" argument in the header. onCreateDialog replaces the
 * sheet's layout params so it fills the screen and opens expanded. onResume creates a
 * GetLikesRequest once (offset 0, limit 10) and calls getAllLikes. The scroll listener calls
 * loadMore near the end of the list, which advances the offset and fetches again. Responses are
 * appended by addLike, and failures roll the offset back. A tap opens the liker's profile and a
 * long press shows moderation options, both through the host BaseActivity.
 */
package com.brirorio.shortvideo.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.brirorio.shortvideo.R;
import com.brirorio.shortvideo.activities.BaseActivity;
import com.brirorio.shortvideo.adapter.LikesAdapter;
import com.brirorio.shortvideo.databinding.FragmentLikesBinding;
import com.brirorio.shortvideo.models.Like;
import com.brirorio.shortvideo.request.GetLikesRequest;
import com.brirorio.shortvideo.utils.Utilities;

import io.reactivex.FlowableSubscriber;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.reactivestreams.Subscription;

public class LikesFragment extends BottomSheetDialogFragment {


    LikesAdapter adapter;
    ArrayList<Like> data_list;
    Context context;
    RecyclerView recyclerView;
    /**
     * Stays null until the first onResume. Once set, it stops later resumes from reloading the
     * list.
     */
    private GetLikesRequest getLikesRequest;
    /**
     * Set in getAllLikes and cleared in onNext, onError and onComplete; the scroll listener skips
     * loading while it is true.
     */
    private boolean loadingPage;
    private FragmentLikesBinding binding;

    private String video_id;
    /**
     * Comes from the arguments, with 0 when missing. It is shown as given, not counted from the
     * loaded rows.
     */
    private long count;



    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

            setStyle(BottomSheetDialogFragment.STYLE_NORMAL, R.style.CustomBottomSheetDialogTheme);

    }

    private void hideLoading() {
        // Reads the binding directly; the response callbacks call it only after checking that the
        // fragment is still active or added.
        binding.pbLoading.pbLoading.setVisibility(View.GONE);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog1) {
                BottomSheetDialog d = (BottomSheetDialog) dialog1;
                // design_bottom_sheet is the Material container that holds the sheet content
                // inside the dialog.
                FrameLayout bottomSheet = d.findViewById(com.brirorio.shortvideo.R.id.design_bottom_sheet);
                // Filling both dimensions makes the sheet take the whole screen. A new
                // BottomSheetBehavior is attached because replacing the layout params drops the
                // one the old params held.
                CoordinatorLayout.LayoutParams layoutParams = new CoordinatorLayout.LayoutParams(CoordinatorLayout.LayoutParams.MATCH_PARENT, CoordinatorLayout.LayoutParams.MATCH_PARENT);
                bottomSheet.setFitsSystemWindows(true);
                layoutParams.setBehavior(new BottomSheetBehavior<>(getActivity(),null));
                bottomSheet.setLayoutParams(layoutParams);
                BottomSheetBehavior bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);
                // Opens fully expanded instead of in the peek state.
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        });
        return dialog;
    }


    /**
     * Inflates the likes layout and sets up the list.
     *
     * @param inflater           LayoutInflater
     * @param container          ViewGroup of Fragment
     * @param savedInstanceState Bundle
     * @return View
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        // The inflater is taken from the activity, not the one passed in, and no container is
        // given.
        binding = FragmentLikesBinding.inflate(LayoutInflater.from(getActivity()));

        context = getContext();

        binding.Goback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });


        Bundle b = getArguments();
        if (null != b) {
            video_id = b.getString("video_id");
            count = b.getLong("count");


        }

        recyclerView = binding.recylerview;

        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(false);


        // The header shows the count argument, formatted by Utilities.format, not the number of
        // rows loaded.
        binding.likeCount.setText("Likes(" + Utilities.format(count) + ")");

        data_list = new ArrayList<>();
        adapter = new LikesAdapter(context, data_list, new LikesAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, Like item, View view) {
                // Both click handlers cast the host to BaseActivity and ignore a null item.
                if (null != item) {
                    ((BaseActivity) getActivity()).openUserProfile(item.getUserId(), item.getUserName());
                }

            }

            @Override
            public void onItemLongClick(int position, Like item, View view) {

                if (null != item) {
                    ((BaseActivity) getActivity()).showLikeModOptions(item.getPostId(), item.getUserId());
                }
            }
        });
        recyclerView.setAdapter(adapter);

        setupScrollListener();

        return binding.getRoot();
    }

    /**
     * Advances the offset by the current page size and requests
     * the next page of 10 likes.
     */
    private void loadMore() {
        // The offset moves by the previous limit before the limit is fixed at 10. Example: 0, then
        // 10, then 20.
        getLikesRequest.setOffset(getLikesRequest.getOffset() + getLikesRequest.getLimit());
        getLikesRequest.setLimit(10);
        getAllLikes();
    }

    private void setupScrollListener() {
        binding.recylerview.addOnScrollListener(new RecyclerView.OnScrollListener() {


            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    try {
                        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                        int itemPosition = layoutManager.findLastVisibleItemPosition();
                        // Loads when the list cannot scroll down or the last visible row is within
                        // 5 of the end. Example: with 20 rows, position 15 triggers a load.
                        // Nothing loads during a fetch or after EOF.
                        if (getLikesRequest != null && !loadingPage && !getLikesRequest.isEofReached() && (!recyclerView.canScrollVertically(1) || itemPosition >= data_list.size() - 5)) {
                            loadMore();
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
    }

    /**
     * Called when UI is visible to user
     */
    @Override
    public void onResume() {
        super.onResume();


        // The request lives as long as the fragment instance, so only the first resume fetches.
        // Any leftover rows are cleared before the first page arrives.
        if (null == getLikesRequest) {
            if (null != data_list) {
                data_list.clear();
            } else {
                data_list = new ArrayList<>();
            }
            getLikesRequest = new GetLikesRequest();
            getLikesRequest.setLimit(10);
            getLikesRequest.setOffset(0);
            getLikesRequest.setPostId(video_id);
            getAllLikes();
        }
    }

    /**
     * Hides the soft keyboard before the fragment is detached
     */
    @Override
    public void onDetach() {
        Utilities.hideSoftKeyboard(getActivity());
        super.onDetach();
    }

    private void addLike(List<Like> likes) {
        // Ends paging when the page is null or empty, or when its first like has an empty id or
        // status 102; only the first element is checked.
        if (likes == null || likes.isEmpty() || StringUtils.isEmpty(likes.get(0).getLikeId()) || likes.get(0).getStatus() == 102) {

            getLikesRequest.setEofReached(true);
        } else {

            int size = data_list.size();
            // All rows are appended without de-duplication, so the notified range is exactly the
            // page size. Example: 10 rows plus a page of 10 gives (10, 10).
            data_list.addAll(likes);
            adapter.notifyItemRangeInserted(size, likes.size());
        }
    }

    /**
     * Sets loadingPage itself, but does not check it; the scroll listener checks it before going
     * through loadMore.
     */
    public void getAllLikes(){
        loadingPage = true;

        Utilities.getApplicationAPI().publicLikes(getLikesRequest,true).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new FlowableSubscriber<List<Like>>() {
                    @Override
                    public void onSubscribe(Subscription subscription) {
                        // Requests everything up front, so the single response list is delivered
                        // without back-pressure.
                        subscription.request(Long.MAX_VALUE);
                    }

                    @Override
                    public void onNext(List<Like> likes) {
                        loadingPage = false;
                        if (Utilities.isFragmentActive(LikesFragment.this)) {
                            hideLoading();
                            addLike(likes);
                        }
                    }

                    @Override
                    public void onError(Throwable t) {
                        loadingPage = false;
                        // Undoes loadMore's advance so the next scroll retries the same page; a
                        // failed first page at offset 0 is left unchanged.
                        if (getLikesRequest.getOffset() > 0) {
                            getLikesRequest.setOffset(getLikesRequest.getOffset() - getLikesRequest.getLimit());
                        }
                        if (isAdded()) {
                            hideLoading();
                        }
                        Utilities.handleError(t, getActivity());
                    }

                    @Override
                    public void onComplete() {
                        // Also cleared on completion, so the flag is reset whichever way the
                        // stream ends.
                        loadingPage = false;

                    }
                });
    }
}
