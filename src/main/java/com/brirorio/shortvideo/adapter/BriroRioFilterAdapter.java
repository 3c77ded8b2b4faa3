/*
 * Binds a list of filters and effects to thumbnail cells and tracks one selection by id. The
 * selection is set from outside through setSelectedFilter or by a tap, and each bind compares ids
 * to colour the name. A tap on a different filter stores it, rebinds every row and then notifies
 * the listener. Thumbnails come from stored files looked up by position, with network GIF
 * fallbacks for effects.
 */
package com.brirorio.shortvideo.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.brirorio.glidelib.GlideApp;
import com.brirorio.shortvideo.R;
import com.brirorio.shortvideo.application.AppInstance;
import com.brirorio.shortvideo.helpers.StorageHelper;
import com.brirorio.shortvideo.interfaces.FilterListener;
import com.brirorio.shortvideo.models.BriroRioFilter;
import com.brirorio.shortvideo.utils.Utilities;

import java.io.File;
import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

/**
 * The recorder's horizontal filter/effect chooser. Rows use the same item layout and thumbnails as
 * {@link EffectAdapter}; a tap applies the filter at once (the selected one is named in the accent
 * colour) and a long press goes to {@link FilterListener#onFilterLongClick}.
 */
public class BriroRioFilterAdapter extends RecyclerView.Adapter<BriroRioFilterAdapter.CustomViewHolder> {

    private final ArrayList<BriroRioFilter> filterList;
    private final Context context;
    private final FilterListener filterListener;
    private final int selectedColor;
    /**
     * Matched by id, not by reference, so an equal filter object from another list still shows as
     * selected. Null means no cell is highlighted.
     */
    private BriroRioFilter selectedFilter;

    public BriroRioFilterAdapter(ArrayList<BriroRioFilter> filterList, Bitmap bitmap, Context context, FilterListener filterListener) {
        this.filterList = filterList;
        this.context = context;
        this.filterListener = filterListener;
        this.selectedColor = ContextCompat.getColor(context, R.color.colorAccent);
    }

    /**
     * Only stores the value and does not rebind, so the caller must notify the adapter for the
     * highlight to move.
     */
    public void setSelectedFilter(BriroRioFilter selectedFilter) {
        this.selectedFilter = selectedFilter;
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.effect_view, parent, false);
        return new CustomViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return filterList.size();
    }

    @Override
    public void onBindViewHolder(CustomViewHolder holder, int position) {
        BriroRioFilter filter = filterList.get(position);
        // The add badge of the shared item layout is hidden on every row here.
        holder.ivAddFilter.setVisibility(View.GONE);
        boolean selected = selectedFilter != null && StringUtils.equals(selectedFilter.getId(), filter.getId());
        holder.tvFilter.setTextColor(selected ? selectedColor : Color.WHITE);
        if (StringUtils.isEmpty(filter.getName())) {
            // INVISIBLE, unlike GONE, keeps the label's space in the layout, so nameless cells
            // keep the same spacing as named ones.
            holder.tvFilter.setVisibility(View.INVISIBLE);
        } else {
            holder.tvFilter.setVisibility(View.VISIBLE);
            holder.tvFilter.setText(filter.getName());
        }
        loadThumbnail(holder.ivFilter, filter, position);

        holder.ivFilter.setOnClickListener(v -> {
            // The position is read at click time, not captured at bind. It is checked against the
            // list bounds because a removed holder reports NO_POSITION (-1).
            int adapterPosition = holder.getAdapterPosition();
            if (adapterPosition >= 0 && adapterPosition < filterList.size()) {
                BriroRioFilter clicked = filterList.get(adapterPosition);
                // Tapping the filter already applied changes nothing.
                if (selectedFilter == null || !StringUtils.equals(selectedFilter.getId(), clicked.getId())) {
                    selectedFilter = clicked;
                    // Rebinding all rows repaints both the old and the new selection. For example,
                    // tapping row 3 while row 1 is selected recolours both rows before the
                    // listener hears of it.
                    notifyDataSetChanged();
                    filterListener.selectedFilter(clicked);
                }
            }
        });
        holder.ivFilter.setOnLongClickListener(v -> {
            int adapterPosition = holder.getAdapterPosition();
            if (adapterPosition >= 0 && adapterPosition < filterList.size()) {
                filterListener.onFilterLongClick(filterList.get(adapterPosition));
                // Returning true consumes the long press, so no click follows it. An out-of-range
                // press returns false and is left unhandled.
                return true;
            }
            return false;
        });
    }

    /**
     * Same sources as EffectAdapter (the callers give no shared bitmap): for effects the stored
     * effect GIF of this position, then the effect's GIF URL and its image; for filters the stored
     * filter thumbnail of this position, black until it is generated.
     */
    private void loadThumbnail(AppCompatImageView imageView, BriroRioFilter filter, int position) {
        if (filter.isEffect()) {
            // Stored thumbnails are looked up by the row's position in this list, not by the
            // filter's id.
            File effectFile = StorageHelper.getEffectFile(AppInstance.getAppContext(), position);
            if (effectFile != null && effectFile.exists()) {
                GlideApp.with(context).load(Uri.fromFile(effectFile)).into(imageView);
            } else if (filter.getImage() != null) {
                // The nested error request tries the effect's image only after the GIF URL fails,
                // and falls back to black only after both fail.
                GlideApp.with(context)
                        .asGif()
                        .load(Utilities.getEffectGifUrl(filter))
                        .error(GlideApp.with(context)
                                .asGif()
                                .load(Uri.parse(filter.getImage()))
                                .error(new ColorDrawable(Color.BLACK)))
                        .into(imageView);
            } else {
                GlideApp.with(context)
                        .asGif()
                        .load(Utilities.getEffectGifUrl(filter))
                        .error(new ColorDrawable(Color.BLACK))
                        .into(imageView);
            }
        } else {
            File filterFile = StorageHelper.getFilterBitmap(filter.getConfigStr(), position);
            if (filterFile != null && filterFile.exists()) {
                GlideApp.with(context).load(Uri.fromFile(filterFile)).into(imageView);
            } else {
                GlideApp.with(context).load(new ColorDrawable(Color.BLACK)).into(imageView);
            }
        }
    }

    /**
     * Static and holding the three views found once at creation, so rebinding never repeats
     * findViewById.
     */
    static class CustomViewHolder extends RecyclerView.ViewHolder {
        final TextView tvFilter;
        final AppCompatImageView ivFilter;
        final AppCompatImageView ivAddFilter;

        CustomViewHolder(View view) {
            super(view);
            tvFilter = view.findViewById(R.id.tvFilter);
            ivFilter = view.findViewById(R.id.ivFilter);
            ivAddFilter = view.findViewById(R.id.ivAddFilter);
        }
    }
}
