package com.brirorio.shortvideo.record;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.hardware.Camera;
import android.opengl.GLSurfaceView;
import android.os.Looper;

import com.brirorio.shortvideo.activities.MainActivity;
import com.brirorio.shortvideo.application.AppInstance;
import com.brirorio.shortvideo.camera.CameraInstance;
import com.brirorio.shortvideo.fragments.ChooseVideoTypeFragment;
import com.brirorio.shortvideo.testing.Screens;
import com.brirorio.shortvideo.testing.Storage;

import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

/**
 * What the phone does on its own for the recording screens: its storage is ready, it has a back
 * and a front camera (free: the app's camera object outlives the tests that leave a recorder
 * open), the user has granted camera and microphone, a GL view gets its surface, and time passes
 * (the main looper's clock and RxJava's computation clock together). And the record tab's sheet.
 */
final class Phone {

    private static TestScheduler clock;

    private Phone() {
    }

    static void setUp() {
        Storage.ready();
        CameraInstance.getInstance().stopCamera();
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamera.addCameraInfo(1, front);
        shadowOf(AppInstance.getInstance()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        // A frame drawn lets 1 ms pass, not Robolectric's 15: the recorder's clock stays close to
        // the time the test lets pass.
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(1));
        clock = new TestScheduler();
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> clock);
    }

    static void tearDown() {
        RxJavaPlugins.setComputationSchedulerHandler(null);
    }

    /** The main screen, its record tab tapped and that option (R.id.layout_record, ...) of its sheet. */
    static MainActivity chooseInRecordTab(int option) {
        MainActivity main = Screens.openMain();
        Screens.tapTab(main, 2);
        Screens.shownFragment(main, ChooseVideoTypeFragment.class).requireDialog().findViewById(option).performClick();
        ShadowLooper.idleMainLooper();
        return main;
    }

    /** The GL view's surface is made at the given size, on its GL thread. */
    static void makeSurface(GLSurfaceView view, GLSurfaceView.Renderer renderer, int width, int height) throws InterruptedException {
        onGlThread(view, () -> {
            renderer.onSurfaceCreated(null, null);
            renderer.onSurfaceChanged(null, width, height);
        });
    }

    /** Until the GL view's thread has done all it was asked before. */
    static void settle(GLSurfaceView view) throws InterruptedException {
        onGlThread(view, () -> {
        });
    }

    private static void onGlThread(GLSurfaceView view, Runnable work) throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        view.queueEvent(() -> {
            work.run();
            done.countDown();
        });
        done.await(20, TimeUnit.SECONDS);
        ShadowLooper.idleMainLooper();
    }

    /** Lets the given time pass, a tenth of a second at a time. */
    static void pass(double seconds) {
        for (int i = 0; i < Math.round(seconds * 10); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            clock.advanceTimeBy(100, TimeUnit.MILLISECONDS);
            ShadowLooper.idleMainLooper();
        }
    }
}
