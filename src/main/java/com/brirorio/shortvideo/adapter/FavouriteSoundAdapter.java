/*
 * Lists UserAudio sounds in full-width rows, each with the sound's name, a "videos" count line, a
 * thumbnail and a favourite button. onBindViewHolder wires the click handlers first, then fills in
 * the text and images. The favourite icon depends on whether the item carries a like by the
 * logged-in user, and the favourite and done buttons are hidden when no user is logged in. Every
 * click goes to one listener, which tells the targets apart by the View it receives: the row root
 * for most targets, but the tapped button itself for done and favBtn.
 */
package com.brirorio.shortvideo.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.brirorio.shortvideo.R;
import com.brirorio.shortvideo.application.AppInstance;
import com.brirorio.shortvideo.databinding.SingleItemSoundLayoutBinding;
import com.brirorio.shortvideo.models.UserAudio;
import com.brirorio.shortvideo.utils.Utilities;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class FavouriteSoundAdapter extends RecyclerView.Adapter<FavouriteSoundAdapter.CustomViewHolder> {
    public Context context;
    private List<UserAudio> datalist;
    public OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(View view, int position, UserAudio userAudio);
    }


    public FavouriteSoundAdapter(Context context, List<UserAudio> datalist, OnItemClickListener listener) {
        this.context = context;
        this.datalist = datalist;
        this.listener = listener;
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        SingleItemSoundLayoutBinding binding = SingleItemSoundLayoutBinding.inflate(LayoutInflater.from(viewGroup.getContext()));
        // Width is MATCH_PARENT (-1) and height WRAP_CONTENT (-2), set here because inflate
        // without a parent leaves the root with no layout params.
        binding.getRoot().setLayoutParams(new RecyclerView.LayoutParams(-1, -2));
        return new CustomViewHolder(binding);
    }

    @Override
    public int getItemCount() {
        return this.datalist.size();
    }


    @Override
    public void onBindViewHolder(CustomViewHolder holder, int i) {
        UserAudio data = this.datalist.get(i);
        try {
            // Listeners are attached before anything that may throw, so a row whose text or image
            // fails still responds to taps.
            holder.bind(i, this.datalist.get(i), this.listener);
            holder.binding.soundName.setText(data.getName());
            holder.binding.descriptionTxt.setVisibility(View.VISIBLE);
            // The count formatted by Utilities is joined to the localized videos label with a
            // single space between them.
            holder.binding.descriptionTxt.setText(Utilities.format(data.getNoOfVideos()) + " " + this.context.getString(R.string.videos));
            if (AppInstance.getInstance().getLoggedInUser() != null) {
                // Any non-empty value from getLikedByLoggedInUser counts as liked and selects the
                // filled heart; null or empty selects the outline heart.
                if (StringUtils.isNotEmpty(data.getLikedByLoggedInUser())) {
                    holder.binding.favBtn.setImageDrawable(this.context.getDrawable(R.drawable.ic_like_fill));
                } else {
                    holder.binding.favBtn.setImageDrawable(this.context.getDrawable(R.drawable.ic_heart));
                }
            } else {
                holder.binding.favBtn.setVisibility(View.GONE);
                holder.binding.done.setVisibility(View.GONE);
            }
            String thumbUrl = Utilities.getAudioThumbnailUrl(data);
            // A non-empty thumbnail string is parsed as a Uri and set directly on the ImageView,
            // and the return skips the accent-colour fallback below. A null or empty string leaves
            // the image as the plain accent colour.
            if (StringUtils.isNotEmpty(thumbUrl)) {
                Uri imageUri = Uri.parse(thumbUrl);
                holder.binding.soundImage.setImageURI(imageUri);
                return;
            }
            holder.binding.soundImage.setImageResource(R.color.colorAccent);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    class CustomViewHolder extends RecyclerView.ViewHolder {
        SingleItemSoundLayoutBinding binding;


        public CustomViewHolder(SingleItemSoundLayoutBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }

        /**
         * Posting to the view's queue runs the listener on the UI thread after the current click
         * has been handled. The listener gets itemView, so for these targets it cannot tell which
         * child was tapped.
         */
        public void bind(int pos, UserAudio item, OnItemClickListener listener) {
            this.binding.descriptionTxt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    view.post(() -> listener.onItemClick(itemView, pos, item));
                }
            });
            this.binding.soundName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    view.post(() -> listener.onItemClick(itemView, pos, item));
                }
            });
            this.binding.descriptionTxt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    view.post(() -> listener.onItemClick(itemView, pos, item));
                }
            });
            this.binding.playBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    view.post(() -> listener.onItemClick(itemView, pos, item));
                }
            });
            this.binding.pauseBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    view.post(() -> listener.onItemClick(itemView, pos, item));
                }
            });
            this.binding.soundImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    view.post(() -> listener.onItemClick(itemView, pos, item));
                }
            });
            this.binding.layoutLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    view.post(() -> listener.onItemClick(itemView, pos, item));
                }
            });
            // Done and favBtn call the listener at once and pass the tapped view itself, which
            // lets the listener tell them apart from a general row tap.
            this.binding.done.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onItemClick(view, pos, item);
                }
            });
            this.binding.favBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onItemClick(view, pos, item);
                }
            });
        }
    }
}
