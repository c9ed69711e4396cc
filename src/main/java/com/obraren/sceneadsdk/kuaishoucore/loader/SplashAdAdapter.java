/*
 * Loads a splash ad through KsAdSDK and, on show, adds its view to the banner container. The load
 * callback receives a single ad rather than a list. A null ad calls loadNext and then
 * loadFailStat; otherwise the ad is stored and onAdLoaded fires. doShow passes the container to
 * showSplashView. showSplashView builds the view with a listener that maps clicks to onAdClicked,
 * show start to onAdShowed, and both show end and skip to onAdClosed. getAdvertisersInformation
 * reads the first AdInfo of the ad's template by reflection.
 */
package com.obraren.sceneadsdk.kuaishoucore.loader;

import app.strings.StringDecoder;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsLoadManager;
import com.kwad.sdk.api.KsScene;
import com.kwad.sdk.api.KsSplashScreenAd;
import com.kwad.sdk.core.response.model.AdInfo;
import com.kwad.sdk.core.response.model.AdTemplate;
import com.obraren.sceneadsdk.adcore.ad.data.PositionConfigBean;
import com.obraren.sceneadsdk.adcore.ad.source.AdSource;
import com.obraren.sceneadsdk.adcore.core.AdWorkerParams;
import com.obraren.sceneadsdk.adcore.core.IAdListener;
import com.obraren.sceneadsdk.base.utils.log.LogUtils;

import java.lang.reflect.Field;

/**
 * 快手开屏
 */
public class SplashAdAdapter extends KuaishouAdLoader {

    /**
     * Null until onSplashScreenAdLoad delivers a non-null ad.
     */
    private KsSplashScreenAd splashAd;

    public SplashAdAdapter(Context context, AdSource adSource, PositionConfigBean.PositionConfigItem positionConfigItem, IAdListener adListener, AdWorkerParams adWorkerParams, String sceneAdId) {
        super(context, adSource, positionConfigItem, adListener, adWorkerParams, sceneAdId);
    }

    @Override
    protected Object getAdvertisersInformation() throws Throwable {
        // Reads a field named by StringDecoder from the ad's runtime class. A missing field throws
        // NoSuchFieldException out of this method.
        Field field = splashAd.getClass().getDeclaredField(StringDecoder.decode(""));
        field.setAccessible(true);
        AdTemplate adTemplate = (AdTemplate) field.get(splashAd);
        // Gives the first AdInfo, or null for a null template or an empty adInfoList.
        return adTemplate != null && adTemplate.adInfoList.size() > 0 ? (AdInfo) adTemplate.adInfoList.get(0) : null;
    }

    @Override
    protected void loadAfterInitNormalOrS2S() {
        runIfSdkReady(this::loadSplashScreenAd);
    }

    private void loadSplashScreenAd() {
        KsScene.Builder builder = getSceneBuilder();
        KsAdSDK.getLoadManager().loadSplashScreenAd(builder.build(), new KsLoadManager.SplashScreenAdListener() {
            @Override
            public void onError(int code, String msg) {
                LogUtils.loge(AD_LOG_TAG, StringDecoder.decode("") + code + StringDecoder.decode("") + msg);
                loadNext();
                loadFailStat(code + StringDecoder.decode("") + msg);
            }

            // The request count is ignored. Success or failure is decided only by
            // onSplashScreenAdLoad and onError.
            @Override
            public void onRequestResult(int adNumber) {

            }

            @Override
            public void onSplashScreenAdLoad(@Nullable KsSplashScreenAd ksSplashScreenAd) {
                // The ad is appended to the log message, so a failed load logs it as null.
                LogUtils.logi(AD_LOG_TAG, StringDecoder.decode("") + ksSplashScreenAd);
                // A null ad is the only failure case here, handled like an error, with loadNext
                // before loadFailStat.
                if (ksSplashScreenAd == null) {
                    loadNext();
                    loadFailStat(StringDecoder.decode(""));
                    return;
                }
                splashAd = ksSplashScreenAd;
                if (adListener != null) {
                    adListener.onAdLoaded();
                }
            }
        });
    }


    @Override
    protected void doShow(Activity activity) {
        // Needs a loaded ad and a container. Otherwise nothing is shown and nothing is reported.
        if (splashAd != null  && params != null && params.getBannerContainer() != null) {
            showSplashView(activity, params.getBannerContainer());
        }
    }

    @Override
    public boolean isSupportCalculateECPM() {
        return true;
    }

    private void showSplashView(Activity activity, ViewGroup container) {
        // The listener is passed to getView, so each show builds a new one.
        View splashView = splashAd.getView(activity, new KsSplashScreenAd.SplashScreenAdInteractionListener() {
            @Override
            public void onAdClicked() {
                LogUtils.logi(AD_LOG_TAG, StringDecoder.decode(""));
                if (adListener != null) {
                    adListener.onAdClicked();
                }
            }

            // The download tips dialog callbacks are left empty.
            @Override
            public void onDownloadTipsDialogShow() {

            }

            @Override
            public void onDownloadTipsDialogDismiss() {

            }

            @Override
            public void onDownloadTipsDialogCancel() {

            }

            @Override
            public void onAdShowError(int code, String msg) {
                // A show error is only logged; adListener receives no call for it.
                LogUtils.logi(AD_LOG_TAG, StringDecoder.decode("") + code + StringDecoder.decode("") + msg);
            }

            @Override
            public void onAdShowStart() {
                LogUtils.logi(AD_LOG_TAG, StringDecoder.decode(""));
                if (adListener != null) {
                    adListener.onAdShowed();
                }
            }

            @Override
            public void onAdShowEnd() {
                LogUtils.logi(AD_LOG_TAG, StringDecoder.decode(""));
                // Show end and skip both report onAdClosed, so adListener cannot tell them apart.
                if (adListener != null) {
                    adListener.onAdClosed();
                }
            }

            @Override
            public void onSkippedAd() {
                LogUtils.logi(AD_LOG_TAG, StringDecoder.decode(""));
                if (adListener != null) {
                    adListener.onAdClosed();
                }
            }
        });
        // When getView returns null, nothing is added and no callback reaches adListener.
        if (splashView != null) {
            container.addView(splashView);
        }
    }
}
