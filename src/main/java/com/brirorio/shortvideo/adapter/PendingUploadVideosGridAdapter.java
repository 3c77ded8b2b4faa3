/*
 * Lays out videos waiting to upload as grid cells. Each cell shows a center-cropped bitmap
 * thumbnail read from the video's local file and a status label. A cell whose database id matches
 * UploadWorker.CURRENTLY_UPLOADING_ID shows the working string, and every other cell shows the
 * retry string. Taps are forwarded to OnItemClickListener with the position, video and view. The
 * adapter reads the list passed to its constructor directly, so changes to that list appear only
 * after the caller notifies the adapter.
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
import com.brirorio.shortvideo.R;
import com.brirorio.shortvideo.databinding.SinglePendingUploadGridVideoItemBinding;
import com.brirorio.shortvideo.models.UserVideo;
import com.brirorio.shortvideo.worker.UploadWorker;

import java.io.File;
import java.util.List;

public class PendingUploadVideosGridAdapter
        extends RecyclerView.Adapter<PendingUploadVideosGridAdapter.CustomViewHolder> {
    public Context context;
    private List<UserVideo> dataList;
    private OnItemClickListener listener;

    public PendingUploadVideosGridAdapter(Context context, List<UserVideo> dataList,
                                          OnItemClickListener listener) {
        this.context = context;
        this.dataList = dataList;
        this.listener = listener;
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent, so both width and height are set to wrap content here.
        SinglePendingUploadGridVideoItemBinding binding = SinglePendingUploadGridVideoItemBinding.inflate(LayoutInflater.from(parent.getContext()));
        binding.getRoot().setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return new CustomViewHolder(binding);
    }


    @Override
    public int getItemCount() {
        return dataList.size();
    }

    @Override
    public void onBindViewHolder(CustomViewHolder holder, int position) {
        UserVideo data = dataList.get(position);
        // A null file path makes new File throw. That exception, like any thrown while starting
        // the load, is recorded, the image view is cleared, and the rest of the cell still binds.
        try {
            GlideApp.with(context)
                    .asBitmap()
                    .load(Uri.fromFile(new File(data.getFilePath())))
                    .centerCrop()
                    .into(holder.binding.thumbImage);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            // Clearing the Glide target cancels any load still attached to this recycled view, and
            // the null drawable removes a thumbnail left from an earlier row.
            GlideApp.with(this.context).clear(holder.binding.thumbImage);
            holder.binding.thumbImage.setImageDrawable(null);
        }
        // The null check comes first because getDbId() may return null, which would throw on
        // equals; a video with no id shows the retry string.
        if (data.getDbId() != null && data.getDbId().equals(UploadWorker.CURRENTLY_UPLOADING_ID))
            holder.binding.status.setText(R.string.working);
        else
            holder.binding.status.setText(R.string.retry);
        holder.bind(position, data, listener);
    }


    public interface OnItemClickListener {
        void onItemClick(int position, UserVideo uf, View view);
    }


    class CustomViewHolder extends RecyclerView.ViewHolder {
        private SinglePendingUploadGridVideoItemBinding binding;

        public CustomViewHolder(SinglePendingUploadGridVideoItemBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }

        /**
         * The whole cell is clickable, and the position and item are fixed when the row is bound.
         */
        public void bind(final int position, final UserVideo item, final OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onItemClick(position, item, view);
                }
            });
        }
    }


}
