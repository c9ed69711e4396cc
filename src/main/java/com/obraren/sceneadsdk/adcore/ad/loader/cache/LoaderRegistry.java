/*
 * Contract for ad loaders registered by position id, extending LoaderHolder, with put, get,
 * presence check, update under an old key, and removal that returns a loader.
 */
package com.obraren.sceneadsdk.adcore.ad.loader.cache;

import app.strings.StringDecoder;

import com.obraren.sceneadsdk.adcore.ad.loader.AdLoader;

public interface LoaderRegistry extends LoaderHolder {

    String storeKey = StringDecoder.decode("");

    void putLoader(String positionId, AdLoader loader);

    AdLoader getLoader(String positionId);

    boolean hasLoader(String positionId);

    void updateLoader(String oldKey, AdLoader adLoader);

    AdLoader removeLoader(String key);
}
