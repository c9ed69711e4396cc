/*
 * Replaces the Handler inside a Toast's inner object with a HandlerProxy that wraps the original
 * one, using reflection fields resolved once at class load. If that lookup fails, the fields stay
 * null, so hookHandler only prints the resulting exception and leaves the toast unchanged.
 */
package com.obraren.sceneadsdk.base.utils.toast;

import android.os.Handler;
import android.widget.Toast;

import app.strings.StringDecoder;

import java.lang.reflect.Field;

/**
 * 通过HandlerProxy替换Toast内部对象持有的Handler
 */
public class ToastHandlerHook extends Toast {

    private static Field innerObjectField;
    private static Field handlerField;

    static {
        try {
            innerObjectField = Toast.class.getDeclaredField(StringDecoder.decrypt(""));
            innerObjectField.setAccessible(true);
            // Looked up on the declared type of the inner field, not on Toast itself.
            handlerField = innerObjectField.getType().getDeclaredField(StringDecoder.decrypt(""));
            handlerField.setAccessible(true);
        } catch (Exception ignored) {
        }
    }

    public static void hookHandler(Toast toast) {
        try {
            Object inner = innerObjectField.get(toast);
            Handler originHandler = (Handler) handlerField.get(inner);
            handlerField.set(inner, new HandlerProxy(originHandler));
        } catch (Exception e) {
            // 防止hook失败引起错误
            e.printStackTrace();
        }
    }

    protected ToastHandlerHook() {
        super(null);
    }

}
