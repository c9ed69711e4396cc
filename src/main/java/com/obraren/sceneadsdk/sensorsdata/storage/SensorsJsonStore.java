/*
 * Saves and loads one JSON object as its text in a named SpCache preferences file.
 */
package com.obraren.sceneadsdk.sensorsdata.storage;

import app.strings.StringDecoder;

import android.text.TextUtils;

import com.obraren.sceneadsdk.adcore.core.AdSdkConfig;
import com.obraren.sceneadsdk.base.utils.prefs.SpCache;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SharedPreferences中JSON的存储实现类
 */
public class SensorsJsonStore {

    private final SpCache preferences;


    public SensorsJsonStore() {
        preferences = new SpCache(AdSdkConfig.getApplication(),StringDecoder.decode(""));
    }

    public void saveJson(JSONObject json) {
        // json must be non-null, and its full text replaces whatever was stored before.
        preferences.putString(StringDecoder.decode(""), json.toString());
    }

    public JSONObject loadJson() {
        String content = preferences.getString(StringDecoder.decode(""));
        JSONObject result;
        // A missing or empty value gives an empty JSONObject, but stored text that fails to parse
        // gives null, so callers must handle both an empty object and null.
        if (TextUtils.isEmpty(content)) {
            result = new JSONObject();
        } else {
            try {
                result = new JSONObject(content);
            } catch (JSONException e) {
                e.printStackTrace();
                result = null;
            }
        }
        return result;
    }
}
