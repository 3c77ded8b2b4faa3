/*
 * Adapts a list of UserVideo items into grid cells that show a Glide-loaded thumbnail plus
 * formatted view and like counts. onCreateViewHolder inflates one binding per cell.
 * onBindViewHolder fills the cell from the item at the given position, then hands that item to the
 * holder. A tap on the cell then reports the position, the item and the tapped view to the
 * listener given at construction. The list is stored as passed in, so changes made to it elsewhere
 * show only after the adapter is notified.
 */
package com.brirorio.shortvideo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.brirorio.glidelib.GlideApp;
import com.brirorio.shortvideo.R;
import com.brirorio.shortvideo.databinding.SingleDiscoverVideoItemBinding;
import com.brirorio.shortvideo.models.UserVideo;
import com.brirorio.shortvideo.utils.Utilities;

import java.util.List;

public class DiscoverVideosGridAdapter extends RecyclerView.Adapter<DiscoverVideosGridAdapter.CustomViewHolder> {
    private List<UserVideo> dataList;
    public Context context;
    private OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(int position, UserVideo userVideo, View view);
    }

    public DiscoverVideosGridAdapter(Context context, List<UserVideo> dataList, OnItemClickListener listener) {
        this.context = context;
        this.dataList = dataList;
        this.listener = listener;
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflating without a parent leaves the root with no layout params, so they are set here;
        // -2 is WRAP_CONTENT for both width and height.
        SingleDiscoverVideoItemBinding binding = SingleDiscoverVideoItemBinding.inflate(LayoutInflater.from(viewGroup.getContext()));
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
        // An exception while building the thumbnail request is recorded to Crashlytics, and the
        // counts and click handler below are still bound.
        try {
            String thumbUrl = Utilities.getVideoThumbnailUrl(item);
            // A null URL takes the second branch; both branches request a center-cropped Bitmap
            // with the same placeholder and error drawable.
            if (thumbUrl != null && thumbUrl.endsWith(".gif")) {
                GlideApp.with(this.context)
                        .asBitmap()
                        .load(thumbUrl)
                        .error(R.drawable.ic_video_placeholder)
                        .placeholder(R.drawable.ic_video_placeholder)
                        .centerCrop()
                        .into(holder.binding.thumbImage);
            } else {
                GlideApp.with(this.context)
                        .asBitmap()
                        .load(thumbUrl)
                        .error(R.drawable.ic_video_placeholder)
                        .placeholder(R.drawable.ic_video_placeholder)
                        .centerCrop()
                        .into(holder.binding.thumbImage);
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        holder.binding.viewTxt.setText(Utilities.format(item.getNoOfViews()));
        holder.binding.likeTxt.setText(Utilities.format(item.getNoOfLikes()));
        // The click handler captures this position and item, and they stay as bound until the
        // holder is bound again.
        holder.bind(postion, item, this.listener);
    }

    class CustomViewHolder extends RecyclerView.ViewHolder {
        private SingleDiscoverVideoItemBinding binding;

        public CustomViewHolder(SingleDiscoverVideoItemBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }

        /**
         * Setting the listener on each bind replaces the earlier one, so a recycled holder reports
         * only its latest item.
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
