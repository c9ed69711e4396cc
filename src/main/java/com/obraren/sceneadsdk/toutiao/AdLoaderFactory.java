package com.obraren.sceneadsdk.toutiao;

import app.strings.StringDecoder;

import android.content.Context;

import com.obraren.sceneadsdk.adcore.ad.data.PositionConfigBean;
import com.obraren.sceneadsdk.adcore.ad.loader.AdLoader;
import com.obraren.sceneadsdk.adcore.ad.source.AdSource;
import com.obraren.sceneadsdk.adcore.core.AdWorkerParams;
import com.obraren.sceneadsdk.adcore.core.IAdListener;

public class AdLoaderFactory {
    public static AdLoader createLoader(Context context, AdSource configSource, PositionConfigBean.PositionConfigItem positionConfigItem, IAdListener adListener, AdWorkerParams params, String adLogTagAndPrefixUrl) {
        String sourceType = configSource == null ? "" : configSource.getSourceType();
        int adType = positionConfigItem == null ? -1 : positionConfigItem.getAdType();

        if (sourceType.equals(StringDecoder.decode("bmF6"))) {
            switch (adType) {
                case 1:
                    return new CsjType1AdLoader(context, configSource, positionConfigItem, adListener, params, adLogTagAndPrefixUrl);
                case 2:
                    return new CsjType2AdLoader(context, configSource, positionConfigItem, adListener, params, adLogTagAndPrefixUrl);
                case 4:
                    return new CsjType4AdLoader(context, configSource, positionConfigItem, adListener, params, adLogTagAndPrefixUrl);
                case 5:
                    return new CsjType5AdLoader(context, configSource, positionConfigItem, adListener, params, adLogTagAndPrefixUrl);
                case 6:
                    return new CsjType6AdLoader(context, configSource, positionConfigItem, adListener, params, adLogTagAndPrefixUrl);
                case 7:
                    return new CsjSplashAdLoader(context, configSource, positionConfigItem, adListener, params, adLogTagAndPrefixUrl);
                case 8:
                    return new CsjDrawFeedAdLoader(context, configSource, positionConfigItem, adListener, params, adLogTagAndPrefixUrl);
                case 12:
                    return new CsjType12AdLoader(context, configSource, positionConfigItem, adListener, params, adLogTagAndPrefixUrl);
                case 15:
                    return new CsjType15AdLoader(context, configSource, positionConfigItem, adListener, params, adLogTagAndPrefixUrl);
                case 16:
                    return new CsjType16AdLoader(context, configSource, positionConfigItem, adListener, params, adLogTagAndPrefixUrl);
                case 17:
                    return new CsjType17AdLoader(context, configSource, positionConfigItem, adListener, params, adLogTagAndPrefixUrl);
                case 20:
                    return new CsjType20AdLoader(context, configSource, positionConfigItem, adListener, params, adLogTagAndPrefixUrl);
                case 21:
                    return new CsjType21AdLoader(context, configSource, positionConfigItem, adListener, params, adLogTagAndPrefixUrl);
                case 22:
                    return new CsjType22AdLoader(context, configSource, positionConfigItem, adListener, params, adLogTagAndPrefixUrl);
                case 23:
                    return new CsjType23AdLoader(context, configSource, positionConfigItem, adListener, params, adLogTagAndPrefixUrl);
                case 25:
                    return new CsjType25AdLoader(context, configSource, positionConfigItem, adListener, params, adLogTagAndPrefixUrl);
                case 26:
                    return new CsjType26AdLoader(context, configSource, positionConfigItem, adListener, params, adLogTagAndPrefixUrl);
                case 27:
                    return new CsjType27AdLoader(context, configSource, positionConfigItem, adListener, params, adLogTagAndPrefixUrl);
                default:
                    break;
            }
        }
        return null;
    }
}
