/*
 * Wraps a named SpCache preferences file that holds one string under a single key. setStoredString
 * overwrites the previous value, and getStoredString returns whatever SpCache gives for that key,
 * including its result when nothing was stored.
 */
package com.obraren.sceneadsdk.sensorsdata.storage;

import app.strings.StringDecoder;

import com.obraren.sceneadsdk.adcore.core.AdSdkConfig;
import com.obraren.sceneadsdk.base.utils.prefs.SpCache;

/**
 * SharedPreferences存储字符串实现类
 */
public class SensorsStringStore {

    private final SpCache preferences;

    public SensorsStringStore() {
        preferences = new SpCache(AdSdkConfig.getApplication(),StringDecoder.decode(""));
    }

    public void setStoredString(String string) {
        preferences.putString(StringDecoder.decode(""), string);
    }

    public String getStoredString() {
        return preferences.getString(StringDecoder.decode(""));
    }
}
