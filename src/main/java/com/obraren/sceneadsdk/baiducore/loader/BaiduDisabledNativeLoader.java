/*
 * Handles a retired Baidu native source. loadAfterInit records a failure and calls loadNext at
 * once, without contacting the Baidu SDK, so no native ad data is ever produced here. doShow still
 * delegates to renderNativeView in the base loader.
 */
package com.obraren.sceneadsdk.baiducore.loader;

import android.app.Activity;
import android.content.Context;

import com.obraren.sceneadsdk.adcore.ad.data.PositionConfigBean;
import com.obraren.sceneadsdk.adcore.ad.loader.AdLoader;
import com.obraren.sceneadsdk.adcore.ad.source.AdSource;
import com.obraren.sceneadsdk.adcore.core.AdWorkerParams;
import com.obraren.sceneadsdk.adcore.core.IAdListener;

import app.strings.StringDecoder;

/**
 * 已下线的百度广告加载器，加载时直接判定失败
 */
@Deprecated
public class BaiduDisabledNativeLoader extends AdLoader {

    public BaiduDisabledNativeLoader(Context context, AdSource adSource, PositionConfigBean.PositionConfigItem positionConfigItem, IAdListener adListener, AdWorkerParams adWorkerParams, String sceneAdId) {
        super(context, adSource, positionConfigItem, adListener, adWorkerParams, sceneAdId);
    }

    @Override
    protected void doShow(Activity activity) {
        renderNativeView();
    }

    @Override
    protected void loadAfterInit() {
        // This overload passes no error code, unlike the banner loader's coded call.
        loadFailStat(StringDecoder.decode(""));
        loadNext();
    }
}
