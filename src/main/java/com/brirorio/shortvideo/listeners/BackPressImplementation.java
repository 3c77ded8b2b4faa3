package com.brirorio.shortvideo.listeners;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

/**
 * Back handling for a fragment that holds child fragments: a visible child that handles Back
 * consumes it, otherwise the child back stack is popped. False when nothing consumed it.
 */
public class BackPressImplementation implements OnBackPressListener {

    private final Fragment parentFragment;

    public BackPressImplementation(Fragment parentFragment) {
        this.parentFragment = parentFragment;
    }

    @Override
    public boolean onBackPressed() {
        if (!parentFragment.isAdded()) {
            return false;
        }
        FragmentManager childFragmentManager = parentFragment.getChildFragmentManager();
        for (Fragment child : childFragmentManager.getFragments()) {
            if (child.isVisible() && child instanceof OnBackPressListener
                    && ((OnBackPressListener) child).onBackPressed()) {
                return true;
            }
        }
        if (childFragmentManager.getBackStackEntryCount() > 0) {
            childFragmentManager.popBackStack();
            return true;
        }
        return false;
    }
}
