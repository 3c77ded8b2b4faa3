// Stand-in for Groupie (com.xwray.groupie), written from the callers in adapter/CommentsAdapter.java,
// adapter/ExpandableComment{Group,Item}.kt and fragments/CommentsFragment.java.
package com.xwray.groupie;

/**
 * Told of changes in a group's rows, positions counted from the group's first row.
 */
public interface GroupDataObserver {
    void onItemRangeInserted(Group group, int positionStart, int itemCount);

    void onItemRangeRemoved(Group group, int positionStart, int itemCount);
}
