package com.brirorio.shortvideo.sound;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.brirorio.shortvideo.activities.SoundListActivity;
import com.brirorio.shortvideo.testing.Wait;

/** Finds the sound picker's parts on screen. */
final class Sounds {

    private Sounds() {
    }

    /** The page of the sound tabs that is of the given class. */
    static <T extends Fragment> T tab(SoundListActivity activity, Class<T> type) {
        Fragment main = activity.getSupportFragmentManager().findFragmentByTag("SoundMainFragment");
        for (Fragment f : main.getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no tab " + type.getSimpleName());
    }

    /** Lays a list out on a phone-sized screen, so its rows exist as views. */
    static void layout(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
    }

    /** Every text a dialog shows, joined by new lines. */
    static String text(android.app.Dialog dialog) {
        StringBuilder out = new StringBuilder();
        collect(dialog.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view instanceof android.widget.TextView) {
            out.append(((android.widget.TextView) view).getText()).append('\n');
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    /** The crop sheet, once it is shown. */
    static View cropSheet(SoundListActivity activity) {
        Wait.until(() -> activity.getSupportFragmentManager().findFragmentByTag("ChooseAndCropAudioFragment") != null);
        return activity.getSupportFragmentManager().findFragmentByTag("ChooseAndCropAudioFragment").getView();
    }
}
