/*
 * Shows the logged-in user's own profile screen: name, bio, avatar, counters, social link icons
 * and a two-tab pager of the user's videos and liked videos. onCreateView calls init to wire click
 * listeners when a user is logged in. Each onResume registers with EventBus and calls
 * fetchUserProfile, which requests the profile on an IO thread and passes the result, on the main
 * thread, to renderResponse. renderResponse stores the fresh user both here and in the shared
 * AppInstance, fills the views and builds the pager once. The user field is read by the pager
 * adapter, the social links and the following/followers navigation, so they see whatever init, an
 * event or renderResponse last stored.
 */
package com.brirorio.shortvideo.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Patterns;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.signature.ObjectKey;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.brirorio.glidelib.GlideApp;
import com.brirorio.shortvideo.R;
import com.brirorio.shortvideo.activities.DraftVideosActivity;
import com.brirorio.shortvideo.activities.MainActivity;
import com.brirorio.shortvideo.application.AppInstance;
import com.brirorio.shortvideo.databinding.FragmentMyProfileBinding;
import com.brirorio.shortvideo.events.ProfileUpdatedEvent;
import com.brirorio.shortvideo.events.UserLoggedInEvent;
import com.brirorio.shortvideo.models.User;
import com.brirorio.shortvideo.request.GetUserRequest;
import com.brirorio.shortvideo.request.GetVideosRequest;
import com.brirorio.shortvideo.utils.Utilities;

import de.greenrobot.event.EventBus;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

import org.apache.commons.lang3.StringUtils;

public class MyProfileFragment extends BaseFragment implements View.OnClickListener {

    /**
     * View binding inflated in onCreateView; every view access in this class goes through it.
     */
    private FragmentMyProfileBinding binding;

    /**
     * Profile being displayed, set by init, the event handlers, fetchUserProfile's fallback or
     * renderResponse; openFollowing, openFollowers, addSocial and the adapter read its id and
     * fields.
     */
    private User user;

    /**
     * Lazily filled cast of the host activity; read only through getMainActivity.
     */
    private MainActivity mainActivity;
    protected ViewPager pager;
    protected TabLayout tabLayout;
    private ViewPagerAdapter adapter;
    /**
     * Avatar URL computed in renderResponse from the user id.
     */
    public String pic_url;
    /**
     * Captured in onCreateView and used later for tab inflation and Glide loads.
     */
    Context context;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentMyProfileBinding.inflate(inflater);
        context = getContext();
        // Without a logged-in user the listeners stay unset until a UserLoggedInEvent reaches
        // onEvent while the fragment is resumed.
        if (
                AppInstance.getInstance().getLoggedInUser() != null) {
            init();
        }
        // Moves the root content below the status bar by padding its top with the system window
        // top inset, keeping the other three paddings as they were, then returns the insets marked
        // as consumed.
        binding.rootCoordinatorLayout.setOnApplyWindowInsetsListener((v, insets) -> {
            if (v != null) { // ensure view isn't null
                v.setPadding(v.getPaddingLeft(), insets.getSystemWindowInsetTop(), v.getPaddingRight(), v.getPaddingBottom());
            }
            return insets.consumeSystemWindowInsets();
        });
        return binding.getRoot();
    }

    @Override
    public void onClick(View v) {
        // The user image is also registered with this listener in init, but no case matches it, so
        // taps on it do nothing.
        switch (v.getId()) {
            case R.id.following_layout:
                openFollowing();
                break;
            case R.id.fans_layout:
                openFollowers();
                break;
            // init labels this button as edit profile, and it always opens the edit screen here;
            // renderResponse only relabels it for a user other than the current one.
            case R.id.follow_unfollow_btn:
                openEditProfile();
                break;
            case R.id.draft_btn:
                Intent intent = new Intent(getActivity(), DraftVideosActivity.class);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.in_from_bottom, R.anim.out_to_top);
                break;
            case R.id.menu_btn:
                getMainActivity().openDrawer();
                break;
        }
    }

    /**
     * The cast assumes the host is a MainActivity; any other host would throw ClassCastException
     * on first use.
     */
    private MainActivity getMainActivity() {
        if (mainActivity == null) {
            mainActivity = (MainActivity) getActivity();
        }
        return mainActivity;
    }

    public void openEditProfile() {
        getMainActivity().openEditProfile();
    }

    /**
     * Re-reads the logged-in user, labels the main button and registers this fragment as click
     * listener for the image, draft, menu, button and both counter layouts. Repeated calls from
     * the event handlers just set the same listeners again. The returned root view is ignored by
     * every caller shown.
     */
    public View init() {
        user = AppInstance.getInstance().getLoggedInUser();
        binding.followUnfollowBtn.setText(R.string.edit_profile);
        binding.userImage.setOnClickListener(this);
        binding.draftBtn.setOnClickListener(this);
        binding.menuBtn.setOnClickListener(this);

        tabLayout = binding.tabs;
        pager = binding.pager;

        // A limit of 2 covers both pages of the adapter, so neither tab page is torn down while
        // the user swipes between them.
        pager.setOffscreenPageLimit(2);
        binding.followUnfollowBtn.setOnClickListener(this);
        binding.followingLayout.setOnClickListener(this);
        binding.fansLayout.setOnClickListener(this);

        return binding.getRoot();
    }

    /**
     * Runs only while adapter is null, so later renderResponse calls (one per resume) skip it and
     * the tab fragments keep the user id they were created with.
     */
    private void setupPager() {

        if (adapter == null) {
            pager = binding.pager;
            tabLayout = binding.tabs;
            // The child fragment manager nests the tab fragments inside this fragment.
            adapter = new ViewPagerAdapter(getResources(), getChildFragmentManager());
            pager.setAdapter(adapter);
            // setupWithViewPager creates one tab per adapter page; it must come before
            // setupTabIcons, which calls getTabAt(0) and getTabAt(1).
            tabLayout.setupWithViewPager(pager);
            setupTabIcons();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering here and unregistering in onPause limits event delivery to the resumed
        // state.
        EventBus.getDefault().register(this);
        // Fetching on every resume refreshes the counters whenever the user comes back to this
        // screen.
        fetchUserProfile();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Asks for insets again so the listener set in onCreateView runs for this view.
        ViewCompat.requestApplyInsets(view);
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus of this package delivers events to public methods named onEvent by parameter type.
     * After a login this only rewires listeners; it does not fetch or render the profile.
     */
    public void onEvent(UserLoggedInEvent userLoggedInEvent) {
        user = AppInstance.getInstance().getLoggedInUser();
        if (user != null) {
            init();
        }
    }

    /**
     * Rewires listeners with the updated user; the displayed texts change only on the next
     * renderResponse.
     */
    public void onEvent(ProfileUpdatedEvent profileUpdatedEvent) {
        user = AppInstance.getInstance().getLoggedInUser();
        if (user != null) {
            init();
        }
    }


    /**
     * Gives both tabs a custom view inflated from the same layout: tab 0 gets the menu icon with
     * its label shown, tab 1 the heart icon with its label left as the layout sets it. The
     * listener then shows the label of the selected tab and hides the label of the one losing
     * selection. The lookups by tvTxt and the material image id require the custom layout to
     * contain both ids.
     */
    private void setupTabIcons() {

        View tabLikeTxtView = LayoutInflater.from(context).inflate(R.layout.item_tabs_profile_menu, null);
        ImageView icMenu = tabLikeTxtView.findViewById(com.google.android.material.R.id.image);
        icMenu.setImageResource(R.drawable.ic_menu_white_24dp);
        TextView tvMenu = tabLikeTxtView.findViewById(R.id.tvTxt);
        // Tab 0 is the first selected tab, so its label is shown up front without waiting for a
        // selection callback.
        tvMenu.setVisibility(View.VISIBLE);
        tabLayout.getTabAt(0).setCustomView(tabLikeTxtView);

        View tabLikeTxtView2 = LayoutInflater.from(context).inflate(R.layout.item_tabs_profile_menu, null);
        ImageView ic = tabLikeTxtView2.findViewById(com.google.android.material.R.id.image);
        ic.setImageResource(R.drawable.ic_heart);
        tabLayout.getTabAt(1).setCustomView(tabLikeTxtView2);

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                View view = tab.getCustomView();
                final TextView tv = view.findViewById(R.id.tvTxt);
                tv.setVisibility(View.VISIBLE);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                View view = tab.getCustomView();
                final TextView tv = view.findViewById(R.id.tvTxt);
                tv.setVisibility(View.GONE);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

    }

    /**
     * Hides the loading overlay; any exception from reaching the view is ignored, so this can be
     * called from error paths without crashing.
     */
    private void hideProgressBar() {
        try {
            binding.loadingView.loadingView.setVisibility(View.GONE);
        } catch (Exception exception) {

        }
    }


    /**
     * Falls back to the logged-in user when user is unset and returns without a request if there
     * is still none. The request carries the profile id and the login id, then runs on an IO
     * thread with results observed on the main thread. A success is rendered only while the
     * fragment is still active and is saved as the logged-in user; an error hides the overlay only
     * while added and is always passed to Utilities.handleError.
     */
    private void fetchUserProfile() {
        if (user == null) user = AppInstance.getInstance().getLoggedInUser();
        if (user == null) return;
        binding.loadingView.loadingView.setVisibility(View.VISIBLE);
        GetUserRequest request = new GetUserRequest();
        request.setUserId(user.getId());
        if (AppInstance.getInstance().getLoggedInUser() != null) {
            request.setLoginUserId(AppInstance.getInstance().getLoggedInUser().getId());
        }
        Utilities.getAPI().publicUserMe(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableSingleObserver<User>() {
                    @Override
                    public void onSuccess(User user) {
                        if (Utilities.isFragmentActive(MyProfileFragment.this)) {
                            MyProfileFragment.this.renderResponse(user, true);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (isAdded()) {
                            hideProgressBar();
                        }
                        Utilities.handleError(e, getActivity());
                    }
                });
    }

    /**
     * Hides the overlay first, so even a rejected response clears loading. A null user, an empty
     * id or a status of 102 returns early and leaves the previous view contents unchanged.
     */
    public void renderResponse(User user, boolean setAsLoggedInUser) {
        hideProgressBar();
        if (user == null
                || StringUtils.isEmpty(user.getId())
                || user.getStatus() == 102
        ) {
            return;
        }
        this.user = user;

        // With true, the server copy replaces AppInstance's logged-in user, so other screens
        // reading it see the fresh counters.
        if (setAsLoggedInUser) {
            AppInstance.getInstance().setLoggedInUser(user);
        }

        // A non-null bio is trimmed; a null bio is passed through and a TextView shows null as
        // empty text.
        binding.userBio.setText(user.getBio() != null ? user.getBio().trim() : user.getBio());
        // defaultString turns a null name part into an empty string: first name "X" and last name
        // null give "X " with a trailing space.
        binding.username.setText(StringUtils.defaultString(user.getFirstName()) + " " + StringUtils.defaultString(user.getLastName()));
        binding.username2Txt.setText(user.getUserName());

        String intials = Utilities.getInitials(StringUtils.defaultString(user.getFirstName()) + " " + StringUtils.defaultString(user.getLastName()), user.getUserName());
        binding.tvTxt.setText(intials);

        ColorDrawable emptyDrawable = new ColorDrawable();
        emptyDrawable.setColor(ContextCompat.getColor(getActivity(), R.color.transparent));

        pic_url = Utilities.getUserProfilePicUrl(user.getId());
        if (pic_url != null && !pic_url.equals("")) {
            // The signature is keyed by updatedAt, so when updatedAt changes Glide treats the same
            // URL as a new cache entry and loads the picture again; the transparent drawable shows
            // while loading and after a failure.
            GlideApp.with(context).load(pic_url).placeholder(emptyDrawable).signature(new ObjectKey(user.getUpdatedAt())).error(emptyDrawable).into(binding.userImage);
        }
        binding.followCountTxt.setText(Utilities.format(user.getNoOfFollowing()));
        binding.fanCountTxt.setText(Utilities.format(user.getNoOfFollowers()));
        binding.tvLikes.setText(Utilities.format(user.getNoOfLikes()));
        binding.tvViews.setText(Utilities.format(user.getNoOfViews()));
        // Counts of zero or below show a literal "0" instead of a formatted value.
        if (user.getNoOfVideos() > 0) {
            binding.videoCountTxt.setText(Utilities.format(user.getNoOfVideos()));
        } else {
            binding.videoCountTxt.setText("0");
        }

        // Only for a user other than the current user id does the button show follow or unfollow,
        // chosen by whether the logged-in user's following list holds this id; for the own profile
        // the edit label from init stays.
        if (!Utilities.getUserId().equals(user.getId())) {
            binding.followUnfollowBtn.setVisibility(View.VISIBLE);
            if (AppInstance.getInstance().getLoggedInUser().getFollowingUsers().contains(user.getId())) {
                binding.followUnfollowBtn.setText(R.string.unfollow);
            } else {
                binding.followUnfollowBtn.setText(R.string.follow);
            }
        }
        // Must follow the assignment to this.user, because the adapter's getItem and addSocial
        // read that field.
        setupPager();
        addSocial();
        if (user.isVerified()) {
            binding.verifiedUser.setVisibility(View.VISIBLE);
        } else {
            binding.verifiedUser.setVisibility(View.GONE);
        }
    }


    /**
     * Replaces the activity's left_fragment container with the following list for the current user
     * id and adds the step to the back stack so Back returns here; user must already be set or
     * getId throws.
     */
    public void openFollowing() {
        Fragment fragment = new FollowingFragment();
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        // Enter and exit slide vertically; the last two animations play when the back stack pops.
        ft.setCustomAnimations(R.anim.in_from_bottom, R.anim.out_to_top, R.anim.in_from_top, R.anim.out_from_bottom);
        Bundle bundle = new Bundle();
        bundle.putString("user_id", user.getId());
        fragment.setArguments(bundle);
        ft.addToBackStack(null);
        ft.replace(R.id.left_fragment, fragment);
        ft.commit();
    }


    public void openFollowers() {
        Fragment fragment = new FollowersFragment();
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.in_from_bottom, R.anim.out_to_top, R.anim.in_from_top, R.anim.out_from_bottom);
        Bundle bundle = new Bundle();
        bundle.putString("user_id", user.getId());
        fragment.setArguments(bundle);
        ft.addToBackStack(null);
        ft.replace(R.id.left_fragment, fragment);
        ft.commit();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }


    //Adapter
    class ViewPagerAdapter extends FragmentStatePagerAdapter {

        /**
         * Maps each attached page position to its live fragment: entries are added in
         * instantiateItem and removed in destroyItem.
         */
        SparseArray<Fragment> registeredFragments = new SparseArray<Fragment>();


        public ViewPagerAdapter(Resources resources, FragmentManager fm) {
            // Only the visible page reaches the resumed state; the other attached page stays at
            // most started.
            super(fm, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            Bundle bundle;
            switch (position) {
                case 0:
                    fragment = new ShowGridVideosFragment();
                    bundle = new Bundle();
                    bundle.putString(GetVideosRequest.TYPE, GetVideosRequest.TYPE_USER);
                    bundle.putString(GetVideosRequest.ID, user.getId());
                    fragment.setArguments(bundle);
                    break;
                case 1:
                    fragment = new LikedVideosFragment();
                    bundle = new Bundle();
                    bundle.putString(GetVideosRequest.ID, user.getId());
                    fragment.setArguments(bundle);
                    break;
            }

            return fragment;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            registeredFragments.put(position, fragment);
            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            registeredFragments.remove(position);
            super.destroyItem(container, position, object);
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Tabs have no text titles; their content comes from the custom views in
            // setupTabIcons.
            return null;
        }
    }

    /**
     * Opens the URL with ACTION_VIEW only when some app resolves the intent, which avoids
     * ActivityNotFoundException; otherwise shows an info dialog. Any other exception, such as one
     * from parsing, is recorded in Crashlytics instead of crashing the screen.
     */
    private void navigateToUrl(String url) {
        try {
            Uri uriUrl = Uri.parse(url);
            Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
            if (launchBrowser.resolveActivity(getActivity().getPackageManager()) != null) {
                startActivity(launchBrowser);
            } else {
                Utilities.showMessageDialog(getActivity(), R.string.info, R.string.no_application_found_to_handle);
            }
        } catch (Exception exception) {
            FirebaseCrashlytics.getInstance().recordException(exception);
        }
    }

    /**
     * Each of the five social keys gets its icon shown and a click opening its URL only when the
     * value is non-empty and matches Patterns.WEB_URL; otherwise the icon is hidden. With no user
     * or no social map the method returns early and every icon keeps its current state.
     */
    private void addSocial() {
        if (user == null || user.getSocialMap() == null) {
            return;
        }
        String instagram = user.getSocialMap().get("INSTAGRAM");
        String facebook = user.getSocialMap().get("FACEBOOK");
        String youtube = user.getSocialMap().get("YOUTUBE");
        String twitter = user.getSocialMap().get("TWITTER");
        String snapchat = user.getSocialMap().get("SNAPCHAT");

        if (StringUtils.isNotEmpty(twitter) && Patterns.WEB_URL.matcher(twitter).matches()) {
            binding.icTwitter.setVisibility(View.VISIBLE);
            binding.icTwitter.setOnClickListener(view -> {
                navigateToUrl(twitter);
            });
        } else {
            binding.icTwitter.setVisibility(View.GONE);
        }

        if (StringUtils.isNotEmpty(snapchat) && Patterns.WEB_URL.matcher(snapchat).matches()) {
            binding.icSnapchat.setVisibility(View.VISIBLE);
            binding.icSnapchat.setOnClickListener(view -> {
                navigateToUrl(snapchat);
            });
        } else {
            binding.icSnapchat.setVisibility(View.GONE);
        }

        if (StringUtils.isNotEmpty(instagram) && Patterns.WEB_URL.matcher(instagram).matches()) {
            binding.icInsta.setVisibility(View.VISIBLE);
            binding.icInsta.setOnClickListener(view -> {
                navigateToUrl(instagram);
            });
        } else {
            binding.icInsta.setVisibility(View.GONE);
        }

        if (StringUtils.isNotEmpty(facebook) && Patterns.WEB_URL.matcher(facebook).matches()) {
            binding.icFb.setVisibility(View.VISIBLE);
            binding.icFb.setOnClickListener(view -> {
                navigateToUrl(facebook);
            });
        } else {
            binding.icFb.setVisibility(View.GONE);
        }
        if (StringUtils.isNotEmpty(youtube) && Patterns.WEB_URL.matcher(youtube).matches()) {
            binding.icYoutube.setVisibility(View.VISIBLE);
            binding.icYoutube.setOnClickListener(view -> {
                navigateToUrl(youtube);
            });
        } else {
            binding.icYoutube.setVisibility(View.GONE);
        }

    }

}
