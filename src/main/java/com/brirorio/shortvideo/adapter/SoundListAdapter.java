/*
 * Binds a list of UserAudio entries to sound rows in a RecyclerView and sends taps back through
 * one OnItemClickListener. Each row gets a name, an optional uploader line, a cover image, a video
 * count and a like button. The showDone flag is fixed at construction and, together with the
 * logged-in user, decides whether the like and done buttons appear. Every bind replaces the row's
 * click listeners, so they carry the position and item now shown in that holder.
 */
package com.brirorio.shortvideo.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.brirorio.shortvideo.R;
import com.brirorio.shortvideo.application.AppInstance;
import com.brirorio.shortvideo.databinding.SingleItemSoundLayoutBinding;
import com.brirorio.shortvideo.models.UserAudio;
import com.brirorio.shortvideo.utils.Utilities;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class SoundListAdapter extends RecyclerView.Adapter<SoundListAdapter.CustomViewHolder> {

    /**
     * Single callback for every tappable part of a row. The view argument is the whole row for
     * most targets but the tapped button itself for done and favBtn, so a receiver can tell those
     * two apart by view id.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position, UserAudio item);
    }
    /**
     * Held by reference, so changes to the caller's list show up only after the caller notifies
     * the adapter.
     */
    List<UserAudio> datalist;
    /**
     * When false, the like button and the done button are hidden on every row.
     */
    private boolean showDone;
    public Context context;
    OnItemClickListener adapter_click_listener;


    public SoundListAdapter(Context context, List<UserAudio> data, boolean showDone, OnItemClickListener listener) {
        this.context = context;
        this.datalist = data;
        this.adapter_click_listener=listener;
        this.showDone = showDone;

    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        SingleItemSoundLayoutBinding binding = SingleItemSoundLayoutBinding.inflate(LayoutInflater.from(parent.getContext()));
        return new CustomViewHolder(binding);
    }

    @Override
    public int getItemCount() {
        return datalist.size();
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(CustomViewHolder holder, int position) {

        UserAudio userAudio = datalist.get(position);
        // Any exception thrown while filling the row is caught here and not rethrown, so binding
        // of the other rows continues.
        try {
            holder.binding.soundName.setText(userAudio.getName());
            if (StringUtils.isNotEmpty(userAudio.getUserName())) {
                holder.binding.descriptionTxt.setVisibility(View.VISIBLE);
                holder.binding.descriptionTxt.setText(userAudio.getUserName());
            } else {
                holder.binding.descriptionTxt.setVisibility(View.GONE);
            }

            String url = Utilities.getUserAudioPicUrl(userAudio);
            // When the URL is null or empty, the image view is cleared.
            if (StringUtils.isNotEmpty(url)) {
                Uri photoURL = Uri.parse(url);
                holder.binding.soundImage.setImageURI(photoURL);
            } else {
                holder.binding.soundImage.setImageURI((Uri) null);
            }
            // Shows the formatted video count, a space, then the localized videos string resource.
            holder.binding.count.setText(Utilities.format(userAudio.getNoOfVideos()) + " " + context.getString(R.string.videos));
            // The like button is styled only when a user is logged in and showDone is set. A
            // non-empty getLikedByLoggedInUser value selects the filled icon; null or empty
            // selects the outline heart.
            if(AppInstance.getInstance().getLoggedInUser()!=null && showDone){
                if(StringUtils.isNotEmpty(userAudio.getLikedByLoggedInUser()))
            holder.binding.favBtn.setImageDrawable(context.getDrawable(R.drawable.ic_like_fill));
            else
            holder.binding.favBtn.setImageDrawable(context.getDrawable(R.drawable.ic_heart));
            }else{
                holder.binding.favBtn.setVisibility(View.GONE);
            }
            // Listeners are reattached on every bind, so the captured position and item match the
            // data now shown in this recycled holder.
            holder.bind(position, userAudio, adapter_click_listener);
                if (showDone == false) {

                    holder.binding.done.setVisibility(View.GONE);
                }

        } catch (Exception e) {

        }

    }


    class CustomViewHolder extends RecyclerView.ViewHolder {

        SingleItemSoundLayoutBinding binding;

        public CustomViewHolder(SingleItemSoundLayoutBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }


        /**
         * Nine views share the same callback. The seven row-area targets post the call to the
         * view's message queue, so it runs after the current touch handling finishes. The done and
         * favBtn buttons call the listener at once.
         */
        public void bind(final int pos, final UserAudio item, final OnItemClickListener listener) {
            binding.descriptionTxt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes itemView rather than v, so the listener sees the whole row whichever
                    // of these targets was tapped.
                    v.post(() -> listener.onItemClick(itemView, pos, item));
                }
            });
            binding.soundName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    v.post(() -> listener.onItemClick(itemView, pos, item));
                }
            });
            binding.soundLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    v.post(() -> listener.onItemClick(itemView, pos, item));
                }
            });
            binding.layoutLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    v.post(() -> listener.onItemClick(itemView, pos, item));
                }
            });
            binding.playBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    v.post(() -> listener.onItemClick(itemView, pos, item));
                }
            });
            binding.pauseBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    v.post(() -> listener.onItemClick(itemView, pos, item));
                }
            });

            binding.soundImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    v.post(() -> listener.onItemClick(itemView, pos, item));
                }
            });
            binding.done.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Passes the done button itself, unlike the posted row-area targets above.
                    listener.onItemClick(v, pos, item);
                }
            });
            binding.favBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    listener.onItemClick(v, pos, item);
                }
            });

        }
    }

}
