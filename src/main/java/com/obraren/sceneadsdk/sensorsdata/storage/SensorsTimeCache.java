/*
 * Keeps a last timestamp in memory, backed by a preferences file, and every set writes to both.
 */
package com.obraren.sceneadsdk.sensorsdata.storage;

import app.strings.StringDecoder;

import com.obraren.sceneadsdk.adcore.core.AdSdkConfig;
import com.obraren.sceneadsdk.base.utils.prefs.SpCache;

/**
 * SharedPreferences中时间的内存缓存
 */
public class SensorsTimeCache {

    private final SpCache store;

    private long lastTimestamp;

    public SensorsTimeCache() {
        store = new SpCache(AdSdkConfig.getApplication(),StringDecoder.decode(""));
        lastTimestamp = 0;
    }

    public void setLastTimestamp(long timestamp) {
        store.putLong(StringDecoder.decode(""), timestamp);
        lastTimestamp = timestamp;
    }

    public long getLastTimestamp() {
        long now = System.currentTimeMillis();
        // The refresh compares now with the timestamp value itself, not with when it was loaded.
        // Starting from 0, the first call reads storage. A value set at 1 000 000 and read at 1
        // 020 000 differs by 20 000, under 30 000, so no read happens. A stored value older than
        // 30 s makes every call read storage again.
        if (now - lastTimestamp > getCacheDuration()) {
            lastTimestamp = store.getLong(StringDecoder.decode(""));
        }
        return lastTimestamp;
    }

    /**
     * 获取缓存的有效时长
     * 默认，缓存时效 30s
     */
    public long getCacheDuration() {
        return 30 * 1000;
    }
}
