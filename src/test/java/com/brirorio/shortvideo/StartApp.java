/*
 * Runs the app's start path under Robolectric and records what happens. A lifecycle callback logs
 * every activity created. A loop builds the launcher's activity and then each activity the
 * previous one started, until one starts none. The last activity still open is then drawn, with
 * any showing dialog on top, into a PNG. The log writer stays open through the loop and the
 * screenshot because the callback writes to it.
 */
package com.brirorio.shortvideo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import com.brirorio.shortvideo.testing.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * The start command (README): starts the backend stand-in and the app under Robolectric from the
 * launcher, as a phone does, follows the activities the app starts by itself, and leaves
 * target/start-screen.png (the screen it reaches) and target/started-activities.log.
 * Not a test: surefire runs it only when named (-Dtest=StartApp).
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // try-with-resources closes the log only after the screenshot is written.
        try (PrintWriter log = new PrintWriter(new FileWriter("target/started-activities.log"))) {
            app.registerActivityLifecycleCallbacks(new LifecycleLog(log));
            Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            Activity shown = null;
            while (intent != null) {
                Class<? extends Activity> screen =
                        Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                // setup() takes the activity through create, start, resume and visible, so its
                // layout has a size.
                Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
                // Runs the work posted to the main looper so that activity starts and finish calls
                // made from it are recorded.
                ShadowLooper.idleMainLooper();
                // An activity that finishes itself after starting the next one does not count as
                // the screen reached.
                if (!activity.isFinishing()) {
                    shown = activity;
                }
                // Only the next started intent of each activity is followed; null ends the loop.
                intent = shadowOf(activity).getNextStartedActivity();
            }
            screenshot(shown, new File("target/start-screen.png"));
        }
    }

    private static void screenshot(Activity activity, File file) throws IOException {
        View screen = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size: 720×1280 px for 360×640 dp at xhdpi.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        screen.draw(canvas);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View dialogView = dialog.getWindow().getDecorView();
            // Centres the dialog over the screen; for example, a 600×400 dialog on 720×1280 is
            // moved by (60, 440).
            canvas.translate((screen.getWidth() - dialogView.getWidth()) / 2f, (screen.getHeight() - dialogView.getHeight()) / 2f);
            dialogView.draw(canvas);
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Writes each activity the app creates, with its intent's action and data, to the log. */
    private static final class LifecycleLog implements Application.ActivityLifecycleCallbacks {
        private final PrintWriter log;

        LifecycleLog(PrintWriter log) {
            this.log = log;
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            Intent intent = activity.getIntent();
            log.println(activity.getClass().getName() + " action=" + intent.getAction() + " data=" + intent.getData());
            // Flushed on each write so the log keeps every entry even if the run fails later.
            log.flush();
        }

        @Override public void onActivityStarted(Activity activity) { }
        @Override public void onActivityResumed(Activity activity) { }
        @Override public void onActivityPaused(Activity activity) { }
        @Override public void onActivityStopped(Activity activity) { }
        @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }
        @Override public void onActivityDestroyed(Activity activity) { }
    }
}
