/*
 * Contract for a keyed pool of ad loaders, extending LoaderHolder, with presence checks, put, get,
 * poll, and key matching against a normal cache key.
 */
package com.obraren.sceneadsdk.adcore.ad.loader.cache;

import app.strings.StringDecoder;

import com.obraren.sceneadsdk.adcore.ad.loader.AdLoader;

public interface LoaderPool extends LoaderHolder {
    String loaderKey = StringDecoder.decode("");

    boolean hasLoader(String key);

    void putLoader(String key, AdLoader adLoader);

    AdLoader getLoader(String key);

    AdLoader pollLoader(String key);

    boolean matches(String key, String normalCacheKey);
}
