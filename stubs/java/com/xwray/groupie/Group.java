// Stand-in for Groupie (com.xwray.groupie), written from the callers in adapter/CommentsAdapter.java,
// adapter/ExpandableComment{Group,Item}.kt and fragments/CommentsFragment.java.
package com.xwray.groupie;

/**
 * A run of adapter rows: one item, or a group of items and groups.
 */
public interface Group {
    int getItemCount();

    Item getItem(int position);

    /**
     * The observer (adapter or parent group) told when this group's rows change.
     */
    void registerGroupDataObserver(GroupDataObserver observer);
}
