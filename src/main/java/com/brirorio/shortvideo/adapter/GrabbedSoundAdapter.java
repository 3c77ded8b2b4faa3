/*
 * Lists UserSavedAudio entries in full-width rows that reuse the sound-row layout, each labelled
 * only by a date formatted from the entry's creation time. Binding hides the description, the
 * favourite button and the count, and fills the image with the accent colour, leaving the date and
 * the remaining controls. All taps go to one listener. Most targets post the call and pass the row
 * root, while done and favBtn call at once with the tapped view, so the listener can tell them
 * apart.
 */
package com.brirorio.shortvideo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.brirorio.shortvideo.R;
import com.brirorio.shortvideo.databinding.SingleItemSoundLayoutBinding;
import com.brirorio.shortvideo.helpers.DateHelper;
import com.brirorio.shortvideo.models.UserSavedAudio;

import java.util.List;

public class GrabbedSoundAdapter extends RecyclerView.Adapter<GrabbedSoundAdapter.CustomViewHolder> {
    private List<UserSavedAudio> datalist;
    public OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(View view, int position, UserSavedAudio userSavedAudio);
    }


    public GrabbedSoundAdapter(Context context, List<UserSavedAudio> datalist, OnItemClickListener listener) {
        this.datalist = datalist;
        this.listener = listener;
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        SingleItemSoundLayoutBinding binding = SingleItemSoundLayoutBinding.inflate(LayoutInflater.from(viewGroup.getContext()));
        // Width is MATCH_PARENT and height WRAP_CONTENT (-1, -2), needed because inflating without
        // a parent gives the root no layout params.
        binding.getRoot().setLayoutParams(new RecyclerView.LayoutParams(-1, -2));
        return new CustomViewHolder(binding);
    }

    @Override
    public int getItemCount() {
        return this.datalist.size();
    }


    @Override
    public void onBindViewHolder(CustomViewHolder holder, int i) {
        UserSavedAudio data = this.datalist.get(i);
        try {
            // Click handlers are set before the date conversion, so a row still answers taps if
            // the steps below throw.
            holder.bind(i, this.datalist.get(i), this.listener);
            // The creation time goes through Long.valueOf before formatting. If either step
            // throws, the catch records it and the hiding and colour steps below are skipped for
            // this row.
            holder.binding.soundName.setText(DateHelper.getFormattedDate(Long.valueOf(data.getCreatedTime()), true));
            holder.binding.descriptionTxt.setVisibility(View.GONE);
            holder.binding.favBtn.setVisibility(View.GONE);
            holder.binding.count.setVisibility(View.GONE);
            // Using a colour resource as the image gives a flat accent-coloured square in place of
            // a thumbnail.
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
         * Each bind replaces the listeners on these views, so a recycled row reports only its
         * current entry and position. Posting delays the listener call until the click event has
         * finished being handled.
         */
        public void bind(int pos, UserSavedAudio item, OnItemClickListener listener) {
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
            this.binding.soundLayout.setOnClickListener(new View.OnClickListener() {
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
            // favBtn is hidden during binding, so of these last two only done can be reached by a
            // tap.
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
