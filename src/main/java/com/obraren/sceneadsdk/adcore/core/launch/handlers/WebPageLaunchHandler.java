/*
 * Handles the web-page launch type. It copies a fixed set of params fields into Intent extras,
 * with a default for each missing boolean, and starts one of two web view activities chosen by an
 * integer in params. LaunchUtils adds the back-route and launch-type extras, and StatisticsUtil
 * builds an ad-tagged url from the base url and a text pair.
 */
package com.obraren.sceneadsdk.adcore.core.launch.handlers;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.obraren.sceneadsdk.adcore.core.launch.LaunchUtils;
import com.obraren.sceneadsdk.adcore.web.CommonWebViewActivity;
import com.obraren.sceneadsdk.adcore.web.CommonWebViewStyle1Activity;
import com.obraren.sceneadsdk.base.common.text.TextPair;
import com.obraren.sceneadsdk.statistics.StatisticsUtil;

import org.json.JSONObject;

import app.strings.StringDecoder;

public class WebPageLaunchHandler extends LaunchHandler {
    @Override
    public boolean handle(Context context, String jsonStr) {
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            String type = jsonObject.optString(StringDecoder.decode(""));
            JSONObject params = jsonObject.optJSONObject(StringDecoder.decode(""));

            // Unlike the reflection handler, this one rejects a request with a null params object.
            if (TextUtils.isEmpty(type) || !type.equals(StringDecoder.decode("")) || params == null) {
                return false;
            }

            // optInt gives 0 for a missing or non-numeric value, so such requests open
            // CommonWebViewActivity.
            int launchType = params.optInt(StringDecoder.decode(""));
            final Intent intent = new Intent();
            intent.putExtra(StringDecoder.decode(""), launchType);
            intent.putExtra(StringDecoder.decode(""), params.optString(StringDecoder.decode("")));
            final String url = params.optString(StringDecoder.decode(""));
            intent.putExtra(StringDecoder.decode(""), url);
            // Missing boolean keys take the defaults written here: some true, most false.
            intent.putExtra(StringDecoder.decode(""), params.optBoolean(StringDecoder.decode(""), true));
            intent.putExtra(StringDecoder.decode(""), params.optBoolean(StringDecoder.decode(""), false));
            intent.putExtra(StringDecoder.decode(""), params.optBoolean(StringDecoder.decode(""), false));
            intent.putExtra(StringDecoder.decode(""), params.optString(StringDecoder.decode("")));
            intent.putExtra(StringDecoder.decode(""), params.optBoolean(StringDecoder.decode(""), false));
            intent.putExtra(StringDecoder.decode(""), params.optBoolean(StringDecoder.decode(""), false));
            intent.putExtra(StringDecoder.decode(""), params.optBoolean(StringDecoder.decode(""), false));
            intent.putExtra(StringDecoder.decode(""), params.optBoolean(StringDecoder.decode(""), true));
            intent.putExtra(StringDecoder.decode(""), params.optString(StringDecoder.decode("")));
            intent.putExtra(StringDecoder.decode(""), params.optBoolean(StringDecoder.decode(""), false));
            intent.putExtra(StringDecoder.decode(""), params.optString(StringDecoder.decode("")));
            intent.putExtra(StringDecoder.decode(""), params.optString(StringDecoder.decode("")));
            intent.putExtra(StringDecoder.decode(""), params.optString(StringDecoder.decode("")));
            intent.putExtra(StringDecoder.decode(""), params.optString(StringDecoder.decode("")));
            intent.putExtra(StringDecoder.decode(""), params.optString(StringDecoder.decode("")));
            intent.putExtra(StringDecoder.decode(""), params.optString(StringDecoder.decode("")));
            intent.putExtra(StringDecoder.decode(""), params.optBoolean(StringDecoder.decode(""), true));
            intent.putExtra(StringDecoder.decode(""), params.optBoolean(StringDecoder.decode(""), true));
            String pairFirst = params.optString(StringDecoder.decode(""));
            String pairSecond = params.optString(StringDecoder.decode(""));
            intent.putExtra(StringDecoder.decode(""), pairFirst);
            intent.putExtra(StringDecoder.decode(""), pairSecond);
            // The raw url and the pair are passed even when either is empty; the original url also
            // stays in its own extra.
            String adUrl = StatisticsUtil.insertAdPathToUrl(url, new TextPair(pairFirst, pairSecond));
            intent.putExtra(StringDecoder.decode(""), adUrl);
            // setFlags replaces any earlier flags. NEW_TASK is needed because the context may not
            // be an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // optBoolean without a default gives false for a missing key.
            intent.putExtra(StringDecoder.decode(""), params.optBoolean(StringDecoder.decode("")));

            LaunchUtils.injectBackRouteIntoIntent(intent, params);

            // The url is passed as well; when it is empty, only the launch-type extra is added.
            LaunchUtils.injectLaunchTypeToIntent(intent, StringDecoder.decode(""), url);


            // Only the value 1 selects CommonWebViewStyle1Activity. Every other value, including
            // 0, takes the else branch.
            if (launchType == 1) {
                intent.setClass(context, CommonWebViewStyle1Activity.class);
                // Two more boolean extras are fixed to false for this activity, whatever params
                // contain.
                intent.putExtra(StringDecoder.decode(""), false);
                intent.putExtra(StringDecoder.decode(""), false);
            } else {
                // value is read but not used
                params.optString(StringDecoder.decode(""));
                intent.setClass(context, CommonWebViewActivity.class);
            }
            // Exceptions from parsing or startActivity are printed and return false.
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
