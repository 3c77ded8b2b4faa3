/*
 * Shows a video's comments in a bottom sheet and lets the user page through them, expand replies,
 * post comments or replies with @-mentions, and delete or report comments. Pages are fetched with
 * one shared request object whose offset moves forward on idle scrolls. Fetching stops once a page
 * comes back empty or marked as the end. When a comment id is passed in, the sheet runs in
 * single-comment mode, and the returned batch is rebuilt into a parent and child tree instead of
 * being appended. The reply target is kept in three fields set by the reply action and read when
 * the server confirms a new comment, so it is either sent as a top-level comment or merged into
 * the open reply group.
 */
package com.brirorio.shortvideo.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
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
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.brirorio.shortvideo.R;
import com.brirorio.shortvideo.activities.BaseActivity;
import com.brirorio.shortvideo.adapter.CommentsAdapter;
import com.brirorio.shortvideo.adapter.ExpandableCommentGroup;
import com.brirorio.shortvideo.api.ApplicationApi;
import com.brirorio.shortvideo.application.AppInstance;
import com.brirorio.shortvideo.databinding.FragmentCommentsBinding;
import com.brirorio.shortvideo.events.CommentAddedEvent;
import com.brirorio.shortvideo.models.Comment;
import com.brirorio.shortvideo.models.User;
import com.brirorio.shortvideo.request.CommentRequest;
import com.brirorio.shortvideo.request.GetCommentsRequest;
import com.brirorio.shortvideo.request.SearchRequest;
import com.brirorio.shortvideo.response.CommentResponse;
import com.brirorio.shortvideo.ui.RichEditorView;
import com.brirorio.shortvideo.utils.Utilities;
import com.brirorio.shortvideo.utils.Utils;
import com.linkedin.android.spyglass.mentions.MentionSpan;
import com.linkedin.android.spyglass.suggestions.SuggestionsResult;
import com.linkedin.android.spyglass.tokenization.QueryToken;
import com.linkedin.android.spyglass.tokenization.interfaces.QueryTokenReceiver;
import com.xwray.groupie.ExpandableGroup;

import de.greenrobot.event.EventBus;

import io.reactivex.FlowableSubscriber;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.reactivestreams.Subscription;

/**
 * Also acts as the mention editor's query receiver, so typing a mention token triggers a user
 * search.
 */
public class CommentsFragment extends BottomSheetDialogFragment implements QueryTokenReceiver {
    /**
     * Top-level comments shown so far, in page order; the scroll listener compares its size with
     * adapter positions to decide when to prefetch.
     */
    ArrayList<Comment> data_list;
    CommentsAdapter adapter;
    private RichEditorView richEditorView;
    private String video_id;
    private Context context;
    private RecyclerView recyclerView;
    private FragmentCommentsBinding binding;
    /**
     * Comment total from the arguments, shown in the header and increased locally for each comment
     * this sheet posts.
     */
    private long count;
    /**
     * Paging state for the main list. It stays null until the first onResume, and its end-of-data
     * flag halts further loadMore calls.
     */
    private GetCommentsRequest getCommentsRequest;
    /**
     * True while a main-list page request is in flight, so idle scroll events do not start an
     * overlapping fetch.
     */
    private boolean loadingPage;
    /**
     * When non-empty, the sheet shows one comment thread (single-comment mode) instead of the full
     * list.
     */
    private String loadCommentId;
    /**
     * Set by the reply action and cleared by cancel or a successful post; a non-null value makes
     * the next send a reply.
     */
    private Comment replyingComment;
    private ExpandableCommentGroup expandableGroupCurrent;
    private int replyingCommentPos;

    /**
     * Routes item clicks by the id of the tapped child view: the replies toggle loads children,
     * reply opens the reply bar, and the avatar opens the author's profile.
     */
    private CommentsAdapter.OnItemClickListener listener = new CommentsAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(int position, Comment commentDTO, View view, ExpandableGroup expandableGroup) {
            if (commentDTO == null)
                return;
            switch (view.getId()) {
                case R.id.showCommentReplies:
                    loadChildComments(commentDTO, position, expandableGroup);
                    break;
                case R.id.replyOnComment:
                    replyOnComment(commentDTO, expandableGroup, position);
                    break;

                case R.id.commentUserPic:
                    ((BaseActivity) getActivity()).openUserProfile(commentDTO.getUserId(), commentDTO.getUserName());

                    break;

            }
        }

        @Override
        public void onItemLongClick(int position, Comment commentDTO, View view, ExpandableCommentGroup expandableGroup) {
            if (commentDTO == null)
                return;
            showOptions(commentDTO,expandableGroup);
        }


        // Opens a hashtag page for text that starts with "#" after trimming, or a profile for "@"
        // text. The profile id is looked up by the name without its first character, and a null
        // map passes a null id. Does nothing once the fragment is no longer active.
        @Override
        public void handleMention(String text, Map<String, String> mentionsMap) {
            if (Utilities.isFragmentActive(CommentsFragment.this)) {
                if (text != null && text.trim().startsWith("#")) {
                    ((BaseActivity) getActivity()).openHashTag(text.trim().substring(1));
                } else if (text != null && text.startsWith("@")) {
                    String userName = StringUtils.substring(text, 1);
                    ((BaseActivity) getActivity()).openUserProfile(mentionsMap != null ? mentionsMap.get(userName) : null, userName);
                }
            }

        }
    };

    /**
     * Asks for confirmation before deleting. Only the positive button calls deleteComment, and
     * both buttons dismiss the dialog themselves.
     */
    private void confirmCommentDelete(Comment commentDTO,ExpandableCommentGroup expandableGroup){
        MaterialDialog dialog = new MaterialDialog(getActivity(), com.afollestad.materialdialogs.ModalDialog.INSTANCE);
        dialog.title(R.string.confirm, null); // sets the title from string resource
        dialog.icon(R.mipmap.ic_launcher, null);
        dialog.message(R.string.confirm_delete_video, null, null);
        dialog.positiveButton(R.string.yes, null, materialDialog -> {
            materialDialog.dismiss();
            deleteComment(commentDTO, expandableGroup);
            return null;
        });
        dialog.negativeButton(R.string.no, null, materialDialog -> {
            materialDialog.dismiss();
            return null;
        });
        dialog.show();
    }

    /**
     * Sends the comment id, post id and text to the remove endpoint off the main thread. On
     * success only the adapter's group is removed. Both callbacks check isAdded before touching
     * views.
     */
    private void deleteComment(Comment commentDTO, ExpandableCommentGroup expandableGroup) {
        ApplicationApi applicationApi = Utilities.getAPI();
        CommentRequest request = new CommentRequest();
        request.setCommentId(commentDTO.getCommentId());
        request.setPostId(video_id);
        request.setComment(commentDTO.getComment());
        applicationApi.removeComment(request).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new DisposableSingleObserver<CommentResponse>() {
            @Override
            public void onSuccess(CommentResponse responce) {
                if (isAdded()) {
                    adapter.remove(expandableGroup);
                }
            }

            @Override
            public void onError(Throwable e) {
                if (isAdded()) {
                    hideLoading();
                }
                Utilities.handleError(e, getActivity());

            }
        });
    }


    /**
     * Reports a comment; on success it marks the group with status 2 and redraws the whole adapter
     * so the item reflects the new status.
     */
    private void reportComment(Comment commentDTO, ExpandableCommentGroup expandableGroup) {
        ApplicationApi applicationApi = Utilities.getAPI();
        CommentRequest request = new CommentRequest();
        request.setCommentId(commentDTO.getCommentId());
        request.setPostId(video_id);
        request.setComment(commentDTO.getComment());
        applicationApi.reportComment(request).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new DisposableSingleObserver<CommentResponse>() {
            @Override
            public void onSuccess(CommentResponse responce) {
                if (isAdded()) {
                   expandableGroup.setCommentStatus(2);
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(Throwable e) {
                if (isAdded()) {
                    hideLoading();
                }
                Utilities.handleError(e, getActivity());

            }
        });
    }


    /**
     * Builds the long-press menu from who is acting. The comment's own author gets the moderator
     * menu (delete or report) or the plain menu (delete only). Anyone else sees a menu only if
     * logged in with ROLE_MODERATOR. A logged-out user, or a logged-in non-moderator acting on
     * someone else's comment, gets no menu. Choice indexes 0 and 1 map to delete and report by
     * their position in the string arrays.
     */
    private void showOptions(Comment commentDTO,ExpandableCommentGroup expandableGroup) {
        if (AppInstance.getInstance().getLoggedInUser() != null && commentDTO != null && StringUtils.equals(commentDTO.getUserId(), AppInstance.getInstance().getLoggedInUser().getId())) {
            if( AppInstance.getInstance().getLoggedInUser().getRoles()!=null &&  AppInstance.getInstance().getLoggedInUser().getRoles().contains("ROLE_MODERATOR")) {
                Utils.showChoiceOptions(getActivity(), R.array.comment_options_mod, (dialog, which) -> {
                       if(which==0){
                           confirmCommentDelete(commentDTO,expandableGroup);
                       }else if(which==1){
                           reportComment(commentDTO,expandableGroup);
                       }
                });
            } else{
                Utils.showChoiceOptions(getActivity(), R.array.comment_options, (dialog, which) -> {
                    if(which==0){
                        confirmCommentDelete(commentDTO,expandableGroup);
                    }
                });
            }
        } else{
            if(AppInstance.getInstance().getLoggedInUser()!=null && AppInstance.getInstance().getLoggedInUser().getRoles()!=null &&  AppInstance.getInstance().getLoggedInUser().getRoles().contains("ROLE_MODERATOR")) {
                Utils.showChoiceOptions(getActivity(), R.array.comment_options_mod, (dialog, which) -> {
                    if (which == 0) {
                        confirmCommentDelete(commentDTO, expandableGroup);
                    } else if (which == 1) {
                        reportComment(commentDTO, expandableGroup);
                    }
                });
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The custom bottom sheet theme must be set here, before the dialog is created, for it to
        // take effect.
        setStyle(STYLE_NORMAL, R.style.CustomBottomSheetDialogTheme);
    }


    /**
     * Restores the idle state after a page load or a send attempt: both spinners hidden and the
     * send button shown again.
     */
    private void hideLoading() {
        binding.pbLoading.pbLoading.setVisibility(View.GONE);
        binding.sendProgress.setVisibility(View.GONE);
        binding.sendBtn.setVisibility(View.VISIBLE);
    }

    private void showLoadingComments() {
        binding.loadingView.loadingView.setVisibility(View.VISIBLE);
    }

    private void hideLoadingComments() {
        binding.loadingView.loadingView.setVisibility(View.GONE);
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates without a parent container. Arguments supply video_id, the starting count and
        // an optional COMMENT_ID that switches on single-comment mode.
        binding = FragmentCommentsBinding.inflate(LayoutInflater.from(getActivity()));
        context = getContext();
        binding.Goback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });


        Bundle bundle = getArguments();
        if (bundle != null) {
            video_id = bundle.getString("video_id");
            count = bundle.getLong("count");
            loadCommentId = bundle.getString("COMMENT_ID");
        }


        data_list = new ArrayList<>();
        adapter = new CommentsAdapter(context, data_list, listener);
        recyclerView = binding.recylerview;
        // A grid manager driven by the adapter's span count and span lookup, so grouped rows can
        // use different widths. It is still a LinearLayoutManager subclass, which the scroll
        // listener's cast relies on.
        GridLayoutManager manager = new GridLayoutManager(context, adapter.getSpanCount());
        manager.setSpanSizeLookup(adapter.getSpanSizeLookup());
        recyclerView.setLayoutManager(manager);
        recyclerView.setHasFixedSize(false);
        if (StringUtils.isEmpty(loadCommentId)) {
            binding.commentCount.setText("Comments(" + Utilities.format(count) + ")");
        } else {
            binding.commentCount.setText("View Comment");
        }

        richEditorView = new RichEditorView(getContext());

        richEditorView.initViewViews(binding.messageEdit, binding.textCounter, binding.suggestionsList);
        richEditorView.setHint(getString(R.string.comment_hint));
        richEditorView.setQueryTokenReceiver(this);
        richEditorView.displayTextCounter(false);
        recyclerView.setAdapter(adapter);
        // Sends only non-empty text from a logged-in user and clears the field at once, before the
        // server replies. A failed send therefore does not restore the typed text.
        binding.sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String message = binding.messageEdit.getText().toString();

                if (!TextUtils.isEmpty(message)) {
                    if (AppInstance.getInstance().getLoggedInUser() != null) {
                        sendComment(video_id, message);
                        binding.messageEdit.setText(null);
                    } else {
                        Utilities.showGlideToast(getActivity(), R.string.login_first);
                    }
                }
            }
        });

        setupScrollListener();

        // Cancelling drops the reply target, but the group and position fields stay set until the
        // next reply or a successful post.
        binding.replyCancel.setOnClickListener(view -> {
            replyingComment = null;
            binding.layoutReply.setVisibility(View.GONE);
        });

        return binding.getRoot();
    }

    /**
     * Stores the group, adapter position and comment used later by addComment, shows the "Replying
     * to" bar, and opens the keyboard 200 ms after focusing so the field is ready to receive it.
     */
    private void replyOnComment(Comment commentDTO, ExpandableGroup expandableGroup, int position) {
        this.expandableGroupCurrent = (ExpandableCommentGroup) expandableGroup;
        this.replyingCommentPos = position;
        this.replyingComment = commentDTO;
        binding.replyingTo.setText(Html.fromHtml("Replying to <b>" + commentDTO.getUserName() + "</b>"));
        binding.layoutReply.setVisibility(View.VISIBLE);
        binding.messageEdit.requestFocus();
        binding.messageEdit.postDelayed(() -> Utilities.showSoftKeyboard(getActivity()), 200);
    }

    /**
     * Moves to the next page: offset increases by the previous limit before the limit is reset to
     * 10, so offset 0 with limit 10 becomes offset 10.
     */
    private void loadMore() {
        getCommentsRequest.setOffset(getCommentsRequest.getOffset() + getCommentsRequest.getLimit());
        getCommentsRequest.setLimit(10);
        getAllComments();
    }

    /**
     * Prefetches only when scrolling stops and no page is loading and the end has not been
     * reached. It triggers when the list cannot scroll further down or the last visible position
     * is within five of data_list's size. For example, with 10 comments loaded, a last visible
     * position of 5 triggers loadMore.
     */
    private void setupScrollListener() {
        RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                if (newState == RecyclerView.SCROLL_STATE_IDLE) {

                    try {
                        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                        int pos = layoutManager.findLastVisibleItemPosition();
                        if (getCommentsRequest != null && !loadingPage && !getCommentsRequest.isEofReached()) {
                            if (!recyclerView.canScrollVertically(1) || (pos >= data_list.size()-5)) {
                                loadMore();
                            }
                        }

                    } catch (Exception ex) {
                        // Any exception here, such as a layout manager of another type, is
                        // recorded to Crashlytics instead of crashing the scroll callback.
                        FirebaseCrashlytics.getInstance().recordException(ex);
                    }
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        };

        binding.recylerview.addOnScrollListener(scrollListener);
    }


    /**
     * The paging request is created only when the field is null, normally on the first resume, so
     * later resumes keep the loaded list instead of fetching again.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (getCommentsRequest == null) {
            if (data_list != null)
                data_list.clear();
            else
                data_list = new ArrayList<Comment>();
            getCommentsRequest = new GetCommentsRequest();
            getCommentsRequest.setLimit(10);
            getCommentsRequest.setOffset(0);
            getCommentsRequest.setPostId(video_id);
            getAllComments();
        }
    }

    @Override
    public void onDetach() {
        // Hides the keyboard before detaching, while getActivity() still returns the host.
        Utilities.hideSoftKeyboard(getActivity());
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        richEditorView = null;
    }


    /**
     * Adds one confirmed comment. With a reply target it is merged into that expandable group and
     * the reply state is cleared. Otherwise it is appended as a top-level item at the old list
     * size, which becomes the scroll target, and the reload flag is set on the app instance. The
     * count update and scroll are posted to run after the adapter change; the event tells other
     * subscribers a comment was added.
     */
    private void addComment(Comment commentDTO) {
        int pos = -1;
        if (replyingComment != null) {
            changeGroup(Arrays.asList(commentDTO), expandableGroupCurrent, replyingCommentPos);
            replyingComment = null;
            replyingCommentPos = -1;
            expandableGroupCurrent = null;
            binding.layoutReply.setVisibility(View.GONE);
        } else {
            pos = data_list.size();
            data_list.add(commentDTO);
            adapter.addComments(Arrays.asList(commentDTO));
            AppInstance.getInstance().setShowReloadComments(true);
        }
        int finalPos = pos;
        binding.recylerview.post(() -> {
            count++;
            binding.commentCount.setText(getString(R.string.comments) + "(" + Utilities.format(count) + ")");
            if (finalPos > -1)
                binding.recylerview.scrollToPosition(finalPos);
        });
        EventBus.getDefault().post(new CommentAddedEvent());
    }

    /**
     * Appends a page to both the list and the adapter. A null or empty page, a first item with no
     * id, or a first item with status 102 instead marks the request as finished.
     */
    private void addComment(List<Comment> comments) {
        if (comments == null || comments.isEmpty() || StringUtils.isEmpty(comments.get(0).getCommentId()) || comments.get(0).getStatus()==102) {
            getCommentsRequest.setEofReached(true);
            return;
        }
        data_list.addAll(comments);
        adapter.addComments(comments);
    }


    /**
     * Single-comment mode: the batch is indexed by id, and each comment with a parent id is added
     * to that parent's children. Children whose parent is not in the batch are dropped. Only
     * parentless comments become rows, added with the adapter's extra flag. The same end-of-data
     * checks as addComment apply first, and the list scrolls to the top after 500 ms.
     */
    private void buildComments(List<Comment> comments) {
        if (comments == null || comments.isEmpty() || StringUtils.isEmpty(comments.get(0).getCommentId()) || comments.get(0).getStatus()==102) {
            getCommentsRequest.setEofReached(true);
            return;
        }

        Map<String, Comment> parentChildMap = new HashMap<>();
        for (Comment commentDTO : comments) {
            parentChildMap.put(commentDTO.getCommentId(), commentDTO);
        }
        List<Comment> commentDTOS = new ArrayList<>();
        for (Comment commentDTO : comments) {
            if (StringUtils.isNotEmpty(commentDTO.getParentCommentId())) {
                Comment commentDTO1 = parentChildMap.get(commentDTO.getParentCommentId());
                if (commentDTO1 != null) {
                    commentDTO1.getChildren().add(commentDTO);
                }
            } else {
                commentDTOS.add(commentDTO);
            }
        }

        data_list.addAll(commentDTOS);
        adapter.addComments(commentDTOS,true);
        binding.recylerview.postDelayed(()->{
            binding.recylerview.smoothScrollToPosition(0);
        },500);
    }


    /**
     * Fetches the page described by getCommentsRequest, passing the current comment id each time
     * and the app-wide reload flag. Unbounded demand is requested because each call is expected to
     * emit a single list.
     */
    public void getAllComments() {
        loadingPage = true;
        getCommentsRequest.setCommentId(loadCommentId);
        Utilities.getApplicationAPI().publicComments(getCommentsRequest, AppInstance.getInstance().isShowReloadComments()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new FlowableSubscriber<List<Comment>>() {
            @Override
            public void onSubscribe(Subscription s) {
                s.request(Long.MAX_VALUE);
            }

            @Override
            public void onNext(List<Comment> comments) {
                loadingPage = false;
                if (Utilities.isFragmentActive(CommentsFragment.this)) {
                    hideLoading();
                    // A non-empty comment id selects tree building; otherwise the page is
                    // appended.
                    if (StringUtils.isNotEmpty(loadCommentId)) {
                        buildComments(comments);
                    } else {
                        addComment(comments);
                    }

                }

            }

            @Override
            public void onError(Throwable t) {
                // Undoes the offset step from loadMore so the same page is asked for again on the
                // next idle scroll; for example offset 20 with limit 10 goes back to 10. The first
                // page at offset 0 is left as is.
                loadingPage = false;
                if (getCommentsRequest.getOffset() > 0) {
                    getCommentsRequest.setOffset(getCommentsRequest.getOffset() - getCommentsRequest.getLimit());
                }
                if (isAdded()) {
                    hideLoading();
                }
                Utilities.handleError(t, getActivity());
            }

            @Override
            public void onComplete() {
                loadingPage = false;
            }


        });
    }

    /**
     * Adds members to the group and expands it, then refreshes the group's current adapter
     * position when it is in range and also the position captured at click time, since the two can
     * differ.
     */
    private void changeGroup(List<Comment> comments, ExpandableCommentGroup expandableGroup, int position) {
        expandableGroup.addMembers(comments);
        expandableGroup.setExpanded(true);
        int pos = adapter.getAdapterPosition(expandableGroup);
        if (pos > -1 && adapter.getItemCount() > pos) {
            adapter.notifyItemChanged(pos);
        }
        adapter.notifyItemChanged(position);

    }

    /**
     * Loads a page of replies for one comment. This local request shadows the main paging field.
     * It reuses the comment's own request and advances it by its limit, or builds a first page of
     * 10 from offset 0.
     */
    public void loadChildComments(Comment commentDTO, int position, ExpandableGroup expandableGroup) {
        showLoadingComments();
        GetCommentsRequest getCommentsRequest = commentDTO.getCurrentRequest();
        if (getCommentsRequest == null) {
            getCommentsRequest = new GetCommentsRequest();
            getCommentsRequest.setParentCommentId(commentDTO.getCommentId());
            getCommentsRequest.setLimit(10);
            getCommentsRequest.setOffset(0);
            getCommentsRequest.setPostId(video_id);
        } else {
            getCommentsRequest.setOffset(getCommentsRequest.getOffset() + getCommentsRequest.getLimit());
        }
        commentDTO.setLoadingChilds(true);
        Utilities.getApplicationAPI().publicComments(getCommentsRequest, AppInstance.getInstance().isShowReloadComments()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new FlowableSubscriber<List<Comment>>() {
            @Override
            public void onSubscribe(Subscription s) {
                s.request(Long.MAX_VALUE);
            }

            @Override
            public void onNext(List<Comment> comments) {
                if (Utilities.isFragmentActive(CommentsFragment.this)) {
                    hideLoadingComments();
                    // An empty page, or a first item with status 102, still goes through
                    // changeGroup with no members, so the group expands and its rows redraw with
                    // the replies toggle turned off.
                    commentDTO.setShowReplies(false);
                    commentDTO.setLoadingChilds(false);
                    if(!comments.isEmpty() && comments.get(0).getStatus()!=102) {
                        changeGroup(comments, (ExpandableCommentGroup) expandableGroup, position);
                    }else{
                        changeGroup(new ArrayList<>(), (ExpandableCommentGroup) expandableGroup, position);
                    }
                }

            }

            @Override
            public void onError(Throwable t) {
                commentDTO.setLoadingChilds(false);
                if (isAdded()) {
                    hideLoadingComments();
                    // Redraws the clicked row so it leaves its loading state after the failure.
                    adapter.notifyItemChanged(position);
                }
                Utilities.handleError(t, getActivity());

            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Collects the editor's mention spans into a username-to-id map, keeping only mentions that
     * are User objects; a repeated name keeps the last id. The spinner replaces the send button
     * until a callback calls hideLoading.
     */
    public void sendComment(String postId, String comment) {
        binding.sendProgress.setVisibility(View.VISIBLE);
        Map<String, String> mentionhandles = new HashMap<>();
        if (richEditorView.getMentionSpans() != null) {
            for (MentionSpan mentionSpan : richEditorView.getMentionSpans()) {
                if (mentionSpan != null && mentionSpan.getMention() != null && mentionSpan.getMention() instanceof User) {
                    User mention = (User) mentionSpan.getMention();
                    mentionhandles.put(mention.getUserName(), mention.getId());
                }
            }
        }
        binding.sendBtn.setVisibility(View.GONE);
        ApplicationApi applicationApi = Utilities.getAPI();
        CommentRequest request = new CommentRequest();
        request.setComment(comment);
        request.setPostId(postId);
        request.setMentionsMap(mentionhandles);
        if (replyingComment != null) {
            request.setParentCommentId(replyingComment.getCommentId());
            request.setCommentUserId(replyingComment.getUserId());
            request.setCommentUserName(replyingComment.getUserName());
        }
        // The reply target is captured at send time and written back on success, so addComment
        // still routes a confirmed reply to the group it was aimed at even if the reply bar was
        // cancelled or changed meanwhile.
        final Comment replyTo = replyingComment;
        final ExpandableCommentGroup replyGroup = expandableGroupCurrent;
        final int replyPos = replyingCommentPos;
        applicationApi.addComment(request).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new DisposableSingleObserver<CommentResponse>() {
            @Override
            public void onSuccess(CommentResponse responce) {
                if (!Utilities.isFragmentActive(CommentsFragment.this))
                    return;
                hideLoading();
                // A response is applied only when its status is true and it carries the created
                // comment; otherwise just the loading state is reset.
                if (responce.isStatus() && responce.getComment() != null) {
                    if (replyTo != null) {
                        replyingComment = replyTo;
                        expandableGroupCurrent = replyGroup;
                        replyingCommentPos = replyPos;
                    }
                    addComment(responce.getComment());
                }
            }

            @Override
            public void onError(Throwable e) {
                if (isAdded()) {
                    hideLoading();
                }
                Utilities.handleError(e, getActivity());

            }
        });
    }

    @NonNull
    @Override
    public List<String> onQueryReceived(@NonNull QueryToken queryToken) {
        List<String> buckets = Collections.singletonList("users");
        searchUsers(queryToken);
        return buckets;
    }


    /**
     * Searches only for tokens typed with an explicit trigger character whose trimmed keywords
     * have at least four characters, and only when someone is logged in. It asks for up to 100
     * matches on the lowercased keywords, for the logged-in user.
     */
    private void searchUsers(QueryToken queryToken) {
        if (queryToken.getExplicitChar() != '\0'
                && queryToken.getKeywords() != null && queryToken.getKeywords().trim().length() >= 4
                && AppInstance.getInstance().getLoggedInUser() != null) {
            SearchRequest request = new SearchRequest();
            request.setName(queryToken.getKeywords().toLowerCase());
            request.setOffset(0);
            request.setLimit(100);
            request.setLoginUserId(AppInstance.getInstance().getLoggedInUser().getId());
            Utilities.getAPI().searchUserMentions(request).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new FlowableSubscriber<List<User>>() {
                @Override
                public void onSubscribe(Subscription s) {
                    s.request(Long.MAX_VALUE);
                }

                @Override
                public void onNext(List<User> tags) {
                    // Skips delivering suggestions once the fragment is no longer active, when the
                    // editor may already be gone.
                    if (Utilities.isFragmentActive(CommentsFragment.this)) {
                        SuggestionsResult result = new SuggestionsResult(queryToken, tags);
                        richEditorView.onReceiveSuggestionsResult(result, "users");
                    }
                }

                @Override
                public void onError(Throwable t) {
                    Utilities.handleError(t, getActivity());
                }

                @Override
                public void onComplete() {

                }

            });
        }
    }

}
