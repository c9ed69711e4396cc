/*
 * Maps a configured ad source and position to the matching Kuaishou loader. Only a source whose
 * type equals one decoded constant is handled. For that source, the position's ad type number
 * selects the loader class, and every loader gets the same six constructor arguments unchanged.
 * Any other source type, an unmapped ad type, or missing input yields null, and the caller then
 * receives no loader.
 */
package com.obraren.sceneadsdk.kuaishoucore.loader2;

import android.content.Context;

import app.strings.StringDecoder;

import com.obraren.sceneadsdk.adcore.ad.data.PositionConfigBean;
import com.obraren.sceneadsdk.adcore.ad.loader.AdLoader;
import com.obraren.sceneadsdk.adcore.ad.source.AdSource;
import com.obraren.sceneadsdk.adcore.core.AdWorkerParams;
import com.obraren.sceneadsdk.adcore.core.IAdListener;
import com.obraren.sceneadsdk.kuaishoucore.loader.KuaishouRewardVideoLoader;
import com.obraren.sceneadsdk.kuaishoucore.loader.KuaishouFullScreenVideoLoader;
import com.obraren.sceneadsdk.kuaishoucore.loader.FullScreenVideoAdAdapter;
import com.obraren.sceneadsdk.kuaishoucore.loader.NativeAdAdapter;
import com.obraren.sceneadsdk.kuaishoucore.loader.FeedAdAdapter;
import com.obraren.sceneadsdk.kuaishoucore.loader.DrawAdAdapter;
import com.obraren.sceneadsdk.kuaishoucore.loader.SplashAdAdapter;
import com.obraren.sceneadsdk.kuaishoucore.loader.InterstitialSource;

/**
 * Description：快手
 */
public class AdSourceFactory {

    public static AdLoader createAdSource(Context context,
                                           AdSource adSource,
                                           PositionConfigBean.PositionConfigItem positionConfigItem,
                                           IAdListener adListener,
                                           AdWorkerParams adWorkerParams,
                                           String sceneAdId
    ) {
        // A null source becomes an empty type and a null position becomes ad type -1, so neither
        // reaches the switch with a usable value and both end in null. A source whose
        // getSourceType returns null is not covered by this guard.
        String sourceType = adSource != null ? adSource.getSourceType() : "";
        int adType = positionConfigItem != null ? positionConfigItem.getAdType() : -1;
        if (sourceType.equals(StringDecoder.decode(""))) {
            // For example, type 9 yields an InterstitialSource and 10 a
            // KuaishouFullScreenVideoLoader, while 6 and 8 have no case and return null. Types 2
            // and 10 both map to full-screen video loaders, but to different classes.
            switch (adType) {
                case 1:
                    return new KuaishouRewardVideoLoader(context, adSource, positionConfigItem, adListener, adWorkerParams, sceneAdId);
                case 2:
                    return new FullScreenVideoAdAdapter(context, adSource, positionConfigItem, adListener, adWorkerParams, sceneAdId);
                case 3:
                    return new NativeAdAdapter(context, adSource, positionConfigItem, adListener, adWorkerParams, sceneAdId);
                case 4:
                    return new FeedAdAdapter(context, adSource, positionConfigItem, adListener, adWorkerParams, sceneAdId);
                case 5:
                    return new DrawAdAdapter(context, adSource, positionConfigItem, adListener, adWorkerParams, sceneAdId);
                case 7:
                    return new SplashAdAdapter(context, adSource, positionConfigItem, adListener, adWorkerParams, sceneAdId);
                case 9:
                    return new InterstitialSource(context, adSource, positionConfigItem, adListener, adWorkerParams, sceneAdId);
                case 10:
                    return new KuaishouFullScreenVideoLoader(context, adSource, positionConfigItem, adListener, adWorkerParams, sceneAdId);
                default:
                    break;
            }
        }


        // Reached for a non-matching source type or any ad type without a case above.
        return null;
    }


}
