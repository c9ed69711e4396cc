/*
 * Keeps ad loaders cached per placement key, mapping each key to a sorted concurrent set of
 * CachedAdLoader wrappers whose first element is the one handed out. Loaders enter one at a time
 * through cacheLoader, which marks them for their worker's mode and stores the result of toCache,
 * or in bulk through addLoaders. They leave through takeLoader, findBySession or removeLoader.
 * Expired loaders and those already passed on for showing are pruned or skipped whenever a lookup
 * or existence check runs. Subclasses prefix keys before calling these protected methods, and
 * static accessors expose shared pools built on first use.
 */
package com.obraren.sceneadsdk.adcore.ad.loader.cache;

import com.obraren.sceneadsdk.adcore.ad.loader.AdLoader;
import com.obraren.sceneadsdk.adcore.core.AdSdkConfig;
import com.obraren.sceneadsdk.adcore.core.AdWorker;
import com.obraren.sceneadsdk.base.utils.log.LogUtils;
import app.strings.StringDecoder;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListSet;

/**
 * 公共广告加载对象缓存操作类
 */
public abstract class BaseAdCache {

    /**
     * Log tag for every message this cache writes; constructors may append a suffix to it.
     */
    protected String tag = StringDecoder.decode("");

    /**
     * 缓存集合
     * key:码位id
     * value: 码位id对应缓存队列集合
     */
    protected final Map<String, ConcurrentSkipListSet<CachedAdLoader>> cacheSets = new ConcurrentHashMap<>();

    protected BaseAdCache() {
    }

    /**
     * Builds the tag from the default value, a separator and the given suffix.
     */
    protected BaseAdCache(String tagSuffix) {
        this.tag = this.tag + StringDecoder.decode("") + tagSuffix;
    }

    /**
     * 从缓存中获取参数集合
     */
    protected Set<CachedAdLoader> getSetByKey(String key) {
        // Guarded because ConcurrentHashMap.containsKey throws NullPointerException on a null key.
        if (key == null) {
            return null;
        }
        if (!cacheSets.containsKey(key)) {
            return null;
        }
        // Returns the live set, not a copy, and does not prune invalid entries first, so callers
        // can see expired or shown loaders.
        return cacheSets.get(key);
    }

    /**
     * 取第一个有效的缓存
     *
     * @param key 广告位id
     * @return 缓存的对象
     */
    protected AdLoader takeFirstLoader(String key) {
        // Passing false makes this a real take: the loader stays in the set but its quote count is
        // incremented.
        return takeLoader(key, false);
    }

    /**
     * 是否包含有效缓存
     */
    protected boolean isLoaderCached(String key) {
        // Same null guard as getSetByKey, since the map rejects null keys.
        if (key == null) {
            return false;
        }
        boolean result = false;
        if (cacheSets.containsKey(key)) {
            ConcurrentSkipListSet<CachedAdLoader> set = cacheSets.get(key);
            //移除过期
            removeInvalid(set);
            // True only if at least one entry survived the pruning above.
            result = set != null && !set.isEmpty();
        }
        return result;
    }

    /**
     * 取第一个有效的缓存
     *
     * @param key 广告位id
     * @return 缓存的对象
     */
    protected AdLoader takeLoader(String key, boolean isPerformTake) {
        // Returns the first entry in the set's ordering without removing it; isPerformTake true
        // means a peek, false a real take that bumps the quote count.
        if (!cacheSets.containsKey(key)) {
            return null;
        }
        ConcurrentSkipListSet<CachedAdLoader> set = cacheSets.get(key);
        if (set == null || set.isEmpty()) {
            return null;
        }
        //移除过期缓存
        removeInvalid(set);
        // Pruning can empty a set that was non-empty a moment ago.
        if (set.isEmpty()) {
            return null;
        }
        CachedAdLoader cachedAdBean = set.first();
        AdLoader adLoader = cachedAdBean.loader;
        // The same two checks as removeInvalid are repeated on the chosen entry; a failing entry
        // is dropped and the lookup recurses, so the result is the first entry that passes both at
        // the moment it is picked.
        if (cachedAdBean.isExpired()) {
            //缓存时间过期
            if (AdSdkConfig.isDebugMode()) {
                if (isPerformTake) {
                    LogUtils.logi(tag,
                            StringDecoder.decode("") + key + StringDecoder.decode("") + adLoader.getPositionId() + StringDecoder.decode("")
                                    + (adLoader.getTargetWorker() == null ? "" : adLoader.getTargetWorker().getNormalCacheKey()) + StringDecoder.decode("")
                    );
                } else {
                    LogUtils.logi(tag,
                            StringDecoder.decode("") + key + StringDecoder.decode("") + adLoader.getPositionId() + StringDecoder.decode("")
                                    + (adLoader.getTargetWorker() == null ? "" : adLoader.getTargetWorker().getNormalCacheKey()) + StringDecoder.decode("")
                    );
                }
            }
            // If the set's own remove does not find the wrapper, removeFromSet matches by loader
            // reference and stores a rebuilt set; the recursive call re-reads the map, so it sees
            // that new set.
            if (!set.remove(cachedAdBean)) {
                removeFromSet(key, set, cachedAdBean);
            }
            // Recursion depth grows by one for each consecutive invalid entry at the head of the
            // set.
            return takeLoader(key, isPerformTake);
        }
        if (adLoader.isHasTransferShow()) {
            //如果已经转交过展示，意味着这条缓存废弃
            if (AdSdkConfig.isDebugMode()) {
                if (isPerformTake) {
                    LogUtils.logi(tag,
                            StringDecoder.decode("") + key + StringDecoder.decode("") + adLoader.getPositionId() + StringDecoder.decode("")
                                    + (adLoader.getTargetWorker() == null ? "" : adLoader.getTargetWorker().getNormalCacheKey()) + StringDecoder.decode("")
                    );
                } else {
                    LogUtils.logi(tag,
                            StringDecoder.decode("") + key + StringDecoder.decode("") + adLoader.getPositionId() + StringDecoder.decode("")
                                    + (adLoader.getTargetWorker() == null ? "" : adLoader.getTargetWorker().getNormalCacheKey()) + StringDecoder.decode("")
                    );
                }
            }
            if (!set.remove(cachedAdBean)) {
                removeFromSet(key, set, cachedAdBean);
            }
            return takeLoader(key, isPerformTake);
        }
        // Logging here and below runs only in debug mode and does not affect the result.
        if (AdSdkConfig.isDebugMode()) {
            if (isPerformTake) {
                LogUtils.logi(tag,
                        StringDecoder.decode("") + key + StringDecoder.decode("") + adLoader.getPositionId() + StringDecoder.decode("")
                                + (adLoader.getTargetWorker() == null ? "" : adLoader.getTargetWorker().getNormalCacheKey()) + StringDecoder.decode("")
                );
            } else {
                LogUtils.logi(tag,
                        StringDecoder.decode("") + key + StringDecoder.decode("") + adLoader.getPositionId() + StringDecoder.decode("")
                                + (adLoader.getTargetWorker() == null ? "" : adLoader.getTargetWorker().getNormalCacheKey()) + StringDecoder.decode("")
                );
            }
        }
        if (AdSdkConfig.isDebugMode()) {
            LogUtils.logi(tag, StringDecoder.decode("") + key + StringDecoder.decode("") + set.toString());
        }
        // Only real takes count; peeks leave the quote count unchanged.
        if (!isPerformTake) {
            //更新缓存中的次数+1
            adLoader.addCacheQuoteCount();
        }
        // Applied to every loader handed out, whether peeked or taken.
        adLoader.getStatisticsAdBean().setAdPoolCachePlacementEcpm(-1.0);
        return adLoader;
    }

    /**
     * 添加缓存对象集合
     */
    protected synchronized void addLoaders(String key, Set<CachedAdLoader> loaders) {
        // Synchronized on this instance, like cacheLoader and removeFromSet, so these three never
        // interleave.
        LogUtils.logi(tag, StringDecoder.decode("") + key + StringDecoder.decode(""));
        if (loaders == null || loaders.isEmpty()) {
            LogUtils.logi(tag, StringDecoder.decode("") + key + StringDecoder.decode(""));
            return;
        }
        LogUtils.logi(tag, StringDecoder.decode("") + key + StringDecoder.decode("") + loaders.toString());
        // The set for a key is created lazily on the first bulk add.
        ConcurrentSkipListSet<CachedAdLoader> set = cacheSets.get(key);
        if (set == null) {
            set = new ConcurrentSkipListSet<>();
            cacheSets.put(key, set);
        }
        // The skip-list set orders and deduplicates by comparison, so incoming entries that
        // compare equal to stored ones are not added twice.
        set.addAll(loaders);
        LogUtils.logi(tag, StringDecoder.decode("") + key + StringDecoder.decode("") + set.toString());
        //清空
        loaders.clear();
        LogUtils.logi(tag, StringDecoder.decode("") + key + StringDecoder.decode("") + loaders.toString());
    }

    /**
     * 移除异常缓存
     * 比如缓存失效，重复使用
     */
    protected void removeInvalid(ConcurrentSkipListSet<CachedAdLoader> set) {
        if (set == null) {
            return;
        }
        // Removing while iterating is allowed because ConcurrentSkipListSet iterators are weakly
        // consistent and never throw ConcurrentModificationException.
        for (CachedAdLoader adBean : set) {
            if (adBean.isExpired()) {
                set.remove(adBean);
            } else {
                AdLoader loader = adBean.loader;
                if (loader.isHasTransferShow()) {
                    //展示过的就移除
                    set.remove(adBean);
                }
            }
        }
    }

    /**
     * 通过sessionId取出缓存
     *
     * @param placementKey 广告位id
     * @param sessionId    广告对应的会话id
     */
    protected AdLoader findBySession(String placementKey, String sessionId) {
        // Lookup only: the match is neither removed nor counted, and invalid entries are skipped
        // without being pruned.
        if (sessionId == null) {
            return null;
        }
        if (!cacheSets.containsKey(placementKey)) {
            return null;
        }
        ConcurrentSkipListSet<CachedAdLoader> set = cacheSets.get(placementKey);
        if (set == null) {
            return null;
        }
        // The first valid match in the set's ordering wins if several loaders share a session id.
        for (CachedAdLoader cachedAdBean : set) {
            if (!cachedAdBean.isExpired()) {
                AdLoader loader = cachedAdBean.loader;
                if (loader != null && !loader.isHasTransferShow() && sessionId.equals(loader.getSessionId())) {
                    return loader;
                }
            }
        }
        return null;
    }

    /**
     * 缓存这个加载对象
     */
    protected synchronized void cacheLoader(String key, AdLoader adLoader) {
        if (adLoader == null) {
            return;
        }
        // Loaders that do not support caching, or that were already passed on for showing, are
        // dropped; the reason is logged only in debug mode.
        if (!adLoader.isSupportCache()) {
            if (AdSdkConfig.isDebugMode()) {
                LogUtils.logi(tag, StringDecoder.decode("") + key
                        + StringDecoder.decode("")
                        + adLoader.getPositionId() + StringDecoder.decode("")
                        + (adLoader.getTargetWorker() == null ? "" : adLoader.getTargetWorker().getNormalCacheKey())
                        + StringDecoder.decode("")
                );
            }
            return;
        }
        //把已经拿了展示的广告过滤掉
        if (adLoader.isHasTransferShow()) {
            if (AdSdkConfig.isDebugMode()) {
                LogUtils.logi(tag, StringDecoder.decode("") + key + StringDecoder.decode("") + adLoader.getPositionId() + StringDecoder.decode("")
                        + (adLoader.getTargetWorker() == null ? "" : adLoader.getTargetWorker().getNormalCacheKey())
                        + StringDecoder.decode("")
                );
            }
            return;
        }
        // Marks the loader for its worker's mode: either VAdPosId mode takes precedence over the
        // high-eCPM pool mode, and a loader with no worker gets no mark.
        AdWorker worker = adLoader.getTargetWorker();
        if (worker != null) {
            if (worker.isFillVAdPosIdCacheMode() || worker.isLoadVAdPosIdHostRequest()) {
                adLoader.setVADPosIdRequest();
            } else if (worker.isFillHighEcpmPoolMode()) {
                adLoader.setHighEcpmPoolCache();
            }
        }
        // The marks are set on adLoader before this call; the stored wrapper holds whatever
        // toCache returns.
        AdLoader loaderToCache = adLoader.toCache();
        ConcurrentSkipListSet<CachedAdLoader> set;
        if (cacheSets.containsKey(key)) {
            set = cacheSets.get(key);
            if (set == null) {
                set = new ConcurrentSkipListSet<>();
            }
        } else {
            set = new ConcurrentSkipListSet<>();
            cacheSets.put(key, set);
        }
        CachedAdLoader cachedAdLoader = CachedAdLoader.create(loaderToCache);
        // An entry that compares equal to one already stored is not added.
        set.add(cachedAdLoader);
        // Numbering starts at 1 only when the worker is in normal mode and a succeeded loader
        // exists; e.g. three cached entries get orders 1, 2, 3 when merging and 0, 1, 2 otherwise.
        boolean isMerge = worker != null && worker.isNormalMode() && adLoader.getSucceedLoader() != null;
        resetImpressionOrder(set, isMerge ? 1 : 0);
        if (AdSdkConfig.isDebugMode()) {
            LogUtils.logi(tag,
                    StringDecoder.decode("") + key + StringDecoder.decode("")
                            + loaderToCache.getPositionId() + StringDecoder.decode("")
                            + (loaderToCache.getTargetWorker() == null ? "" : loaderToCache.getTargetWorker().getNormalCacheKey())
                            + StringDecoder.decode("")
            );
        }
        // Stores the set under the key, which also covers the branch above where a fresh set was
        // created without being put.
        cacheSets.put(key, set);
        if (AdSdkConfig.isDebugMode()) {
            LogUtils.logi(tag,
                    StringDecoder.decode("") + key + StringDecoder.decode("") + set.toString()
            );
        }
    }

    /**
     * Renumbers every loader's impression order in the set's iteration order, counting up from
     * init.
     */
    private void resetImpressionOrder(ConcurrentSkipListSet<CachedAdLoader> set, int init) {
        if (set == null) {
            return;
        }
        int i = init;
        for (CachedAdLoader cachedAdLoader : set) {
            cachedAdLoader.loader.setImpressionOrder(i);
            i++;
        }
    }

    /**
     * 删除这个广告位的缓存对象
     */
    protected void removeLoader(String key, AdLoader adLoader) {
        if (key == null) {
            return;
        }
        if (cacheSets.containsKey(key)) {
            ConcurrentSkipListSet<CachedAdLoader> set = cacheSets.get(key);
            if (set.isEmpty()) {
                return;
            }
            // A fresh wrapper serves as the lookup probe; remove succeeds only if it compares
            // equal to the stored wrapper.
            CachedAdLoader cachedAdLoader = CachedAdLoader.create(adLoader);
            if (set.remove(cachedAdLoader)) {
                LogUtils.logi(tag,
                        StringDecoder.decode("") + key + StringDecoder.decode("")
                                + adLoader.getPositionId() + StringDecoder.decode("")
                                + (adLoader.getTargetWorker() == null ? "" : adLoader.getTargetWorker().getNormalCacheKey())
                                + StringDecoder.decode("")
                );
            } else {
                // Falls back to matching by loader reference when the comparison-based remove
                // finds nothing.
                removeFromSet(key, set, cachedAdLoader);
            }
            if (AdSdkConfig.isDebugMode()) {
                LogUtils.logi(tag,
                        StringDecoder.decode("") + key + StringDecoder.decode("") + set.toString()
                );
            }
        }
    }

    /**
     * 按加载对象引用重建集合以移除元素，用于集合自身remove失败的情况
     */
    private synchronized void removeFromSet(String key, ConcurrentSkipListSet<CachedAdLoader> set, CachedAdLoader needRemove) {
        // Works on a copy: drops the first entry whose loader is the same object as needRemove's,
        // then puts a new set under the key instead of changing the given one.
        if (needRemove == null) {
            return;
        }
        LogUtils.logw(tag, StringDecoder.decode("") + needRemove.loader.getPositionId());
        ArrayList<CachedAdLoader> arrayList = new ArrayList<>(set);
        CachedAdLoader remove = null;
        for (CachedAdLoader cachedAdLoader : arrayList) {
            if (cachedAdLoader.loader == needRemove.loader) {
                remove = cachedAdLoader;
                break;
            }
        }
        if (remove != null) {
            arrayList.remove(remove);
        }
        // Runs even when nothing matched, replacing the stored set with an equal copy.
        cacheSets.put(key, new ConcurrentSkipListSet<>(arrayList));
    }

    /**
     * Shared singletons from InstanceHolder, all living for the life of the class loader.
     */
    public static LoaderPool getAdCodeSharePool() {
        return InstanceHolder.adCodeSharePool;
    }

    public static LoaderPool2 getEcpmLoaderPool() {
        return InstanceHolder.ecpmLoaderPool;
    }

    public static LoaderRegistry getDefaultCache() {
        return InstanceHolder.defaultCache;
    }

    /**
     * Unlike the shared accessors, each call builds a new, independent pool.
     */
    public static LoaderPool2 createEcpmLoaderPool(String tag) {
        return new EcpmLoaderPool(tag);
    }

    /**
     * The key becomes part of the new cache's log tag after a fixed prefix.
     */
    public static LoaderRegistry createKeyedCache(String key) {
        return new DefaultAdCache(StringDecoder.decode("") + key);
    }

    /**
     * Holder idiom: the JVM initializes this class, and all three instances, on first access to
     * any of its fields, and class initialization is thread-safe.
     */
    private static class InstanceHolder {
        private static final LoaderRegistry defaultCache = new DefaultAdCache();
        private static final LoaderPool2 ecpmLoaderPool = new EcpmLoaderPool();
        private static final LoaderPool adCodeSharePool = new AdCodeShareLoaderPool();
    }

}
