package com.brirorio.shortvideo.record;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.opengl.GLSurfaceView;
import android.os.Environment;
import android.os.Looper;

import com.brirorio.shortvideo.application.AppInstance;
import com.google.mlkit.common.sdkinternal.MlKitContext;

import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

/**
 * What the phone does on its own for the recording screens: it has its storage mounted, a back and
 * a front camera and a flash, the user has granted storage, camera and microphone, a GL view gets its surface, and
 * time passes (the main looper's clock and RxJava's computation clock together).
 */
final class Phone {

    private static TestScheduler clock;

    private Phone() {
    }

    static void setUp() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamera.addCameraInfo(1, front);
        shadowOf(AppInstance.getInstance().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        shadowOf(AppInstance.getInstance()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        clock = new TestScheduler();
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> clock);
        AppInstance.getSharedPreferences().edit().putBoolean("PREF_STARTUP_NOTICE_SHOWN", true).commit();
    }

    /**
     * Also ends the app's process as a phone does: ML Kit keeps its context in a static that would
     * outlive this test and refuse the next test's app start.
     */
    static void tearDown() throws ReflectiveOperationException {
        RxJavaPlugins.setComputationSchedulerHandler(null);
        for (Field field : MlKitContext.class.getDeclaredFields()) {
            if (field.getType() == AtomicReference.class) {
                field.setAccessible(true);
                ((AtomicReference<?>) field.get(null)).set(null);
            }
        }
    }

    /** The GL view's surface is made at the given size, on its GL thread. */
    static void makeSurface(GLSurfaceView view, GLSurfaceView.Renderer renderer, int width, int height) throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        view.queueEvent(() -> {
            renderer.onSurfaceCreated(null, null);
            renderer.onSurfaceChanged(null, width, height);
            done.countDown();
        });
        done.await(10, TimeUnit.SECONDS);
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
