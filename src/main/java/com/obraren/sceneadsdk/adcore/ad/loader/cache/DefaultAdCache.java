/*
 * Exposes BaseAdCache through the LoaderRegistry interface: each method prefixes the incoming key
 * with the same decoded constant and forwards it to the matching protected method. Entries from
 * this registry therefore live under prefixed keys in its own map.
 */
package com.obraren.sceneadsdk.adcore.ad.loader.cache;

import com.obraren.sceneadsdk.adcore.ad.loader.AdLoader;
import app.strings.StringDecoder;

import java.util.Set;

/**
 * 常规广告加载对象缓存操作类
 */
public final class DefaultAdCache extends BaseAdCache implements LoaderRegistry {

    public DefaultAdCache() {
        // Appends a fixed suffix to the inherited tag instead of calling the suffix constructor.
        tag = tag + StringDecoder.decode("");
    }

    public DefaultAdCache(String tagSuffix) {
        super(tagSuffix);
    }

    @Override
    public AdLoader getBySession(String placementKey, String sessionId) {
        return findBySession(StringDecoder.decode("") + placementKey, sessionId);
    }

    @Override
    public AdLoader take(String placementKey) {
        return takeFirstLoader(StringDecoder.decode("") + placementKey);
    }

    @Override
    public boolean hasCache(String positionId) {
        return isLoaderCached(StringDecoder.decode("") + positionId);
    }

    @Override
    public AdLoader peek(String positionId) {
        // Passing true makes this a peek: the quote count is not incremented.
        return takeLoader(StringDecoder.decode("") + positionId, true);
    }

    @Override
    public Set<CachedAdLoader> getCacheSet(String key) {
        return getSetByKey(StringDecoder.decode("") + key);
    }

    @Override
    public void cache(String key, AdLoader adLoader) {
        cacheLoader(StringDecoder.decode("") + key, adLoader);
    }

    @Override
    public void cacheHighEcpm(String key, AdLoader adLoader) {
        // The high-eCPM mark is set before cacheLoader runs; cacheLoader may still add a VAdPosId
        // mark from the worker.
        adLoader.setHighEcpmPoolCache();
        cacheLoader(StringDecoder.decode("") + key, adLoader);
    }

    @Override
    public void addFrom(String key, LoaderHolder loaderHolder) {
        // The holder is asked with the raw key while the cache stores under the prefixed key;
        // addLoaders then empties the holder's set.
        this.addLoaders(StringDecoder.decode("") + key, loaderHolder.getLoaderSet(key));
    }

    @Override
    public void remove(String positionId, AdLoader adLoader) {
        removeLoader(StringDecoder.decode("") + positionId, adLoader);
    }
}
