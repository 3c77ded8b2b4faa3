// Stand-in for Groupie (com.xwray.groupie), written from the callers in adapter/CommentsAdapter.java,
// adapter/ExpandableComment{Group,Item}.kt and fragments/CommentsFragment.java.
package com.xwray.groupie.kotlinandroidextensions;

import android.view.View;

/**
 * The view holder of a kotlinandroidextensions Item; callers reach views through itemView.
 */
public class GroupieViewHolder extends com.xwray.groupie.GroupieViewHolder {
    public GroupieViewHolder(View itemView) {
        super(itemView);
    }
}
