/*
 * Records statistics events by writing the event name and its properties to the info log through
 * one lazily made singleton. It also keeps the page-entry source in a static and adds an entry
 * path to a launch JSON through StatisticsUtil.
 */
package com.obraren.sceneadsdk.statistics;

import android.content.Context;

import com.obraren.sceneadsdk.base.common.text.TextPair;
import com.obraren.sceneadsdk.base.utils.log.LogUtils;

import org.json.JSONObject;

/**
 * Records the SDK's statistics events; here they go to the log.
 */
public class StatisticsManager {

    private static final String TAG = "StatisticsManager";
    private static StatisticsManager ins;
    private static String pageEnterFrom;

    private StatisticsManager() {
    }

    /**
     * Synchronized so that concurrent first calls make just one instance.
     */
    public static synchronized StatisticsManager getIns(Context context) {
        if (ins == null) {
            ins = new StatisticsManager();
        }
        return ins;
    }

    public static void recordPageEnterFrom(String enterFrom) {
        pageEnterFrom = enterFrom;
    }

    /**
     * The two values become one TextPair; StatisticsUtilTest shows such a pair nested into the
     * JSON, and text that isn't JSON returned unchanged.
     */
    public static String addEnterFromToLaunchParam(String launchParam, String enterFrom, String enterFromDetail) {
        return StatisticsUtil.insertAdPathToLaunchJson(launchParam, new TextPair(enterFrom, enterFromDetail));
    }

    public void doStatistics(String event, JSONObject properties) {
        LogUtils.logi(TAG, event + " " + properties);
    }
}
