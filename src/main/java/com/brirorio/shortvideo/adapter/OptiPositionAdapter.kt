/*
 * Shows a list of placement names as rows, each with the same bitmap and the label "Position", and
 * aligns the label inside its row as the item's name says. Tapping a row records it as selected,
 * inverts its colours and rebinds every row. A later call to setPosition reports the last tapped
 * item to the PositionListener, so the user must tap a row before that call has any effect.
 */
package com.brirorio.shortvideo.adapter

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.facebook.drawee.view.SimpleDraweeView
import com.brirorio.shortvideo.R
import com.brirorio.shortvideo.interfaces.PositionListener

/**
 * The one bitmap passed in here is shown in every row.
 */
class OptiPositionAdapter(positionList : ArrayList<String>,context: Context,positionListener : PositionListener,private val bitmap : Bitmap)
    : RecyclerView.Adapter<OptiPositionAdapter.MyPostViewHolder>() {


    private var tagName = OptiPositionAdapter::class.java.simpleName
    private val context: Context = context
    private var myPositionList = positionList
    private var myPositionListener = positionListener
    /**
     * -1 means no row is selected yet, so every row starts black with white text.
     */
    private var selectedPosition = -1
    /**
     * Stays null until the first tap, and setPosition does nothing while it is null.
     */
    private var selectedPositionItem : String? = null
    private var text = "Position"

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyPostViewHolder {
       val view = LayoutInflater.from(context).inflate(R.layout.position_single_view, parent, false)
        return  MyPostViewHolder(view)
    }

    override fun getItemCount(): Int {
        return  myPositionList.size
    }

    override fun onBindViewHolder(holder: MyPostViewHolder, position: Int) {

        holder.tvFilter.text = text

        val item: String = myPositionList[position]

        if (selectedPosition == position) {
            holder.clFilter.setBackgroundColor(Color.WHITE)
            holder.tvFilter.setTextColor(Color.BLACK)
        } else {
            holder.clFilter.setBackgroundColor(Color.BLACK)
            holder.tvFilter.setTextColor(Color.WHITE)
        }

        if(bitmap != null){
            holder.ivFilter.setImageBitmap(bitmap);
        }


        holder.clFilter.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // notifyDataSetChanged rebinds all rows, so the row selected before goes back to
                // black and the tapped row turns white.
                selectedPosition = position
                selectedPositionItem = myPositionList[holder.adapterPosition]
                notifyDataSetChanged()
            }
        })


        // The cast needs the label's parent in position_single_view to be a RelativeLayout, and
        // these params are reused when a recycled view is bound again.
        val linearParams: RelativeLayout.LayoutParams =  holder.tvFilter.layoutParams as RelativeLayout.LayoutParams

        // Clear the rules left over from a previous binding before applying the new alignment
        linearParams.rules?.indices?.forEach { verb ->
            linearParams.removeRule(verb)
        }
        // Any other name adds no rule, so the label stays at the RelativeLayout's default top-left
        // spot.
        when (item) {
            "TopLeft" -> {
                linearParams.addRule(RelativeLayout.ALIGN_PARENT_TOP)
                linearParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT)
            }
            "BottomLeft" -> {
                linearParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                linearParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT)
            }
            "TopRight" -> {
                linearParams.addRule(RelativeLayout.ALIGN_PARENT_TOP)
                linearParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
            }
            "BottomRight" -> {
                linearParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                linearParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
            }
            "CenterAlign" -> {
                linearParams.addRule(RelativeLayout.CENTER_IN_PARENT)
            }
            "CenterBottom" -> {
                linearParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                linearParams.addRule(RelativeLayout.CENTER_IN_PARENT)
            }
        }

        // Assigning the params back makes the label lay out again with the new rules.
        holder.tvFilter.layoutParams = linearParams


    }

    /**
     * Sends the last tapped item to the listener, with no call if no row has been tapped.
     */
    fun setPosition(){
        if(selectedPositionItem != null) {
            myPositionListener.selectedPosition(selectedPositionItem!!)
        }
    }


   /**
    * Looks up the label, image and container views once for each row view so later bindings can
    * reuse them.
    */
   class MyPostViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        val tvFilter: TextView = itemView.findViewById(R.id.tvFilter)
        val ivFilter: SimpleDraweeView = itemView.findViewById(R.id.ivFilter)
        val clFilter: RelativeLayout = itemView.findViewById(R.id.clFilter)

    }
}
