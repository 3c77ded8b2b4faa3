/*
 * Presents a Comment as a Groupie ExpandableGroup whose header is an ExpandableCommentItem and
 * whose children are nested groups, one per reply, each one level deeper. Construction stores the
 * depth on the comment and builds groups for its existing replies recursively. addMembers appends
 * more replies to the comment's children and to the group, and moves isShowLoadMore to the new
 * last reply. Equality and hashing use only the comment id.
 */
package com.brirorio.shortvideo.adapter

import com.brirorio.shortvideo.models.Comment
import com.xwray.groupie.ExpandableGroup

import java.util.Objects

import org.apache.commons.lang3.StringUtils

class ExpandableCommentGroup(
    private val comment: Comment,
    private val listener: CommentsAdapter.OnItemClickListener,
    private val depth: Int
) : ExpandableGroup(ExpandableCommentItem(listener, comment, depth)) {
    /**
     * Example: replies [a, b] with b flagged and comments [c] give b false and c true; an empty
     * comments list clears b's flag and sets none.
     */
    fun addMembers(comments: List<Comment>) {
        if(comment.children!= null && !comment.children.isEmpty()){
            val lastItem = comment.children[comment.children.size-1]
            lastItem.isShowLoadMore = false
        }
        comments.forEach {
            comment.children.add(it)
            this.add(
            ExpandableCommentGroup(
                it,
                listener,
                depth =  depth + 1
            )
        ) }
        if(comment.children!= null && !comment.children.isEmpty() && !comments.isEmpty()){
            val lastItem = comment.children[comment.children.size-1]
            lastItem.isShowLoadMore = true
        }
    }


    override fun equals(other: Any?): Boolean {
        if (this === other)
            return true
        // The exact class is compared, so a subclass instance with the same comment id is never
        // equal.
        if (other == null || ExpandableCommentGroup::class.java != other.javaClass)
            return false

        val o = other as ExpandableCommentGroup
        return StringUtils.equals(comment.getCommentId(), o.comment.getCommentId())
    }

    fun setCommentStatus(status: Int) {
        comment.setStatus(status)
    }

    override fun hashCode(): Int {
        return Objects.hash(comment.getCommentId())
    }

    init {
        comment.setDepth(depth)
        // Each reply's group runs this same init, so the whole reply tree is built at depth,
        // depth+1 and deeper.
        comment.children.forEach {
            this.add(ExpandableCommentGroup(it, listener, depth =  depth + 1))
        }
    }
}
