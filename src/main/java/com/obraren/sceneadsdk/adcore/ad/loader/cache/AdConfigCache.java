/*
 * Stores ad configuration and show-count statistics as JSON strings in MMKV, using fastjson in
 * both directions. Each reader opens a store by id, decodes the string under a key and parses it
 * into the matching bean. Most readers report a failure as a CacheErrorRecord holding the raw text
 * and return null; every save swallows its exceptions. Position configs sit in their own store,
 * keyed by position id. The source map also has a store of its own, and the rest share one cache
 * store under separate keys. The three show-count readers never return null, and their async
 * savers serialize on a background thread through TaskExecutor.
 */
package com.obraren.sceneadsdk.adcore.ad.loader.cache;

import app.strings.StringDecoder;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.alibaba.fastjson.annotation.JSONField;
import com.tencent.mmkv.MMKV;
import com.obraren.sceneadsdk.ExceptionReporter;
import com.obraren.sceneadsdk.adcore.ad.data.HighEcpmPositionConfigBean;
import com.obraren.sceneadsdk.adcore.ad.data.PositionConfigBean;
import com.obraren.sceneadsdk.adcore.ad.loader.config.AdSourceIDConfig;
import com.obraren.sceneadsdk.adcore.ad.loader.config.CacheConfigBean;
import com.obraren.sceneadsdk.adcore.ad.loader.config.GlobalConfigBean;
import com.obraren.sceneadsdk.adcore.ad.statistics.bean.CacheErrorRecord;
import com.obraren.sceneadsdk.adcore.utils.common.MMKVUtils;
import com.obraren.sceneadsdk.base.utils.thread.TaskExecutor;
import com.obraren.sceneadsdk.config.ConfigDecryptor;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Every member is static and nothing is held in memory, so each read goes back to MMKV and parses
 * a new object.
 */
public class AdConfigCache {

    /** 广告位配置 */
    private static final String positionStoreId = StringDecoder.decode("");
    /** 缓存数据 */
    private static final String cacheStoreId = StringDecoder.decode("");
    /** 广告基础配置 */
    private static final String adConfigKey = StringDecoder.decode("");
    /** 广告源映射 */
    private static final String sourceMapKey = StringDecoder.decode("");
    /** 广告源头的ID */
    private static final String sourceIdConfigKey = StringDecoder.decode("");
    /** 高价广告位配置 */
    private static final String highEcpmConfigKey = StringDecoder.decode("");
    /** 统计广告位展示次数 */
    private static final String positionShowCountKey = StringDecoder.decode("");
    /** 统计带有类型的广告展示次数 */
    private static final String typeShowCountKey = StringDecoder.decode("");
    /** 统计带有源头的广告展示次数 */
    private static final String sourceShowCountKey = StringDecoder.decode("");

    /**
     * Returns what saveAdConfig last wrote, or null when nothing is stored or the text fails to
     * parse; a failure is reported together with that text.
     */
    public static CacheConfigBean getAdConfig() {
        CacheConfigBean globalBean = null;
        String content = null;
        try {
            content = MMKVUtils.mmkvWithID(cacheStoreId).decodeString(adConfigKey, null);
            globalBean = JSON.parseObject(content, CacheConfigBean.class);
        } catch (Exception e) {
            CacheErrorRecord record = new CacheErrorRecord();
            record.content = content;
            record.tag = StringDecoder.decode("");
            ExceptionReporter.report(record);
        }
        return globalBean;
    }

    /**
     * The global config is stored in the shared cache store with the store id itself as its key,
     * matching saveGlobalConfig; the result is null on absence or failure.
     */
    public static GlobalConfigBean getGlobalConfig() {
        GlobalConfigBean globalBean = null;
        String content = null;
        try {
            content = MMKVUtils.mmkvWithID(cacheStoreId).decodeString(cacheStoreId, null);
            globalBean = JSON.parseObject(content, GlobalConfigBean.class);
        } catch (Exception e) {
            CacheErrorRecord record = new CacheErrorRecord();
            record.content = content;
            record.tag = StringDecoder.decode("");
            ExceptionReporter.report(record);
        }
        return globalBean;
    }

    /**
     * Each position id is its own key in the position store.
     */
    public static PositionConfigBean getPositionConfig(String positionId) {
        PositionConfigBean bean = null;
        String content = null;
        try {
            content = MMKVUtils.mmkvWithID(positionStoreId).decodeString(positionId, null);
            // A missing entry returns early, so absence is not reported; only a storage or parse
            // failure produces a CacheErrorRecord, which also records the position id.
            if (content == null) {
                return null;
            }
            bean = JSON.parseObject(content, PositionConfigBean.class);
        } catch (Exception e) {
            CacheErrorRecord record = new CacheErrorRecord();
            record.key = positionId;
            record.content = content;
            record.tag = StringDecoder.decode("");
            ExceptionReporter.report(record);
        }
        // Beans read from here are flagged through setCache(true); a failed parse leaves bean null
        // and skips this.
        if (bean != null) {
            bean.setCache(true);
        }
        return bean;
    }

    /**
     * The source map's MMKV instance uses the same id as the key inside it, matching
     * saveSourceMap; the result is null when the map is missing or unparseable.
     */
    public static Map<String, String> getSourceMap() {
        Map<String, String> map = null;
        String content = null;
        try {
            content = MMKVUtils.mmkvWithID(sourceMapKey).decodeString(sourceMapKey, null);
            // The anonymous TypeReference keeps the generic HashMap<String, String> type for
            // fastjson, which a plain class argument would lose.
            map = JSON.parseObject(content, new TypeReference<HashMap<String, String>>() {
            });
        } catch (Exception e) {
            CacheErrorRecord record = new CacheErrorRecord();
            record.content = content;
            record.tag = StringDecoder.decode("");
            ExceptionReporter.report(record);
        }
        return map;
    }

    /**
     * Unlike the other readers, this one never returns null and never reports a failure. The map
     * comes back empty when nothing is stored, or holds whatever entries were added before an
     * exception.
     */
    public static Map<String, AdSourceIDConfig> getSourceIdConfigs() {
        Map<String, AdSourceIDConfig> map = new HashMap<>();
        try {
            String content = MMKVUtils.mmkvWithID(cacheStoreId).decodeString(sourceIdConfigKey);
            List<AdSourceIDConfig> configs = JSON.parseArray(content, AdSourceIDConfig.class);
            if (configs != null) {
                for (AdSourceIDConfig config : configs) {
                    // Entries without a platform are skipped, and keys are upper-cased, so lookups
                    // must use upper case. When two configs share a platform ignoring case, the
                    // later one wins: "abc" then "ABC" leaves only the second under "ABC".
                    if (config.platform != null) {
                        map.put(config.platform.toUpperCase(), config);
                    }
                }
            }
        } catch (Exception ignore) {
        }
        return map;
    }

    /**
     * Reads the high-eCPM position config from the shared cache store; the result is null when it
     * is absent or unparseable, and a failure is reported.
     */
    public static HighEcpmPositionConfigBean getHighEcpmConfig() {
        HighEcpmPositionConfigBean config = null;
        String content = null;
        try {
            content = MMKVUtils.mmkvWithID(cacheStoreId).decodeString(highEcpmConfigKey, null);
            config = JSON.parseObject(content, HighEcpmPositionConfigBean.class);
        } catch (Exception e) {
            CacheErrorRecord record = new CacheErrorRecord();
            record.content = content;
            record.tag = StringDecoder.decode("");
            ExceptionReporter.report(record);
        }
        return config;
    }

    /**
     * A null config returns before any write, so the stored copy stays; serialization or storage
     * errors are dropped.
     */
    public static void saveAdConfig(CacheConfigBean config) {
        if (config == null) {
            return;
        }
        try {
            MMKV mmkv = MMKVUtils.mmkvWithID(cacheStoreId);
            String content = JSON.toJSONString(config);
            mmkv.encode(adConfigKey, content);
        } catch (Exception ignore) {
        }
    }

    /**
     * Replaces the whole stored map with one JSON string; errors are ignored.
     */
    public static void saveSourceMap(Map<String, String> sourceMap) {
        try {
            MMKVUtils.mmkvWithID(sourceMapKey).encode(sourceMapKey, JSON.toJSONString(sourceMap));
        } catch (Exception ignore) {
        }
    }

    /**
     * Returns the strategy id only when a cached config exists and its limit-strategy string is
     * null or empty. For example, limitStg "" with stgId "s1" gives "s1", while limitStg "x" or a
     * missing config gives null.
     */
    public static String getStgIdForPosition(String positionId) {
        //根据广告位ID获取配置
        PositionConfigBean positionConfigBean = getPositionConfig(positionId);
        //配置的缓存和限制流量组String为空的直接返回策略组ID
        String stgId = null;
        if (positionConfigBean != null && TextUtils.isEmpty(positionConfigBean.getLimitStg())) {
            stgId = positionConfigBean.getStgId();
        }
        return stgId;
    }

    /**
     * Writing under the position's own key leaves other positions' entries untouched.
     */
    public static void savePositionConfig(String positionId, PositionConfigBean positionConfigBean) {
        try {
            MMKVUtils.mmkvWithID(positionStoreId).encode(positionId, JSON.toJSONString(positionConfigBean));
        } catch (Exception ignore) {
        }
    }

    /**
     * Overwrites the single high-eCPM entry in the shared cache store; errors are ignored.
     */
    public static void saveHighEcpmConfig(HighEcpmPositionConfigBean bean) {
        try {
            MMKVUtils.mmkvWithID(cacheStoreId).encode(highEcpmConfigKey, JSON.toJSONString(bean));
        } catch (Exception ignore) {
        }
    }

    /**
     * A null bean or a null or empty configs list returns early, so an empty result never replaces
     * a stored global config. The key is the store id, as getGlobalConfig expects.
     */
    public static void saveGlobalConfig(GlobalConfigBean bean) {
        if (bean == null || bean.configs == null || bean.configs.isEmpty()) {
            return;
        }
        try {
            MMKVUtils.mmkvWithID(cacheStoreId).encode(cacheStoreId, JSON.toJSONString(bean));
        } catch (Exception ignore) {
        }
    }

    /**
     * Empty input is ignored. The text goes through ConfigDecryptor.decrypt before it is stored,
     * so getSourceIdConfigs parses the stored result directly as a JSON array.
     */
    public static void saveSourceIdJson(String json) {
        if (TextUtils.isEmpty(json)) {
            return;
        }
        try {
            MMKVUtils.mmkvWithID(cacheStoreId).encode(sourceIdConfigKey, ConfigDecryptor.decrypt(json));
        } catch (Exception ignore) {
        }
    }

    /**
     * A missing entry, empty text or failed parse yields a new record stamped with the current
     * wall-clock time and an empty map. That record is not stored until it is passed to
     * asyncSavePositionShowCounts.
     */
    @NonNull
    public static PositionShowStats getPositionShowCounts() {
        PositionShowStats todayShowCount = null;
        String content = null;
        try {
            content = MMKVUtils.mmkvWithID(cacheStoreId).decodeString(positionShowCountKey);
            // Empty text skips parsing, so the fresh record below is built without an error
            // report.
            if (!TextUtils.isEmpty(content)) {
                todayShowCount = JSON.parseObject(content, PositionShowStats.class);
            }
        } catch (Exception e) {
            CacheErrorRecord record = new CacheErrorRecord();
            record.content = content;
            record.tag = StringDecoder.decode("");
            ExceptionReporter.report(record);
        }
        if (todayShowCount == null) {
            todayShowCount = new PositionShowStats();
            todayShowCount.creationTime = System.currentTimeMillis();
            todayShowCount.positionShowCounts = new ConcurrentHashMap<>();
        }
        // A stored record that lacks the map still gets an empty one, so callers can add counts
        // without a null check.
        if (todayShowCount.positionShowCounts == null) {
            todayShowCount.positionShowCounts = new ConcurrentHashMap<>();
        }
        return todayShowCount;
    }

    /**
     * 保存广告位已显示次数
     */
    public static void asyncSavePositionShowCounts(final PositionShowStats todayShowCount) {
        // The write runs later on a background thread and serializes the object as it is at that
        // moment, so changes made before the task runs are included. ConcurrentHashMap lets that
        // serialization iterate while other threads update the counts.
        TaskExecutor.runInBackground(new Runnable() {
            @Override
            public void run() {
                writePositionShowCounts(todayShowCount);
            }
        });
    }

    /**
     * A failed write is ignored and leaves the previous counts in storage.
     */
    private static void writePositionShowCounts(PositionShowStats todayShowCount) {
        try {
            MMKVUtils.mmkvWithID(cacheStoreId).encode(positionShowCountKey, JSON.toJSONString(todayShowCount));
        } catch (Exception ignore) {
        }
    }

    /**
     * Follows getPositionShowCounts but parses without an empty-text check; whenever no object
     * results, a fresh record with the current time and an empty map is returned.
     */
    public static SourceShowStats getSourceShowCounts() {
        SourceShowStats sourceShowStats = null;
        String content = null;
        try {
            content = MMKVUtils.mmkvWithID(cacheStoreId).decodeString(sourceShowCountKey);
            sourceShowStats = JSON.parseObject(content, SourceShowStats.class);
        } catch (Exception e) {
            CacheErrorRecord record = new CacheErrorRecord();
            record.content = content;
            record.tag = StringDecoder.decode("");
            ExceptionReporter.report(record);
        }
        if (sourceShowStats == null) {
            sourceShowStats = new SourceShowStats();
            sourceShowStats.creationTime = System.currentTimeMillis();
            sourceShowStats.sourceShowCounts = new ConcurrentHashMap<>();
        }
        if (sourceShowStats.sourceShowCounts == null) {
            sourceShowStats.sourceShowCounts = new ConcurrentHashMap<>();
        }
        return sourceShowStats;
    }

    /**
     * Defers writeSourceShowCounts to a background thread; the caller's object is captured by
     * reference, so later changes to it reach the write.
     */
    public static void asyncSaveSourceShowCounts(final SourceShowStats todayShowCount) {
        TaskExecutor.runInBackground(new Runnable() {
            @Override
            public void run() {
                writeSourceShowCounts(todayShowCount);
            }
        });
    }

    /**
     * Failures are ignored, as in the other write methods.
     */
    private static void writeSourceShowCounts(SourceShowStats todayShowCount) {
        try {
            MMKVUtils.mmkvWithID(cacheStoreId).encode(sourceShowCountKey, JSON.toJSONString(todayShowCount));
        } catch (Exception ignore) {
        }
    }

    /**
     * Each of the three maps is filled in separately, so a stored record missing any one map still
     * comes back with all three non-null. A record built fresh gets all three at once.
     */
    public static TypeShowStats getTypeShowCounts() {
        TypeShowStats typeShowStats = null;
        String content = null;
        try {
            content = MMKVUtils.mmkvWithID(cacheStoreId).decodeString(typeShowCountKey);
            typeShowStats = JSON.parseObject(content, TypeShowStats.class);
        } catch (Exception e) {
            CacheErrorRecord record = new CacheErrorRecord();
            record.content = content;
            record.tag = StringDecoder.decode("");
            ExceptionReporter.report(record);
        }
        if (typeShowStats == null) {
            typeShowStats = new TypeShowStats();
            typeShowStats.creationTime = System.currentTimeMillis();
            typeShowStats.typeShowCounts = new ConcurrentHashMap<>();
            typeShowStats.typeShowCountsExcludeBingomobi = new ConcurrentHashMap<>();
            typeShowStats.totalTypeShowCounts = new ConcurrentHashMap<>();
        }
        if (typeShowStats.typeShowCounts == null) {
            typeShowStats.typeShowCounts = new ConcurrentHashMap<>();
        }
        if (typeShowStats.totalTypeShowCounts == null) {
            typeShowStats.totalTypeShowCounts = new ConcurrentHashMap<>();
        }
        if (typeShowStats.typeShowCountsExcludeBingomobi == null) {
            typeShowStats.typeShowCountsExcludeBingomobi = new ConcurrentHashMap<>();
        }
        return typeShowStats;
    }

    /**
     * Saves all three maps as one JSON value under the type-count key, on a background thread.
     */
    public static void asyncSaveTypeShowCounts(final TypeShowStats todayShowCount) {
        TaskExecutor.runInBackground(new Runnable() {
            @Override
            public void run() {
                writeTypeShowCounts(todayShowCount);
            }
        });
    }

    private static void writeTypeShowCounts(TypeShowStats todayShowCount) {
        try {
            MMKVUtils.mmkvWithID(cacheStoreId).encode(typeShowCountKey, JSON.toJSONString(todayShowCount));
        } catch (Exception ignore) {
        }
    }

    /**
     * 广告位展示次数统计
     */
    public static class PositionShowStats {

        @JSONField(name = "creationTime")
        public long creationTime;

        /**
         * 当日用于统计播放量广告ID及相应的播放量
         */
        @JSONField(name = "adPositionCurrentShowCountMap")
        public ConcurrentHashMap<String, Integer> positionShowCounts;

    }

    /**
     * Persisted shape of per-source show counts, keyed by string; its creationTime follows the
     * same rule as in PositionShowStats.
     */
    public static class SourceShowStats {

        @JSONField(name = "creationTime")
        public long creationTime;

        /**
         * 当日同源广告源头展示次数
         */
        @JSONField(name = "todaySourcesShowCountMap")
        public ConcurrentHashMap<String, Integer> sourceShowCounts;

    }
    /**
     * Persisted shape of per-type show counts, with Integer type keys; each of its three maps is
     * saved under its own JSON name.
     */
    public static class TypeShowStats {

        @JSONField(name = "creationTime")
        public long creationTime;

        /**
         * 各广告类型当日展示次数
         */
        @JSONField(name = "todayTypeShowCountMap")
        public ConcurrentHashMap<Integer, Integer> typeShowCounts;

        /**
         * 不计入 bingomobi 的各广告类型当日展示次数
         */
        @JSONField(name = "todayTypeShowCountMapExcludeBingomobi")
        public ConcurrentHashMap<Integer, Integer> typeShowCountsExcludeBingomobi;

        /**
         * 各广告类型累计展示次数
         */
        @JSONField(name = "totalTypeShowCountMap")
        public ConcurrentHashMap<Integer, Integer> totalTypeShowCounts;

    }
}
