/*
 * Loads one native ad through KsAdSDK and wraps it in KuaishouNativeAdData so the base class can
 * render it. The load callback keeps the first ad in nativeAd and builds nativeAdData from it and
 * adListener, then calls onAdLoaded. Errors or unusable results call loadNext, then loadFailStat.
 * doShow only delegates to renderNativeView, and getAdvertisersInformation reads AdInfo by
 * reflection.
 */
package com.obraren.sceneadsdk.kuaishoucore.loader;

import app.strings.StringDecoder;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.Nullable;

import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsLoadManager;
import com.kwad.sdk.api.KsNativeAd;
import com.kwad.sdk.api.KsScene;
import com.kwad.sdk.core.response.model.AdInfo;
import com.obraren.sceneadsdk.adcore.ad.data.PositionConfigBean;
import com.obraren.sceneadsdk.adcore.ad.data.result.KuaishouNativeAdData;
import com.obraren.sceneadsdk.adcore.ad.source.AdSource;
import com.obraren.sceneadsdk.adcore.core.AdWorkerParams;
import com.obraren.sceneadsdk.adcore.core.IAdListener;
import com.obraren.sceneadsdk.base.utils.log.LogUtils;

import java.lang.reflect.Field;
import java.util.List;

public class NativeAdAdapter extends KuaishouAdLoader {

    /**
     * Null until a successful load. getAdvertisersInformation dereferences it without a check.
     */
    private KsNativeAd nativeAd;

    public NativeAdAdapter(Context context, AdSource adSource, PositionConfigBean.PositionConfigItem positionConfigItem, IAdListener adListener, AdWorkerParams adWorkerParams, String sceneAdId) {
        super(context, adSource, positionConfigItem, adListener, adWorkerParams, sceneAdId);
    }

    @Override
    protected Object getAdvertisersInformation() throws Throwable {
        // Uses a field named by StringDecoder on the runtime ad class. A missing field or a
        // non-AdInfo value throws.
        Field adBaseField = nativeAd.getClass().getDeclaredField(StringDecoder.decode(""));
        adBaseField.setAccessible(true);
        return (AdInfo) adBaseField.get(nativeAd);
    }

    @Override
    protected void loadAfterInitNormalOrS2S() {
        runIfSdkReady(this::loadNativeAd);
    }


    private void loadNativeAd() {
        KsScene.Builder builder = getSceneBuilder();
        KsAdSDK.getLoadManager().loadNativeAd(builder.build(), new KsLoadManager.NativeAdListener() {
            @Override
            public void onError(int errorCode, String msg) {
                // This log carries neither errorCode nor msg; both go only into loadFailStat.
                LogUtils.logi(AD_LOG_TAG, StringDecoder.decode(""));
                loadNext();
                loadFailStat(errorCode + StringDecoder.decode("") + msg);
            }

            @Override
            public void onNativeAdLoad(@Nullable List<KsNativeAd> list) {
                // A null list, an empty list or a null first entry all fall to loadNext and
                // loadFailStat.
                if (list != null && !list.isEmpty() && list.get(0) != null) {
                    nativeAd = list.get(0);
                    // nativeAdData is filled before onAdLoaded, so a listener reacting to the load
                    // finds it ready.
                    nativeAdData = new KuaishouNativeAdData(nativeAd, adListener);
                    if (adListener != null) {
                        adListener.onAdLoaded();
                    }
                } else {
                    loadNext();
                    loadFailStat(StringDecoder.decode(""));
                }
            }
        });
    }


    @Override
    protected void doShow(Activity activity) {
        // The activity argument is not used; rendering relies on renderNativeView alone.
        renderNativeView();
    }

    @Override
    public boolean isSupportCalculateECPM() {
        return true;
    }


}
