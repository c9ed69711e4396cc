/*
 * Wraps android.util.Log at four levels, mapping a null tag to the default tag and a null message
 * to the text "null" through String.valueOf.
 */
package com.obraren.sceneadsdk.base.utils.log;

import android.util.Log;

/**
 * The SDK's log: writes to the Android log, under a default tag when none is given.
 */
public class LogUtils {

    private static final String DEFAULT_TAG = "SceneAdSdk";

    private static String tag(String tag) {
        return tag == null ? DEFAULT_TAG : tag;
    }

    public static void logd(String tag, String msg) {
        Log.d(tag(tag), String.valueOf(msg));
    }

    public static void logi(String tag, String msg) {
        Log.i(tag(tag), String.valueOf(msg));
    }

    public static void logw(String tag, String msg) {
        Log.w(tag(tag), String.valueOf(msg));
    }

    public static void loge(String tag, String msg) {
        Log.e(tag(tag), String.valueOf(msg));
    }

    public static void loge(String tag, Throwable throwable) {
        // The throwable's string is the message, and the throwable is passed on too so its stack
        // trace is written.
        Log.e(tag(tag), String.valueOf(throwable), throwable);
    }
}
