/*
 * Handles one launch type by calling a static three-argument method found by reflection, passing
 * it the calling Activity and two strings taken from params. When the context is not an Activity,
 * it logs an error and sends it as a statistics event instead, and it still returns true.
 */
package com.obraren.sceneadsdk.adcore.core.launch.handlers;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.obraren.sceneadsdk.base.utils.log.LogUtils;
import com.obraren.sceneadsdk.statistics.StatisticsManager;

import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;

import app.strings.StringDecoder;

public class ReflectLaunchHandler extends LaunchHandler {

    @Override
    public boolean handle(Context context, String jsonStr) {
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            String type = jsonObject.optString(StringDecoder.decode(""));
            JSONObject params = jsonObject.optJSONObject(StringDecoder.decode(""));
            // params is read before the type check and may be null. It is only used in the
            // Activity branch, where a null params throws and the request ends as false.
            if (TextUtils.isEmpty(type) || !type.equals(StringDecoder.decode(""))) {
                return false;
            }
            if (context instanceof Activity) {
                String firstParam = params.optString(StringDecoder.decode(""));
                String secondParam = params.optString(StringDecoder.decode(""));
                Class<?> clazz = Class.forName(StringDecoder.decode(""));
                Method method = clazz.getDeclaredMethod(
                        StringDecoder.decode(""),
                        Activity.class,
                        String.class,
                        String.class);
                // Lets getDeclaredMethod's result be invoked even when it is not public.
                method.setAccessible(true);
                method.invoke(null, context, firstParam, secondParam);
                return true;
            } else {
                // The same message is logged and then stored in the statistics payload.
                String errorMessage = StringDecoder.decode("");
                LogUtils.loge(null, errorMessage);
                JSONObject object = new JSONObject();
                try {
                    object.put(StringDecoder.decode(""), StringDecoder.decode(""));
                    object.put(StringDecoder.decode(""), errorMessage);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                StatisticsManager.getIns(context).doStatistics(StringDecoder.decode(""), object);
            }
            // Reached only from the non-Activity branch, so that failure still counts as handled.
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            // Every exception returns false; a missing class gets one extra log line.
            if (e instanceof ClassNotFoundException) {
                LogUtils.loge(null, StringDecoder.decode(""));
            }
        }
        return false;
    }
}
