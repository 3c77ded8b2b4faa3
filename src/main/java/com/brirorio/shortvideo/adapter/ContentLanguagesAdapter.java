/*
 * Lists content languages as rows and lets the user toggle each row's selected flag by tapping it.
 * The selection lives on the ContentLanguage objects in the caller's list, so the caller reads the
 * result from those same objects. A tap flips one flag and redraws only that row through
 * notifyItemChanged. onBindViewHolder then draws the check mark and background from the flag.
 */
package com.brirorio.shortvideo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.brirorio.shortvideo.R;
import com.brirorio.shortvideo.databinding.SingleItemContentLanguageLayoutBinding;
import com.brirorio.shortvideo.models.ContentLanguage;

import java.util.List;

public class ContentLanguagesAdapter extends RecyclerView.Adapter<ContentLanguagesAdapter.CustomViewHolder> {

    private List<ContentLanguage> dataList;

    public ContentLanguagesAdapter(Context context, List<ContentLanguage> dataList) {
        this.dataList = dataList;
        int transparentColor = ContextCompat.getColor(context, R.color.transparent);

    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        SingleItemContentLanguageLayoutBinding binding = SingleItemContentLanguageLayoutBinding.inflate(LayoutInflater.from(parent.getContext()));
        // Inflating without a parent drops the root's XML layout params. Setting full-width,
        // wrap-height params here makes each row span the list.
        binding.getRoot().setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new CustomViewHolder(binding);
    }

    @Override
    public int getItemCount() {
        return this.dataList.size();
    }

    @Override
    public void onBindViewHolder(CustomViewHolder holder, int position) {
        ContentLanguage item = this.dataList.get(position);
        // Both branches set visibility and background, so a recycled row never keeps another
        // item's selected look. INVISIBLE keeps the mark's space, so the language text does not
        // shift.
        if (item.isSelected()) {
            holder.binding.selected.setVisibility(View.VISIBLE);
            holder.binding.mainlayout.setBackgroundResource(R.color.colorAccent);
        } else {
            holder.binding.selected.setVisibility(View.INVISIBLE);
            holder.binding.mainlayout.setBackgroundResource(R.drawable.window_background);

        }
        holder.binding.tvLang.setText(item.getLang());

        holder.bind(position, item);
    }


    class CustomViewHolder extends RecyclerView.ViewHolder {

        SingleItemContentLanguageLayoutBinding binding;

        public CustomViewHolder(SingleItemContentLanguageLayoutBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }

        public void bind(final int position, final ContentLanguage item) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is read when the tap happens, so a row that moved after binding
                    // still toggles its current item. NO_POSITION, or an index past the end of the
                    // list, is ignored.
                    int currPosition = CustomViewHolder.this.getAdapterPosition();
                    if (currPosition != RecyclerView.NO_POSITION && ContentLanguagesAdapter.this.dataList.size() > currPosition) {
                        ContentLanguage item = ContentLanguagesAdapter.this.dataList.get(currPosition);
                        if (item != null) {
                            // Only the tapped item changes, so several languages can be selected
                            // at once.
                            item.setSelected(!item.isSelected());
                            ContentLanguagesAdapter.this.notifyItemChanged(currPosition);
                        }
                    }

                }
            });
        }

    }

}
