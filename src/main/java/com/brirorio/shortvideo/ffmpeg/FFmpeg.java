package com.brirorio.shortvideo.ffmpeg;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Runs the ffmpeg binary with a command line and reports through an
 * {@link FFcommandExecuteResponseHandler}: onStart, onProgress with each output line, then
 * onSuccess (exit code 0) or onFailure with the whole output, then onFinish.
 * The binary is the one named by the system property {@value #BINARY_PROPERTY}, by default
 * "ffmpeg" found on the PATH.
 */
public class FFmpeg {

    /** System property naming the ffmpeg binary (a path, or a name looked up on the PATH). */
    public static final String BINARY_PROPERTY = "shortvideo.ffmpeg";

    private static FFmpeg instance;

    private final FFbinaryContextProvider context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private FFmpeg(FFbinaryContextProvider context) {
        this.context = context;
        Log.setDebug(Util.isDebug(context.provide()));
    }

    public static synchronized FFmpeg getInstance(final Context context) {
        if (instance == null) {
            final Context appContext = context.getApplicationContext();
            instance = new FFmpeg(new FFbinaryContextProvider() {
                @Override
                public Context provide() {
                    return appContext;
                }
            });
        }
        return instance;
    }

    private static String binary() {
        return System.getProperty(BINARY_PROPERTY, "ffmpeg");
    }

    /**
     * True when the binary starts and answers "-version" with exit code 0.
     */
    public boolean isSupported() {
        try {
            Process process = new ProcessBuilder(binary(), "-version").redirectErrorStream(true).start();
            process.getOutputStream().close();
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            while (reader.readLine() != null) {
                // drained so the process can exit
            }
            return process.waitFor() == 0;
        } catch (IOException | InterruptedException e) {
            Log.e("ffmpeg binary not usable: " + binary(), e);
            return false;
        }
    }

    /**
     * Runs the command (arguments after the binary) on a background thread. onStart is called at
     * once on the calling thread; the other callbacks arrive on the main thread.
     */
    public FFtask execute(String[] cmd, FFcommandExecuteResponseHandler handler) {
        Task task = new Task(cmd, handler, true);
        handler.onStart();
        new Thread(task, "ffmpeg").start();
        return task;
    }

    /**
     * Runs the command on the calling thread, which it blocks until ffmpeg exits, calling the
     * handler on that same thread. Returns whether ffmpeg exited with code 0.
     */
    public boolean executeSync(String[] cmd, FFcommandExecuteResponseHandler handler) {
        Task task = new Task(cmd, handler, false);
        handler.onStart();
        task.run();
        return task.succeeded;
    }

    private class Task implements FFtask, Runnable {
        private final String[] cmd;
        private final FFcommandExecuteResponseHandler handler;
        private final boolean onMainThread;
        private volatile Process process;
        private volatile boolean completed = false;
        private volatile boolean succeeded = false;

        Task(String[] cmd, FFcommandExecuteResponseHandler handler, boolean onMainThread) {
            this.cmd = cmd;
            this.handler = handler;
            this.onMainThread = onMainThread;
        }

        private void deliver(Runnable callback) {
            if (onMainThread) {
                mainHandler.post(callback);
            } else {
                callback.run();
            }
        }

        @Override
        public void run() {
            List<String> command = new ArrayList<>();
            command.add(binary());
            command.addAll(Arrays.asList(cmd));
            StringBuilder output = new StringBuilder();
            try {
                process = new ProcessBuilder(command).redirectErrorStream(true).start();
                // ffmpeg gets no input on stdin.
                process.getOutputStream().close();
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                    String line;
                    while ((line = reader.readLine()) != null) {
                        output.append(line).append('\n');
                        final String progress = line;
                        deliver(() -> handler.onProgress(progress));
                    }
                    succeeded = process.waitFor() == 0;
                }
            } catch (IOException | InterruptedException e) {
                Log.e("ffmpeg run failed", e);
                output.append(e).append('\n');
                if (process != null) {
                    process.destroy();
                }
            }
            completed = true;
            final String message = output.toString();
            final boolean ok = succeeded;
            deliver(() -> {
                if (ok) {
                    handler.onSuccess(message);
                } else {
                    handler.onFailure(message);
                }
                handler.onFinish();
            });
        }

        @Override
        public boolean isProcessCompleted() {
            return completed;
        }

        @Override
        public boolean killRunningProcess() {
            Process running = process;
            if (running == null || completed) {
                return false;
            }
            running.destroy();
            return true;
        }
    }
}
