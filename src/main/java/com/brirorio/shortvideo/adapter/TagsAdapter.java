/*
 * Binds Tag entries into RecyclerView rows showing the tag text, the owner's user name and
 * initials, a post count and the owner's profile picture loaded through Glide. The picture's cache
 * signature depends on whether the owner is the logged-in user. Exceptions thrown while starting
 * the load are reported to Crashlytics rather than thrown. Taps on a row's main layout go to a
 * single OnItemClickListener with the bound position and tag.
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
import com.brirorio.shortvideo.databinding.SingleItemTagBinding;
import com.brirorio.shortvideo.models.Tag;
import com.brirorio.shortvideo.utils.Utilities;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class TagsAdapter extends RecyclerView.Adapter<TagsAdapter.CustomViewHolder> {
    public interface OnItemClickListener {
        void onItemClick(View view, int position, Tag item);
    }

    public Context context;
    private List<Tag> datalist;
    public OnItemClickListener listener;
    /**
     * Resolved once in the constructor and reused for the placeholder and error drawables of every
     * row.
     */
    private int transparentColor;

    public TagsAdapter(Context context, List<Tag> datalist,
                       OnItemClickListener listener) {
        this.context = context;
        this.datalist = datalist;
        this.listener = listener;
        transparentColor = ContextCompat.getColor(context, R.color.transparent);
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        SingleItemTagBinding binding = SingleItemTagBinding.inflate(LayoutInflater.from(parent.getContext()));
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
        Tag tag = datalist.get(position);
        holder.binding.title.setText(tag.getTag());
        // defaultString maps a null user name to an empty string before display.
        holder.binding.subttitle.setText(StringUtils.defaultString(tag.getUserName()));


        String initials = Utilities.getInitials(tag.getUserFullName(), tag.getUserName());
        holder.binding.tvTxt.setText(initials);

        // One transparent drawable per bind serves as both placeholder and error image, so the
        // picture area shows nothing until the picture arrives or when loading fails.
        ColorDrawable cd = new ColorDrawable();
        cd.setColor(transparentColor);
        try {
            // For tags owned by the logged-in user, the Glide cache key is that user's updatedAt
            // value, so a new value makes Glide fetch the picture again. Other owners use the
            // value from Utilities.getCurrentHourTime() as the key, and a cached picture is reused
            // only while that value stays the same.
            if (AppInstance.getInstance().getLoggedInUser() != null && tag.getUserId().equals(AppInstance.getInstance().getLoggedInUser().getId())) {
                GlideApp.with(context).load(
                        Utilities.getUserProfilePicUrl(tag.getUserId()))
                        .signature(new ObjectKey(String.valueOf(AppInstance.getInstance().getLoggedInUser().getUpdatedAt())))
                        .error(cd)
                        .placeholder(cd)
                        .into(holder.binding.userImage);
            } else {
                GlideApp.with(context).load(Utilities.getUserProfilePicUrl(tag.getUserId()))
                        .error(cd)
                        .placeholder(cd)
                        .signature(new ObjectKey(Utilities.getCurrentHourTime()))
                        .into(holder.binding.userImage);
            }

        } catch (Exception e) {
            // For example, a null tag user id throws in the comparison above while a user is
            // logged in. The exception is recorded and the rest of the row is still filled.
            FirebaseCrashlytics.getInstance().recordException(e);
        }


        holder.binding.fansLayout.setVisibility(View.VISIBLE);
        holder.binding.countTxt.setText(Utilities.format(tag.getNoOfPosts()));
        holder.bind(position, datalist.get(position), listener);

    }




    class CustomViewHolder extends RecyclerView.ViewHolder {

        SingleItemTagBinding binding;

        public CustomViewHolder(SingleItemTagBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }


        public void bind(final int pos, final Tag item, final OnItemClickListener listener) {
            binding.mainlayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    listener.onItemClick(v, pos, item);
                }
            });
        }
    }
}
