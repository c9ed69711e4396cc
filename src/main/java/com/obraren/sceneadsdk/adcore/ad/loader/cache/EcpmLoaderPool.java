/*
 * Holds ad loaders under unprefixed keys in the inherited BaseAdCache and splits them by eCPM.
 * filterByEcpm takes a key's loaders from a LoaderHolder and moves those at or above the
 * configured threshold into the ad-code share pool under their position type. It then caches the
 * rest here under the key. The other methods delegate straight to inherited cache operations.
 */
package com.obraren.sceneadsdk.adcore.ad.loader.cache;

import app.strings.StringDecoder;

import com.obraren.sceneadsdk.adcore.ad.loader.AdLoader;
import com.obraren.sceneadsdk.adcore.ad.loader.config.AdConfigManager;
import com.obraren.sceneadsdk.base.utils.log.LogUtils;

import java.util.HashSet;
import java.util.Set;

/**
 * ecpm池
 */
public final class EcpmLoaderPool extends BaseAdCache implements LoaderPool2 {

    public EcpmLoaderPool() {
        tag += StringDecoder.decode("");
    }

    public EcpmLoaderPool(String name) {
        // Passes a name to the base class and, unlike the no-argument constructor, leaves tag
        // unchanged.
        super(name);
    }

    @Override
    public AdLoader getLoader(String key, String session) {
        return findBySession(key, session);
    }

    @Override
    public void cacheLoader2(String key, AdLoader loader) {
        // Delegates to removeLoader, so the loader is taken out of the key's set.
        removeLoader(key, loader);
    }

    @Override
    public Set<CachedAdLoader> getLoaders(String key) {
        return getSetByKey(key);
    }

    @Override
    public void addLoader(String key, AdLoader loader) {
        cacheLoader(key, loader);
    }

    @Override
    public AdLoader peekLoader(String codeId) {
        return takeLoader(codeId, true);
    }

    @Override
    public void offerLoader(String key, AdLoader loader) {
        addLoader(key, loader);
    }

    @Override
    public AdLoader pollLoader(String codeId) {
        return takeFirstLoader(codeId);
    }

    @Override
    public void filterByEcpm(String key, LoaderHolder loaderHolder) {
        Set<CachedAdLoader> loaders = loaderHolder.getLoaders(key);
        // A null or empty set is only logged; nothing is cached for this key.
        if (loaders == null || loaders.isEmpty()) {
            LogUtils.logi(tag, StringDecoder.decode("") + key + StringDecoder.decode(""));
        } else {
            //处理缓存过来的数据的最高ecpm
            if (AdConfigManager.isEcpmFilterEnabled()) {
                // A null threshold, like a disabled filter, moves nothing and falls through to
                // addLoaders.
                Double ecpmThreshold = AdConfigManager.getEcpmThreshold();
                if (ecpmThreshold != null) {
                    LogUtils.logd(tag, StringDecoder.decode("") + ecpmThreshold);
                    //是否转移数据
                    Set<CachedAdLoader> toRemove = new HashSet<>();
                    for (CachedAdLoader loader : loaders) {
                        AdLoader adLoader = loader.loader;
                        int positionType = adLoader.getPositionType();
                        // With a threshold of 10.0, loaders at 10.0 or 12.5 move to the share
                        // pool, and one at 8.0 stays here.
                        if (adLoader.getEcpm() >= ecpmThreshold) { // 大于等于最高出价，则存储进对应的新的缓存池中
                            LogUtils.logd(tag, adLoader.getPositionId()
                                    + StringDecoder.decode("") + adLoader.getEcpm()
                                    + StringDecoder.decode("")
                                    + ecpmThreshold);
                            AdCodeShareLoaderPool shareLoaderPool = getAdCodeSharePool();
                            // The share pool key is the position type as a string (3 becomes "3"),
                            // which addShareLoader then prefixes and flags.
                            shareLoaderPool.offerLoader(String.valueOf(positionType), loader.loader);
                            toRemove.add(loader);
                        }
                    }
                    // Removal happens after the loop, so the set is not modified while it is being
                    // iterated.
                    if (!toRemove.isEmpty()) {
                        for (CachedAdLoader cachedAdLoader : toRemove) { // 直接遍历删数据
                            loaders.remove(cachedAdLoader);
                        }
                    }
                } else {
                    LogUtils.logd(tag, StringDecoder.decode(""));
                }
            } else {
                LogUtils.logd(tag, StringDecoder.decode(""));
            }
            // Runs in every non-empty case, so the set, minus any moved loaders, is cached again
            // under this pool's key.
            addLoaders(key, loaders); //重新添加数据
        }
    }
}
