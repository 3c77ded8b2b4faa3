package com.brirorio.shortvideo.interfaces;

import com.brirorio.shortvideo.models.BriroRioFilter;

/**
 * Told when an effect already added to a video is picked or removed.
 */
public interface AddedFilterListener {
    void selectedAddedFilter(BriroRioFilter filter);

    void removedAddedFilter(BriroRioFilter filter);
}
