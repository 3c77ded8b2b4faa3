/*
 * Builds a Groupie list of comments. Each Comment is wrapped in an ExpandableCommentGroup that
 * shares this adapter's listener. The adapter also keeps its own ordered list of the Comment
 * objects added. OnItemClickListener carries taps, long presses and mention handling back to the
 * host.
 */
package com.brirorio.shortvideo.adapter;

import android.content.Context;
import android.view.View;

import com.brirorio.shortvideo.models.Comment;
import com.xwray.groupie.ExpandableGroup;
import com.xwray.groupie.GroupAdapter;
import com.xwray.groupie.GroupieViewHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CommentsAdapter extends GroupAdapter<GroupieViewHolder> {

    private OnItemClickListener listener;

    private List<Comment> comments;


    public CommentsAdapter(Context context, List<Comment> comments, OnItemClickListener listener) {
        // this() must run first so the comments list exists. The listener is set before
        // addComments, so every group built here receives it.
        this();
        this.listener = listener;
        addComments(comments);
    }

    /**
     * The listener stays null with this constructor, and any groups added later are built with a
     * null listener.
     */
    public CommentsAdapter() {
        this.comments = new ArrayList<>();
    }

    public void addComments(List<Comment> comments) {
        addComments(comments, false);
    }

    /**
     * Duplicates are not checked, so adding the same comment twice shows it twice. Each comment
     * becomes its own group, expanded or collapsed according to isExpand.
     */
    public void addComments(List<Comment> comments, boolean isExpand) {
        for (Comment comment : comments) {
            this.comments.add(comment);
            ExpandableGroup item = new ExpandableCommentGroup(comment, this.listener, 0);
            item.setExpanded(isExpand);
            // add() reports the group's rows to the list itself.
            this.add(item);
        }
    }

    public interface OnItemClickListener {

        void onItemClick(int position, Comment item, View view, ExpandableGroup group);

        void onItemLongClick(int position, Comment item, View view, ExpandableCommentGroup group);

        void handleMention(String screen, Map<String, String> params);
    }
}
