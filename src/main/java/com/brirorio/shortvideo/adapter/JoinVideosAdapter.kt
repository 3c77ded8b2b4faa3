/*
 * Shows a horizontal list of user videos in a RecyclerView, followed by one extra trailing row
 * that acts as an "add video" slot. Each real row shows a thumbnail decoded from the video file
 * and a minus icon. The trailing row shows a black placeholder and a plus icon. Taps are posted to
 * the tapped view's message queue and reported to a JoinVideoSelectedListener as add, remove or
 * select events. The adapter never changes the list itself.
 */
package com.brirorio.shortvideo.adapter

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.media.ThumbnailUtils
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.brirorio.glidelib.GlideApp
import com.brirorio.shortvideo.R
import com.brirorio.shortvideo.interfaces.JoinVideoSelectedListener
import com.brirorio.shortvideo.models.UserVideo

import java.util.ArrayList

class JoinVideosAdapter(
    filterList: ArrayList<UserVideo>,
    private val context: Context,
    filterListener: JoinVideoSelectedListener
) : RecyclerView.Adapter<JoinVideosAdapter.MyPostViewHolder>() {
    /**
     * Read on every bind and every click, so its size decides which position is the add slot.
     */
    var myFilterList: ArrayList<UserVideo>
    /**
     * Nullable and mutable, and each click checks it for null before calling it, so clearing it
     * silences taps without rebinding.
     */
    var myFilterListener: JoinVideoSelectedListener? = filterListener

    init {
        myFilterList = filterList
    }

    override fun onCreateViewHolder(p0: ViewGroup, i: Int): MyPostViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.merge_video_view, p0, false)
        return MyPostViewHolder(view)
    }

    override fun onBindViewHolder(holder: MyPostViewHolder, i: Int) {
        // The action icon is visible in both branches, and only its drawable changes between minus
        // and plus.
        holder.ivVideoAction.visibility = View.VISIBLE
        // The last item is the "add video" slot
        if (i < itemCount - 1) {
            holder.ivVideoThumbnail.visibility = View.VISIBLE

            val video: UserVideo = myFilterList[i]
            holder.ivVideoAction.visibility = View.VISIBLE
            holder.tvFilter.visibility = View.VISIBLE
            holder.ivVideoAction.setImageResource(R.drawable.ic_minus)


            try {

                if (video != null) {
                    // Decodes the frame synchronously on the bind call from the file path, and a
                    // file that cannot be decoded gives null, which falls back to the black
                    // placeholder.
                    val bitmap: Bitmap? =
                        ThumbnailUtils.createVideoThumbnail(video.filePath, MediaStore.Video.Thumbnails.FULL_SCREEN_KIND)
                    if (bitmap == null)
                        GlideApp.with(context).load(ColorDrawable(Color.BLACK)).into(holder.ivVideoThumbnail)
                    else
                        GlideApp.with(context).load(bitmap).into(holder.ivVideoThumbnail)
                } else {
                    throw NullPointerException()
                }
            } catch (e: Exception) {
                // Failures are only reported, and then the recycled holder keeps whatever image it
                // showed before.
                FirebaseCrashlytics.getInstance().recordException(e)
            }


        } else {
            // The label is hidden but still takes up space, so the add slot's layout matches the
            // video rows.
            holder.tvFilter.visibility = View.INVISIBLE
            GlideApp.with(context).load(ColorDrawable(Color.BLACK)).into(holder.ivVideoThumbnail)
            holder.ivVideoAction.visibility = View.VISIBLE
            holder.ivVideoThumbnail.visibility = View.VISIBLE
            holder.ivVideoAction.setImageResource(R.drawable.ic_plus)

        }

        holder.ivVideoAction.setOnClickListener {
            holder.ivVideoAction.post {
                // Position is re-read when the posted action runs, and this bound check stops an
                // index past a list that shrank in the meantime.
                if (itemCount > holder.adapterPosition) {

                    // With 3 videos, itemCount is 4, so position 3 maps to addVideo and positions
                    // 0 to 2 map to removedVideo.
                    if (holder.adapterPosition == itemCount - 1) {
                        if (myFilterListener != null)
                            myFilterListener!!.addVideo()
                    } else {
                        val video: UserVideo = myFilterList[holder.adapterPosition]
                        if (video != null && myFilterListener != null)
                            myFilterListener!!.removedVideo(video)

                    }
                }

            }
        }

        holder.ivVideoThumbnail.setOnClickListener {
            holder.ivVideoThumbnail.post {
                if (itemCount > holder.adapterPosition) {

                    // Tapping a thumbnail selects a real video, but on the add slot it acts like
                    // the plus icon.
                    if (holder.adapterPosition < itemCount - 1) {
                        val video: UserVideo = myFilterList[holder.adapterPosition]
                        if (myFilterListener != null)
                            myFilterListener!!.selectedVideo(video)

                    } else if (holder.adapterPosition == itemCount - 1) {
                        if (myFilterListener != null)
                            myFilterListener!!.addVideo()
                    }
                }
            }
        }

        holder.tvFilter.setOnClickListener {
            holder.tvFilter.post {
                if (itemCount > holder.adapterPosition) {
                    // Label taps on the add slot are ignored, because that label is hidden.
                    if (holder.adapterPosition < itemCount - 1) {
                        val video: UserVideo = myFilterList[holder.adapterPosition]
                        if (myFilterListener != null)
                            myFilterListener!!.selectedVideo(video)

                    }
                }
            }

        }
    }

    override fun getItemCount(): Int {
        // An empty list still yields one row, which is only the add slot.
        return myFilterList.size + 1
    }

    /**
     * Looks up the three views once per inflated row, and all of them must exist in
     * merge_video_view.
     */
    class MyPostViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val ivVideoThumbnail: AppCompatImageView = itemView.findViewById(R.id.ivThumbnail)
        val ivVideoAction: AppCompatImageView = itemView.findViewById(R.id.ivVideoAction)
        val tvFilter: TextView = itemView.findViewById(R.id.tvFilter)

    }
}
