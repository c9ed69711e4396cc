/*
 * Handles one launch type by starting the main activity configured in AdSdkConfig in a new task.
 */
package com.obraren.sceneadsdk.adcore.core.launch.handlers;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.obraren.sceneadsdk.adcore.core.AdSdkConfig;

import org.json.JSONObject;

import app.strings.StringDecoder;

public class MainActivityLaunchHandler extends LaunchHandler {
    @Override
    public boolean handle(Context context, String jsonStr) {
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            String type = jsonObject.optString(StringDecoder.decode(""));
            // A false return means this request is not for this handler.
            if (TextUtils.isEmpty(type) || !type.equals(StringDecoder.decode(""))) {
                return false;
            }

            // Claims the request even when no main activity is configured; it returns true without
            // starting anything.
            if (AdSdkConfig.getInstance() == null || AdSdkConfig.getInstance().getMainActivityClass() == null) {
                return true;
            }

            Intent intent = new Intent(context, AdSdkConfig.getInstance().getMainActivityClass());
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
        }
        // Parse errors and failures in startActivity both end up here as false.
        return false;
    }
}
