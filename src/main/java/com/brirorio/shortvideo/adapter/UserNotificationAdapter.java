/*
 * Shows UserNotification entries as RecyclerView rows with generated message text, an optional
 * thumbnail and a relative time. Taps on a whole row are forwarded to an OnItemClickListener.
 * Message wording, download URLs and time formatting all come from Utilities.
 */
package com.brirorio.shortvideo.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.brirorio.shortvideo.databinding.UserNotificationItemBinding;
import com.brirorio.shortvideo.models.UserNotification;
import com.brirorio.shortvideo.utils.Utilities;

import java.util.ArrayList;
import java.util.List;

public class UserNotificationAdapter extends RecyclerView.Adapter<UserNotificationAdapter.CustomViewHolder> {
    public interface OnItemClickListener {
        void onItemClick(View view, int position, UserNotification item);
    }

    List<UserNotification> datalist;
    public OnItemClickListener listener;

    /**
     * The ArrayList is kept by reference as the backing list, so later changes to it are seen by
     * the adapter once the caller notifies it.
     */
    public UserNotificationAdapter(Context context, ArrayList<UserNotification> data, OnItemClickListener listener) {

        this.datalist = data;
        this.listener = listener;

    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        UserNotificationItemBinding binding = UserNotificationItemBinding.inflate(LayoutInflater.from(parent.getContext()));
        // Inflating without a parent drops the root's XML layout params, so they are set here to
        // fill the list width and wrap the content height.
        binding.getRoot().setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new CustomViewHolder(binding);
    }

    @Override
    public int getItemCount() {
        return datalist.size();
    }

    @Override
    public void onBindViewHolder(CustomViewHolder holder, int position) {
        UserNotification item = datalist.get(position);

        String msg = Utilities.generateNotificationText(item);
        // Removes a single leading comma from the generated text: ",liked your video" becomes
        // "liked your video", while ",,x" only becomes ",x". A null message skips this step and is
        // passed to setText as is.
        if (msg != null && msg.startsWith(",")) {
            msg = msg.substring(1);
        }

        holder.binding.message.setText(msg);
        // The image is set only when both the thumbnail and its download URL are non-empty.
        // Otherwise the view is left empty.
        holder.binding.imgLeft.setImageURI((Uri) null);
        // Clearing the image before this check matters because holders are reused. Without it, a
        // row with no thumbnail would keep the previous notification's picture.
        if (!TextUtils.isEmpty(item.getThumbnail())) {
            String url = Utilities.getDownloadUrl(item.getThumbnail());
            if (!TextUtils.isEmpty(url)) {
                Uri photoURL = Uri.parse(url);
                holder.binding.imgLeft.setImageURI(photoURL);
            }
        }
        holder.binding.time.setText(Utilities.getTimeAgo(item.getDateTime()));

        holder.bind(position, datalist.get(position), listener);

    }


    class CustomViewHolder extends RecyclerView.ViewHolder {

        UserNotificationItemBinding binding;

        public CustomViewHolder(UserNotificationItemBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }


        public void bind(final int pos, final UserNotification item, final OnItemClickListener listener) {
            binding.getRoot().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(v, pos, item);
                }
            });
        }
    }
}
