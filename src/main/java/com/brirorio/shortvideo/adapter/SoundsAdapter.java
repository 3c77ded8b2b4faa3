/*
 * Shows UserAudioCategory names in a RecyclerView and reports card taps to an OnItemClickListener.
 * The category whose database id matches a selected id gets a highlighted background.
 */
package com.brirorio.shortvideo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.brirorio.shortvideo.R;
import com.brirorio.shortvideo.databinding.ItemCategorySoundLayoutBinding;
import com.brirorio.shortvideo.models.UserAudioCategory;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class SoundsAdapter extends RecyclerView.Adapter<SoundsAdapter.CustomViewHolder> {
    public interface OnItemClickListener {
        void onItemClick(View view, int position, UserAudioCategory item);
    }

    List<UserAudioCategory> datalist;
    public OnItemClickListener listener;
    /**
     * Compared with each item's getDbId() during binding. A null or empty value means no row is
     * highlighted.
     */
    private String selectedId;


    public SoundsAdapter(Context context, List<UserAudioCategory> data, OnItemClickListener listener) {
        this.datalist = data;
        this.listener = listener;


    }

    /**
     * Only stores the id. Rows already on screen keep their old background until they are bound
     * again, so the caller has to notify the adapter for the highlight to move.
     */
    public void setSelectedId(String selectedId) {
        this.selectedId = selectedId;
    }


    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ItemCategorySoundLayoutBinding binding = ItemCategorySoundLayoutBinding.inflate(LayoutInflater.from(parent.getContext()));
        return new CustomViewHolder(binding);
    }

    @Override
    public int getItemCount() {
        return datalist.size();
    }

    @Override
    public void onBindViewHolder(CustomViewHolder holder, final int position) {
       final UserAudioCategory item = datalist.get(position);
        holder.binding.tvText.setText(item.getName());
        // Both branches set the background, so a recycled holder never keeps the highlight of its
        // previous category.
        if(StringUtils.isNotEmpty(selectedId) &&   StringUtils.equals(selectedId,item.getDbId())){
            holder.binding. ivImage.setBackgroundResource(R.drawable.gradient_background_drawable);

        }
        else    holder.binding. ivImage.setBackgroundResource(R.color.colorAccent);

        holder.binding.cardView.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reports the position and item captured when this row was last bound.
                        listener.onItemClick(v,position,item);

                    }
                });

    }

    class CustomViewHolder extends RecyclerView.ViewHolder {
        ItemCategorySoundLayoutBinding binding;

        public CustomViewHolder(ItemCategorySoundLayoutBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }
}
