/*
 * Keeps a shared cache of ad loaders on top of BaseAdCache, and every operation first prefixes its
 * key or session with a decoded string. Loaders come in through addShareLoader, offerLoader,
 * putLoader or putLoaders. They are read back through the inherited cache methods, and matches
 * checks whether a session's set holds a loader aimed at a given ad code.
 */
package com.obraren.sceneadsdk.adcore.ad.loader.cache;

import app.strings.StringDecoder;

import com.obraren.sceneadsdk.adcore.ad.loader.AdLoader;
import com.obraren.sceneadsdk.adcore.core.AdSdkConfig;
import com.obraren.sceneadsdk.adcore.core.AdWorker;
import com.obraren.sceneadsdk.base.utils.log.LogUtils;

import java.util.Set;
import java.util.concurrent.ConcurrentSkipListSet;

/**
 * 每个adCodeId都有一个相同的缓存池
 */
public final class AdCodeShareLoaderPool extends BaseAdCache implements LoaderPool {

    public AdCodeShareLoaderPool() {
        // Extends the inherited tag, which matches then uses as its log tag.
        tag += StringDecoder.decode("");
    }


    /**
     * 添加广告加载器
     * @param adCodeId 广告代码位ID
     * @param loader   广告加载器
     */
    public void addShareLoader(String adCodeId, AdLoader loader) {
        // Flags the loader for this shared pool before caching it. offerLoader goes through here,
        // but putLoader and putLoaders do not set this flag.
        loader.setAdCodeSharePoolCache();
        String codeId = StringDecoder.decode("") + adCodeId;
        cacheLoader(codeId, loader);
    }

    /**
     * 得到广告加载器，根据adCodeId
     * @param adCodeId 广告代码位ID
     */
    @Override
    public AdLoader getLoader(String adCodeId) {
        String codeId = StringDecoder.decode("") + adCodeId;
        return takeFirstLoader(codeId);
    }

    /**
     * 判断是否与代码位匹配
     * @param adCodeId 代码位
     * @param session  场次
     * @return true：匹配
     */
    @Override
    public boolean matches(String adCodeId, String session) {
        if (session == null) return false;
        session = StringDecoder.decode("") + session;
        // Only the session is prefixed; adCodeId below is compared unprefixed against each
        // worker's normal cache key.
        if (cacheSets.containsKey(session)) {
            ConcurrentSkipListSet<CachedAdLoader> cachedSet = cacheSets.get(session);
            removeInvalid(cachedSet);
            if (AdSdkConfig.isDebug()) {
                LogUtils.logi(tag, StringDecoder.decode("")
                        + session + StringDecoder.decode("")
                        + cachedSet.toString());
            }
            for (CachedAdLoader adLoader : cachedSet) {
                AdWorker targetWorker = adLoader.loader.getTargetWorker();
                // Loaders without a target worker are skipped, and the first worker whose key
                // equals adCodeId ends the scan with true.
                if (targetWorker != null && targetWorker.getNormalCacheKey().equals(adCodeId)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public AdLoader pollLoader(String session) {
        String codeId = StringDecoder.decode("") + session;
        return takeLoader(codeId, true);
    }

    /**
     * 是否加载过
     */
    @Override
    public boolean hasLoader(String session) {
        String key = StringDecoder.decode("") + session;
        return isLoaderCached(key);
    }

    @Override
    public void putLoader(String session, AdLoader loader) {
        String adCodeId = StringDecoder.decode("") + session;
        cacheLoader(adCodeId, loader);
    }

    @Override
    public Set<CachedAdLoader> getLoaders(String session) {
        String key = StringDecoder.decode("") + session;
        return getSetByKey(key);
    }

    @Override
    public void offerLoader(String key, AdLoader loader) {
        addShareLoader(key, loader);
    }

    /**
     * 添加至缓存
     */
    @Override
    public void putLoaders(String key, LoaderHolder loaderHolder) {
        Set<CachedAdLoader> loaders = loaderHolder.getLoaders(key);
        // Reads the holder's set under the raw key and stores it here under the prefixed key.
        addLoaders(StringDecoder.decode("") + key, loaders);
    }

    @Override
    public AdLoader getLoaderByKey(String key, String session) {
        key = StringDecoder.decode("") + key;
        return findBySession(key, session);
    }
}
