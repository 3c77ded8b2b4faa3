// Stand-in for Groupie (com.xwray.groupie), written from the callers in adapter/CommentsAdapter.java,
// adapter/ExpandableComment{Group,Item}.kt and fragments/CommentsFragment.java.
package com.xwray.groupie;

/**
 * An item heading an ExpandableGroup, told which group it heads.
 */
public interface ExpandableItem {
    void setExpandableGroup(ExpandableGroup onToggleListener);
}
