// Stand-in for AutoImageSlider (com.github.smarteist:autoimageslider), written from the callers in
// fragments/DiscoverFragment.java and adapter/ChallengesBannerAdapter.java.
package com.smarteist.autoimageslider.IndicatorView.animation.type;

/**
 * How the page indicator moves between pages.
 */
public enum IndicatorAnimationType {
    WORM
}
