/*
 * Shows videos as a grid of thumbnails with formatted view and like counts. Taps and long presses
 * on a cell are reported to the OnItemClickListener given at construction. onBindViewHolder fills
 * the cell and then calls CustomViewHolder.bind to attach both listeners.
 */
package com.brirorio.shortvideo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.brirorio.glidelib.GlideApp;
import com.brirorio.shortvideo.databinding.SingleGridVideoItemBinding;
import com.brirorio.shortvideo.models.UserVideo;
import com.brirorio.shortvideo.utils.Utilities;

import java.util.List;

public class VideosGridAdapter extends RecyclerView.Adapter<VideosGridAdapter.CustomViewHolder> {
    private List<UserVideo> dataList;
    public Context context;
    private OnItemClickListener listener;

    public VideosGridAdapter(Context context, List<UserVideo> dataList, OnItemClickListener listener) {
        this.context = context;
        this.dataList = dataList;
        this.listener = listener;
    }

    @NonNull
    @Override
    public CustomViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int postition) {

        // Inflated without a parent, so WRAP_CONTENT params are set here, and the cell's size
        // comes from its own content.
        SingleGridVideoItemBinding singleGridVideoItemBinding = SingleGridVideoItemBinding.inflate(LayoutInflater.from(viewGroup.getContext()));
        singleGridVideoItemBinding.getRoot()
                .setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
        return new CustomViewHolder(singleGridVideoItemBinding);

    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull CustomViewHolder viewHolder, int position) {
        UserVideo videoObject = dataList.get(position);
        // If starting the thumbnail load throws, the exception is reported to Crashlytics and
        // binding continues, so the counts and listeners are still set.
        try {
            GlideApp.with(context)
                    .asBitmap()
                    .load(Utilities.getVideoThumbnailUrl(videoObject))
                    .centerCrop()
                    .into(viewHolder.binding.thumbImage);
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
        viewHolder.binding.viewTxt.setText(Utilities.format(videoObject.getNoOfViews()));
        viewHolder.binding.likeTxt.setText(Utilities.format(videoObject.getNoOfLikes()));

        viewHolder.bind(position, videoObject, listener);
    }

    class CustomViewHolder extends RecyclerView.ViewHolder {

        private SingleGridVideoItemBinding binding;

        public CustomViewHolder(@NonNull SingleGridVideoItemBinding itemView) {
            super(itemView.getRoot());
            binding = itemView;
        }

        /**
         * Listeners are replaced on every bind, so a recycled cell reports the position and item
         * it was last bound with.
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
                public boolean onLongClick(View v) {
                    listener.onItemLongClick(position, item, v);
                    // Returning true consumes the long press, so no ordinary click follows it.
                    return true;
                }
            });
        }
    }

    /**
     * Implemented by the screen that hosts the grid. Both callbacks receive the bind-time
     * position, the video and the view that was touched.
     */
    public interface OnItemClickListener {
        void onItemClick(int position, UserVideo item, View view);

        void onItemLongClick(int position, UserVideo item, View view);
    }

}
