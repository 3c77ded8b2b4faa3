/*
 * Binds a list of Challenge items to RecyclerView rows that show a title, a subtitle and an image
 * loaded with Glide. When a challenge has no image URL, a plain accent-coloured drawable is shown
 * instead. Row taps, action-button taps and long presses all go to the one OnItemClickListener
 * given at construction, together with the row position and its Challenge.
 */
package com.brirorio.shortvideo.adapter;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.brirorio.shortvideo.R;
import com.brirorio.shortvideo.application.AppInstance;
import com.brirorio.shortvideo.databinding.LayoutChallengeItemBinding;
import com.brirorio.shortvideo.models.Challenge;
import com.brirorio.shortvideo.utils.Utilities;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class ChallengesAdapter extends RecyclerView.Adapter<ChallengesAdapter.ChallengeViewHolder> {

    private OnItemClickListener onItemClickListener;
    /**
     * The constructor replaces this empty list with the caller's own list object. Changes the
     * caller makes to that list appear here once the adapter is notified.
     */
    private List<Challenge> mSliderItems = new ArrayList<>();

    public ChallengesAdapter(Context context, List<Challenge> list, OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
        this.mSliderItems = list;
    }

    @Override
    public ChallengeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row is inflated without a parent, so the root's XML layout params are ignored and
        // the LayoutManager's default params apply.
        LayoutChallengeItemBinding binding = LayoutChallengeItemBinding.inflate(LayoutInflater.from(parent.getContext()));
        return new ChallengeViewHolder(binding);
    }

    @Override
    public void onBindViewHolder(ChallengeViewHolder viewHolder, final int position) {
        final Challenge challenge = mSliderItems.get(position);
        viewHolder.binding.tvTitle.setText(challenge.getTitle());
        viewHolder.binding.tvSubtitle.setText(challenge.getSubtitle());

        // StringUtils.isNotEmpty is false for both null and "", so both take the colour branch. In
        // every case Glide loads something into the view, which keeps a recycled row from showing
        // the previous challenge's image.
        String imgUrl = Utilities.getChallengeImageUrl(challenge);
        if (StringUtils.isNotEmpty(imgUrl)) {
            Glide.with(viewHolder.itemView)
                    .load(imgUrl)
                    .fitCenter()
                    .into(viewHolder.binding.ivAutoImageSlider);
        } else {
            // The colour is resolved through the application-wide AppInstance context, not the
            // row's context.
            ColorDrawable cd = new ColorDrawable(ContextCompat.getColor(AppInstance.getInstance(), R.color.colorAccent));
            Glide.with(viewHolder.itemView)
                    .load(cd)
                    .fitCenter()
                    .into(viewHolder.binding.ivAutoImageSlider);
        }

        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onItemClickListener.onItemClick(view, position, mSliderItems.get(position));
            }
        });

        // The action button reports the same onItemClick call as a row tap. The listener can tell
        // the two apart only by the view argument.
        viewHolder.binding.btnAction.setOnClickListener(view -> onItemClickListener.onItemClick(view, position, mSliderItems.get(position)));

        viewHolder.itemView.setOnLongClickListener(view -> {
            onItemClickListener.onItemLongClick(view, position, mSliderItems.get(position));
            // Returning true consumes the long press, so a normal click is not delivered after it.
            return true;
        });
    }

    @Override
    public int getItemCount() {
        return mSliderItems.size();
    }

    class ChallengeViewHolder extends RecyclerView.ViewHolder {

        public LayoutChallengeItemBinding binding;

        public ChallengeViewHolder(LayoutChallengeItemBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }

    /**
     * The long-press callback returns nothing. The adapter always consumes the gesture, whatever
     * the listener does.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position, Challenge challenge);

        void onItemLongClick(View view, int position, Challenge challenge);

    }
}
