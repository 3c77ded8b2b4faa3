/*
 * Shows a list of BriroRioFilter items as RecyclerView cells, each with a thumbnail, a name and an
 * add icon, and tracks one selected filter by id. onBindViewHolder chooses the thumbnail source:
 * the shared bitmap when one was given, otherwise a local file, a GIF URL with fallbacks, or
 * black. Tapping a thumbnail changes selectedFilter, redraws every row and reports the choice
 * through setFilter to the listener's selectedFilter. Tapping the add icon, which only the
 * selected row shows, sets the selection and calls the listener's addedFilter.
 */
package com.brirorio.shortvideo.adapter

import android.annotation.SuppressLint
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
import com.brirorio.shortvideo.application.AppInstance
import com.brirorio.shortvideo.helpers.StorageHelper
import com.brirorio.shortvideo.interfaces.FilterListener
import com.brirorio.shortvideo.models.BriroRioFilter
import com.brirorio.shortvideo.utils.Utilities

import java.util.ArrayList

import org.apache.commons.lang3.StringUtils

/**
 * filterList is kept as myFilterList by the init block, and a non-null myBitmap replaces every
 * per-filter thumbnail.
 */
class EffectAdapter(filterList: ArrayList<BriroRioFilter>, private val myBitmap: Bitmap?, private val context: Context, @JvmField var myFilterListener: FilterListener) : RecyclerView.Adapter<EffectAdapter.MyPostViewHolder>() {
    private val tagName = EffectAdapter::class.java.simpleName
    @JvmField
    var selectedFilter: BriroRioFilter? = null
    var myFilterList: ArrayList<BriroRioFilter>

    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): MyPostViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.effect_view, viewGroup, false)
        return MyPostViewHolder(view)
    }

    fun setSelectedFilter(selectedFilter: BriroRioFilter?) {
        this.selectedFilter = selectedFilter
    }

    override fun onBindViewHolder(myPostViewHolder: MyPostViewHolder, @SuppressLint("RecyclerView") i: Int) {
        val filter = myFilterList[i]
        // Rows are matched by id, not by object identity, so a different instance with the
        // selected id still shows the add icon.
        if (this.selectedFilter != null) {
            if (this.selectedFilter!!.id.equals(filter.id)) {
                myPostViewHolder.ivAddEffect.visibility = View.VISIBLE
                myPostViewHolder.tvFilter.setTextColor(Color.WHITE)
            } else {
                myPostViewHolder.ivAddEffect.visibility = View.GONE
                myPostViewHolder.tvFilter.setTextColor(Color.WHITE)
            }
        } else {
            myPostViewHolder.ivAddEffect.visibility = View.GONE
            myPostViewHolder.tvFilter.setTextColor(Color.WHITE)
        }
        // StringUtils.isEmpty is true for both null and "", and INVISIBLE keeps the label's space
        // so cells stay the same height.
        if (StringUtils.isEmpty(filter.name)) {
            myPostViewHolder.tvFilter.visibility = View.INVISIBLE
        } else {
            myPostViewHolder.tvFilter.visibility = View.VISIBLE
            myPostViewHolder.tvFilter.text = filter.name
        }
        if (myBitmap != null) {
            myPostViewHolder.ivFilter.setImageBitmap(myBitmap)
        } else {
            if (filter.isEffect) {
                // The cached effect file is looked up by adapter position, not by filter id, so
                // reordering the list changes which file a row loads.
                val effectMapFile = StorageHelper.getEffectFile(AppInstance.getAppContext(), i)
                if (effectMapFile != null && effectMapFile.exists()) {
                    GlideApp.with(context).load(Uri.fromFile(effectMapFile)).into(myPostViewHolder.ivFilter)
                } else if (filter.image != null) {
                    // Loading falls back in three steps: the GIF URL from Utilities, then
                    // filter.image parsed as a URI, then a plain black drawable.
                    val errorBuilder = GlideApp.with(context)
                            .asGif()
                            .load(Utilities.getEffectGifUrl(filter))
                            .error(GlideApp.with(context)
                                    .asGif()
                                    .load(Uri.parse(filter.image))
                                    .error(ColorDrawable(Color.BLACK)))

                    errorBuilder.into(myPostViewHolder.ivFilter)
                } else {
                    // Without filter.image there is only the GIF URL, falling back to black.
                    val errorBuilder = GlideApp.with(context)
                            .asGif()
                            .load(Utilities.getEffectGifUrl(filter))
                            .error(ColorDrawable(Color.BLACK))

                    errorBuilder.into(myPostViewHolder.ivFilter)
                }
            } else {
                // A plain filter's thumbnail is a stored bitmap keyed by its configStr and
                // position; if that file is missing the cell shows black.
                val effectMapFileString = StorageHelper.getFilterBitmap(filter.configStr, i)
                if (effectMapFileString != null && effectMapFileString.exists()) {
                    GlideApp.with(context).load(Uri.fromFile(effectMapFileString)).into(myPostViewHolder.ivFilter)
                } else {
                    GlideApp.with(context).load(ColorDrawable(Color.BLACK)).into(myPostViewHolder.ivFilter)
                }
            }
        }
        myPostViewHolder.ivFilter.setOnClickListener { v: View? ->
            myPostViewHolder.ivFilter.post {
                if (myPostViewHolder.adapterPosition >= 0 && myFilterList.size > myPostViewHolder.adapterPosition) {
                    val myFilter = myFilterList[myPostViewHolder.adapterPosition]
                    if (myFilter != null) {
                        // Tapping the already selected filter does nothing, so the listener is not
                        // told again.
                        if (selectedFilter == null || selectedFilter!!.id != myFilter.id) {
                            selectedFilter = myFilter
                            // Every row is rebound so the previously selected row hides its add
                            // icon.
                            notifyDataSetChanged()
                            if (myFilterListener != null) setFilter()
                        }
                    }
                }
            }
        }
        myPostViewHolder.ivAddEffect.setOnClickListener { v: View? ->
            myPostViewHolder.ivAddEffect.post {
                if (myPostViewHolder.adapterPosition >= 0 && myFilterList.size > myPostViewHolder.adapterPosition) {
                    val myFilter = myFilterList[myPostViewHolder.adapterPosition]
                    // Unlike a thumbnail tap, there is no same-id check here, so addedFilter fires
                    // on every tap.
                    selectedFilter = myFilter
                    notifyDataSetChanged()
                    if (myFilterListener != null) {
                        myFilterListener.addedFilter(myFilter)
                    }
                }
            }
        }
    }

    /**
     * Passes the current selection to the listener and does nothing while selectedFilter is null.
     */
    fun setFilter() {
        if (selectedFilter != null) {
            myFilterListener.selectedFilter(selectedFilter!!)
        }
    }

    override fun getItemCount(): Int {
        return myFilterList.size
    }

    /**
     * The three views are looked up once per holder and reused on every bind.
     */
    class MyPostViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvFilter: TextView
        val ivFilter: AppCompatImageView
        val ivAddEffect: AppCompatImageView

        init {
            tvFilter = view.findViewById(R.id.tvFilter)
            ivFilter = view.findViewById(R.id.ivFilter)
            ivAddEffect = view.findViewById(R.id.ivAddFilter)
        }
    }

    init {
        myFilterList = filterList
        ContextCompat.getColor(this.context, R.color.colorAccent)
        ContextCompat.getColor(this.context, R.color.black)
    }
}
