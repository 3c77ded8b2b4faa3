/*
 * Binds User entries into RecyclerView rows showing full name, user name, initials, a verified
 * badge, follower count and a Glide-loaded profile picture. For the logged-in user's own row, the
 * picture's cache key is that user's updatedAt value. For everyone else it is the value from
 * Utilities.getCurrentHourTime(), and load errors are reported to Crashlytics. Each row's main
 * layout forwards both taps and long presses to one OnItemClickListener.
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
import com.brirorio.shortvideo.databinding.SingleItemUserListBinding;
import com.brirorio.shortvideo.models.User;
import com.brirorio.shortvideo.utils.Utilities;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class UsersAdapter extends RecyclerView.Adapter<UsersAdapter.CustomViewHolder> {
    public interface OnItemClickListener {
        void onItemClick(View view, int position, User item);

        /**
         * Called for long presses. The press is always consumed, so no ordinary click follows it.
         */
        void onItemLongClick(View view, int position, User item);
    }

    public Context context;
    private List<User> datalist;
    public OnItemClickListener listener;
    /**
     * Resolved once in the constructor and shared by the placeholder and error drawables built on
     * each bind.
     */
    private int transparentColor;

    public UsersAdapter(Context context, List<User> datalist,
                        OnItemClickListener listener) {
        this.context = context;
        transparentColor = ContextCompat.getColor(context, R.color.transparent);
        this.datalist = datalist;
        this.listener = listener;
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        SingleItemUserListBinding binding = SingleItemUserListBinding.inflate(LayoutInflater.from(parent.getContext()));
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
        User user = datalist.get(position);
        // The display name joins first and last name with one space, with nulls becoming empty:
        // first "Ana" and last null gives "Ana ". The same string and the user name feed
        // getInitials.
        String initials = Utilities.getInitials(StringUtils.defaultString(user.getFirstName()) + " " + StringUtils.defaultString(user.getLastName()), user.getUserName());
        holder.binding.userName.setText(StringUtils.defaultString(user.getFirstName()) + " " + StringUtils.defaultString(user.getLastName()));
        holder.binding.userId.setText(user.getUserName());
        holder.binding.tvTxt.setText(initials);

        ColorDrawable cd = new ColorDrawable();
        cd.setColor(transparentColor);
        try {
            // Matching the logged-in user's id chooses which cache key is used. A null user id
            // throws here while a user is logged in, and the catch below records it.
            if (AppInstance.getInstance().getLoggedInUser() != null && user.getId().equals(AppInstance.getInstance().getLoggedInUser().getId())) {
                GlideApp.with(context).load(
                        Utilities.getUserProfilePicUrl(user.getId()))
                        .signature(new ObjectKey(String.valueOf(AppInstance.getInstance().getLoggedInUser().getUpdatedAt())))
                        .error(cd)
                        .placeholder(cd)
                        .into(holder.binding.userImage);
            } else {
                GlideApp.with(context).load(Utilities.getUserProfilePicUrl(user.getId()))
                        .error(cd)
                        .placeholder(cd)
                        .signature(new ObjectKey(Utilities.getCurrentHourTime()))
                        .into(holder.binding.userImage);
            }

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        // Both branches set visibility, so a recycled row never keeps the badge of a different
        // user.
        if (user.isVerified())
  holder.binding.verifiedUser.setVisibility(View.VISIBLE);
        else
  holder.binding.verifiedUser.setVisibility(View.GONE);
        holder.binding.fansLayout.setVisibility(View.VISIBLE);
        holder.binding.fanCountTxt.setText(Utilities.format(user.getNoOfFollowers()));
        holder.bind(position, datalist.get(position), listener);

    }




    class CustomViewHolder extends RecyclerView.ViewHolder {

        SingleItemUserListBinding binding;

        public CustomViewHolder(SingleItemUserListBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }


        public void bind(final int pos, final User item, final OnItemClickListener listener) {
            binding.mainlayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    listener.onItemClick(v, pos, item);
                }
            });
            // Returning true marks the long press as handled, so the click listener on the same
            // layout does not also fire.
            binding.mainlayout.setOnLongClickListener(view -> {
                listener.onItemLongClick(view, pos, item);
                return true;
            });
        }
    }
}
