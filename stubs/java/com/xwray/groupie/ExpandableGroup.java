// Stand-in for Groupie (com.xwray.groupie), written from the callers in adapter/CommentsAdapter.java,
// adapter/ExpandableComment{Group,Item}.kt and fragments/CommentsFragment.java.
package com.xwray.groupie;

import java.util.ArrayList;
import java.util.List;

/**
 * A header row followed by its children's rows, which are shown only while expanded (collapsed
 * at first). Expanding, collapsing and adding children are reported to the observer so the
 * adapter's rows follow.
 */
public class ExpandableGroup implements Group, GroupDataObserver {
    private final Group parent;
    private final List<Group> children = new ArrayList<>();
    private boolean isExpanded;
    private GroupDataObserver observer;

    public ExpandableGroup(Group expandableItem) {
        this.parent = expandableItem;
        // In this stub, a header that is not an ExpandableItem is kept but never told its group.
        // Groupie instead casts the header to ExpandableItem, so such a header throws
        // ClassCastException there.
        if (expandableItem instanceof ExpandableItem) {
            ((ExpandableItem) expandableItem).setExpandableGroup(this);
        }
        expandableItem.registerGroupDataObserver(this);
    }

    public void add(Group group) {
        int start = getItemCount();
        children.add(group);
        group.registerGroupDataObserver(this);
        if (isExpanded && observer != null) {
            observer.onItemRangeInserted(this, start, group.getItemCount());
        }
    }

    public boolean isExpanded() {
        return isExpanded;
    }

    public void setExpanded(boolean isExpanded) {
        if (this.isExpanded != isExpanded) {
            onToggleExpanded();
        }
    }

    /**
     * Shows or hides the children's rows below the header.
     */
    public void onToggleExpanded() {
        int childRows = childItemCount();
        isExpanded = !isExpanded;
        if (observer != null && childRows > 0) {
            int start = parent.getItemCount();
            if (isExpanded) {
                observer.onItemRangeInserted(this, start, childRows);
            } else {
                observer.onItemRangeRemoved(this, start, childRows);
            }
        }
    }

    private int childItemCount() {
        int count = 0;
        for (Group child : children) {
            count += child.getItemCount();
        }
        return count;
    }

    @Override
    public int getItemCount() {
        return parent.getItemCount() + (isExpanded ? childItemCount() : 0);
    }

    @Override
    public Item getItem(int position) {
        if (position < parent.getItemCount()) {
            return parent.getItem(position);
        }
        position -= parent.getItemCount();
        for (Group child : children) {
            if (position < child.getItemCount()) {
                return child.getItem(position);
            }
            position -= child.getItemCount();
        }
        throw new IndexOutOfBoundsException("No row " + position);
    }

    @Override
    public void registerGroupDataObserver(GroupDataObserver observer) {
        this.observer = observer;
    }

    /**
     * Where the rows of one of this group's own groups start, or -1 when they are hidden.
     */
    private int offsetOf(Group group) {
        if (group == parent) {
            return 0;
        }
        if (!isExpanded) {
            return -1;
        }
        int offset = parent.getItemCount();
        for (Group child : children) {
            if (child == group) {
                return offset;
            }
            offset += child.getItemCount();
        }
        return -1;
    }

    @Override
    public void onItemRangeInserted(Group group, int positionStart, int itemCount) {
        int offset = offsetOf(group);
        if (offset >= 0 && observer != null) {
            observer.onItemRangeInserted(this, offset + positionStart, itemCount);
        }
    }

    @Override
    public void onItemRangeRemoved(Group group, int positionStart, int itemCount) {
        int offset = offsetOf(group);
        if (offset >= 0 && observer != null) {
            observer.onItemRangeRemoved(this, offset + positionStart, itemCount);
        }
    }
}
