/*
 * Handles a retired Baidu banner source. Every load attempt is recorded as failed with code -100
 * and moves on through loadNext, so this loader never produces an ad of its own. Showing only
 * makes the banner container visible, and the loader opts out of caching.
 */
package com.obraren.sceneadsdk.baiducore.loader;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.obraren.sceneadsdk.adcore.ad.data.PositionConfigBean;
import com.obraren.sceneadsdk.adcore.ad.loader.AdLoader;
import com.obraren.sceneadsdk.adcore.ad.source.AdSource;
import com.obraren.sceneadsdk.adcore.core.AdWorkerParams;
import com.obraren.sceneadsdk.adcore.core.IAdListener;

import app.strings.StringDecoder;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 百度广告轮播
 *
 * 已下线，加载时直接判定失败
 */
@Deprecated
public class BaiduBannerLoader extends AdLoader {

    public BaiduBannerLoader(Context context, AdSource adSource, PositionConfigBean.PositionConfigItem positionConfigItem, IAdListener adListener, AdWorkerParams adWorkerParams, String sceneAdId) {
        super(context, adSource, positionConfigItem, adListener, adWorkerParams, sceneAdId);
    }

    private final AtomicBoolean loadedFlag = new AtomicBoolean(false);

    @Override
    public void destroy() {
        super.destroy();
    }

    @Override
    protected void doShow(Activity activity) {
        // This assumes params and its banner container are non-null. Nothing is rendered into the
        // container here.
        params.getBannerContainer().setVisibility(View.VISIBLE);
    }

    @Override
    protected void loadAfterInit() {
        loadFailStat(-100, StringDecoder.decode(""));
        loadNext();
    }

    @Override
    public boolean isSupportCache() {
        // Returning false keeps this loader's results out of the ad cache.
        return false;
    }

}
