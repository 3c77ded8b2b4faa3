/*
 * Shows draft UserVideo items as grid cells, with formatted view and like counts and a thumbnail
 * taken from the video's local file path rather than a URL. Each bind first asks Glide for the
 * thumbnail and falls back to a blank image when the request can't be built. It then wires a row
 * click that passes the position, the item and the tapped view to the listener given at
 * construction.
 */
package com.brirorio.shortvideo.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.brirorio.glidelib.GlideApp;
import com.brirorio.shortvideo.databinding.SingleDraftGridVideoItemBinding;
import com.brirorio.shortvideo.models.UserVideo;
import com.brirorio.shortvideo.utils.Utilities;

import java.io.File;
import java.util.List;

public class DraftVideosGridAdapter extends RecyclerView.Adapter<DraftVideosGridAdapter.CustomViewHolder> {
    private List<UserVideo> dataList;
    public Context context;
    private OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(int position, UserVideo userVideo, View view);
    }

    public DraftVideosGridAdapter(Context context, List<UserVideo> dataList, OnItemClickListener listener) {
        this.context = context;
        this.dataList = dataList;
        this.listener = listener;
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // With no parent passed to inflate, the root gets no layout params, so WRAP_CONTENT (-2)
        // is applied in both directions.
        SingleDraftGridVideoItemBinding binding = SingleDraftGridVideoItemBinding.inflate(LayoutInflater.from(viewGroup.getContext()));
        binding.getRoot().setLayoutParams(new RecyclerView.LayoutParams(-2, -2));
        return new CustomViewHolder(binding);
    }

    @Override
    public int getItemCount() {
        return this.dataList.size();
    }

    @Override
    public void onBindViewHolder(final CustomViewHolder holder, int postion) {
        UserVideo item = this.dataList.get(postion);
        // A null file path makes new File throw before Glide is reached. The exception is recorded
        // and the image view is cleared of what it showed from its previous binding.
        try {
            // The file path becomes a file Uri, and Glide decodes it as a center-cropped Bitmap;
            // no placeholder or error drawable is set here.
            GlideApp.with(this.context)
                    .asBitmap()
                    .load(Uri.fromFile(new File(item.getFilePath())))
                    .centerCrop()
                    .into(holder.binding.thumbImage);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            // Clearing through Glide first cancels any request still attached to the view, so a
            // late result for an earlier item can't replace the blank image.
            GlideApp.with(this.context).clear(holder.binding.thumbImage);
            holder.binding.thumbImage.setImageDrawable(null);
        }
        holder.binding.viewTxt.setText(Utilities.format(item.getNoOfViews()));
        holder.binding.likeTxt.setText(Utilities.format(item.getNoOfLikes()));
        // Counts and the click handler are bound even when the thumbnail request failed.
        holder.bind(postion, item, this.listener);
    }

    class CustomViewHolder extends RecyclerView.ViewHolder {
        private SingleDraftGridVideoItemBinding binding;

        public CustomViewHolder(SingleDraftGridVideoItemBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }


        /**
         * Setting the listener again on each bind replaces the one from the holder's previous
         * item.
         */
        public void bind(int position, UserVideo item, OnItemClickListener listener) {
            this.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onItemClick(position, item, view);
                }
            });
        }
    }
}
