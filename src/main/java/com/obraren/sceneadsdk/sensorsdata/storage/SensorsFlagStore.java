/*
 * Persists one boolean flag in a named SpCache preferences file. isFlag returns true until setFlag
 * has stored a value, so a value is only false after an explicit setFlag(false).
 */
package com.obraren.sceneadsdk.sensorsdata.storage;

import app.strings.StringDecoder;

import com.obraren.sceneadsdk.adcore.core.AdSdkConfig;
import com.obraren.sceneadsdk.base.utils.prefs.SpCache;

/**
 * SharedPreferences存储Boolean的实现类
 */
public class SensorsFlagStore {

    private final SpCache preferences;

    public SensorsFlagStore() {
        preferences = new SpCache(AdSdkConfig.getApplication(),StringDecoder.decode(""));
    }

    public void setFlag(boolean firstStart) {
        preferences.putBoolean(StringDecoder.decode(""), firstStart);
    }

    public boolean isFlag() {
        return preferences.getBoolean(StringDecoder.decode(""), true);
    }
}
