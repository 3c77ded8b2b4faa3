/*
 * Shows a list of ResolveInfo entries, reading each icon and label through a PackageManager taken
 * once from the constructor's context. A tap on a cell is forwarded to the listener with that
 * cell's position and entry.
 */
package com.brirorio.shortvideo.adapter;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brirorio.shortvideo.R;

import java.util.List;

/**
 * Grid of the apps a video can be shared to: each cell shows the app's icon and label as the
 * PackageManager gives them.
 */
public class VideoSharingAdapter extends RecyclerView.Adapter<VideoSharingAdapter.CustomViewHolder> {

    private OnItemClickListener listener;
    private List<ResolveInfo> dataList;
    private PackageManager packageManager;
    public Context context;

    public VideoSharingAdapter(Context context, List<ResolveInfo> dataList, OnItemClickListener listener) {
        this.context = context;
        this.dataList = dataList;
        this.listener = listener;
        // Fetched once here and reused by every bind instead of being asked of the context each
        // time.
        this.packageManager = context.getPackageManager();
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.single_item_share_app, parent, false);
        return new CustomViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return this.dataList.size();
    }

    @Override
    public void onBindViewHolder(CustomViewHolder holder, int position) {
        ResolveInfo item = dataList.get(position);
        // The icon and label are loaded from the PackageManager on each bind, not cached in the
        // adapter.
        holder.icon.setImageDrawable(item.loadIcon(packageManager));
        holder.title.setText(item.loadLabel(packageManager));
        holder.bind(position, item, this.listener);
    }

    /**
     * Finds the icon and title views once when the holder is created, so binding only sets their
     * content.
     */
    class CustomViewHolder extends RecyclerView.ViewHolder {

        private final ImageView icon;
        private final TextView title;

        public CustomViewHolder(View view) {
            super(view);
            icon = view.findViewById(R.id.icon);
            title = view.findViewById(R.id.title);
        }

        public void bind(final int position, final ResolveInfo item, final OnItemClickListener listener) {
            // The whole cell takes the tap, not just the icon. The listener is replaced on each
            // bind, so a recycled cell reports the entry it now shows.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onItemClick(position, item, view);
                }
            });
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position, ResolveInfo item, View view);
    }
}
