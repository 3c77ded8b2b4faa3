/*
 * Fills a grid from GalleryVideo entries, showing each entry's getVideoTime text and a thumbnail
 * that Glide loads from the video's local file path. A tap on a cell passes its position, its
 * entry and the tapped view to the listener given at construction.
 */
package com.brirorio.shortvideo.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.brirorio.glidelib.GlideApp;
import com.brirorio.shortvideo.databinding.ItemGalleryVideoBinding;
import com.brirorio.shortvideo.models.GalleryVideo;

import java.io.File;
import java.util.ArrayList;

public class GalleryVideosAdapter extends RecyclerView.Adapter<GalleryVideosAdapter.CustomViewHolder> {
    private ArrayList<GalleryVideo> dataList;
    public Context context;
    private OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(int position, GalleryVideo galleryVideo, View view);
    }

    public GalleryVideosAdapter(Context context, ArrayList<GalleryVideo> dataList, OnItemClickListener listener) {
        this.context = context;
        this.dataList = dataList;
        this.listener = listener;
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        ItemGalleryVideoBinding binding = ItemGalleryVideoBinding.inflate(LayoutInflater.from(viewGroup.getContext()));
        // inflate is called without a parent, so the root's WRAP_CONTENT (-2) size is set
        // explicitly here.
        binding.getRoot().setLayoutParams(new RecyclerView.LayoutParams(-2, -2));
        return new CustomViewHolder(binding);
    }

    @Override
    public int getItemCount() {
        return this.dataList.size();
    }

    @Override
    public void onBindViewHolder(CustomViewHolder holder, int postion) {
        GalleryVideo item = this.dataList.get(postion);
        holder.binding.viewTxt.setText(item.getVideoTime());
        // No try block surrounds this line, so getVideoPath must return non-null: new File throws
        // on a null path, and the exception leaves this bind. Glide loads the file Uri with
        // default options and no placeholder.
        GlideApp.with(this.context).load(Uri.fromFile(new File(item.getVideoPath()))).into(holder.binding.thumbImage);
        // The click handler captures this position and entry, and both stay as bound until the
        // holder is bound again.
        holder.bind(postion, item, this.listener);
    }

    class CustomViewHolder extends RecyclerView.ViewHolder {
        ItemGalleryVideoBinding binding;

        public CustomViewHolder(ItemGalleryVideoBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }

        public void bind(int position, GalleryVideo item, OnItemClickListener listener) {
            this.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onItemClick(position, item, view);
                }
            });
        }
    }
}
