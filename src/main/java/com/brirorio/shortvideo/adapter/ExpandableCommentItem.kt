/*
 * Binds one comment row in a Groupie expandable list and sends the row's clicks to the
 * CommentsAdapter listener. bind fills the author, time, message and replies toggle from the
 * Comment, indents the row by depth and loads the avatar through Glide. Groupie hands over the
 * owning ExpandableGroup through setExpandableGroup, and the click handlers read it later. The
 * replies toggle either passes the click to the listener or expands and collapses the group,
 * depending on whether replies are already held in comment.children.
 */
package com.brirorio.shortvideo.adapter

import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.bumptech.glide.signature.ObjectKey
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.brirorio.glidelib.GlideApp
import com.brirorio.shortvideo.R
import com.brirorio.shortvideo.application.AppInstance
import com.brirorio.shortvideo.helpers.HashTagHelper
import com.brirorio.shortvideo.models.Comment
import com.brirorio.shortvideo.ui.CircularImageView
import com.brirorio.shortvideo.utils.Utilities
import com.xwray.groupie.ExpandableGroup
import com.xwray.groupie.ExpandableItem
import com.xwray.groupie.kotlinandroidextensions.GroupieViewHolder
import com.xwray.groupie.kotlinandroidextensions.Item
import java.time.ZoneOffset
import java.util.concurrent.TimeUnit

class ExpandableCommentItem(
    private val listener: CommentsAdapter.OnItemClickListener, private val comment: Comment,
    private val depth: Int
) : Item(), ExpandableItem {
    /**
     * Assigned only in setExpandableGroup; being lateinit, reading it before that call throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var expandableGroup: ExpandableGroup
    override fun bind(holder: GroupieViewHolder, position: Int) {
        addingDepthViews(holder)
        val initials = Utilities.getInitials(comment.userFullName, comment.userName)
        holder.itemView.findViewById<TextView>(R.id.tvCommentUserInitials).text = initials
        holder.itemView.findViewById<TextView>(R.id.comment_username).text = comment.userFullName
        if (comment.dateTime != null) {
            holder.itemView.findViewById<TextView>(R.id.timeAgo).text = Utilities.getTimeAgo(comment.dateTime!!)
            holder.itemView.findViewById<TextView>(R.id.timeAgo).visibility = View.VISIBLE
        } else {
            holder.itemView.findViewById<TextView>(R.id.timeAgo).visibility = View.GONE
        }
        // Tag clicks in the message are forwarded together with this comment's mentionsMap, so the
        // listener gets both the tag and the comment's mention data.
        val handle = HashTagHelper.Creator.create(
            ContextCompat.getColor(AppInstance.getAppContext()!!, R.color.white),
            object : HashTagHelper.OnHashTagClickListener {
                override fun onHashTagClicked(hashTag: String) {
                    listener.handleMention(hashTag,comment.mentionsMap)
                }
            })
        // The helper is attached to the message view before the message text is assigned below.
        handle!!.handle(holder.itemView.findViewById(R.id.message))
        if (comment.status == 2) // 2 for Reported comment
        {
            holder.itemView.findViewById<TextView>(R.id.message)
                .setText(R.string.comment_reported)
        } else {
            holder.itemView.findViewById<TextView>(R.id.message).text = comment.comment
        }
        // Hide the replies toggle for comments without replies that are older than a minute
        if (comment.noOfComments == 0L && comment.dateTime != null && (System.currentTimeMillis() - TimeUnit.SECONDS.toMillis(comment.dateTime!!.toEpochSecond(
                ZoneOffset.UTC
            ))) > TimeUnit.SECONDS.toMillis(60)
        ) {
            // dateTime is read as UTC epoch seconds; a comment posted 90 s ago with 0 replies
            // gives 90000 ms > 60000 ms and loses the toggle, while at 30 s the toggle stays
            // visible.
            holder.itemView.findViewById<TextView>(R.id.showCommentReplies).visibility =
                View.GONE
        } else {
            holder.itemView.findViewById<TextView>(R.id.showCommentReplies).visibility =
                View.VISIBLE
        }
        // The same transparent drawable serves as placeholder and error image, so the avatar view
        // shows nothing while loading or after a failed load.
        val defaultColorDrawable = ColorDrawable()
        defaultColorDrawable.color =
            ContextCompat.getColor(AppInstance.getAppContext()!!, R.color.transparent)
        try {
            // The signature key controls Glide cache reuse: other users' avatars are keyed by the
            // current-hour value, and the signed-in user's own avatar is keyed by updatedAt, so it
            // reloads after a profile update.
            if (AppInstance.getInstance()!!.loggedInUser == null) {
                GlideApp.with(holder.itemView.context)
                    .load(Utilities.getUserProfilePicUrl(comment.userId))
                    .error(defaultColorDrawable)
                    .placeholder(defaultColorDrawable)
                    .signature(ObjectKey(Utilities.getCurrentHourTime()))
                    .into(holder.itemView.findViewById(R.id.commentUserPic))
            } else {
                if (comment.userId == AppInstance.getInstance()!!.loggedInUser!!.id) {
                    GlideApp.with(holder.itemView.context)
                        .load(Utilities.getUserProfilePicUrl(comment.userId))
                        .signature(ObjectKey(AppInstance.getInstance()!!.loggedInUser!!.updatedAt.toString() + ""))
                        .error(defaultColorDrawable)
                        .placeholder(defaultColorDrawable)
                        .into(holder.itemView.findViewById(R.id.commentUserPic))
                } else {
                    GlideApp.with(holder.itemView.context)
                        .load(Utilities.getUserProfilePicUrl(comment.userId))
                        .error(defaultColorDrawable)
                        .placeholder(defaultColorDrawable)
                        .signature(ObjectKey(Utilities.getCurrentHourTime()))
                        .into(holder.itemView.findViewById(R.id.commentUserPic))
                }
            }
        } catch (e: Exception) {
            // Any exception from the avatar load, including the non-null assertions above, is
            // recorded and swallowed, so bind still sets the click listeners.
            FirebaseCrashlytics.getInstance().recordException(e)
        }
        // Avatar and reply taps call the same onItemClick, and the listener can only tell them
        // apart by the view v.
        holder.itemView.findViewById<CircularImageView>(R.id.commentUserPic)
            .setOnClickListener { v ->
                listener.onItemClick(
                    position,
                    comment,
                    v,
                    expandableGroup
                )
            }
        holder.itemView.findViewById<TextView>(R.id.replyOnComment).setOnClickListener { v ->
            listener.onItemClick(
                position,
                comment,
                v,
                expandableGroup
            )
        }
        // Returning true consumes the long press. The group is cast to ExpandableCommentGroup, so
        // this relies on the item sitting in that group type.
        holder.itemView.setOnLongClickListener { v: View? ->
            listener.onItemLongClick(
                position,
                comment,
                v,
                expandableGroup as ExpandableCommentGroup?
            )
            true
        }
        holder.itemView.findViewById<TextView>(R.id.showCommentReplies)
            .setOnClickListener { v: View? ->
                comment.isExpanded = !comment.isExpanded
                // isExpanded is flipped before this check. A collapsed group with no loaded
                // children is not expanded empty; the click goes to the listener instead, and in
                // every other case the group toggles.
                if (!expandableGroup!!.isExpanded && comment.children.isEmpty()) {
                    listener.onItemClick(position, comment, v, expandableGroup)
                } else {
                    expandableGroup!!.onToggleExpanded()
                }
            }
    }

    private fun addingDepthViews(holder: GroupieViewHolder) {
        // Rows are recycled, so separators from a previous binding are cleared before the
        // container's visibility is set from depth.
        holder.itemView.findViewById<LinearLayout>(R.id.separatorContainer).removeAllViews()
        holder.itemView.findViewById<LinearLayout>(R.id.separatorContainer).visibility =
            if (depth > 0) View.VISIBLE else View.GONE
        var paddingStart = 0f
        // Adds 8 dp per level, for example depth 3 gives 24 dp before dpToPx. For depth 0 or below
        // the range is empty, so the padding is 0.
        for (i in 1..depth) {
            paddingStart += 8f
        }
        holder.itemView.findViewById<RelativeLayout>(R.id.mainlayout)
            .setPaddingRelative(Utilities.dpToPx(paddingStart), 0, 0, 0)
    }

    /**
     * Groupie calls this when the item is added to an ExpandableGroup, which initializes
     * expandableGroup for the click handlers.
     */
    override fun setExpandableGroup(onToggleListener: ExpandableGroup) {
        expandableGroup = onToggleListener
    }

    override fun getLayout(): Int {
        return R.layout.item_expandable_comment
    }
}
