/*
 * Keeps a lazily created main-thread Handler plus one background HandlerThread and its Handler,
 * and offers immediate, delayed and cancelling operations on them. Null runnables are ignored
 * everywhere. Both handlers are created on first use under the ThreadUtils.class lock. The
 * background thread is started on the first postBackgroundDelayed, and nothing here quits it.
 */
package com.obraren.sceneadsdk.base.utils.thread;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import app.strings.StringDecoder;

public class ThreadUtils {

    private static Handler mainHandler;
    private static Handler backgroundHandler;
    private static HandlerThread backgroundThread;

    /**
     * Being static synchronized, this locks ThreadUtils.class, the same monitor runOnMainOrPost
     * uses, so only one main Handler is ever assigned.
     */
    private static synchronized void initMainHandler(){
        if (mainHandler == null){
            mainHandler = new Handler(Looper.getMainLooper());
        }
    }

    /**
     * Double-checked so the lock is taken only until the background thread exists; the thread must
     * be started before getLooper can return its Looper.
     */
    private static void initBackgroundHandler(){
        if (backgroundHandler == null){
            synchronized (ThreadUtils.class){
                if (backgroundHandler == null){
                    backgroundThread = new HandlerThread(StringDecoder.decode(""));
                    backgroundThread.start();
                    backgroundHandler = new Handler(backgroundThread.getLooper());
                }
            }
        }
    }

    /**
     * 移除主线程上的任务
     * @param runnable 需要移除的任务
     */
    public static void removeMainCallbacks(Runnable runnable){
        // If the main Handler was never created, nothing can be queued on it, so there is nothing
        // to remove.
        if (runnable != null && mainHandler != null){
            mainHandler.removeCallbacks(runnable);
        }
    }

    /**
     * 取消任务
     * @param runnable 需要取消的任务
     */
    public static void cancelRunnable(Runnable runnable){
        if (runnable == null)return;
        // This goes to TaskExecutor, not to this class's handlers; tasks posted to the main
        // Handler are removed with removeMainCallbacks instead.
        TaskExecutor.removeCallbacks(runnable);
    }

    public static void postBackgroundDelayed(Runnable r, long delay){
        if (r == null)return;
        initBackgroundHandler();
        backgroundHandler.postDelayed(r, delay);
    }

    /**
     * 主线程执行（总是post到主线程队列）
     *
     * @param r 需要运行的任务
     */
    public static void runOnMain(Runnable r) {
        // With alwaysPost true the task is queued even when called on the main thread, so it runs
        // after the current message rather than inside the caller.
        runOnMainOrPost(r, true);
    }

    /**
     * 在主线程运行任务r
     *
     * @param r      需要运行的任务
     * @param alwaysPost 为false且当前线程是主线程时直接执行任务，否则post到主线程
     */
    public static void runOnMainOrPost(Runnable r, boolean alwaysPost) {
        if (r == null) return;
        if (mainHandler == null) {
            synchronized (ThreadUtils.class) {
                if (mainHandler == null) {
                    mainHandler = new Handler(Looper.getMainLooper());
                }
            }
        }
        // Example: on the main thread with alwaysPost false, r runs before this method returns;
        // from a worker thread, or with alwaysPost true, it is queued.
        if (Looper.myLooper() == Looper.getMainLooper() && !alwaysPost) {
            r.run();
        } else {
            mainHandler.post(r);
        }
    }

    /**
     * 延时millis毫秒在主线程运行任务
     *
     * @param r      需要运行的任务
     * @param millis 延时，单位毫秒
     */
    public static void postMainDelayed(Runnable r, long millis) {
        if (r == null) return;
        initMainHandler();
        mainHandler.postDelayed(r, millis);
    }

}
