/*
 * Attaches an ad-path pair to outgoing data, using the pair's first and second values.
 * insertAdPathToLaunchJson adds them as a nested object inside a launch JSON string.
 * insertAdPathToUrl adds them as two query parameters on a share URL.
 */
package com.obraren.sceneadsdk.statistics;

import android.net.Uri;
import android.text.TextUtils;

import app.strings.StringDecoder;

import com.obraren.sceneadsdk.base.common.text.TextPair;

import org.json.JSONException;
import org.json.JSONObject;

public class StatisticsUtil {

    /**
     * 将"广告后缀pair"合入到启动json中
     */
    public static String insertAdPathToLaunchJson(String launchJson, TextPair adPathPair) {
        String paramName = StringDecoder.decode("");
        try {
            // A launchJson that is not valid JSON throws here, and the catch then returns the
            // input unchanged.
            JSONObject jo = new JSONObject(launchJson);
            // An existing nested object is reused so its other keys survive, and only the two pair
            // keys are overwritten.
            JSONObject joPath = jo.optJSONObject(paramName);
            if (null == joPath) {
                joPath = new JSONObject();
            }
            joPath.put(StringDecoder.decode(""), adPathPair.getFirst());
            joPath.put(StringDecoder.decode(""), adPathPair.getSecond());
            jo.put(paramName, joPath);
            launchJson = jo.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return launchJson;
    }

    /**
     * 将广告后缀pair 添加到分享链接中
     */
    public static String insertAdPathToUrl(String shareUrl, TextPair adPathPair) {
        // A null or empty URL is returned as is, without parsing.
        if (TextUtils.isEmpty(shareUrl)) {
            return shareUrl;
        }
        Uri uri = Uri.parse(shareUrl);
        Uri.Builder builder = uri.buildUpon();

        String tag = adPathPair.getFirst();
        // appendQueryParameter adds rather than replaces, so a URL that already has these
        // parameters ends up with them twice.
        builder.appendQueryParameter(StringDecoder.decode(""), tag);
        String suffix = adPathPair.getSecond();
        builder.appendQueryParameter(StringDecoder.decode(""), suffix);
        return builder.toString();
    }
}
