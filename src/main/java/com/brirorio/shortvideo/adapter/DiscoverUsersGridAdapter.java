/*
 * Shows User items as grid cells with initials, a profile picture, a verified badge, the full name
 * and the follower count, and passes taps to an OnItemClickListener. Pictures load through
 * GlideApp with a transparent drawable as both placeholder and error image. The logged-in user's
 * own picture uses that user's updatedAt as its cache key. Every other user's picture uses
 * Utilities.getCurrentHourTime, so a cached picture is reused until its key changes.
 */
package com.brirorio.shortvideo.adapter;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.signature.ObjectKey;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.brirorio.glidelib.GlideApp;
import com.brirorio.shortvideo.R;
import com.brirorio.shortvideo.application.AppInstance;
import com.brirorio.shortvideo.databinding.SingleDiscoverUserItemBinding;
import com.brirorio.shortvideo.models.User;
import com.brirorio.shortvideo.utils.Utilities;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class DiscoverUsersGridAdapter extends RecyclerView.Adapter<DiscoverUsersGridAdapter.CustomViewHolder> {

    /**
     * Resolved once in the constructor and reused for the placeholder drawable in every bind.
     */
    private int transparentColor;
    private OnItemClickListener listener;
    private List<User> dataList;
    public Context context;

    public DiscoverUsersGridAdapter(Context context, List<User> dataList, OnItemClickListener listener) {
        this.context = context;
        this.dataList = dataList;
        this.transparentColor = ContextCompat.getColor(context, R.color.transparent);
        this.listener = listener;
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        SingleDiscoverUserItemBinding binding = SingleDiscoverUserItemBinding.inflate(LayoutInflater.from(parent.getContext()));
        return new CustomViewHolder(binding);
    }

    @Override
    public int getItemCount() {
        return this.dataList.size();
    }

    @Override
    public void onBindViewHolder(CustomViewHolder holder, int position) {
        User item = this.dataList.get(position);
        // Null name parts become empty. For example, first name "Ana" with a null last name gives
        // "Ana ", and a user with neither gives " ". getInitials also receives the user name.
        String name = StringUtils.defaultString(item.getFirstName()) + " " + StringUtils.defaultString(item.getLastName());
        String txt = Utilities.getInitials(name, item.getUserName());
        holder.binding.tvTxt.setText(txt);
        // A new transparent drawable per bind serves as both placeholder and error image, so a
        // recycled cell is cleared while the picture loads.
        ColorDrawable cd = new ColorDrawable();
        cd.setColor(this.transparentColor);
        try {
            // The logged-in user is checked for null first, so a signed-out state takes the else
            // branch. A null item id throws here; the catch below records it and the picture is
            // skipped.
            if (AppInstance.getInstance().getLoggedInUser() != null && item.getId().equals(AppInstance.getInstance().getLoggedInUser().getId())) {
                GlideApp.with(this.context).load(Utilities.getUserProfilePicUrl(item.getId()))
                        .signature(new ObjectKey(String.valueOf(AppInstance.getInstance().getLoggedInUser().getUpdatedAt())))
                        .error(cd).placeholder(cd)
                        .into(holder.binding.userImage);
            } else {
                // Other users' pictures are keyed by the current hour value, so a cached copy is
                // reused until that value changes.
                GlideApp.with(this.context).load(Utilities.getUserProfilePicUrl(item.getId())).error(cd).placeholder(cd)
                        .signature(new ObjectKey(Utilities.getCurrentHourTime()))
                        .into(holder.binding.userImage);
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        // Both branches set the badge, so a recycled cell never keeps the previous user's badge.
        if (item.isVerified()) {
            holder.binding.verifiedUser.setVisibility(View.VISIBLE);
        } else {
            holder.binding.verifiedUser.setVisibility(View.GONE);
        }
        String title = StringUtils.defaultString(item.getFirstName()) + " " + StringUtils.defaultString(item.getLastName());
        holder.binding.title.setText(title);
        // The follower count comes from Utilities.format, followed by a space and the localized
        // followers string.
        holder.binding.subttitle.setText(Utilities.format(item.getNoOfFollowers()) + " " + context.getString(R.string.followers));


        holder.bind(position, item, this.listener);
    }

    class CustomViewHolder extends RecyclerView.ViewHolder {

        private SingleDiscoverUserItemBinding binding;

        public CustomViewHolder(SingleDiscoverUserItemBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }

        public void bind(final int position, final User item, final OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reports the position and User passed in at bind time.
                    listener.onItemClick(position, item, view);
                }
            });
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position, User item, View view);
    }
}
