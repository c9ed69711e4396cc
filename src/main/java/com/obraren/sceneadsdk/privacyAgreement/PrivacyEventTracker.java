/*
 * Sends analytics events through the shared tracker singleton, each with a JSON object of integer
 * properties. The two pair methods send type and optionType under their own event names, and the
 * third sends a single count.
 */
package com.obraren.sceneadsdk.privacyAgreement;

import app.strings.StringDecoder;

import com.obraren.sceneadsdk.sensorsdata.SensorsDataTracker;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 隐私数据上报
 */
public class PrivacyEventTracker {

    public static void reportPairEventOne(int optionType, int type) {
        JSONObject jsonObject = new JSONObject();
        // A JSONException from put only prints its trace, and the event is still tracked with
        // whatever properties were added before it.
        try {
            jsonObject.put(StringDecoder.decode(""), type);
            jsonObject.put(StringDecoder.decode(""), optionType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        SensorsDataTracker.getInstance().track(StringDecoder.decode(""), jsonObject);
    }

    public static void reportPairEventTwo(int optionType, int type) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(StringDecoder.decode(""), type);
            jsonObject.put(StringDecoder.decode(""), optionType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        SensorsDataTracker.getInstance().track(StringDecoder.decode(""), jsonObject);
    }

    /**
     * count is sent as given, with no range check.
     */
    public static void reportSingleValue(int count) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(StringDecoder.decode(""), count);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        SensorsDataTracker.getInstance().track(StringDecoder.decode(""), jsonObject);
    }
}
