package com.obraren.sceneadsdk.base.utils.toast;

import android.os.Handler;
import android.os.Message;

import com.obraren.sceneadsdk.base.utils.log.LogUtils;

/**
 * Hands each message to the Toast's own handler, and keeps an exception it throws
 * (such as a window token gone stale) from crashing the main thread.
 */
public class HandlerProxy extends Handler {

    private static final String TAG = "HandlerProxy";
    private final Handler origin;

    public HandlerProxy(Handler origin) {
        super(origin.getLooper());
        this.origin = origin;
    }

    @Override
    public void handleMessage(Message msg) {
        try {
            origin.handleMessage(msg);
        } catch (Exception e) {
            LogUtils.loge(TAG, e);
        }
    }
}
