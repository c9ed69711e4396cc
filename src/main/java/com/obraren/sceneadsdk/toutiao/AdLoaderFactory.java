/*
 * Picks a concrete loader for one ad source and position. The source type string and the
 * position's ad-type number together choose among the Csj loader classes, and each loader is built
 * with the same six arguments passed straight through. Only one source type is handled. Any other
 * source, or an ad type without a case, gives null, so callers must check the result.
 */
package com.obraren.sceneadsdk.toutiao;

import app.strings.StringDecoder;

import android.content.Context;

import com.obraren.sceneadsdk.adcore.ad.data.PositionConfigBean;
import com.obraren.sceneadsdk.adcore.ad.loader.AdLoader;
import com.obraren.sceneadsdk.adcore.ad.source.AdSource;
import com.obraren.sceneadsdk.adcore.core.AdWorkerParams;
import com.obraren.sceneadsdk.adcore.core.IAdListener;

public class AdLoaderFactory {
    /**
     * A null adSource or positionConfigItem is turned into a placeholder value instead of causing
     * a NullPointerException. Ad type -1 has no case, so a null position always ends at the null
     * return.
     */
    public static AdLoader createLoader(Context context, AdSource adSource, PositionConfigBean.PositionConfigItem positionConfigItem, IAdListener adListener, AdWorkerParams adWorkerParams, String sceneAdId) {
        String sourceType = adSource == null ? "" : adSource.getSourceType();
        int adType = positionConfigItem == null ? -1 : positionConfigItem.getAdType();

        // The comparison is case-sensitive and is called on sourceType, which the guard above
        // keeps non-null.
        if (sourceType.equals(StringDecoder.decode("bmF6"))) {
            // Ad types 3, 9, 10, 11, 13, 14, 18, 19 and 24 have no case. For example, adType 3
            // reaches default, breaks out of the switch and the method returns null.
            switch (adType) {
                case 1:
                    return new CsjType1AdLoader(context, adSource, positionConfigItem, adListener, adWorkerParams, sceneAdId);
                case 2:
                    return new CsjType2AdLoader(context, adSource, positionConfigItem, adListener, adWorkerParams, sceneAdId);
                case 4:
                    return new CsjType4AdLoader(context, adSource, positionConfigItem, adListener, adWorkerParams, sceneAdId);
                case 5:
                    return new CsjType5AdLoader(context, adSource, positionConfigItem, adListener, adWorkerParams, sceneAdId);
                case 6:
                    return new CsjType6AdLoader(context, adSource, positionConfigItem, adListener, adWorkerParams, sceneAdId);
                case 7:
                    // Types 7 and 8 go to the named splash and draw-feed loaders. All the other
                    // cases use the per-number loader classes.
                    return new CsjSplashAdLoader(context, adSource, positionConfigItem, adListener, adWorkerParams, sceneAdId);
                case 8:
                    return new CsjDrawFeedAdLoader(context, adSource, positionConfigItem, adListener, adWorkerParams, sceneAdId);
                case 12:
                    return new CsjType12AdLoader(context, adSource, positionConfigItem, adListener, adWorkerParams, sceneAdId);
                case 15:
                    return new CsjType15AdLoader(context, adSource, positionConfigItem, adListener, adWorkerParams, sceneAdId);
                case 16:
                    return new CsjType16AdLoader(context, adSource, positionConfigItem, adListener, adWorkerParams, sceneAdId);
                case 17:
                    return new CsjType17AdLoader(context, adSource, positionConfigItem, adListener, adWorkerParams, sceneAdId);
                case 20:
                    return new CsjType20AdLoader(context, adSource, positionConfigItem, adListener, adWorkerParams, sceneAdId);
                case 21:
                    return new CsjType21AdLoader(context, adSource, positionConfigItem, adListener, adWorkerParams, sceneAdId);
                case 22:
                    return new CsjType22AdLoader(context, adSource, positionConfigItem, adListener, adWorkerParams, sceneAdId);
                case 23:
                    return new CsjType23AdLoader(context, adSource, positionConfigItem, adListener, adWorkerParams, sceneAdId);
                case 25:
                    return new CsjType25AdLoader(context, adSource, positionConfigItem, adListener, adWorkerParams, sceneAdId);
                case 26:
                    return new CsjType26AdLoader(context, adSource, positionConfigItem, adListener, adWorkerParams, sceneAdId);
                case 27:
                    return new CsjType27AdLoader(context, adSource, positionConfigItem, adListener, adWorkerParams, sceneAdId);
                default:
                    break;
            }
        }
        // Null means no loader exists for this source and type pair, and the caller decides what
        // to do next.
        return null;
    }
}
