/*
 * Dispatches a launch JSON by offering it to a fixed chain of handlers and stopping at the first
 * that reports it handled; the result tells the caller whether any did.
 */
package com.obraren.sceneadsdk.adcore.core.launch;

import android.content.Context;

import com.obraren.sceneadsdk.adcore.core.launch.handlers.LaunchHandler;
import com.obraren.sceneadsdk.adcore.core.launch.handlers.MainActivityLaunchHandler;
import com.obraren.sceneadsdk.adcore.core.launch.handlers.ReflectLaunchHandler;
import com.obraren.sceneadsdk.adcore.core.launch.handlers.WebPageLaunchHandler;
import com.obraren.sceneadsdk.base.utils.log.LogUtils;

/**
 * Hands a launch JSON to each handler in turn until one handles it.
 */
public class LaunchDispatcher {

    private static final String TAG = "LaunchDispatcher";

    /**
     * Order matters: the main-activity handler is asked first, then the reflection one, then the
     * web page one, so an earlier handler wins on a JSON more than one could take.
     */
    private static final LaunchHandler[] HANDLERS = {
            new MainActivityLaunchHandler(),
            new ReflectLaunchHandler(),
            new WebPageLaunchHandler()
    };

    public static boolean dispatch(Context context, String jsonStr) {
        // Every JSON is logged before dispatch; the dialog test finds the launch param in this
        // tag's log.
        LogUtils.logd(TAG, "dispatch " + jsonStr);
        for (LaunchHandler handler : HANDLERS) {
            if (handler.handle(context, jsonStr)) {
                return true;
            }
        }
        return false;
    }
}
