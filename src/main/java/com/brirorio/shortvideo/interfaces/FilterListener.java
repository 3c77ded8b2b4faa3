package com.brirorio.shortvideo.interfaces;

import com.brirorio.shortvideo.models.BriroRioFilter;

/**
 * Told when a filter or effect in a list is picked, added or long-pressed.
 */
public interface FilterListener {
    void selectedFilter(BriroRioFilter filter);

    void addedFilter(BriroRioFilter filter);

    void onFilterLongClick(BriroRioFilter filter);
}
