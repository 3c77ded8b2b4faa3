/*
 * Lists the filters and effects already applied as RecyclerView rows, each with a thumbnail and a
 * remove button. The thumbnail comes from the shared bitmap when one is given, else from the
 * effect's GIF URI, else from a stored filter bitmap file, with a black placeholder when there is
 * no source. selectedFilter is the shared state: tapping a thumbnail sets it, redraws every row so
 * only the matching row shows its remove button, and reports it to the listener. Tapping remove
 * only reports that row's filter, and any change to the list is left to the listener.
 */
package com.brirorio.shortvideo.adapter

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.brirorio.glidelib.GlideApp
import com.brirorio.shortvideo.R
import com.brirorio.shortvideo.helpers.StorageHelper
import com.brirorio.shortvideo.interfaces.AddedFilterListener
import com.brirorio.shortvideo.models.BriroRioFilter
import org.apache.commons.lang3.StringUtils
import java.io.File

class AddedEffectAdapter(
    var myFilterList: ArrayList<BriroRioFilter>,
    private val myBitmap: Bitmap?,
    private val context: Context,
    var myFilterListener: AddedFilterListener,
) : RecyclerView.Adapter<AddedEffectAdapter.MyPostViewHolder>() {
    private var tagName: String = AddedEffectAdapter::class.java.simpleName
    private val selectedColor: Int = ContextCompat.getColor(context, R.color.colorAccent)
    private val unSelectedColor: Int = ContextCompat.getColor(context, R.color.black)
    /**
     * Rows match by id, not by reference, and while this is null no row shows its remove button.
     */
    var selectedFilter: BriroRioFilter? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyPostViewHolder {
        val v =
            LayoutInflater.from(context).inflate(R.layout.filter_added_view, parent, false)
        return MyPostViewHolder(v)
    }

    override fun onBindViewHolder(holder: MyPostViewHolder, position: Int) {
        val model = myFilterList[position]
        if (selectedFilter != null &&
            selectedFilter?.id.equals(model.id)
        ) {
            holder.removeFilter.visibility = View.VISIBLE
            holder.tvFilter.setTextColor(Color.WHITE)
        } else {
            holder.removeFilter.visibility = View.GONE
            holder.tvFilter.setTextColor(Color.WHITE)

        }
        if (myBitmap != null) {
            holder.ivFilter.setImageBitmap(myBitmap)
        } else if (model.isEffect) {
            if (model.image != null)
                GlideApp.with(context).asGif().load(Uri.parse(model.image)).into(holder.ivFilter)
            else
                GlideApp.with(context).load(ColorDrawable(Color.BLACK)).into(holder.ivFilter)
        } else {
            // Stored thumbnails are looked up by the filter's config string and row position, and
            // a null or missing file falls back to the black placeholder.
            val file = StorageHelper.getFilterBitmap(model.configStr, position)
            if (file?.exists() == true)
                GlideApp.with(context).load(Uri.fromFile(file)).into(holder.ivFilter)
            else {
                GlideApp.with(context).load(ColorDrawable(Color.BLACK)).into(holder.ivFilter)
            }
        }
        holder.ivFilter.setOnClickListener {
            holder.ivFilter.post {
                // Handlers read the holder's current adapter position, not the bound one, because
                // rows can move after binding, and a removed row (position -1) or one past the
                // list's end is ignored.
                if (holder.adapterPosition >= 0 && myFilterList.size > holder.adapterPosition) {
                    val model = myFilterList[holder.adapterPosition]
                    model?.let {
                        // Tapping the row that is already selected returns early, so the listener
                        // is not told about the same filter twice.
                        if (this.selectedFilter != null && StringUtils.equals(
                                model.id,
                                this.selectedFilter?.id
                            )
                        ) {
                            return@post
                        }
                        this.selectedFilter = it
                        // A full redraw is needed because the row selected before, wherever it is,
                        // must hide its remove button.
                        notifyDataSetChanged()
                        if (myFilterListener != null) {
                            setFilter()
                        }
                    }
                }
            }
        }

        holder.removeFilter.setOnClickListener {
            holder.removeFilter.post {
                if (holder.adapterPosition >= 0 && myFilterList.size > holder.adapterPosition) {
                    val model = myFilterList[holder.adapterPosition]
                    myFilterListener.removedAddedFilter(model)
                }
            }
        }
    }

    /**
     * Sends the current selection to the listener again, and does nothing while no filter is
     * selected.
     */
    fun setFilter() {
        selectedFilter?.let { myFilterListener.selectedAddedFilter(it) }
    }

    override fun getItemCount(): Int {
        return myFilterList.size
    }

    class MyPostViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        val tvFilter: TextView = v.findViewById(R.id.tvFilter)
        val ivFilter: AppCompatImageView = v.findViewById(R.id.ivFilter)
        val removeFilter: AppCompatImageView = v.findViewById(R.id.ivRemoveFilter)

    }
}
