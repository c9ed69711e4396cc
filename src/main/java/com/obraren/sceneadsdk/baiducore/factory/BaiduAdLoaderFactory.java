/*
 * Picks the concrete Baidu ad loader for one ad position. createLoader first checks that the ad
 * source's type matches a single decoded source constant. It then switches on the position's ad
 * type to construct one of thirteen loader classes, passing the same six arguments through
 * unchanged. Any other source type, and any ad type outside 2 to 14, yields null, so callers must
 * handle a null loader.
 */
package com.obraren.sceneadsdk.baiducore.factory;

import android.content.Context;

import com.obraren.sceneadsdk.adcore.ad.data.PositionConfigBean;
import com.obraren.sceneadsdk.adcore.ad.loader.AdLoader;
import com.obraren.sceneadsdk.adcore.ad.source.AdSource;
import com.obraren.sceneadsdk.adcore.core.AdWorkerParams;
import com.obraren.sceneadsdk.adcore.core.IAdListener;
import com.obraren.sceneadsdk.baiducore.loader.BaiduBannerLoader;
import com.obraren.sceneadsdk.baiducore.loader.BaiduDisabledNativeLoader;
import com.obraren.sceneadsdk.baiducore.loader.BaiduFeedLoader;
import com.obraren.sceneadsdk.baiducore.loader.BaiduFeedVideoLoader;
import com.obraren.sceneadsdk.baiducore.loader.BaiduFullScreenVideoAd;
import com.obraren.sceneadsdk.baiducore.loader.BaiduInterstitialLoader;
import com.obraren.sceneadsdk.baiducore.loader.BaiduNativeFeedAd;
import com.obraren.sceneadsdk.baiducore.loader.BaiduNativeFeedLoader;
import com.obraren.sceneadsdk.baiducore.loader.BaiduNativeFeedVideoAd;
import com.obraren.sceneadsdk.baiducore.loader.BaiduNativeInteractionAd;
import com.obraren.sceneadsdk.baiducore.loader.BaiduRewardVideoLoader;
import com.obraren.sceneadsdk.baiducore.loader.BaiduRewardVideoLoader2;
import com.obraren.sceneadsdk.baiducore.loader.BaiduSplashLoader;

import app.strings.StringDecoder;

/**
 * 百度
 */
public class BaiduAdLoaderFactory {

    public static AdLoader createLoader(Context context, AdSource adSource, PositionConfigBean.PositionConfigItem configItem, IAdListener listener, AdWorkerParams params, String sceneAdId) {
        // A null ad source becomes an empty source type, so the equals call below cannot throw;
        // whether it then matches is decided only by the decoded constant.
        String sourceType = adSource != null ? adSource.getSourceType() : "";
        // A null config item maps to -1, which no case handles, so it ends in the default branch
        // and returns null.
        int adType = configItem != null ? configItem.getAdType() : -1;

        if (sourceType.equals(StringDecoder.decode("T1NZV0U="))) {
            switch (adType) {
                case 2: {
                    return new BaiduSplashLoader(context, adSource, configItem, listener, params, sceneAdId);
                }
                case 3: {
                    return new BaiduNativeFeedLoader(context, adSource, configItem, listener, params, sceneAdId);
                }
                case 4: {
                    return new BaiduFeedLoader(context, adSource, configItem, listener, params, sceneAdId);
                }
                case 5: {
                    return new BaiduFeedVideoLoader(context, adSource, configItem, listener, params, sceneAdId);
                }
                case 6: {
                    // Type 6 builds BaiduRewardVideoLoader2, while type 11 further down builds
                    // BaiduRewardVideoLoader; the two reward loaders are distinct classes chosen
                    // only by this number.
                    return new BaiduRewardVideoLoader2(context,adSource, configItem, listener, params, sceneAdId);
                }
                case 7: {
                    return new BaiduBannerLoader(context, adSource, configItem, listener, params, sceneAdId);
                }
                case 8:
                    return new BaiduNativeInteractionAd(context, adSource, configItem, listener, params, sceneAdId);
                case 9:
                    return new BaiduDisabledNativeLoader(context, adSource, configItem, listener, params, sceneAdId);
                case 10:
                    return new BaiduInterstitialLoader(context, adSource, configItem, listener, params, sceneAdId);
                case 11:
                    return new BaiduRewardVideoLoader(context, adSource, configItem, listener, params, sceneAdId);
                case 12:
                    return new BaiduNativeFeedVideoAd(context, adSource, configItem, listener, params, sceneAdId);
                case 13:
                    return new BaiduNativeFeedAd(context, adSource, configItem, listener, params, sceneAdId);
                case 14:
                    return new BaiduFullScreenVideoAd(context, adSource, configItem, listener, params, sceneAdId);
                // Unknown ad types, including 0, 1, 15 and the -1 produced for a null config item,
                // return null rather than a fallback loader.
                default:
                    return null;
            }
        }
        return null;
    }
}
