/*
 * Feeds Challenge items to an auto image slider. Each page shows a title, a description and a
 * background loaded with Glide, or an accent-coloured drawable when no image URL exists. Views are
 * found by id once per holder instead of through view binding. Taps on the page and on its action
 * button both reach the listener's onItemClick; there is no long-press callback.
 */
package com.brirorio.shortvideo.adapter;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.brirorio.shortvideo.R;
import com.brirorio.shortvideo.application.AppInstance;
import com.brirorio.shortvideo.models.Challenge;
import com.brirorio.shortvideo.utils.Utilities;
import com.smarteist.autoimageslider.SliderViewAdapter;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class ChallengesBannerAdapter extends SliderViewAdapter<ChallengesBannerAdapter.SliderAdapterVH> {

    private OnItemClickListener onItemClickListener;
    private List<Challenge> mSliderItems = new ArrayList<>();

    public ChallengesBannerAdapter(Context context, List<Challenge> list, OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
        // The items are copied into this adapter's own list, so later changes to the caller's list
        // are not seen. A null list throws here.
        this.mSliderItems.addAll(list);
    }

    @Override
    public SliderAdapterVH onCreateViewHolder(ViewGroup parent) {
        // The page is inflated with a null root, so the root's XML layout params are dropped and
        // the slider's defaults apply.
        View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_challenge_slider, null);
        return new SliderAdapterVH(inflate);
    }

    @Override
    public void onBindViewHolder(SliderAdapterVH viewHolder, final int position) {
        final Challenge challenge = mSliderItems.get(position);
        viewHolder.textViewTitle.setText(challenge.getTitle());
        // The description is shown in the tv_subtitle view, which SliderAdapterVH maps to
        // textViewDescription.
        viewHolder.textViewDescription.setText(challenge.getDescription());

        String imgUrl = Utilities.getChallengeImageUrl(challenge);
        // A null or empty URL falls back to the accent colour. Every bind loads something, so a
        // reused page never keeps an old image.
        if (StringUtils.isNotEmpty(imgUrl)) {
            Glide.with(viewHolder.itemView)
                    .load(imgUrl)
                    .fitCenter()
                    .into(viewHolder.imageViewBackground);
        } else {
            ColorDrawable cd = new ColorDrawable(ContextCompat.getColor(AppInstance.getInstance(), R.color.colorAccent));
            Glide.with(viewHolder.itemView)
                    .load(cd)
                    .fitCenter()
                    .into(viewHolder.imageViewBackground);
        }

        // The position and list are read when the tap happens, and both the page and the button
        // report the same item.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onItemClickListener.onItemClick(view, position, mSliderItems.get(position));
            }
        });

        viewHolder.buttonAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onItemClickListener.onItemClick(view, position, mSliderItems.get(position));
            }
        });
    }

    @Override
    public int getCount() {
        return mSliderItems.size();
    }

    class SliderAdapterVH extends SliderViewAdapter.ViewHolder {

        /**
         * Kept so onBindViewHolder can pass it to Glide.with and attach the page click listener.
         */
        View itemView;
        ImageView imageViewBackground;
        TextView textViewTitle;
        TextView textViewDescription;
        private Button buttonAction;

        public SliderAdapterVH(View itemView) {
            super(itemView);
            // These ids must exist in layout_challenge_slider. A missing one leaves its field
            // null, and the first bind that uses it throws.
            imageViewBackground = itemView.findViewById(R.id.iv_auto_image_slider);
            textViewTitle = itemView.findViewById(R.id.tv_title);
            textViewDescription = itemView.findViewById(R.id.tv_subtitle);
            buttonAction = itemView.findViewById(R.id.btnAction);
            this.itemView = itemView;
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position, Challenge challenge);
    }
}
