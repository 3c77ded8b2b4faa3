/*
 * Fills a grid of search result videos. Each cell shows a center-cropped thumbnail from the URL
 * that Utilities.getVideoThumbnailUrl builds, the uploader's name with a leading "@", and view and
 * like counts passed through Utilities.format. Taps and long presses on a cell are forwarded to
 * OnItemClickListener. The adapter keeps the list it was given and reads it on every count and
 * bind.
 */
package com.brirorio.shortvideo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.brirorio.glidelib.GlideApp;
import com.brirorio.shortvideo.databinding.SingleGridSearchVideoItemBinding;
import com.brirorio.shortvideo.models.UserVideo;
import com.brirorio.shortvideo.utils.Utilities;

import java.util.List;

public class SearchVideosGridAdapter
        extends RecyclerView.Adapter<SearchVideosGridAdapter.CustomViewHolder> {
    public Context context;
    private List<UserVideo> dataList;
    private OnItemClickListener listener;

    public SearchVideosGridAdapter(Context context, List<UserVideo> dataList,
                                   OnItemClickListener listener) {
        this.context = context;
        this.dataList = dataList;
        this.listener = listener;
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Root layout params are set after inflating without a parent, so the cell wraps its
        // content in both directions.
        SingleGridSearchVideoItemBinding binding = SingleGridSearchVideoItemBinding.inflate(LayoutInflater.from(parent.getContext()));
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
        // A failure while starting the thumbnail load is only recorded; the text fields below
        // still bind.
        try {
            GlideApp.with(context)
                    .asBitmap()
                    .load(Utilities.getVideoThumbnailUrl(data))
                    .centerCrop()
                    .into(holder.binding.thumbImage);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        holder.binding.userName.setText("@" + data.getUserName());
        holder.binding.viewTxt.setText(Utilities.format(data.getNoOfViews()));
        holder.binding.likeTxt.setText(Utilities.format(data.getNoOfLikes()));
        holder.bind(position, data, listener);
    }


    public interface OnItemClickListener {
        void onItemClick(int position, UserVideo uf, View view);

        void onItemLongClick(int position, UserVideo uf, View view);
    }


    class CustomViewHolder extends RecyclerView.ViewHolder {
        private SingleGridSearchVideoItemBinding binding;

        public CustomViewHolder(SingleGridSearchVideoItemBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }

        /**
         * Position and item are captured at bind time and handed to both callbacks.
         */
        public void bind(final int position, final UserVideo item, final OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onItemClick(position, item, view);
                }
            });
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    listener.onItemLongClick(position, item, view);
                    // Returning true consumes the long press, so lifting the finger afterwards
                    // does not also fire the click callback.
                    return true;
                }
            });
        }
    }


}
