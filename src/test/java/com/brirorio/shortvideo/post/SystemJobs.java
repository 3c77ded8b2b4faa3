package com.brirorio.shortvideo.post;

import android.app.job.JobInfo;
import android.app.job.JobWorkItem;
import android.content.Intent;

import androidx.core.app.JobIntentService;

import com.brirorio.shortvideo.testing.Wait;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowJobScheduler;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The system's part of JobIntentService work: Robolectric's JobScheduler keeps only the job, so
 * this one also keeps the work items the app enqueues, and runs them as the system would (the
 * service created, each item handled on a worker thread while the main looper runs).
 */
@Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
public class SystemJobs extends ShadowJobScheduler.ShadowJobSchedulerImpl {

    static final List<Intent> QUEUED = new ArrayList<>();

    @Implementation
    @Override
    public int enqueue(JobInfo job, JobWorkItem work) {
        QUEUED.add(work.getIntent());
        return super.enqueue(job, work);
    }

    /** Handles every queued work item with a new instance of the service, until done. */
    static void runQueued(Class<? extends JobIntentService> service) throws Exception {
        List<Intent> work = new ArrayList<>(QUEUED);
        QUEUED.clear();
        JobIntentService instance = Robolectric.buildService(service).create().get();
        Method handle = service.getDeclaredMethod("onHandleWork", Intent.class);
        handle.setAccessible(true);
        AtomicReference<Object> end = new AtomicReference<>();
        Thread thread = new Thread(() -> {
            try {
                for (Intent intent : work) {
                    handle.invoke(instance, intent);
                }
                end.set(Boolean.TRUE);
            } catch (Throwable e) {
                end.set(e);
            }
        }, "job-worker");
        thread.start();
        Wait.until(() -> end.get() != null);
        if (end.get() instanceof Throwable) {
            throw new AssertionError((Throwable) end.get());
        }
    }
}
