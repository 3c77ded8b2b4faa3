/*
 * Hosts the app's main screen: a five-page pager driven by a bottom tab bar, plus the flow that
 * turns a picked gallery video into an editor session. onCreate makes the status bar transparent,
 * restores the saved source video path, starts the update check and shows a one-time notice. The
 * tabs are built, data is fetched and the launching intent is routed only in initContent, which
 * runs once that notice has been accepted, now or on an earlier launch. A picked video goes
 * through onActivityResult, through the trimmer when it is too long, then compressVideo, which
 * converts it off the main thread and opens the editor. masterVideoFile is the state these steps
 * share, and it survives recreation through the saved instance state.
 */
package com.brirorio.shortvideo.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.ModalDialog;
import com.github.javiersantos.appupdater.AppUpdater;
import com.github.javiersantos.appupdater.enums.Display;
import com.github.javiersantos.appupdater.enums.UpdateFrom;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.material.tabs.TabLayout;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.play.core.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.brirorio.shortvideo.R;
import com.brirorio.shortvideo.application.AppInstance;
import com.brirorio.shortvideo.databinding.ActivityMainBinding;
import com.brirorio.shortvideo.events.PauseVideoEvent;
import com.brirorio.shortvideo.fragments.BlankFragment;
import com.brirorio.shortvideo.fragments.ChooseVideoTypeFragment;
import com.brirorio.shortvideo.fragments.DiscoverFragment;
import com.brirorio.shortvideo.fragments.HomeVideosFragment;
import com.brirorio.shortvideo.fragments.LoginFragment;
import com.brirorio.shortvideo.fragments.MyProfileFragment;
import com.brirorio.shortvideo.fragments.NotificationFragment;
import com.brirorio.shortvideo.helpers.StorageHelper;
import com.brirorio.shortvideo.interfaces.FFMpegCallback;
import com.brirorio.shortvideo.models.User;
import com.brirorio.shortvideo.models.UserAudioCategory;
import com.brirorio.shortvideo.models.UserNotification;
import com.brirorio.shortvideo.request.GetAudioCategoriesRequest;
import com.brirorio.shortvideo.request.GetUserRequest;
import com.brirorio.shortvideo.utils.Utilities;
import com.brirorio.shortvideo.utils.Utils;
import com.brirorio.shortvideo.videoTrimmer.TrimmerActivity;
import com.brirorio.shortvideo.videocompressor.VideoController;
import com.lassi.data.media.MiMedia;

import de.greenrobot.event.EventBus;

import io.reactivex.FlowableSubscriber;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.reactivestreams.Subscription;

/**
 * Serves as its own FFMpegCallback, showing the blocking spinner on progress and storing the
 * output file on success, and as the install-state listener that checkForUpdates registers with
 * the Play update manager.
 */
@SuppressLint("RestrictedApi")
public class MainActivity extends BaseActivity implements FFMpegCallback, InstallStateUpdatedListener {

    /**
     * Used only to log the app-open event in onCreate.
     */
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Time in milliseconds of the last back press that showed the exit hint. Starting at 0 means
     * the first press can never pass the two-second check, so it always shows the hint.
     */
    private long mBackPressed = 0L;
    /**
     * Filled lazily on the first progress update and reused for every later percentage message.
     */
    private String processingMessage = null;
    /**
     * The current source video. The picker result sets it, the trimmer's returned path replaces
     * it, a converter success callback overwrites it with the output file, and it is saved under
     * "video_path".
     */
    private File masterVideoFile;

    /**
     * Created in init, so it stays null until the startup notice has been accepted.
     */
    private ViewPagerAdapter adapter;

    private ActivityMainBinding binding;

    /**
     * Non-null only while this activity is registered as an install-state listener, which tells
     * onDestroy whether there is a listener to unregister.
     */
    private AppUpdateManager registeredUpdateManager;

    /**
     * Keeps the source path across recreation, so an OK trimmer result that carries no path can
     * still compress masterVideoFile after the activity has been rebuilt.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        if (masterVideoFile != null)
            outState.putString("video_path", masterVideoFile.getAbsolutePath());
        super.onSaveInstanceState(outState);
    }


    @Override
    protected void onRestoreInstanceState(@Nullable Bundle savedInstanceState) {
        // Reads the same key that onCreate already restored. Both produce an equal File, so
        // running both is harmless.
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            // Restore value of members from saved state
            if (!TextUtils.isEmpty(savedInstanceState.getString("video_path"))) {
                masterVideoFile = new File(savedInstanceState.getString("video_path"));
            }
        }
    }


    /**
     * Loads the public audio categories on an IO thread and stores them in AppInstance on the main
     * thread. initContent passes false for the icon-preload flag.
     */
    private void fetchAudioCategories(boolean isIconPreload) {
        GetAudioCategoriesRequest request = new GetAudioCategoriesRequest();
        Utilities.getApplicationAPI().publicAudioCategories(request, isIconPreload).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new FlowableSubscriber<List<UserAudioCategory>>() {
            @Override
            public void onSubscribe(@NonNull Subscription s) {
                // Asks for an unbounded number of items, so the publisher never waits for further
                // demand and every emission is delivered.
                s.request(Long.MAX_VALUE);
            }

            @Override
            public void onNext(List<UserAudioCategory> user) {
                // Each emission replaces the stored category list outright, so the last list
                // emitted is the one kept.
                AppInstance.getInstance().setUserAudioCategories(user);
            }

            @Override
            public void onError(Throwable e) {
                // Errors go to the shared handler with this activity as context; the stored
                // categories are left as they were.
                Utilities.handleError(e, MainActivity.this);
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Refreshes the stored user from the server only when a user is already logged in. Signed-out
     * sessions make no request.
     */
    private void fetchUser() {
        if (AppInstance.getInstance().getLoggedInUser() != null) {
            AppInstance.getInstance().getLoggedInUser().getId();
            GetUserRequest request = new GetUserRequest();
            Utilities.getAPI().publicUserMe(request).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new DisposableSingleObserver<User>() {
                @Override
                public void onSuccess(User user) {
                    // Replaces the cached user with the server copy, so later checks such as
                    // showMyProfile see current data.
                    AppInstance.getInstance().setLoggedInUser(user);
                }

                @Override
                public void onError(Throwable e) {
                    Utilities.handleError(e, MainActivity.this);
                }
            });
        }
    }


    /**
     * Lets the window draw under a transparent status bar. Failures are only recorded, so startup
     * continues with the default bar.
     */
    private void setStatusBarTransparent() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // LAYOUT_FULLSCREEN together with LAYOUT_STABLE makes content lay out behind the
                // status bar, which is why the pager's insets listener below has to hand the
                // system insets to its pages.
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.transparent));
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }


    /**
     * Builds the window and starts the gated startup. Everything that touches the tabs waits for
     * initContent, because the adapter and tabs do not exist before it runs.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called before setContentView, so the layout is first inflated with the full-screen flags
        // already in place.
        setStatusBarTransparent();
        binding = ActivityMainBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // Starts the ads SDK without waiting; the completion callback is empty, so nothing here
        // depends on it finishing.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        Bundle bundle = new Bundle();
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.APP_OPEN, bundle);


        // The same restore as onRestoreInstanceState, done early so masterVideoFile is set before
        // any result callback can read it.
        if (savedInstanceState != null) {
            // Restore value of members from saved state
            if (!TextUtils.isEmpty(savedInstanceState.getString("video_path"))) {
                masterVideoFile = new File(savedInstanceState.getString("video_path"));
            }
        }

        AppInstance.getInstance().clearUnusedVideos();




        // Runs whether or not the notice has been accepted, so an update prompt can appear above
        // the notice dialog.
        checkForUpdates();

        // Either calls initContent right away or defers it until the user accepts the notice.
        showCopyrightNotice();


        // A pager passes insets to its children in turn, and the first child that consumes them
        // stops the rest. This listener hands the same insets to every page so each one can pad
        // for the transparent status bar.
        binding.contentLayout.viewpager.setOnApplyWindowInsetsListener((v, insets) -> {
            // Pass the insets on to every page so each child can consume them
            boolean consumed = false;
            try {
                if (v instanceof ViewGroup) {
                    ViewGroup group = (ViewGroup) v;
                    for (int i = 0; i < group.getChildCount(); i++) {
                        if (group.getChildAt(i).dispatchApplyWindowInsets(insets).isConsumed()) {
                            consumed = true;
                        }
                    }
                }
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }

            // If any page consumed the insets, the consumed form is returned so ancestors do not
            // apply the status bar space a second time. Errors while dispatching are only
            // recorded.
            return consumed ? insets.consumeSystemWindowInsets() : insets;
        });


    }


    /**
     * Runs once per launch after the notice. It sets up the pager and tabs, records the screen
     * size in AppInstance, starts the audio-category and user fetches, and routes the intent.
     */
    private void initContent() {
        // Must come before handleIntents, since intent routing selects tabs by index and those
        // tabs are created here.
        init();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        // Reads the default display's metrics through the window manager and stores the pixel
        // height and width for other code to read from AppInstance.
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        AppInstance.getInstance().setScreenHeight(displayMetrics.heightPixels);
        AppInstance.getInstance().setScreenWidth(displayMetrics.widthPixels);

        fetchAudioCategories(false);
        fetchUser();
        // Routed last, after the tabs exist and the user refresh has been started.
        handleIntents();
    }


    /**
     * Shows a blocking notice on the first launch and records acceptance in shared preferences.
     * Later launches see the flag and go straight to initContent.
     */
    private void showCopyrightNotice() {
        if (AppInstance.getSharedPreferences().getBoolean("PREF_STARTUP_NOTICE_SHOWN", false)) {
            initContent();
            return;
        }
        MaterialDialog dialog = new MaterialDialog(this, ModalDialog.INSTANCE);
        dialog.title(R.string.info, null);
        dialog.icon(R.mipmap.ic_launcher, null);
        // Not cancelable and not auto-dismissed, so only accepting or closing the app leaves the
        // dialog; touching outside or pressing a button does nothing by itself.
        dialog.cancelable(false);
        dialog.noAutoDismiss();
        dialog.message(R.string.startup_copyright_message, null, null);
        // Dismisses, builds the content, then stores the flag. Because the flag is written after
        // initContent, a crash inside initContent means the notice shows again on the next launch.
        dialog.positiveButton(R.string.accept, null, materialDialog -> {
            materialDialog.dismiss();
            initContent();

            // commit writes synchronously, so the flag is on disk before the handler returns.
            AppInstance.getSharedPreferences().edit().putBoolean("PREF_STARTUP_NOTICE_SHOWN", true).commit();
            return null;
        });
        // Declining finishes the activity, and the flag stays unset, so the notice returns on the
        // next launch.
        dialog.negativeButton(R.string.close_app, null, materialDialog -> {
            materialDialog.dismiss();
            finish();
            return null;
        });
        // Opens the terms page while the dialog stays up, because auto-dismiss is off.
        dialog.neutralButton(R.string.terms_conditions, null, materialDialog -> {
            openUrl("https://www.shortvideo.example/terms_conditions.html?");
            return null;
        });
        dialog.show();
    }


    /**
     * Routes the launching intent. It handles ACTION_VIEW deep links, three custom actions that
     * carry ids in extras, and push payloads given as "type" and "data" extras.
     */
    @SuppressLint("CheckResult")
    public void handleIntents() {
        Intent intent = getIntent();
        // A plain launcher intent normally has an action, so this mainly skips intents that carry
        // neither an action nor extras.
        if (intent.getAction() != null || intent.getExtras() != null) {

            if (Intent.ACTION_VIEW.equals(intent.getAction())) {
                try {
                    Uri link = intent.getData();
                    // Tries the link as a user profile first and falls back to a video link. A
                    // link that matches neither is ignored. A missing data Uri throws inside the
                    // try and is only recorded.
                    boolean result = handleInternalLinkForUser(link.toString());
                    if (!result) {
                        handleInternalLinkForUserVideo(link.toString());
                    }
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            } else if ("ACTION_VIEW_USER".equals(intent.getAction())) {
                // A non-empty OBJ_ID opens that user's profile by id.
                String objId = intent.getStringExtra("OBJ_ID");
                if (StringUtils.isNotEmpty(objId)) {
                    openUserProfile(objId, null);
                } else {
                    // With no id, the notifications page at tab index 3 is selected instead. The
                    // same fallback is used by the two branches below.
                    if (binding.contentLayout != null) {
                        // Posted to the tab bar, so the selection runs after the tab views queued
                        // by init have been processed.
                        binding.contentLayout.tabs.post(() -> {
                            binding.contentLayout.tabs.getTabAt(3).select();
                        });
                    }
                }
            } else if ("ACTION_VIEW_VIDEO".equals(intent.getAction())) {
                String objId = intent.getStringExtra("OBJ_ID");
                if (StringUtils.isNotEmpty(objId)) {
                    fetchVideo(objId);
                } else {
                    if (binding.contentLayout != null) {
                        binding.contentLayout.tabs.post(() -> {
                            binding.contentLayout.tabs.getTabAt(3).select();
                        });
                    }
                }
            } else if ("ACTION_VIEW_COMMENT_REPLY".equals(intent.getAction())) {
                // A reply needs both the video id in OBJ_ID and the comment id. If either is
                // empty, the code falls back to the notifications tab.
                String videoId = intent.getStringExtra("OBJ_ID");
                String objId = intent.getStringExtra("COMMENT_ID");
                if (StringUtils.isNotEmpty(videoId) && StringUtils.isNotEmpty(objId)) {
                    showVideoComment(videoId, objId);
                } else {
                    if (binding.contentLayout != null) {
                        binding.contentLayout.tabs.post(() -> {
                            binding.contentLayout.tabs.getTabAt(3).select();
                        });
                    }
                }
            } else if (intent.getExtras() != null) {
                Bundle bundle = intent.getExtras();
                // Reached only when the action matched none of the branches above. Both strings
                // must be present, or the extras are ignored.
                if (bundle.getString("type") != null && bundle.getString("data") != null) {
                    try {
                        handleNotification(bundle.getString("data"), bundle.getString("type"));
                    } catch (Exception e) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }
                }
            }
        }
    }

    /**
     * Only the NOTIFICATION_TYPE_USER type is acted on; other types are dropped silently.
     */
    private void handleNotification(String jsonData, String type) {
        if (jsonData != null && type != null) {
            if (StringUtils.equals(type, "NOTIFICATION_TYPE_USER")) {
                try {
                    // The payload is parsed with Gson into a UserNotification. Malformed JSON
                    // throws here and is only recorded.
                    UserNotification userNotification = (UserNotification) Utilities.gson.fromJson(jsonData, UserNotification.class);
                    if (userNotification != null) {
                        // A notification without an object id is skipped rather than opened.
                        if (StringUtils.isNotEmpty(userNotification.getObjId()))
                            handleUserNotification(userNotification);
                    }
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }
        }
    }

    /**
     * Gives fragments access to the drawer in this activity's layout.
     */
    public DrawerLayout getDrawerLayout() {
        return binding.drawerLayout;
    }

    /**
     * Opens the start drawer only when it is closed, so repeated calls do nothing extra. Errors
     * are recorded.
     */
    public void openDrawer() {
        try {
            if (getDrawerLayout() != null) {
                if (!getDrawerLayout().isDrawerOpen(GravityCompat.START)) {
                    getDrawerLayout().openDrawer(GravityCompat.START);
                }
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }


    /**
     * Both entry points hand the binding's croutonHandle view to the base activity's record flows;
     * the duet variant passes null for its other two arguments.
     */
    public void startRecordAction() {
        startRecordAction(binding.croutonHandle.croutonHandle);
    }

    public void startDuetAction() {
        startDuetRecordAction(binding.croutonHandle.croutonHandle, null, null);
    }

    public void mergeAction() {
        startActivity(new Intent(this, JoinVideosActivity.class));
    }


    /**
     * Shows the video-type chooser as a bottom sheet with an empty argument bundle, tagged with
     * the fragment's own getType value.
     */
    public void showChooseVideoType() {
        ChooseVideoTypeFragment chooseVideoTypeFragment = new ChooseVideoTypeFragment();
        showBottomSheetDialogFragment(chooseVideoTypeFragment, new Bundle(), chooseVideoTypeFragment.getType());
    }


    /**
     * Wires the pager to the tab bar. After this the tab bar has exactly getCount tabs, which
     * setupTabIcons indexes from 0 to 4.
     */
    private void init() {
        // Keeps one page on each side of the current one alive, so switching between neighbouring
        // tabs does not rebuild them.
        binding.contentLayout.viewpager.setOffscreenPageLimit(1);
        binding.contentLayout.viewpager.setPagingEnabled(false);
        adapter = new ViewPagerAdapter(getResources(), getSupportFragmentManager());
        binding.contentLayout.viewpager.setAdapter(adapter);
        // setupWithViewPager creates one tab per adapter page, so the getTabAt calls that follow
        // depend on the adapter returning 5.
        binding.contentLayout.tabs.setupWithViewPager(binding.contentLayout.viewpager);
        setupTabIcons();
    }

    /**
     * Replaces the five default tabs with custom views and redirects taps on the record,
     * notifications and profile tabs to their own handlers. It relies on init having already
     * created the tabs.
     */
    private void setupTabIcons() {
        View tabLayout = LayoutInflater.from(this).inflate(R.layout.item_tablayout, null);
        ImageView tabIconView = tabLayout.findViewById(R.id.image);
        TextView tabTextView = tabLayout.findViewById(R.id.text);
        tabIconView.setImageResource(R.drawable.ic_home_white_24dp);
        tabTextView.setText(getText(R.string.home));
        // The "iconView" tag is how the selection listener finds the icon inside a tab's custom
        // view. The record tab has no such view, so its lookup returns null and is skipped.
        tabIconView.setTag("iconView");
        // Only the home icon starts in the accent tint, matching tab 0 being selected when the
        // pager first opens.
        tabIconView.setColorFilter(ContextCompat.getColor(this, R.color.colorAccent));
        tabTextView.setTextColor(ContextCompat.getColor(this, R.color.white));
        // HOME is the only tab tag. The selection listener uses a null tag to mean "not home".
        binding.contentLayout.tabs.getTabAt(0).setTag("HOME");
        binding.contentLayout.tabs.getTabAt(0).setCustomView(tabLayout);

        tabLayout = LayoutInflater.from(this).inflate(R.layout.item_tablayout, null);
        tabIconView = tabLayout.findViewById(R.id.image);
        tabTextView = tabLayout.findViewById(R.id.text);
        tabIconView.setImageResource(R.drawable.ic_search_white);
        tabIconView.setTag("iconView");
        tabTextView.setText(getText(R.string.discover));
        tabTextView.setTextColor(ContextCompat.getColor(this, R.color.white));
        binding.contentLayout.tabs.getTabAt(1).setCustomView(tabLayout);

        // The record tab uses its own layout with no icon tag or title. Its tap is intercepted
        // below, so its blank page is never shown through a tap.
        View recordTab = LayoutInflater.from(this).inflate(R.layout.record_item_tab_layout, null);

        binding.contentLayout.tabs.getTabAt(2).setCustomView(recordTab);

        View notificationTab = LayoutInflater.from(this).inflate(R.layout.item_tablayout, null);
        tabIconView = notificationTab.findViewById(R.id.image);
        tabIconView.setTag("iconView");
        tabTextView = notificationTab.findViewById(R.id.text);
        tabIconView.setImageResource(R.drawable.ic_message_bubble);
        tabTextView.setText(getText(R.string.notifications));
        tabTextView.setTextColor(ContextCompat.getColor(this, R.color.white));
        binding.contentLayout.tabs.getTabAt(3).setCustomView(notificationTab);


        tabLayout = LayoutInflater.from(this).inflate(R.layout.item_tablayout, null);
        tabIconView = tabLayout.findViewById(R.id.image);
        tabTextView = tabLayout.findViewById(R.id.text);
        tabIconView.setImageResource(R.drawable.ic_account);
        tabIconView.setTag("iconView");
        tabTextView.setText(getText(R.string.me));
        tabTextView.setTextColor(ContextCompat.getColor(this, R.color.white));
        binding.contentLayout.tabs.getTabAt(4).setCustomView(tabLayout);


        // Selecting a tab tints its icon in the accent colour, and unselecting tints it white. The
        // bar background also changes: transparent over the home feed, window_background over
        // every other page.
        binding.contentLayout.tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                View v = tab.getCustomView();
                tab.setCustomView(v);
                // A null tag means any tab other than home. The styling is posted so it runs after
                // the tab bar finishes handling the selection.
                if (tab.getTag() == null) {
                    binding.contentLayout.tabs.post(() -> {
                        try {
                            ImageView tabIcon = (ImageView) v.findViewWithTag("iconView");
                            if (tabIcon != null)
                                tabIcon.setColorFilter(ContextCompat.getColor(MainActivity.this, R.color.colorAccent));
                            // Non-home pages get a solid bar background.
                            binding.contentLayout.tabs.setBackgroundResource(R.drawable.window_background);
                        } catch (Exception e) {
                            FirebaseCrashlytics.getInstance().recordException(e);
                        }
                    });
                } else {
                    binding.contentLayout.tabs.post(() -> {
                        try {
                            ImageView tabIcon = (ImageView) v.findViewWithTag("iconView");
                            if (tabIcon != null)
                                tabIcon.setColorFilter(ContextCompat.getColor(MainActivity.this, R.color.colorAccent));
                            // The home feed keeps a see-through bar over its content.
                            binding.contentLayout.tabs.setBackgroundResource(R.color.transparent);
                        } catch (Exception e) {
                            FirebaseCrashlytics.getInstance().recordException(e);
                        }
                    });
                }
            }

            // Restores the white tint when leaving a tab. Every tab has a custom view by now, so v
            // is not null here.
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                View v = tab.getCustomView();
                ImageView tabIcon = (ImageView) v.findViewWithTag("iconView");
                if (tabIcon != null)
                    tabIcon.setColorFilter(ContextCompat.getColor(MainActivity.this, R.color.white));
                tab.setCustomView(v);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });


        // The tab bar's first child is the strip that holds the five tab views in order. Indices
        // 2, 3 and 4 below are the record, notifications and profile tabs.
        LinearLayout tabLayout2 = ((LinearLayout) binding.contentLayout.tabs.getChildAt(0));

        tabLayout2.setEnabled(false);

        // The strip's tab view is made not clickable so taps reach the custom view's listener.
        // Tapping record opens the chooser instead of switching to the blank page.
        tabLayout2.getChildAt(2).setClickable(false);

        recordTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showChooseVideoType();
            }
        });


        // The notifications tab selects page 3 from its own listener rather than through the
        // strip's default handling.
        tabLayout2.getChildAt(3).setClickable(false);
        notificationTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                binding.contentLayout.tabs.getTabAt(3).select();
            }
        });




        tabLayout2.getChildAt(4).setClickable(false);
        // tabLayout last held the profile tab's view. Its tap goes through showMyProfile, which
        // sends signed-out users to login instead of opening the page.
        tabLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMyProfile();
            }
        });

        // Starts transparent to match the home tab, which is selected first.
        binding.contentLayout.tabs.setBackgroundResource(R.color.transparent);

    }


    /**
     * Supplies the five pages in tab order. Fragments are created on demand and may be destroyed
     * and restored by the state adapter.
     */
    class ViewPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Tracks the live fragment at each position. Entries are added on instantiate and removed
         * on destroy, so it only holds fragments that are currently attached.
         */
        SparseArray<Fragment> registeredFragments = new SparseArray<Fragment>();

        public ViewPagerAdapter(Resources resources, FragmentManager manager) {
            // With this behaviour only the visible fragment is resumed; the kept neighbours stay
            // started but paused. The resources argument is not stored.
            super(manager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;

            // Positions must match the tab order set in setupTabIcons: home, discover, record
            // placeholder, notifications, profile.
            switch (position) {
                case 0:
                    fragment = new HomeVideosFragment();
                    break;
                case 1:
                    fragment = new DiscoverFragment();
                    break;
                case 2:
                    fragment = new BlankFragment();
                    break;
                case 3:
                    fragment = new NotificationFragment();
                    break;
                case 4:
                    fragment = new MyProfileFragment();
                    break;
            }

            return fragment;
        }

        @NonNull
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The superclass may hand back a fragment restored from saved state instead of calling
            // getItem, so recording it here captures both cases.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            registeredFragments.put(position, fragment);
            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removed before the superclass destroys it, so the array never points at a destroyed
            // fragment.
            registeredFragments.remove(position);
            super.destroyItem(container, position, object);
        }

        @Override
        public int getCount() {
            // Must match the number of switch cases and the tab indices used throughout this
            // class.
            return 5;
        }
    }


    /**
     * Handles the media picker result (code 101) and the trimmer result (code 107). Every other
     * result is forwarded to LoginFragment when that fragment is attached.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Check which request we're responding to
        if (requestCode == 101) {
            // Make sure the request was successful
            if (resultCode == RESULT_OK) {
                // The picker returns its selection as a serialized list under "selected_media";
                // only the first item is used.
                ArrayList<MiMedia> mediaResults = (ArrayList<MiMedia>) data.getSerializableExtra("selected_media");
                // An empty or missing selection ends here, so nothing is compressed or trimmed.
                if (mediaResults == null || mediaResults.isEmpty()) {
                    return;
                }
                MiMedia miMedia = mediaResults.get(0);
                // The picked path is turned into a file through StorageHelper, and that file
                // becomes the shared source for the trimmer and the compressor.
                masterVideoFile = StorageHelper.createFileFromUri(this, Uri.fromFile(new File(miMedia.getPath())), false);
                long duration = Utils.getVideoDuration(this, masterVideoFile);
                // The limit is 25 s plus 1 s of slack, which is 26000 ms. A 30000 ms clip goes to
                // the trimmer, while a 25800 ms clip is compressed whole.
                if (duration > (TimeUnit.SECONDS.toMillis(25) + 1000)) {
                    Intent intent = new Intent(this, TrimmerActivity.class);
                    intent.putExtra("VideoPath", masterVideoFile.getAbsolutePath());
                    // Tells the trimmer to cap the selection at 25 seconds. Its OK result comes
                    // back here with request code 107.
                    intent.putExtra("VideoDuration", 25L);
                    startActivityForResult(intent, 107);
                    return;
                } else {
                    // An end position of -1 is passed for a clip that is not trimmed, together
                    // with a start of 0.
                    compressVideo(masterVideoFile, 0L, -1L);
                }
            }
        }

        // Runs after the picker branch too. For a 101 result the request code differs, so control
        // falls to the else branch below.
        if (requestCode == 107 && resultCode == RESULT_OK) {
            long startPosition = data != null ? data.getLongExtra("startPosition", 0L) : 0L;
            long endPosition = data != null ? data.getLongExtra("endPosition", 0L) : 0L;
            // Positions default to 0 when the trimmer returns no data. An empty path keeps the
            // current masterVideoFile, which may have been restored from saved state.
            String videoPath = data != null ? data.getStringExtra("videoPath") : null;
            if (StringUtils.isNotEmpty(videoPath)) {
                masterVideoFile = new File(videoPath);
            }
            compressVideo(masterVideoFile, startPosition, endPosition);
        } else {
            try {
                // The lookup uses the class's simple name as the tag, so LoginFragment has to be
                // added under that tag to get these results.
                LoginFragment fragment = (LoginFragment) getSupportFragmentManager().findFragmentByTag(LoginFragment.class.getSimpleName());
                if (fragment != null && fragment.isAdded()) {
                    fragment.onActivityResult(requestCode, resultCode, data);
                }
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }


    }


    /**
     * Defers showMyProfile to a later main-thread message and always returns true at once.
     */
    public boolean openMyProfile() {
        new Handler().post(() -> {
            showMyProfile();
        });
        return true;
    }


    @Override
    public void onBackPressed() {
        // With fragments on the back stack, back pops one entry. Only an empty stack triggers the
        // double-press exit check.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            // The second press must come within 2000 ms of the first. A press at 10000 ms followed
            // by one at 11500 ms exits, because 12000 is greater than 11500.
            if (mBackPressed + 2000 > System.currentTimeMillis()) {


                // Before exiting, the cached home feeds and their pending requests are dropped, so
                // the next launch reloads them.
                AppInstance.getInstance().getHomeVideosForYou().clear();
                AppInstance.getInstance().getHomeVideosFollowing().clear();
                AppInstance.getInstance().setHomeVideosFollowingRequest(null);
                AppInstance.getInstance().setHomeVideosForYouRequest(null);
                AppInstance.getInstance().setClearVideos(false);


                super.onBackPressed();
                return;
            } else {
                // The first press, or a press after the window has expired, only shows the hint
                // and restarts the window.
                Utilities.showMessage(AppInstance.getInstance(), R.string.back_press_again_exit);
            }
            mBackPressed = System.currentTimeMillis();

        } else {
            // Pops asynchronously; the fragment change happens when the manager runs its pending
            // transactions.
            getSupportFragmentManager().popBackStack();
        }
    }


    @Override
    public void hideLoading() {
        try {
            // Hides the spinner only if it is visible, but always clears the touch block, so input
            // comes back even when the spinner was already gone.
            if (binding.progressBar.getVisibility() == View.VISIBLE) {
                binding.progressBar.setVisibility(View.GONE);
            }
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    @Override
    public void showLoading() {
        try {
            binding.progressBar.setVisibility(View.VISIBLE);
            // NOT_TOUCHABLE makes the window ignore all touches until hideLoading clears it. Every
            // call here needs a matching hideLoading.
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clears any audio chosen for a recording each time this screen comes back to the front,
        // so a new recording starts without preselected audio.
        AppInstance.getInstance().setSelectedAudioName(null);
        AppInstance.getInstance().setSelectedAudioThumbnail(null);
        AppInstance.getInstance().setSelectedAudioId(null);
        AppInstance.getInstance().setSelectedAudioFile(null);
    }

    @Override
    protected void onDestroy() {
        // Unregisters only when checkForUpdates registered, which avoids a call on a manager that
        // never had this listener.
        if (registeredUpdateManager != null) {
            registeredUpdateManager.unregisterListener(this);
            registeredUpdateManager = null;
        }
        super.onDestroy();
    }

    @Override
    public void onProgress(String message) {
        // The isFinishing guard avoids touching the window of an activity that is closing.
        if (!isFinishing())
            showLoading();
    }

    @Override
    public void onSuccess(File outputFile, String compressionType, Integer movieWidth, File[] files) {
        if (!isFinishing()) {
            hideLoading();
            // A successful conversion makes its output the new source file.
            masterVideoFile = outputFile;
        }
    }

    @Override
    public void onFailure(java.lang.Exception exception) {
    }

    @Override
    public void onFinish() {

    }

    /**
     * Turns a whole-number percentage into a status line: the cached processing text, a space, the
     * number and a percent sign, for example the text followed by " 42%".
     */
    public void publishProgress(int status) {
        if (processingMessage == null) {
            processingMessage = getString(R.string.processing_video);
        }
        String message = processingMessage + " " + status + "%";

        updateProgressMessage(message);
    }


    /**
     * Converts the video off the main thread into a new file, then opens the editor. On success
     * the editor gets the new file and the input is deleted; on failure the new file is deleted
     * and the editor gets the input.
     */
    private void compressVideo(File videoFile, long startms, long endms) {
        // Stream mode handed to the converter
        int VIDEO_STREAM_POS = 1;

        // The output file is created before the conversion starts, so both branches below have a
        // path to delete or pass on.
        File mVideoFile = Utils.createVideoFile(MainActivity.this);

        // Pauses any feed video that is playing, so playback does not compete with the conversion.
        EventBus.getDefault().post(new PauseVideoEvent());

        // Shows a progress indicator that stays up until hideProgressBar runs in the subscriber
        // below.
        showProgressBar(R.string.working, true);
        Observable.fromCallable(() -> {
            try {
                return VideoController.getInstance().convertVideo(videoFile.getAbsolutePath(), mVideoFile.getAbsolutePath(), VIDEO_STREAM_POS, startms, endms, new VideoController.CompressProgressListener() {
                    @Override
                    public void onProgress(float percent) {
                        // The converter reports a fraction. A value of 0.42 becomes 42 after
                        // multiplying by 100 and rounding.
                        publishProgress(Math.round(percent * 100));
                    }
                });
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                return true;
            }

        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(success -> {
            // Runs on the main thread, so hiding the progress indicator and starting the editor
            // are safe here.
            hideProgressBar();
            if (success) {
                // Deletes the source only after conversion succeeds, so a failed conversion still
                // leaves a file for the editor to open.
                StorageHelper.delete(this, videoFile);

                Intent intent = new Intent(this, EditorActivity.class);
                // The editor takes a list of paths even though only one file is passed.
                intent.putStringArrayListExtra("file_paths", new ArrayList<>(Arrays.asList(mVideoFile.getAbsolutePath())));
                startActivity(intent);

            } else {
                // A failed conversion may leave a partial output file, which is deleted before the
                // source is handed on.
                StorageHelper.delete(this, mVideoFile);

                Intent intent = new Intent(this, EditorActivity.class);
                intent.putStringArrayListExtra("file_paths", new ArrayList<>(Arrays.asList(videoFile.getAbsolutePath())));
                startActivity(intent);
            }
        });
    }


    /**
     * Returns true and opens the profile by user name when the link yields a user name. Otherwise
     * it returns false so the caller can try the video link.
     */
    public boolean handleInternalLinkForUser(String link) {
        String userName = Utilities.getUserNameFromURL(link);
        if (userName != null) {
            openUserProfile(null, userName);
            return true;
        }
        return false;
    }

    /**
     * Same pattern for video links: true once the video fetch has been started, false when no id
     * can be read from the link.
     */
    public boolean handleInternalLinkForUserVideo(String link) {
        String videoId = Utilities.getUserVideoFromURL(link);
        if (videoId != null) {
            fetchVideo(videoId);
            return true;
        }
        return false;
    }


    /**
     * Tab 4 holds MyProfileFragment. Without a logged-in user the login screen is shown instead,
     * so the profile page is never opened signed out.
     */
    public void showMyProfile() {
        if (AppInstance.getInstance().getLoggedInUser() != null) {
            binding.contentLayout.tabs.getTabAt(4).select();
        } else {
            showLogin();
        }
    }

    /**
     * Request code passed to the Play update flow.
     */
    private static final int MY_REQUEST_CODE = 33909;

    /**
     * Tries an in-app flexible update through Play first and falls back to the AppUpdater dialog
     * when there is no update, when starting the flow fails, or on Android versions before
     * Lollipop.
     */
    private void checkForUpdates() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                AppUpdateManager appUpdateManager = AppUpdateManagerFactory.create(getApplicationContext());
                Task<AppUpdateInfo> appUpdateInfoTask = appUpdateManager.getAppUpdateInfo();
                appUpdateInfoTask.addOnSuccessListener(appUpdateInfo -> {
                    // The info task finishes asynchronously, so the activity may already be
                    // closing when it does.
                    if (isFinishing()) return;
                    try {
                        // Any status other than UPDATE_AVAILABLE goes to the legacy check below.
                        if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
                            int latestAppVersion = appUpdateInfo.availableVersionCode();
                            // If an update exists but the flexible type is not allowed, nothing
                            // further happens.
                            if (appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)) {
                                String msg = "Update " + latestAppVersion + " Fle";
                                // The listener is registered and the manager stored before the
                                // flow starts, so onDestroy can unregister even if the flow
                                // throws.
                                appUpdateManager.registerListener(MainActivity.this);
                                registeredUpdateManager = appUpdateManager;
                                try {
                                    // Starts the flexible download flow; its progress then arrives
                                    // through onStateUpdate.
                                    appUpdateManager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.FLEXIBLE, MainActivity.this, MY_REQUEST_CODE);
                                } catch (Exception e) {
                                    FirebaseCrashlytics.getInstance().recordException(e);
                                    // If the flow cannot start, the legacy dialog offers the
                                    // update instead.
                                    checkUpdatesLegacy();
                                }
                            }
                        } else {
                            checkUpdatesLegacy();
                        }
                    } catch (Exception e) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                        checkUpdatesLegacy();
                    }

                });
            } else {
                checkUpdatesLegacy();
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Checks the Google Play listing through AppUpdater and shows a themed dialog only when an
     * update exists.
     */
    private void checkUpdatesLegacy() {
        AppUpdater appUpdater = new AppUpdater(new ContextThemeWrapper(this, R.style.AlertDialogCustom));
        appUpdater.setUpdateFrom(UpdateFrom.GOOGLE_PLAY);
        appUpdater.setDisplay(Display.DIALOG);
        // Stays silent when the app is already current.
        appUpdater.showAppUpdated(false);
        appUpdater.start();
    }

    /**
     * Only the DOWNLOADED state is acted on. It asks the user to install the update, and all other
     * install states are ignored.
     */
    @Override
    public void onStateUpdate(@NonNull InstallState state) {
        AppUpdateManager appUpdateManager = AppUpdateManagerFactory.create(getApplicationContext());
        // Shows the prompt first, then removes this listener, so later state changes do not prompt
        // again.
        if (state.installStatus() == InstallStatus.DOWNLOADED) {
            popupForCompleteUpdate(appUpdateManager);
            if (appUpdateManager != null) {
                appUpdateManager.unregisterListener(this);
            }
        }
    }

    /**
     * Offers to install a downloaded update. Closing the dialog leaves the download in place
     * without installing it.
     */
    private void popupForCompleteUpdate(AppUpdateManager appUpdateManager) {
        try {
            if (!isFinishing()) {
                MaterialDialog dialog = new MaterialDialog(this, ModalDialog.INSTANCE);
                dialog.title(R.string.info, null);
                dialog.icon(R.mipmap.ic_launcher, null);
                dialog.message(R.string.update_downloaded, null, null);
                // Confirming dismisses the dialog, then asks the manager to finish installing the
                // update if the activity is still running.
                dialog.positiveButton(R.string.ok, null, materialDialog -> {
                    try {
                        materialDialog.dismiss();

                        if (!isFinishing() && appUpdateManager != null) {
                            // completeUpdate installs the downloaded update and restarts the app,
                            // so nothing after it on this screen should be relied on.
                            appUpdateManager.completeUpdate();
                        }
                    } catch (Exception e) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }
                    return null;
                });
                dialog.negativeButton(R.string.close, null, materialDialog -> {
                    materialDialog.dismiss();
                    return null;
                });
                dialog.show();
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }
}
