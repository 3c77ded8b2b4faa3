package com.brirorio.shortvideo.testing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brirorio.shortvideo.R;
import com.brirorio.shortvideo.activities.EditorActivity;
import com.brirorio.shortvideo.activities.MainActivity;
import com.brirorio.shortvideo.activities.UserProfileActivity;
import com.brirorio.shortvideo.application.AppInstance;
import com.google.android.material.tabs.TabLayout;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** A user's steps through the app's screens: opening them, tapping tabs and rows, reading what they show. */
public final class Screens {

    private Screens() {
    }

    /** MainActivity as a later launch opens it: the start-up notice was accepted before. */
    public static MainActivity openMain() {
        return openMain(new Intent(AppInstance.getInstance(), MainActivity.class));
    }

    public static MainActivity openMain(Intent intent) {
        AppInstance.getSharedPreferences().edit().putBoolean("PREF_STARTUP_NOTICE_SHOWN", true).commit();
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /** The editor on the given clips, as recording or picking them opens it. */
    public static EditorActivity openEditor(File... clips) {
        return Robolectric.buildActivity(EditorActivity.class, editorIntent(clips)).setup().get();
    }

    public static Intent editorIntent(File... clips) {
        ArrayList<String> paths = new ArrayList<>();
        for (File clip : clips) {
            paths.add(clip.getAbsolutePath());
        }
        return new Intent(AppInstance.getInstance(), EditorActivity.class).putStringArrayListExtra("file_paths", paths);
    }

    /** Another user's profile, opened as BaseActivity.openUserProfile does from an avatar, once it shows the user. */
    public static UserProfileActivity openProfile(String userId) {
        MainActivity main = openMain();
        main.openUserProfile(userId, null);
        UserProfileActivity profile = next(main, UserProfileActivity.class);
        Wait.until(() -> text(profile, R.id.username_2_txt).length() > 0);
        return profile;
    }

    /** MainActivity's own five tabs (profile pages hold tab strips of their own). */
    public static TabLayout mainTabs(MainActivity activity) {
        ViewGroup content = activity.findViewById(R.id.contentLayout);
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof TabLayout) {
                return (TabLayout) content.getChildAt(i);
            }
        }
        throw new AssertionError("no tabs");
    }

    /** Taps a main tab where a finger lands: its custom view where that listens (record, inbox, me), else the tab. */
    public static void tapTab(MainActivity activity, int index) {
        TabLayout.Tab tab = mainTabs(activity).getTabAt(index);
        (tab.getCustomView().hasOnClickListeners() ? tab.getCustomView() : tab.view).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The screen's fragment of this class, looked for among child fragments too; null if none. */
    public static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        return fragment(activity.getSupportFragmentManager(), type);
    }

    private static <T extends Fragment> T fragment(FragmentManager manager, Class<T> type) {
        for (Fragment f : manager.getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
            T child = f.isAdded() ? fragment(f.getChildFragmentManager(), type) : null;
            if (child != null) {
                return child;
            }
        }
        return null;
    }

    /** The screen's fragment or bottom sheet of this class, once it is shown. */
    public static <T extends Fragment> T shownFragment(FragmentActivity activity, Class<T> type) {
        Wait.runUntil(() -> fragment(activity, type) != null && fragment(activity, type).getView() != null);
        return fragment(activity, type);
    }

    /** The intent of the screen a tap in {@code from} started, once started, checked to be of that class. */
    public static Intent started(Activity from, Class<? extends Activity> type) {
        Wait.until(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The screen a tap in {@code from} started, created and resumed. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        return Robolectric.buildActivity(type, started(from, type)).setup().get();
    }

    /** The screen {@code from} started for a result, checked to be of that class, created and resumed. */
    public static <T extends Activity> T nextForResult(Activity from, Class<T> type) {
        ShadowActivity.IntentForResult request = shadowOf(from).peekNextStartedActivityForResult();
        assertEquals(type.getName(), request.intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, request.intent).setup().get();
    }

    /** The finished screen's result handed back to the screen that asked for it, as the system does. */
    public static void handBack(Activity to, Activity finished) {
        assertTrue(finished.isFinishing());
        ShadowActivity.IntentForResult request = shadowOf(to).getNextStartedActivityForResult();
        shadowOf(to).getNextStartedActivity();
        shadowOf(to).receiveResult(request.intent, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    /** Lays a view out on a tall phone screen, so a list's rows exist as views. */
    public static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 5000);
    }

    /** The row of a list (a recycler laid out first) whose view textId shows that text; null if none. */
    public static View row(ViewGroup list, int textId, String text) {
        if (list instanceof RecyclerView) {
            layout(list);
        }
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i), textId).contains(text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** How many rows the list shows. */
    public static int rows(Activity activity, int listId) {
        RecyclerView list = activity.findViewById(listId);
        return list == null ? 0 : list.getChildCount();
    }

    public static boolean shown(Activity activity, int id) {
        View view = activity.findViewById(id);
        return view != null && view.isShown();
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The texts of the shown views with this id (View.NO_ID: of all text views) under root, top to bottom. */
    public static List<String> texts(View root, int id) {
        List<String> out = new ArrayList<>();
        collect(root, id, out);
        return out;
    }

    public static List<String> texts(Activity activity, int listId, int id) {
        return texts(activity.findViewById(listId), id);
    }

    private static void collect(View view, int id, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && (id == View.NO_ID || view.getId() == id)) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), id, out);
            }
        }
    }

    /** Whether a shown dialog has this text somewhere in it. */
    public static boolean shows(Dialog dialog, String text) {
        return dialog != null && dialog.isShowing()
                && texts(dialog.getWindow().getDecorView(), View.NO_ID).stream().anyMatch(shown -> shown.contains(text));
    }

    /** Taps an entry of the app's choice list (the latest dialog). */
    public static void pick(int item) {
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        items.performItemClick(items.getAdapter().getView(item, null, items), item, item);
        ShadowLooper.idleMainLooper();
    }
}
