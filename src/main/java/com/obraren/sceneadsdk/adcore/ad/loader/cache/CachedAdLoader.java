/*
 * Wraps an AdLoader with the moment it entered the cache, ranks cached loaders, and decides when
 * one has expired. create stamps the time with SystemClock.elapsedRealtime(), which keeps counting
 * through sleep and ignores wall-clock changes. The constructor also pushes that time into the
 * loader. compareTo applies eCPM rules for pool and priority-zero cases, then priority, weight and
 * hash code, and isExpired measures age against the loader's expire time in minutes.
 */
package com.obraren.sceneadsdk.adcore.ad.loader.cache;

import app.strings.StringDecoder;

import android.os.SystemClock;

import com.obraren.sceneadsdk.adcore.ad.loader.AdLoader;

/**
 * 缓存对象
 */
public class CachedAdLoader implements Comparable<CachedAdLoader> {
    public final AdLoader loader;
    private final long     cacheTime;

    private CachedAdLoader(AdLoader loader, long cacheTime) {
        this.loader = loader;
        this.cacheTime = cacheTime;
        loader.setCacheTime(cacheTime);
    }

    private boolean isPriorityZero(AdLoader adLoader) {
        return adLoader != null && adLoader.getPriorityS() == 0;
    }

    public static CachedAdLoader create(AdLoader loader) {
        return new CachedAdLoader(loader, SystemClock.elapsedRealtime());
    }

    /**
     * A negative result ranks this wrapper first. When eCPMs are equal in an eCPM rule, the
     * comparison falls through to the next rule. For example, priority 1 with eCPM 50 against
     * priority 0 with eCPM 30 triggers the priority-zero rule, and 50 > 30 gives -1. The final
     * hash-code tie-break keeps different loaders apart in sorted sets unless their hash codes
     * also match.
     */
    @Override
    public int compareTo(CachedAdLoader o) {
        AdLoader adLoader1 = this.loader;
        AdLoader adLoader2 = o.loader;

        if (adLoader1 == adLoader2) {
            return 0;
        }
        // 两者都来自共享池缓存时，ecpm 高的在前
        if (adLoader1.isAdCodeSharePoolCache() && adLoader2.isAdCodeSharePoolCache()) {
            if (adLoader1.getEcpm() > adLoader2.getEcpm()) {
                return -1;
            }
            if (adLoader1.getEcpm() < adLoader2.getEcpm()) {
                return 1;
            }
        }

        // 两者都来自高价池缓存时，ecpm 高的在前
        if (adLoader1.isHighEcpmPoolCache() && adLoader2.isHighEcpmPoolCache()) {
            if (adLoader1.getEcpm() > adLoader2.getEcpm()) {
                return -1;
            }
            if (adLoader1.getEcpm() < adLoader2.getEcpm()) {
                return 1;
            }
        }

        // 任一方优先级为 0 时，按 ecpm 排序
        if (isPriorityZero(adLoader1) || isPriorityZero(adLoader2)) {
            if (adLoader1.getEcpm() > adLoader2.getEcpm()) {
                return -1;
            }
            if (adLoader1.getEcpm() < adLoader2.getEcpm()) {
                return 1;
            }
        }

        // 优先级数值小的在前
        if (adLoader1.getPriorityS() < adLoader2.getPriorityS()) {
            return -1;
        } else if (adLoader1.getPriorityS() > adLoader2.getPriorityS()) {
            return 1;
        }

        // 权重数值小的在前
        if (adLoader1.getWeightL() < adLoader2.getWeightL()) {
            return -1;
        } else if (adLoader1.getWeightL() > adLoader2.getWeightL()) {
            return 1;
        }

        //不同的Loader不可相等，按hashCode顺序比较大小
        return Integer.compare(adLoader1.hashCode(), adLoader2.hashCode());
    }

    /**
     * Expired once the age reaches getCacheExpireTime() minutes, with 60L and 1000L forcing long
     * arithmetic. An expire time of 30 gives 30 × 60 × 1000 = 1,800,000 ms, and 0 expires at once.
     */
    public boolean isExpired() {
        return SystemClock.elapsedRealtime() - cacheTime >= loader.getCacheExpireTime() * 60L * 1000L;
    }

    @Override
    public String toString() {
        return StringDecoder.decode("") + loader.getPriorityS() +
                StringDecoder.decode("") + loader.getWeightL() +
                StringDecoder.decode("") + loader.getPositionId() +
                StringDecoder.decode("") + loader.getSource().getSourceType() +
                StringDecoder.decode("") + loader.getEcpm() +
                '}' + StringDecoder.decode("") + (loader.getTargetWorker() == null ? "" : loader.getTargetWorker().getNormalCacheKey()) +
                StringDecoder.decode("")
                ;
    }
}
