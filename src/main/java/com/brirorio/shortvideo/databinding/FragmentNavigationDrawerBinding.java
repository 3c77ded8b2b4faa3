/*
 * Gives typed access to the fragment_navigation_drawer layout: a CoordinatorLayout root plus ten
 * LinearLayout views found by id. inflate creates the layout and hands its root to bind, and bind
 * can also be called on a root inflated elsewhere. bind returns an instance only when all ten ids
 * resolve; otherwise it throws with the name of the first unresolved id.
 */
package com.brirorio.shortvideo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.brirorio.shortvideo.R;

public final class FragmentNavigationDrawerBinding {
  /**
   * The root passed to bind, cast to CoordinatorLayout; getRoot returns it.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final LinearLayout layoutChallenges;

  @NonNull
  public final LinearLayout layoutDraftVideos;

  @NonNull
  public final LinearLayout layoutGrabbedMusic;

  @NonNull
  public final LinearLayout layoutInstagramConnect;

  @NonNull
  public final LinearLayout layoutLogout;

  @NonNull
  public final LinearLayout layoutPendingVideos;

  @NonNull
  public final LinearLayout layoutPrivacyPolicy;

  @NonNull
  public final LinearLayout layoutSupport;

  @NonNull
  public final LinearLayout layoutTerms;

  @NonNull
  public final LinearLayout leftDrawer;

  /**
   * Private, so bind is the only caller, and bind calls it only after checking every argument for
   * null.
   */
  private FragmentNavigationDrawerBinding(@NonNull CoordinatorLayout rootView,
      @NonNull LinearLayout layoutChallenges, @NonNull LinearLayout layoutDraftVideos,
      @NonNull LinearLayout layoutGrabbedMusic, @NonNull LinearLayout layoutInstagramConnect,
      @NonNull LinearLayout layoutLogout, @NonNull LinearLayout layoutPendingVideos,
      @NonNull LinearLayout layoutPrivacyPolicy, @NonNull LinearLayout layoutSupport,
      @NonNull LinearLayout layoutTerms, @NonNull LinearLayout leftDrawer) {
    this.rootView = rootView;
    this.layoutChallenges = layoutChallenges;
    this.layoutDraftVideos = layoutDraftVideos;
    this.layoutGrabbedMusic = layoutGrabbedMusic;
    this.layoutInstagramConnect = layoutInstagramConnect;
    this.layoutLogout = layoutLogout;
    this.layoutPendingVideos = layoutPendingVideos;
    this.layoutPrivacyPolicy = layoutPrivacyPolicy;
    this.layoutSupport = layoutSupport;
    this.layoutTerms = layoutTerms;
    this.leftDrawer = leftDrawer;
  }

  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentNavigationDrawerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentNavigationDrawerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the returned view is the layout root; a non-null parent only
    // supplies its layout params here.
    View root = inflater.inflate(R.layout.fragment_navigation_drawer, parent, false);
    // Attaching after inflation leaves root as the layout root for bind; a true flag requires a
    // non-null parent, since addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentNavigationDrawerBinding bind(@NonNull View rootView) {
    // Kept outside the labelled block so that after a break it still names the lookup that
    // returned null.
    int id;
    missingId: {
      id = R.id.layout_challenges;
      // Lookups run in field order, and the first missing view stops the rest, so only one id is
      // ever reported.
      LinearLayout layoutChallenges = rootView.findViewById(id);
      if (layoutChallenges == null) {
        break missingId;
      }

      id = R.id.layout_draft_videos;
      LinearLayout layoutDraftVideos = rootView.findViewById(id);
      if (layoutDraftVideos == null) {
        break missingId;
      }

      id = R.id.layout_grabbed_music;
      LinearLayout layoutGrabbedMusic = rootView.findViewById(id);
      if (layoutGrabbedMusic == null) {
        break missingId;
      }

      id = R.id.layout_instagram_connect;
      LinearLayout layoutInstagramConnect = rootView.findViewById(id);
      if (layoutInstagramConnect == null) {
        break missingId;
      }

      id = R.id.layout_logout;
      LinearLayout layoutLogout = rootView.findViewById(id);
      if (layoutLogout == null) {
        break missingId;
      }

      id = R.id.layout_pending_videos;
      LinearLayout layoutPendingVideos = rootView.findViewById(id);
      if (layoutPendingVideos == null) {
        break missingId;
      }

      id = R.id.layout_privacy_policy;
      LinearLayout layoutPrivacyPolicy = rootView.findViewById(id);
      if (layoutPrivacyPolicy == null) {
        break missingId;
      }

      id = R.id.layout_support;
      LinearLayout layoutSupport = rootView.findViewById(id);
      if (layoutSupport == null) {
        break missingId;
      }

      id = R.id.layout_terms;
      LinearLayout layoutTerms = rootView.findViewById(id);
      if (layoutTerms == null) {
        break missingId;
      }

      id = R.id.left_drawer;
      LinearLayout leftDrawer = rootView.findViewById(id);
      if (leftDrawer == null) {
        break missingId;
      }

      // The root is cast only here, after all ten lookups; a root of another type fails with
      // ClassCastException rather than with the missing-view error.
      return new FragmentNavigationDrawerBinding((CoordinatorLayout) rootView, layoutChallenges,
          layoutDraftVideos, layoutGrabbedMusic, layoutInstagramConnect, layoutLogout,
          layoutPendingVideos, layoutPrivacyPolicy, layoutSupport, layoutTerms, leftDrawer);
    }
    // getResourceName turns the numeric id into its package:type/entry name, so the message names
    // the layout's id, for example one ending in layout_logout if that lookup failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
