/*
 * Wraps the discover layout, whose root is a CoordinatorLayout, and exposes its slider, toolbar,
 * search button, list views, view-all labels and loader sections as final typed fields. Each view
 * with a loadingView id is found as a plain View and then wrapped by LoaderBinding.bind, so those
 * fields hold bindings rather than views. inflate creates the tree and delegates to bind, which
 * checks each child in a fixed order and throws at the first one absent. The root appears in two
 * places, the private rootView and the public rootCoordinatorLayout, and both hold the same
 * object.
 */
package com.brirorio.shortvideo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.brirorio.shortvideo.R;
import com.brirorio.shortvideo.ui.CMNRelativeLayout;
import com.smarteist.autoimageslider.SliderView;

/**
 * Instances come only from bind. Every field is final and set once, so a new inflation needs a new
 * binding.
 */
public final class FragmentDiscoverBinding {
  /**
   * Returned by getRoot. It is the same reference as rootCoordinatorLayout.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final SliderView imageSlider;

  @NonNull
  public final CMNRelativeLayout layoutMain;

  /**
   * This and the other LoaderBinding fields each hold the result of LoaderBinding.bind on a
   * separate loader view, one per section of the screen.
   */
  @NonNull
  public final LoaderBinding loadingView;

  @NonNull
  public final LoaderBinding loadingViewTopLiked;

  @NonNull
  public final LoaderBinding loadingViewTopMusic;

  @NonNull
  public final LoaderBinding loadingViewTopUsers;

  @NonNull
  public final LoaderBinding loadingViewTopUsersVerified;

  @NonNull
  public final LoaderBinding loadingViewTopViewed;

  @NonNull
  public final LoaderBinding loadingViewTrending;

  /**
   * Not found by id. bind fills it with the root itself, so reading it is the same as calling
   * getRoot.
   */
  @NonNull
  public final CoordinatorLayout rootCoordinatorLayout;

  @NonNull
  public final ImageButton search;

  @NonNull
  public final RecyclerView songview;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final RecyclerView toplikedview;

  @NonNull
  public final RecyclerView topusersverifiedview;

  @NonNull
  public final RecyclerView topusersview;

  @NonNull
  public final RecyclerView topviewed;

  @NonNull
  public final RecyclerView trendingview;

  @NonNull
  public final AppCompatTextView viewAllTopLiked;

  @NonNull
  public final AppCompatTextView viewAllTopMusic;

  @NonNull
  public final AppCompatTextView viewAllTopUsers;

  @NonNull
  public final AppCompatTextView viewAllTopUsersVerified;

  @NonNull
  public final AppCompatTextView viewAllTopViewed;

  @NonNull
  public final AppCompatTextView viewAllTrending;

  /**
   * Only stores what bind passes in, after bind has checked every looked-up view for null.
   */
  private FragmentDiscoverBinding(@NonNull CoordinatorLayout rootView,
      @NonNull SliderView imageSlider, @NonNull CMNRelativeLayout layoutMain,
      @NonNull LoaderBinding loadingView, @NonNull LoaderBinding loadingViewTopLiked,
      @NonNull LoaderBinding loadingViewTopMusic, @NonNull LoaderBinding loadingViewTopUsers,
      @NonNull LoaderBinding loadingViewTopUsersVerified,
      @NonNull LoaderBinding loadingViewTopViewed, @NonNull LoaderBinding loadingViewTrending,
      @NonNull CoordinatorLayout rootCoordinatorLayout, @NonNull ImageButton search,
      @NonNull RecyclerView songview, @NonNull Toolbar toolbar,
      @NonNull RecyclerView toplikedview, @NonNull RecyclerView topusersverifiedview,
      @NonNull RecyclerView topusersview, @NonNull RecyclerView topviewed,
      @NonNull RecyclerView trendingview, @NonNull AppCompatTextView viewAllTopLiked,
      @NonNull AppCompatTextView viewAllTopMusic, @NonNull AppCompatTextView viewAllTopUsers,
      @NonNull AppCompatTextView viewAllTopUsersVerified,
      @NonNull AppCompatTextView viewAllTopViewed, @NonNull AppCompatTextView viewAllTrending) {
    this.rootView = rootView;
    this.imageSlider = imageSlider;
    this.layoutMain = layoutMain;
    this.loadingView = loadingView;
    this.loadingViewTopLiked = loadingViewTopLiked;
    this.loadingViewTopMusic = loadingViewTopMusic;
    this.loadingViewTopUsers = loadingViewTopUsers;
    this.loadingViewTopUsersVerified = loadingViewTopUsersVerified;
    this.loadingViewTopViewed = loadingViewTopViewed;
    this.loadingViewTrending = loadingViewTrending;
    this.rootCoordinatorLayout = rootCoordinatorLayout;
    this.search = search;
    this.songview = songview;
    this.toolbar = toolbar;
    this.toplikedview = toplikedview;
    this.topusersverifiedview = topusersverifiedview;
    this.topusersview = topusersview;
    this.topviewed = topviewed;
    this.trendingview = trendingview;
    this.viewAllTopLiked = viewAllTopLiked;
    this.viewAllTopMusic = viewAllTopMusic;
    this.viewAllTopUsers = viewAllTopUsers;
    this.viewAllTopUsersVerified = viewAllTopUsersVerified;
    this.viewAllTopViewed = viewAllTopViewed;
    this.viewAllTrending = viewAllTrending;
  }

  /**
   * Returns the view bind received, typed as CoordinatorLayout.
   */
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates without a parent, so the root's layout_ attributes cannot be turned into layout
   * params.
   */
  @NonNull
  public static FragmentDiscoverBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDiscoverBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so inflate returns the layout root itself. parent serves
    // only to build layout params for it.
    View root = inflater.inflate(R.layout.fragment_discover, parent, false);
    // A true flag with a null parent throws at addView, since parent is used without a check.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after the attach, so a missing view throws with the root already added to parent.
    return bind(root);
  }

  /**
   * Needs a CoordinatorLayout root holding every listed id with a view of the matching type. A
   * missing id throws NullPointerException, and a wrong type throws ClassCastException.
   */
  @NonNull
  public static FragmentDiscoverBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its id.
    int id;
    // A break leaves this block before the constructor call, and id still names the lookup that
    // failed.
    missingId: {
      // Each id is assigned before its lookup, so the error path reports the view just searched
      // for. Earlier views in this order are reported first when several are absent.
      id = R.id.image_slider;
      SliderView imageSlider = rootView.findViewById(id);
      if (imageSlider == null) {
        break missingId;
      }

      id = R.id.layout_main;
      CMNRelativeLayout layoutMain = rootView.findViewById(id);
      if (layoutMain == null) {
        break missingId;
      }

      id = R.id.loadingView;
      View loadingView = rootView.findViewById(id);
      if (loadingView == null) {
        break missingId;
      }
      // Wrapping happens only after the null check, so LoaderBinding.bind always receives an
      // existing view.
      LoaderBinding binding_loadingView = LoaderBinding.bind(loadingView);

      // Example: if loadingView_top_liked is absent, the break fires here and the loaders after it
      // are never looked up. The message names loadingView_top_liked.
      id = R.id.loadingView_top_liked;
      View loadingViewTopLiked = rootView.findViewById(id);
      if (loadingViewTopLiked == null) {
        break missingId;
      }
      LoaderBinding binding_loadingViewTopLiked = LoaderBinding.bind(loadingViewTopLiked);

      id = R.id.loadingView_top_music;
      View loadingViewTopMusic = rootView.findViewById(id);
      if (loadingViewTopMusic == null) {
        break missingId;
      }
      LoaderBinding binding_loadingViewTopMusic = LoaderBinding.bind(loadingViewTopMusic);

      id = R.id.loadingView_top_users;
      View loadingViewTopUsers = rootView.findViewById(id);
      if (loadingViewTopUsers == null) {
        break missingId;
      }
      LoaderBinding binding_loadingViewTopUsers = LoaderBinding.bind(loadingViewTopUsers);

      id = R.id.loadingView_top_users_verified;
      View loadingViewTopUsersVerified = rootView.findViewById(id);
      if (loadingViewTopUsersVerified == null) {
        break missingId;
      }
      LoaderBinding binding_loadingViewTopUsersVerified = LoaderBinding.bind(loadingViewTopUsersVerified);

      id = R.id.loadingView_top_viewed;
      View loadingViewTopViewed = rootView.findViewById(id);
      if (loadingViewTopViewed == null) {
        break missingId;
      }
      LoaderBinding binding_loadingViewTopViewed = LoaderBinding.bind(loadingViewTopViewed);

      id = R.id.loadingView_trending;
      View loadingViewTrending = rootView.findViewById(id);
      if (loadingViewTrending == null) {
        break missingId;
      }
      LoaderBinding binding_loadingViewTrending = LoaderBinding.bind(loadingViewTrending);

      // There is no lookup and no id change, so this step never takes the error path. A root that
      // is not a CoordinatorLayout throws ClassCastException here, before search and every later
      // view are looked up.
      CoordinatorLayout rootCoordinatorLayout = (CoordinatorLayout) rootView;

      // Lookups resume after the root cast. id moves on from loadingView_trending, so failures
      // from here on report their own ids.
      id = R.id.search;
      ImageButton search = rootView.findViewById(id);
      if (search == null) {
        break missingId;
      }

      id = R.id.songview;
      RecyclerView songview = rootView.findViewById(id);
      if (songview == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.toplikedview;
      RecyclerView toplikedview = rootView.findViewById(id);
      if (toplikedview == null) {
        break missingId;
      }

      id = R.id.topusersverifiedview;
      RecyclerView topusersverifiedview = rootView.findViewById(id);
      if (topusersverifiedview == null) {
        break missingId;
      }

      id = R.id.topusersview;
      RecyclerView topusersview = rootView.findViewById(id);
      if (topusersview == null) {
        break missingId;
      }

      id = R.id.topviewed;
      RecyclerView topviewed = rootView.findViewById(id);
      if (topviewed == null) {
        break missingId;
      }

      id = R.id.trendingview;
      RecyclerView trendingview = rootView.findViewById(id);
      if (trendingview == null) {
        break missingId;
      }

      id = R.id.view_all_top_liked;
      AppCompatTextView viewAllTopLiked = rootView.findViewById(id);
      if (viewAllTopLiked == null) {
        break missingId;
      }

      id = R.id.view_all_top_music;
      AppCompatTextView viewAllTopMusic = rootView.findViewById(id);
      if (viewAllTopMusic == null) {
        break missingId;
      }

      id = R.id.view_all_top_users;
      AppCompatTextView viewAllTopUsers = rootView.findViewById(id);
      if (viewAllTopUsers == null) {
        break missingId;
      }

      id = R.id.view_all_top_users_verified;
      AppCompatTextView viewAllTopUsersVerified = rootView.findViewById(id);
      if (viewAllTopUsersVerified == null) {
        break missingId;
      }

      id = R.id.view_all_top_viewed;
      AppCompatTextView viewAllTopViewed = rootView.findViewById(id);
      if (viewAllTopViewed == null) {
        break missingId;
      }

      id = R.id.view_all_trending;
      AppCompatTextView viewAllTrending = rootView.findViewById(id);
      if (viewAllTrending == null) {
        break missingId;
      }

      // rootView is cast once more for the private field and is also passed as
      // rootCoordinatorLayout, so both constructor arguments hold the same object.
      return new FragmentDiscoverBinding((CoordinatorLayout) rootView, imageSlider, layoutMain,
          binding_loadingView, binding_loadingViewTopLiked, binding_loadingViewTopMusic,
          binding_loadingViewTopUsers, binding_loadingViewTopUsersVerified,
          binding_loadingViewTopViewed, binding_loadingViewTrending, rootCoordinatorLayout, search,
          songview, toolbar, toplikedview, topusersverifiedview, topusersview, topviewed,
          trendingview, viewAllTopLiked, viewAllTopMusic, viewAllTopUsers, viewAllTopUsersVerified,
          viewAllTopViewed, viewAllTrending);
    }
    // getResourceName gives the id as package:type/name. Example: a missing view_all_trending is
    // reported with id/view_all_trending in its name.
    String missingId = rootView.getResources().getResourceName(id);
    // Throws instead of returning null, so no caller sees a binding with an unset field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
