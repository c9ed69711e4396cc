/*
 * Routes a JSON launch request. launch parses the request, records its launch source and entry
 * point through AdSdkConfig and StatisticsManager, and can restart the main activity. It then
 * tries two optional entry points found by reflection and falls back to LaunchDispatcher.dispatch
 * when neither reports success. The static block resolves those entry points once, when the class
 * loads. makeLaunch builds a request string from a type and a params object, and the two inject
 * helpers copy route and launch-type data into an Intent for the handlers.
 */
package com.obraren.sceneadsdk.adcore.core.launch;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.obraren.sceneadsdk.adcore.core.AdSdkConfig;
import com.obraren.sceneadsdk.statistics.StatisticsManager;

import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;

import app.strings.StringDecoder;

public class LaunchUtils {

    /**
     * Tried first by launch; stays null when the lookup fails, and launch then skips it.
     */
    private static Method sLaunch2;
    private static Method sLaunchContent;

    // Optional launch entry points, looked up by reflection; missing ones stay null
    static {
        try {
            // Each lookup has its own try block, so a failed first lookup does not stop the
            // second; errors are swallowed and leave the field null.
            final Class<?> clazz = Class.forName(StringDecoder.decode(""));
            final String methodName = StringDecoder.decode("");
            sLaunch2 = clazz.getMethod(methodName,
                    Context.class, String.class);
        } catch (Exception e) {
        }

        try {
            final Class<?> clazz = Class.forName(StringDecoder.decode(""));
            final String methodName = StringDecoder.decode("");
            sLaunchContent = clazz.getMethod(methodName,
                    Context.class, String.class);
        } catch (Exception e) {
        }
    }

    /**
     * Does nothing when either argument is null. Otherwise the extra is always written, because
     * optString gives an empty string for a missing key.
     */
    public static void injectBackRouteIntoIntent(Intent intent, JSONObject intentJson) {
        if (intent == null
                || intentJson == null) {
            return;
        }

        String backRoute = intentJson.optString(StringDecoder.decode(""));
        intent.putExtra(StringDecoder.decode(""), backRoute);

    }


    /**
     * A launch type is required, but the url is optional: an empty url adds no extra at all rather
     * than an empty one.
     */
    public static void injectLaunchTypeToIntent(Intent intent, String launchType, String launchUrl) {
        if (intent == null || TextUtils.isEmpty(launchType)) {
            return;
        }

        intent.putExtra(StringDecoder.decode(""), launchType);

        if (!TextUtils.isEmpty(launchUrl)) {
            intent.putExtra(StringDecoder.decode(""), launchUrl);
        }
    }

    /**
     * The first try block only has side effects. A malformed jsonStr is swallowed there, and the
     * raw string is still passed on to the launch chain below.
     */
    public static void launch(Context context, String jsonStr) {
        try {
            JSONObject json = new JSONObject(jsonStr);
            JSONObject params = json.optJSONObject(StringDecoder.decode(""));
            if (params != null) {
                String launchSource = params.optString(StringDecoder.decode(""));
                if (!TextUtils.isEmpty(launchSource)) {
                    AdSdkConfig.setLaunchSource(launchSource);
                }

                String enterFrom = params.optString(StringDecoder.decode(""));
                // Called even when the key is absent, in which case it records an empty string.
                StatisticsManager.recordPageEnterFrom(enterFrom);

                // Defaults to false. NEW_TASK is needed because the context may not be an
                // Activity.
                boolean relaunch = params.optBoolean(StringDecoder.decode(""), false);
                if (relaunch && AdSdkConfig.getInstance() != null
                        && AdSdkConfig.getInstance().getMainActivityClass() != null) {
                    Intent intent = new Intent(context, AdSdkConfig.getInstance().getMainActivityClass());
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            }
        } catch (Exception e) {
        }

        // Each later stage runs only if every earlier one returned false, threw, or was null. A
        // result that cannot be cast to boolean throws here, is caught, and leaves launchSuc
        // false.
        boolean launchSuc = false;
        try {
            if (sLaunch2 != null) {
                launchSuc = (boolean) sLaunch2.invoke(null, context, jsonStr);
            }
        } catch (Exception e) {
        }

        if (!launchSuc) {
            try {
                if (sLaunchContent != null) {
                    launchSuc = (boolean) sLaunchContent.invoke(null, context, jsonStr);
                }
            } catch (Exception e) {
            }
        }

        // Fall back to the built-in dispatcher when no reflective entry point handled it
        if (!launchSuc) {
            LaunchDispatcher.dispatch(context, jsonStr);
        }
    }

    /**
     * If paramsJson does not parse, the JSONException is caught after the type is stored, so the
     * result holds only the type.
     */
    public static String makeLaunch(String launchType, String paramsJson) {
        JSONObject result = new JSONObject();
        try {
            result.put(StringDecoder.decode(""), launchType);
            result.put(StringDecoder.decode(""), new JSONObject(paramsJson));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result.toString();
    }
}
