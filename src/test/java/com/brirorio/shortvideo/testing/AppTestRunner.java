package com.brirorio.shortvideo.testing;

import com.brirorio.stubserver.StubServer;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.AndroidSandbox;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.Sandbox;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Runs a test the way a phone starts the app: the content providers of the manifest (Firebase's,
 * ML Kit's, ...) are installed before the Application's onCreate, and the app talks to the
 * backend stand-in on this machine, started once per test JVM.
 */
public class AppTestRunner extends RobolectricTestRunner {

    /** The ANDROID_ID the backend lists as a developer device (e-mail log-in). */
    public static final String DEV_DEVICE_ID = "robolectric-dev-device";

    private static StubServer server;

    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    public static synchronized StubServer server() throws IOException {
        if (server == null) {
            server = StubServer.start(0, List.of(DEV_DEVICE_ID));
            System.setProperty("shortvideo.endpoint", server.baseUrl());
            System.setProperty("shortvideo.cdn", server.downloadUrl());
        }
        return server;
    }

    /** The runner and the backend live outside the sandbox, so tests share the one server. */
    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquireClass(AppTestRunner.class)
                .doNotAcquirePackage("com.brirorio.stubserver")
                .build();
    }

    @Override
    protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
        server();
        // Every test starts the app afresh in the same sandbox, as a new process would: ML Kit's
        // init provider refuses a second start, so it forgets the first; EventBus forgets the
        // subscribers (screens) of the tests before.
        ClassLoader app = sandbox.getRobolectricClassLoader();
        for (Field field : app.loadClass("com.google.mlkit.common.sdkinternal.MlKitContext").getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers()) && field.getType() == AtomicReference.class) {
                field.setAccessible(true);
                ((AtomicReference<?>) field.get(null)).set(null);
            }
        }
        Field eventBus = app.loadClass("de.greenrobot.event.EventBus").getDeclaredField("defaultInstance");
        eventBus.setAccessible(true);
        eventBus.set(null, null);
        Object environment = ((AndroidSandbox) sandbox).getTestEnvironment();
        environment.getClass().getMethod("setInstallContentProviders", boolean.class).invoke(environment, true);
        super.beforeTest(sandbox, method, bootstrappedMethod);
    }

    /**
     * The test's process ends with it, as on a phone: answers still on their way are let arrive,
     * then Robolectric drops them with the main looper's queue instead of delivering them into
     * the next test's app.
     */
    @Override
    protected void afterTest(FrameworkMethod method, Method bootstrappedMethod) {
        try {
            server.awaitQuiet(200);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        super.afterTest(method, bootstrappedMethod);
    }
}
