// Stand-in for Groupie (com.xwray.groupie), written from the callers in adapter/CommentsAdapter.java,
// adapter/ExpandableComment{Group,Item}.kt and fragments/CommentsFragment.java.
package com.xwray.groupie;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A RecyclerView adapter over the rows of its groups, in order. Each row uses its item's layout
 * (also its view type); changes inside the groups are passed on as RecyclerView notifications.
 */
public class GroupAdapter<VH extends GroupieViewHolder> extends RecyclerView.Adapter<VH> implements GroupDataObserver {
    private final List<Group> groups = new ArrayList<>();
    private final Map<Integer, Item<VH>> itemsByLayout = new HashMap<>();
    /**
     * In this stub the span count is fixed at 1 and nothing can change it, unlike Groupie's
     * GroupAdapter, which offers setSpanCount.
     */
    private final int spanCount = 1;
    private final GridLayoutManager.SpanSizeLookup spanSizeLookup = new GridLayoutManager.SpanSizeLookup() {
        @Override
        public int getSpanSize(int position) {
            // This stub ignores the item at that position, unlike Groupie, where the lookup asks
            // that row's item for its span size.
            return spanCount;
        }
    };

    public void add(@NonNull Group group) {
        int start = getItemCount();
        groups.add(group);
        group.registerGroupDataObserver(this);
        notifyItemRangeInserted(start, group.getItemCount());
    }

    public void remove(@NonNull Group group) {
        int position = getAdapterPosition(group);
        if (position >= 0) {
            groups.remove(group);
            group.registerGroupDataObserver(null);
            notifyItemRangeRemoved(position, group.getItemCount());
        }
    }

    /**
     * The row where one of the adapter's own groups starts, or -1 when it isn't one of them.
     */
    public int getAdapterPosition(@NonNull Group group) {
        int position = 0;
        for (Group g : groups) {
            if (g.equals(group)) {
                return position;
            }
            position += g.getItemCount();
        }
        return -1;
    }

    public int getSpanCount() {
        return spanCount;
    }

    /**
     * Every row spans the whole width.
     */
    public GridLayoutManager.SpanSizeLookup getSpanSizeLookup() {
        return spanSizeLookup;
    }

    @SuppressWarnings("unchecked")
    private Item<VH> getItem(int position) {
        for (Group group : groups) {
            if (position < group.getItemCount()) {
                return group.getItem(position);
            }
            position -= group.getItemCount();
        }
        throw new IndexOutOfBoundsException("No row " + position);
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (Group group : groups) {
            count += group.getItemCount();
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        Item<VH> item = getItem(position);
        itemsByLayout.put(item.getLayout(), item);
        return item.getLayout();
    }

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
        return itemsByLayout.get(viewType).createViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        getItem(position).bind(holder, position);
    }

    @Override
    public void onItemRangeInserted(Group group, int positionStart, int itemCount) {
        int offset = getAdapterPosition(group);
        if (offset >= 0) {
            notifyItemRangeInserted(offset + positionStart, itemCount);
        }
    }

    @Override
    public void onItemRangeRemoved(Group group, int positionStart, int itemCount) {
        int offset = getAdapterPosition(group);
        if (offset >= 0) {
            notifyItemRangeRemoved(offset + positionStart, itemCount);
        }
    }
}
