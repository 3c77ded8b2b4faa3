package com.brirorio.shortvideo.discover;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brirorio.shortvideo.R;
import com.brirorio.shortvideo.activities.MainActivity;
import com.brirorio.shortvideo.application.AppInstance;
import com.google.android.material.tabs.TabLayout;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Steps of the discover jobs as a user takes them: the app past its start-up notice on the
 * Discover tab, the screen the last tap started, waiting with the clock running (the search waits
 * a second after typing), and the texts a screen shows.
 */
final class Screens {

    private Screens() {
    }

    /** MainActivity with the Discover tab tapped and its rows loaded. */
    static MainActivity openDiscover() {
        AppInstance.getSharedPreferences().edit().putBoolean("PREF_STARTUP_NOTICE_SHOWN", true).commit();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TabLayout tabs = main.findViewById(R.id.tabs);
        ((LinearLayout) tabs.getChildAt(0)).getChildAt(1).performClick();
        settle(() -> rows(main, R.id.trendingview) > 0 && rows(main, R.id.topviewed) > 0
                && rows(main, R.id.toplikedview) > 0 && rows(main, R.id.topusersview) > 0
                && rows(main, R.id.topusersverifiedview) > 0 && rows(main, R.id.songview) > 0);
        return main;
    }

    /** The activity the last tap in {@code from} started, created and resumed. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen was started", intent);
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper, with its clock, until the condition holds (20 s at most). */
    static void settle(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in 20 s");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs the main looper and its clock for the given time. */
    static void pass(long millis) {
        long until = System.currentTimeMillis() + millis;
        settle(() -> System.currentTimeMillis() >= until);
    }

    /** How many rows the list shows. */
    static int rows(Activity activity, int listId) {
        RecyclerView list = activity.findViewById(listId);
        return list == null ? 0 : list.getChildCount();
    }

    /** The texts of the shown views with this id under root, top to bottom. */
    static List<String> texts(View root, int id) {
        List<String> out = new ArrayList<>();
        collect(root, id, out);
        return out;
    }

    private static void collect(View view, int id, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view.getId() == id && view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), id, out);
            }
        }
    }

    static List<String> texts(Activity activity, int listId, int id) {
        return texts(activity.findViewById(listId), id);
    }

    static View row(Activity activity, int listId, int index) {
        RecyclerView list = activity.findViewById(listId);
        return list.getChildAt(index);
    }

    static boolean shown(Activity activity, int id) {
        View view = activity.findViewById(id);
        return view != null && view.isShown();
    }
}
