/*
 * Turns a list of Tag items into clickable cells through view binding. Each bind formats the tag
 * text and post count, then wires the cell's click to the constructor's listener with that bind's
 * position and item.
 */
package com.brirorio.shortvideo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.brirorio.shortvideo.R;
import com.brirorio.shortvideo.databinding.SingleDiscoverTagItemBinding;
import com.brirorio.shortvideo.models.Tag;
import com.brirorio.shortvideo.utils.Utilities;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Trending tags strip on Discover: each cell shows the "#tag" and how many videos carry it.
 */
public class DiscoverTagsGridAdapter extends RecyclerView.Adapter<DiscoverTagsGridAdapter.CustomViewHolder> {

    private OnItemClickListener listener;
    private List<Tag> dataList;
    public Context context;

    public DiscoverTagsGridAdapter(Context context, List<Tag> dataList, OnItemClickListener listener) {
        this.context = context;
        this.dataList = dataList;
        this.listener = listener;
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        SingleDiscoverTagItemBinding binding = SingleDiscoverTagItemBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
        return new CustomViewHolder(binding);
    }

    @Override
    public int getItemCount() {
        // The list is held by reference, so the caller's later changes show only after it notifies
        // the adapter.
        return this.dataList.size();
    }

    @Override
    public void onBindViewHolder(CustomViewHolder holder, int position) {
        Tag item = dataList.get(position);
        // defaultString turns a null tag into an empty string, which shows as "#". A tag already
        // starting with "#" gets no second prefix, so "dance" and "#dance" both show "#dance".
        String tag = StringUtils.defaultString(item.getTag());
        holder.binding.title.setText(tag.startsWith("#") ? tag : "#" + tag);
        // The count goes through Utilities.format, and the localized "videos" string follows it
        // after a space.
        holder.binding.subttitle.setText(Utilities.format(item.getNoOfPosts()) + " " + context.getString(R.string.videos));
        holder.bind(position, item, this.listener);
    }

    class CustomViewHolder extends RecyclerView.ViewHolder {

        private SingleDiscoverTagItemBinding binding;

        public CustomViewHolder(SingleDiscoverTagItemBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }

        /**
         * A new listener is set on every bind and replaces the one left by the row's previous
         * item, so a recycled cell reports the item it now shows.
         */
        public void bind(final int position, final Tag item, final OnItemClickListener listener) {
            binding.mainLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onItemClick(position, item, view);
                }
            });
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position, Tag item, View view);
    }
}
