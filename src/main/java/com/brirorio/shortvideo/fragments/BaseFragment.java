/*
 * Base for the app's fragments, routing the back key through a shared back-press handler.
 */
package com.brirorio.shortvideo.fragments;

import androidx.fragment.app.Fragment;

import com.brirorio.shortvideo.listeners.BackPressImplementation;
import com.brirorio.shortvideo.listeners.OnBackPressListener;

public abstract class BaseFragment extends Fragment implements
        OnBackPressListener {

    @Override
    public boolean onBackPressed() {
        // A new BackPressImplementation is built around this fragment on each press, and its
        // result is returned as whether the press was consumed.
        return new BackPressImplementation(this).onBackPressed();
    }

}
