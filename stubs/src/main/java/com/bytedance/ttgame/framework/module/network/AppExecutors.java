// Stand-in for the host framework's executors, written for this project: only the main thread one.
package com.bytedance.ttgame.framework.module.network;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

public final class AppExecutors {
    private static final AppExecutors INSTANCE = new AppExecutors();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Executor mainThread = mainHandler::post;

    public static AppExecutors getInstance() {
        return INSTANCE;
    }

    /** Posts each task to the main looper. */
    public Executor mainThread() {
        return mainThread;
    }
}
