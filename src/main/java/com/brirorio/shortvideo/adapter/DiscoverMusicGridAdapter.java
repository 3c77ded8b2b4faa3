/*
 * Shows UserAudio items as grid cells with a thumbnail, a name and a video count, and passes taps
 * to an OnItemClickListener. Thumbnails load through the generated GlideApp, with the audio-track
 * icon as both placeholder and error image. An exception while starting a load is recorded in
 * Crashlytics, and the rest of the cell still binds.
 */
package com.brirorio.shortvideo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.brirorio.glidelib.GlideApp;
import com.brirorio.shortvideo.R;
import com.brirorio.shortvideo.databinding.SingleDiscoverMusicItemBinding;
import com.brirorio.shortvideo.models.UserAudio;
import com.brirorio.shortvideo.utils.Utilities;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class DiscoverMusicGridAdapter extends RecyclerView.Adapter<DiscoverMusicGridAdapter.CustomViewHolder> {

    private OnItemClickListener listener;
    private List<UserAudio> dataList;
    /**
     * Used for every Glide load and for the videos string in each bind, so it must stay valid as
     * long as the adapter is in use.
     */
    public Context context;

    public DiscoverMusicGridAdapter(Context context, List<UserAudio> dataList, OnItemClickListener listener) {
        this.context = context;
        this.dataList = dataList;
        this.listener = listener;
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The cell is inflated without a parent, so the root's XML layout params are not applied.
        SingleDiscoverMusicItemBinding binding = SingleDiscoverMusicItemBinding.inflate(LayoutInflater.from(parent.getContext()));
        return new CustomViewHolder(binding);
    }

    @Override
    public int getItemCount() {
        return this.dataList.size();
    }

    @Override
    public void onBindViewHolder(CustomViewHolder holder, int position) {
        UserAudio item = this.dataList.get(position);
        // Only exceptions thrown while building or starting the request are caught here. A
        // download that fails shows the error drawable instead.
        try {
            GlideApp.with(context)
                    .load(Utilities.getAudioThumbnailUrl(item))
                    .error(R.drawable.ic_audiotrack_white_200dp)
                    .placeholder(R.drawable.ic_audiotrack_white_200dp)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .centerCrop().into(holder.binding.thumbImage);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        // A null name gives an empty title rather than the text "null".
        String title = StringUtils.defaultString(item.getName());
        holder.binding.title.setText(title);
        // The count text is the result of Utilities.format, then a space, then the localized
        // videos string.
        holder.binding.subttitle.setText(Utilities.format(item.getNoOfVideos()) + " " + context.getString(R.string.videos));

        holder.bind(position, item, this.listener);
    }

    class CustomViewHolder extends RecyclerView.ViewHolder {

        private SingleDiscoverMusicItemBinding binding;

        public CustomViewHolder(SingleDiscoverMusicItemBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }

        public void bind(final int position, final UserAudio item, final OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reports the position and item passed in at bind time.
                    listener.onItemClick(position, item, view);
                }
            });
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position, UserAudio item, View view);

    }

}
