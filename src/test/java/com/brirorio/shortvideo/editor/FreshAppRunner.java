package com.brirorio.shortvideo.editor;

import com.brirorio.shortvideo.testing.AppTestRunner;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.internal.bytecode.Sandbox;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.concurrent.atomic.AtomicReference;

/**
 * AppTestRunner for classes of several tests: Robolectric keeps one class loader across tests,
 * so ML Kit's context, which its content provider sets once per process, is cleared before and
 * after each test (a phone starts each process afresh).
 */
public class FreshAppRunner extends AppTestRunner {

    public FreshAppRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    private Sandbox sandbox;

    @Override
    protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
        this.sandbox = sandbox;
        clearMlKit();
        super.beforeTest(sandbox, method, bootstrappedMethod);
    }

    /** Also after each test, so that test classes run later in the same sandbox start clean. */
    @Override
    protected void finallyAfterTest(FrameworkMethod method) {
        super.finallyAfterTest(method);
        try {
            clearMlKit();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private void clearMlKit() throws ReflectiveOperationException {
        Class<?> mlKit = sandbox.getRobolectricClassLoader().loadClass("com.google.mlkit.common.sdkinternal.MlKitContext");
        for (Field field : mlKit.getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers()) && field.getType() == AtomicReference.class) {
                field.setAccessible(true);
                ((AtomicReference<?>) field.get(null)).set(null);
            }
        }
    }
}
