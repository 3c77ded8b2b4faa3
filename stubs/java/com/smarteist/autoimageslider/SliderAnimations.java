// Stand-in for AutoImageSlider (com.github.smarteist:autoimageslider), written from the callers in
// fragments/DiscoverFragment.java and adapter/ChallengesBannerAdapter.java.
package com.smarteist.autoimageslider;

/**
 * How pages move in and out.
 */
public enum SliderAnimations {
    SIMPLETRANSFORMATION
}
