package com.obraren.sceneadsdk.base.utils.thread;

/**
 * The SDK's task executor; here it cancels the tasks waiting on the main thread.
 */
public class TaskExecutor {

    public static void removeCallbacks(Runnable runnable) {
        ThreadUtils.removeMainCallbacks(runnable);
    }
}
