/*
 * Shows one user's profile: name, initials, avatar, bio, counts, social links, a follow button,
 * and a two-tab pager of the user's videos and liked videos. The user is named by user_id, or by
 * user_name when the id is empty. onCreateView wires listeners through init, and onResume either
 * fetches the profile over the API with results delivered on the main thread, or re-renders the
 * cached user. renderResponse is the one place that copies a User into the views, stores it with
 * its id, creates the pager adapter once and picks the follow label. Follow toggles adjust the
 * follower count locally and re-render, and the counts rows open list fragments on the back stack.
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

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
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
import com.brirorio.shortvideo.activities.BaseActivity;
import com.brirorio.shortvideo.application.AppInstance;
import com.brirorio.shortvideo.databinding.FragmentProfileBinding;
import com.brirorio.shortvideo.listeners.ApiRequestListener;
import com.brirorio.shortvideo.models.User;
import com.brirorio.shortvideo.request.GetUserRequest;
import com.brirorio.shortvideo.request.GetVideosRequest;
import com.brirorio.shortvideo.utils.Utilities;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

import org.apache.commons.lang3.StringUtils;

public class UserProfileFragment extends BaseFragment implements View.OnClickListener {


    protected TabLayout tabLayout;
    protected ViewPager pager;
    private ViewPagerAdapter adapter;
    /**
     * Starts as the argument value and is replaced in renderResponse by the loaded user's id, so
     * navigation and tab arguments use the server id even when the profile was opened by name.
     */
    private String userId;
    private String userName;
    /**
     * Null until the first successful renderResponse; onResume uses it to choose between fetching
     * and re-rendering.
     */
    private User user;
    private Context context;
    private FragmentProfileBinding binding;
    public String pic_url;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {
        binding = FragmentProfileBinding.inflate(inflater);
        context = getContext();
        Bundle bundle = this.getArguments();
        // The fragment must be created with arguments; getArguments() returning null would fail
        // here.
        userId = bundle.getString("user_id");
        userName = bundle.getString("user_name");

        return init();
    }

    /**
     * Does nothing until a profile has loaded, because the follow request and the count updates
     * need the User object.
     */
    private void followUnfollowUser() {
        if (user == null) {
            return;
        }
        Utilities.followUnfollowUser(user, getActivity(), new ApiRequestListener() {
            @Override
            public void onRequestQueued() {
                // Reads the logged-in user's following set at queue time. If it lacks this id and
                // the profile has no following marker, the state is treated as unfollowed: label
                // Follow and one follower fewer, floored at zero (5 becomes 4, 0 stays 0).
                // Otherwise label Unfollow and one more follower.
                if (!AppInstance.getInstance().getLoggedInUser().getFollowingUsers().contains(userId) && !StringUtils.isNotEmpty(user.getFollowingUser())) {
                    binding.followUnfollowBtn.setText(R.string.follow);
                    if (user.getNoOfFollowers() > 0) {
                        user.setNoOfFollowers(user.getNoOfFollowers() - 1);
                    }
                } else {
                    binding.followUnfollowBtn.setText(R.string.unfollow);
                    user.setNoOfFollowers(user.getNoOfFollowers() + 1);
                }
                renderResponse(user);
            }

            @Override
            public void onRequestComplete(Object o) {

            }

            @Override
            public void onError() {
                // Runs only while the fragment is active. The label follows whether the logged-in
                // following set contains this id, and the count moves one more step in that
                // direction before re-rendering.
                if (Utilities.isFragmentActive(UserProfileFragment.this)) {
                    if (AppInstance.getInstance().getLoggedInUser().getFollowingUsers().contains(userId)) {
                        binding.followUnfollowBtn.setText(R.string.unfollow);
                        user.setNoOfFollowers(user.getNoOfFollowers() + 1);
                    } else {
                        binding.followUnfollowBtn.setText(R.string.follow);
                        if (user.getNoOfFollowers() > 0) {
                            user.setNoOfFollowers(user.getNoOfFollowers() - 1);
                        }
                    }
                    renderResponse(user);
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_btn:
                getActivity().onBackPressed();
                break;
            case R.id.follow_unfollow_btn:
                // Following requires a logged-in user; otherwise a login toast is shown instead.
                if (AppInstance.getInstance().getLoggedInUser() != null) {
                    followUnfollowUser();
                    break;
                } else {
                    Utilities.showGlideToast(getActivity(), R.string.login_first);
                }
                break;
            case R.id.following_layout:
                openFollowing();
                break;
            case R.id.fans_layout:

                openFollowers();
                break;

            case R.id.setting_btn:
                ((BaseActivity) getActivity()).showUserActionOptions(user);
                break;

        }
    }


    /**
     * Wires click handlers and caches the tab and pager views that renderResponse and
     * setupTabIcons later rely on; returns the root view for onCreateView.
     */
    public View init() {
        binding.userImage.setOnClickListener(this);
        binding.settingBtn.setOnClickListener(this);
        binding.settingBtn.setOnClickListener(this);
        binding.backBtn.setOnClickListener(this);

        // With no id (opened by user name) the button starts hidden; renderResponse makes it
        // visible again once a user loads.
        if (userId == null) {
            binding.followUnfollowBtn.setVisibility(View.GONE);
        }

        binding.followUnfollowBtn.setOnClickListener(this);

        // The options sheet gets the current user, which is still null before the first load.
        binding.icMore.setOnClickListener(v -> {
            if (Utilities.isFragmentActive(UserProfileFragment.this)) {
                ((BaseActivity) getActivity()).showMoreOptions(user);
            }

        });
        tabLayout = binding.tabs;
        pager = binding.pager;
        // A limit of 2 exceeds the adapter's two pages, so neither tab page is torn down while
        // swiping.
        pager.setOffscreenPageLimit(2);
        binding.followingLayout.setOnClickListener(this);
        binding.fansLayout.setOnClickListener(this);

        return binding.getRoot();
    }


    @Override
    public void onResume() {
        super.onResume();
        // Fetches only on first resume. Coming back from the back stack, the cached user is
        // rendered again without a network call.
        if (user == null) {
            fetchUserProfile();
            // Hides the follow button early when the requested id is the logged-in user's own id.
            if ((userId != null || userName != null) && AppInstance.getInstance().getLoggedInUser() != null &&
                    AppInstance.getInstance().getLoggedInUser().getId().equals(userId) &&
                    binding != null) {
                binding.followUnfollowBtn.setVisibility(View.GONE);
            }
        } else {
            renderResponse(user);
        }
    }

    /**
     * Must run after setupWithViewPager has created tabs 0 and 1, otherwise getTabAt returns null.
     * Each tab inflates the same item layout with its own icon, and the listener shows a tab's
     * text child when it is selected and hides it when it is unselected.
     */
    private void setupTabIcons() {
        View tabOne = LayoutInflater.from(context).inflate(R.layout.item_tabs_profile_menu, null);
        ((ImageView) tabOne.findViewById(R.id.image)).setImageResource(R.drawable.ic_menu_white_24dp);
        tabLayout.getTabAt(0).setCustomView(tabOne);

        View tabTwo = LayoutInflater.from(context).inflate(R.layout.item_tabs_profile_menu, null);
        ((ImageView) tabTwo.findViewById(R.id.image)).setImageResource(R.drawable.ic_heart);
        tabLayout.getTabAt(1).setCustomView(tabTwo);

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                View customView = tab.getCustomView();
                if (customView != null) {
                    ((TextView) customView.findViewById(R.id.text)).setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                View customView = tab.getCustomView();
                if (customView != null) {
                    ((TextView) customView.findViewById(R.id.text)).setVisibility(View.GONE);
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    /**
     * Any exception while reaching the loading view is ignored, so this can be called from every
     * render path.
     */
    private void hideProgressBar() {
        try {
            binding.loadingView.loadingView.setVisibility(View.GONE);
        } catch (Exception ignored) {
        }
    }

    /**
     * The id takes priority: the user name is sent only when the id is empty. The logged-in user's
     * id is attached when present, and the request runs on the IO scheduler with callbacks on the
     * main thread.
     */
    private void fetchUserProfile() {
        binding.loadingView.loadingView.setVisibility(View.VISIBLE);
        GetUserRequest userRequest = new GetUserRequest();
        userRequest.setUserId(userId);
        if (StringUtils.isEmpty(userId)) {
            userRequest.setUserName(userName);
        }
        if (AppInstance.getInstance().getLoggedInUser() != null) {
            userRequest.setLoginUserId(AppInstance.getInstance().getLoggedInUser().getId());
        }
        Utilities.getApplicationAPI().publicUser(userRequest, false).subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).subscribeWith(new DisposableSingleObserver<User>() {
            @Override
            public void onSuccess(User user) {
                // A response arriving after the fragment has left the screen is dropped so views
                // are not touched.
                if (Utilities.isFragmentActive(UserProfileFragment.this)) {
                    renderResponse(user);
                }
            }

            @Override
            public void onError(Throwable e) {
                // The loader is hidden only while attached, but the error is always passed to the
                // shared handler.
                if (isAdded()) {
                    hideProgressBar();
                }
                Utilities.handleError(e, getActivity());
            }
        });
    }

    public void renderResponse(User user) {
        hideProgressBar();

        // A null user, an empty id or status 102 shows a not-found toast and leaves the previously
        // rendered state and fields unchanged.
        if (user == null || StringUtils.isEmpty(user.getId()) || user.getStatus() == 102) {
            Utilities.showGlideToast(getActivity(), R.string.not_found);
            return;
        }
        binding.followUnfollowBtn.setVisibility(View.VISIBLE);
        userId = user.getId();
        this.user = user;

        if (StringUtils.isNotEmpty(user.getBio())) {
            binding.userBio.setText(user.getBio().trim());
            binding.userBio.setVisibility(View.VISIBLE);
        } else {
            binding.userBio.setVisibility(View.GONE);
        }

        if (user.isVerified()) {
            binding.verifiedUser.setVisibility(View.VISIBLE);
        } else {
            binding.verifiedUser.setVisibility(View.GONE);
        }

        // defaultString turns missing parts into empty text, so first "Ann" with no last name
        // gives "Ann ".
        binding.username.setText(StringUtils.defaultString(user.getFirstName()) + " " +
                StringUtils.defaultString(user.getLastName()));

        binding.username2Txt.setText(user.getUserName());
        String temp = StringUtils.defaultString(user.getFirstName()) + " " +
                StringUtils.defaultString(user.getLastName());

        String tv = Utilities.getInitials(temp,user.getUserName());

        binding.tvTxt.setText(tv);

        ColorDrawable cd = new ColorDrawable();
        // A transparent drawable serves as both placeholder and error image, so the initials text
        // stays visible while the picture loads or when it fails.
        cd.setColor(ContextCompat.getColor(getActivity(), R.color.transparent));

        pic_url = Utilities.getUserProfilePicUrl(user.getId());
        if (pic_url != null && !pic_url.equals("")) {
            GlideApp.with(context)
                    .load(pic_url)
                    .placeholder(cd)
                    .signature(new ObjectKey(user.getUpdatedAt()))
                    .error(cd)
                    .into(binding.userImage);
        }


        binding.followCountTxt.setText(Utilities.format(user.getNoOfFollowing()));
        binding.fanCountTxt.setText(Utilities.format(user.getNoOfFollowers()));
        binding.tvLikes.setText(Utilities.format(user.getNoOfLikes()));
        binding.tvViews.setText(Utilities.format(user.getNoOfViews()));

        // The adapter is created only on the first render, after user has been set, so getItem can
        // read user; later renders keep the existing pages.
        if (pager.getAdapter() == null) {
            adapter = new ViewPagerAdapter(getResources(), getChildFragmentManager());
            pager.setAdapter(adapter);
            tabLayout.setupWithViewPager(pager);
            setupTabIcons();
        }

        // Own profile hides the button. Otherwise the label is Unfollow when the logged-in
        // following set contains the id or the profile has a following marker, Follow back when
        // only a follower marker is set, and Follow in all other cases.
        if (!Utilities.getUserId().equals(user.getId())) {
            binding.followUnfollowBtn.setVisibility(View.VISIBLE);
            if ((AppInstance.getInstance().getLoggedInUser() != null &&
                    AppInstance.getInstance().getLoggedInUser().getFollowingUsers().contains(user.getId())) ||
                    StringUtils.isNotEmpty(user.getFollowingUser())) {
                binding.followUnfollowBtn.setText(R.string.unfollow);
            } else {
                if (StringUtils.isNotEmpty(user.getFollowerUser())) {
                    binding.followUnfollowBtn.setText(R.string.follow_back);

                } else {
                    binding.followUnfollowBtn.setText(R.string.follow);
                }
            }
        } else {
            binding.followUnfollowBtn.setVisibility(View.GONE);
        }

        // Zero or negative counts show a literal "0" instead of a formatted value.
        if (user.getNoOfVideos() > 0) {
            binding.videoCountTxt.setText(Utilities.format(user.getNoOfVideos()));
        } else {
            binding.videoCountTxt.setText("0");
        }
        addSocial();

    }

    /**
     * resolveActivity is checked first, so when no installed app can open the URL a dialog is
     * shown instead of a failed launch; other exceptions are recorded to Crashlytics.
     */
    private void navigateToUrl(String url) {
        try {
            Uri webaddress = Uri.parse(url);
            Intent gotoWebPage = new Intent(Intent.ACTION_VIEW, webaddress);
            if (gotoWebPage.resolveActivity(getActivity().getPackageManager()) != null) {
                startActivity(gotoWebPage);
            } else {
                Utilities.showMessageDialog(getActivity(), R.string.info, R.string.no_application_found_to_handle);
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }

    }

    /**
     * For each of the five networks, the icon is shown and opens the link only when the stored
     * value is non-empty and the whole string matches Patterns.WEB_URL; otherwise it is hidden.
     * Without a social map the icons are left as they are.
     */
    private void addSocial() {
        if (user != null && user.getSocialMap() != null) {

            String insta = user.getSocialMap().get("INSTAGRAM");
            String fb = user.getSocialMap().get("FACEBOOK");
            String youtube = user.getSocialMap().get("YOUTUBE");
            String twitter = user.getSocialMap().get("TWITTER");
            String snapchat = user.getSocialMap().get("SNAPCHAT");

            if (StringUtils.isNotEmpty(twitter) && Patterns.WEB_URL.matcher(twitter).matches()) {
                binding.icTwitter.setVisibility(View.VISIBLE);
                binding.icTwitter.setOnClickListener(v -> {
                    navigateToUrl(twitter);
                });
            } else {
                binding.icTwitter.setVisibility(View.GONE);
            }

            if (StringUtils.isNotEmpty(snapchat) && Patterns.WEB_URL.matcher(snapchat).matches()) {
                binding.icSnapchat.setVisibility(View.VISIBLE);
                binding.icSnapchat.setOnClickListener(v -> {
                    navigateToUrl(snapchat);
                });
            } else {
                binding.icSnapchat.setVisibility(View.GONE);
            }

            if (StringUtils.isNotEmpty(insta) && Patterns.WEB_URL.matcher(insta).matches()) {
                binding.icInsta.setVisibility(View.VISIBLE);
                binding.icInsta.setOnClickListener(v -> {
                    navigateToUrl(insta);
                });
            } else {
                binding.icInsta.setVisibility(View.GONE);
            }

            if (StringUtils.isNotEmpty(fb) && Patterns.WEB_URL.matcher(fb).matches()) {
                binding.icFb.setVisibility(View.VISIBLE);
                binding.icFb.setOnClickListener(v -> {
                    navigateToUrl(fb);
                });
            } else {
                binding.icFb.setVisibility(View.GONE);
            }

            if (StringUtils.isNotEmpty(youtube) && Patterns.WEB_URL.matcher(youtube).matches()) {
                binding.icYoutube.setVisibility(View.VISIBLE);
                binding.icYoutube.setOnClickListener(v -> {
                    navigateToUrl(youtube);
                });
            } else {
                binding.icYoutube.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Replaces the root container with the following list for userId on the back stack. The four
     * animations are enter, exit, pop-enter and pop-exit, and executePendingTransactions applies
     * the change immediately rather than on a later frame.
     */
    public void openFollowing() {
        Fragment newFragment = new FollowingFragment();
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.in_from_bottom, R.anim.out_to_top,
                R.anim.in_from_top, R.anim.out_from_bottom);
        Bundle bundle = new Bundle();
        bundle.putString("user_id", userId);
        newFragment.setArguments(bundle);
        transaction.addToBackStack(null);
        transaction.replace(R.id.root_freame_layout, newFragment);
        transaction.commit();
        getActivity().getSupportFragmentManager().executePendingTransactions();
    }

    /**
     * Same flow as openFollowing, but opens the followers list.
     */
    public void openFollowers() {
        Fragment newFragment = new FollowersFragment();
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.in_from_bottom, R.anim.out_to_top,
                R.anim.in_from_top, R.anim.out_from_bottom);
        Bundle bundle = new Bundle();
        bundle.putString("user_id", userId);
        newFragment.setArguments(bundle);
        transaction.addToBackStack(null);
        transaction.replace(R.id.root_freame_layout, newFragment);
        transaction.commit();
        getActivity().getSupportFragmentManager().executePendingTransactions();
    }


    @Override
    public void onDetach() {
        super.onDetach();

    }

    /**
     * Only the visible page is resumed. registeredFragments maps each live position to its page
     * and is kept in step by instantiateItem and destroyItem.
     */
    class ViewPagerAdapter extends FragmentStatePagerAdapter {
        SparseArray<Fragment> registeredFragments = new SparseArray<>();

        public ViewPagerAdapter(Resources resources, FragmentManager fm) {
            super(fm, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @Override
        public Fragment getItem(int position1) {
            Fragment fragment = null;
            switch (position1) {
                case 0:
                    fragment = new ShowGridVideosFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString(GetVideosRequest.TYPE, GetVideosRequest.TYPE_USER);
                    bundle.putString(GetVideosRequest.ID, userId);
                    fragment.setArguments(bundle);
                    break;
                case 1:
                    fragment = new LikedVideosFragment();
                    Bundle bundle2 = new Bundle();
                    bundle2.putString(GetVideosRequest.ID, user.getId());
                    fragment.setArguments(bundle2);
                    break;
                default:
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
            // Must match the two cases in getItem and the two tabs setupTabIcons decorates.
            return 2;
        }


        @Override
        public CharSequence getPageTitle(int position) {
            // No titles are supplied because each tab gets a custom icon view in setupTabIcons.
            return null;
        }
    }
}
