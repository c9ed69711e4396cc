/*
 * Holds a process-wide map from ad platform key to AdSourceIDConfig, filled from AdConfigCache.
 * init must run before getInstance, which otherwise throws IllegalStateException. Each init
 * replaces the map with the cache's current contents, and release clears the map and then reloads
 * it.
 */
package com.obraren.sceneadsdk.config;

import android.content.Context;

import app.strings.StringDecoder;

import com.obraren.sceneadsdk.adcore.ad.loader.cache.AdConfigCache;
import com.obraren.sceneadsdk.adcore.ad.loader.config.AdSourceIDConfig;
import com.obraren.sceneadsdk.base.utils.log.LogUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 广告平台配置管理,主要是广告平台id
 */
public class AdSourceConfigManager {
    public static final String TAG = StringDecoder.decode("");
    /**
     * Created by the first initWithContext call and never set back to null.
     */
    private static AdSourceConfigManager instance;

    private Map<String, AdSourceIDConfig> configMap = new HashMap<>();

    private AdSourceConfigManager(){}

    public static AdSourceConfigManager getInstance(){
        if(instance == null){
            throw new IllegalStateException(StringDecoder.decode(""));
        }
        return instance;
    }

    public static void init(){
        initWithContext(null);
    }

    /**
     * The context argument is never read, and init passes null for it.
     */
    @Deprecated
    public static void initWithContext(Context context){
        if(instance == null){
            instance = new AdSourceConfigManager();
        }

        instance.configMap = AdConfigCache.getSourceIdConfigs();
        String msg = StringDecoder.decode("") + instance.configMap.toString();
        LogUtils.logd(TAG, msg);
    }

    public static void release() {
        if (instance != null) {
            // Clears the old map before init puts a freshly loaded one from the cache in its
            // place.
            instance.configMap.clear();
        }
        init();
    }

    public AdSourceIDConfig getConfig(String adPlatform){
        // Returns null both when the map is absent and when the platform key is missing.
        if(configMap == null){
            return null;
        }
        if(!configMap.containsKey(adPlatform)){
            return null;
        }
        return configMap.get(adPlatform);
    }

    public Map<String, AdSourceIDConfig> getConfigMap(){
        // A non-null map is returned as the field itself, so changes a caller makes show up in
        // later getConfig lookups.
        if(configMap == null){
            return new HashMap<>();
        }
        return configMap;
    }
}
