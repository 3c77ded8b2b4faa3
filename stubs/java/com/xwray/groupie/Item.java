// Stand-in for Groupie (com.xwray.groupie), written from the callers in adapter/CommentsAdapter.java,
// adapter/ExpandableComment{Group,Item}.kt and fragments/CommentsFragment.java.
package com.xwray.groupie;

import android.view.View;

/**
 * One adapter row: its layout and how it binds to its view holder.
 */
public abstract class Item<VH extends GroupieViewHolder> implements Group {
    public abstract int getLayout();

    public abstract void bind(VH viewHolder, int position);

    @SuppressWarnings("unchecked")
    public VH createViewHolder(View itemView) {
        return (VH) new GroupieViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        return 1;
    }

    @Override
    public Item getItem(int position) {
        return this;
    }

    /**
     * A single row never changes its count, so there is nothing to report.
     */
    @Override
    public void registerGroupDataObserver(GroupDataObserver observer) {
    }
}
