/*
 * Lists Like entries in full-width rows showing the liker's initials, username, full name and a
 * profile picture loaded by Glide. Picture caching is keyed differently for the logged-in user's
 * own row, whose picture is fetched again when that user's updated time changes. Other users'
 * pictures are keyed by the value that Utilities.getCurrentHourTime returns. The holder forwards
 * both taps and long presses to the listener with the position, the entry and the view.
 */
package com.brirorio.shortvideo.adapter;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.signature.ObjectKey;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.brirorio.glidelib.GlideApp;
import com.brirorio.shortvideo.R;
import com.brirorio.shortvideo.application.AppInstance;
import com.brirorio.shortvideo.databinding.SingleItemLikeLayoutBinding;
import com.brirorio.shortvideo.models.Like;
import com.brirorio.shortvideo.utils.Utilities;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

public class LikesAdapter extends RecyclerView.Adapter<LikesAdapter.CustomViewHolder> {
    public Context context;
    private ArrayList<Like> dataList;
    private OnItemClickListener listener;
    /**
     * Resolved once in the constructor and reused as the placeholder and error colour for every
     * row.
     */
    private int transparentColor;

    public interface OnItemClickListener {
        void onItemClick(int position, Like like, View view);

        void onItemLongClick(int position, Like like, View view);
    }

    public LikesAdapter(Context context, ArrayList<Like> dataList, OnItemClickListener listener) {
        this.context = context;
        this.dataList = dataList;
        this.listener = listener;
        this.transparentColor = ContextCompat.getColor(context, R.color.transparent);
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        SingleItemLikeLayoutBinding binding = SingleItemLikeLayoutBinding.inflate(LayoutInflater.from(viewGroup.getContext()));
        binding.getRoot().setLayoutParams(new RecyclerView.LayoutParams(-1, -2));
        return new CustomViewHolder(binding);
    }

    @Override
    public int getItemCount() {
        return this.dataList.size();
    }

    @Override
    public void onBindViewHolder(CustomViewHolder holder, int postion) {
        Like item = this.dataList.get(postion);
        holder.binding.username.setText(item.getUserName());
        // Initials are built by Utilities from the full name and username, and they are set
        // whether or not the picture later loads.
        String initials = Utilities.getInitials(item.getUserFullName(), item.getUserName());
        holder.binding.tvTxt.setText(initials);
        // A new ColorDrawable is made for each bind and serves as both placeholder and error
        // image.
        ColorDrawable colorDrawable = new ColorDrawable();
        colorDrawable.setColor(this.transparentColor);
        try {
            // A null user id on the entry throws here; the catch records it and no picture request
            // is made for the row.
            if (AppInstance.getInstance().getLoggedInUser() != null && item.getUserId().equals(AppInstance.getInstance().getLoggedInUser().getId())) {
                GlideApp.with(this.context)
                        .load(Utilities.getUserProfilePicUrl(item.getUserId()))
                        .signature(new ObjectKey(String.valueOf(AppInstance.getInstance().getLoggedInUser().getUpdatedAt())))
                        .error(colorDrawable)
                        .placeholder(colorDrawable)
                        .into(holder.binding.userPic);
            } else {
                GlideApp.with(this.context)
                        .load(Utilities.getUserProfilePicUrl(item.getUserId()))
                        .error(colorDrawable)
                        .placeholder(colorDrawable)
                        .signature(new ObjectKey(Utilities.getCurrentHourTime()))
                        .into(holder.binding.userPic);
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        item.getDateTime();
        // A null or empty full name shows a dash in its place.
        if (StringUtils.isNotEmpty(item.getUserFullName())) {
            holder.binding.userFullName.setText(item.getUserFullName());
        } else {
            holder.binding.userFullName.setText("-");
        }
        // An empty username is hidden rather than left blank, and a non-empty one is made visible
        // again, which undoes an earlier hide on a recycled row.
        if (StringUtils.isNotEmpty(item.getUserName())) {
            holder.binding.username.setText(item.getUserName());
            holder.binding.username.setVisibility(View.VISIBLE);
        } else {
            holder.binding.username.setVisibility(View.GONE);
        }
        holder.bind(postion, item, this.listener);
    }

    class CustomViewHolder extends RecyclerView.ViewHolder {
        SingleItemLikeLayoutBinding binding;


        public CustomViewHolder(SingleItemLikeLayoutBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }

        public void bind(int postion, Like item, OnItemClickListener listener) {
            this.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onItemClick(postion, item, view);
                }
            });
            // Returning true consumes the long press, so the click listener does not also fire for
            // it.
            this.itemView.setOnLongClickListener(view -> {
                listener.onItemLongClick(postion, item, view);
                return true;
            });
        }
    }
}
