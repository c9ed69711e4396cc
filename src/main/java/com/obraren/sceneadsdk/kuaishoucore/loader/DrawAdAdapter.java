/*
 * Loads one draw ad through KsAdSDK and shows its view inside the banner container from params.
 * loadAfterInitNormalOrS2S passes loadDrawAd to runIfSdkReady. The load callback keeps the first
 * returned ad and a fresh interaction listener in fields. doShow later reads both fields, so it
 * does nothing until a load has succeeded. Clicks and shows are forwarded to adListener, while
 * video events are only logged. An error or unusable result calls loadNext and then loadFailStat.
 * getAdvertisersInformation reads the ad's template by reflection.
 */
package com.obraren.sceneadsdk.kuaishoucore.loader;

import app.strings.StringDecoder;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import androidx.annotation.Nullable;

import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsDrawAd;
import com.kwad.sdk.api.KsLoadManager;
import com.kwad.sdk.core.response.model.AdInfo;
import com.kwad.sdk.core.response.model.AdTemplate;
import com.obraren.sceneadsdk.adcore.ad.data.PositionConfigBean;
import com.obraren.sceneadsdk.adcore.ad.source.AdSource;
import com.obraren.sceneadsdk.adcore.core.AdWorkerParams;
import com.obraren.sceneadsdk.adcore.core.IAdListener;
import com.obraren.sceneadsdk.base.utils.log.LogUtils;

import java.lang.reflect.Field;
import java.util.List;

/**
 * 快手流渲染广告
 */
public class DrawAdAdapter extends KuaishouAdLoader {

    /**
     * Set only by a successful load and null before it. getAdvertisersInformation dereferences it
     * without a check, so it must run after a load.
     */
    private KsDrawAd drawAd;
    /**
     * Kept so doShow can re-register the same listener on the ad before attaching its view.
     */
    private KsDrawAd.AdInteractionListener drawInteractionListener;

    public DrawAdAdapter(Context context, AdSource adSource, PositionConfigBean.PositionConfigItem positionConfigItem, IAdListener adListener, AdWorkerParams adWorkerParams, String sceneAdId) {
        super(context, adSource, positionConfigItem, adListener, adWorkerParams, sceneAdId);
    }

    @Override
    protected Object getAdvertisersInformation() throws Throwable {
        // Looks up a field declared on the runtime KsDrawAd class, named by StringDecoder. If that
        // class lacks it, NoSuchFieldException leaves through the throws Throwable clause.
        Field field = drawAd.getClass().getDeclaredField(StringDecoder.decode(""));
        // getDeclaredField also returns non-public fields; setAccessible lets field.get read such
        // a field.
        field.setAccessible(true);
        AdTemplate adTemplate = (AdTemplate) field.get(drawAd);
        // Yields the template's first AdInfo, or null when the template is null or its adInfoList
        // is empty.
        return adTemplate != null && adTemplate.adInfoList.size() > 0 ? (AdInfo) adTemplate.adInfoList.get(0) : null;
    }

    @Override
    protected void loadAfterInitNormalOrS2S() {
        // The method reference defers the actual request until runIfSdkReady invokes it.
        runIfSdkReady(this::loadDrawAd);
    }

    private void loadDrawAd() {
        // The scene from getSceneBuilder is built unchanged, with no adNum or width set here.
        KsAdSDK.getLoadManager().loadDrawAd(getSceneBuilder().build(), new KsLoadManager.DrawAdListener() {
            @Override
            public void onDrawAdLoad(@Nullable List<KsDrawAd> list) {
                LogUtils.loge(AD_LOG_TAG, StringDecoder.decode(""));
                // Only the first element is used. A null list, an empty list or a null first entry
                // all take the failure branch.
                if (list != null && list.size() > 0 && list.get(0) != null) {
                    drawAd = list.get(0);
                    // A new listener is made on every successful load and replaces the one from
                    // any earlier load.
                    drawInteractionListener = new KsDrawAd.AdInteractionListener() {
                        @Override
                        public void onAdClicked() {
                            LogUtils.logi(AD_LOG_TAG, StringDecoder.decode(""));
                            if (adListener != null) {
                                adListener.onAdClicked();
                            }
                        }

                        @Override
                        public void onAdShow() {
                            LogUtils.logi(AD_LOG_TAG, StringDecoder.decode(""));
                            if (adListener != null) {
                                adListener.onAdShowed();
                            }
                        }

                        // The video callbacks only log; adListener hears nothing about play start,
                        // end, error, pause or resume.
                        @Override
                        public void onVideoPlayStart() {
                            LogUtils.logi(AD_LOG_TAG, StringDecoder.decode(""));

                        }

                        @Override
                        public void onVideoPlayEnd() {
                            LogUtils.logi(AD_LOG_TAG, StringDecoder.decode(""));

                        }

                        @Override
                        public void onVideoPlayError() {
                            LogUtils.logi(AD_LOG_TAG, StringDecoder.decode(""));

                        }

                        @Override
                        public void onVideoPlayPause() {
                            LogUtils.logi(AD_LOG_TAG, StringDecoder.decode(""));

                        }

                        @Override
                        public void onVideoPlayResume() {
                            LogUtils.logi(AD_LOG_TAG, StringDecoder.decode(""));
                        }
                    };
                    // The listener is registered before onAdLoaded, so it is already in place if
                    // the caller shows the ad in reaction to the load.
                    drawAd.setAdInteractionListener(drawInteractionListener);
                    if (adListener != null) {
                        adListener.onAdLoaded();
                    }
                } else {
                    // The failure order is loadNext first, then loadFailStat; onError below keeps
                    // the same order.
                    loadNext();
                    loadFailStat(StringDecoder.decode(""));
                }
            }

            @Override
            public void onError(int code, String msg) {
                LogUtils.loge(AD_LOG_TAG, StringDecoder.decode("") + code + StringDecoder.decode("") + msg);
                loadNext();
                loadFailStat(code + StringDecoder.decode("") + msg);
            }
        });
    }

    @Override
    public boolean isSupportCalculateECPM() {
        // Always true, for every loaded draw ad.
        return true;
    }

    @Override
    protected void doShow(Activity activity) {

        // Without a loaded ad or an activity, the call returns silently and no show failure is
        // reported.
        if (drawAd != null && activity != null) {
            View drawView = drawAd.getDrawView(activity);
            // A view that already has a parent is attached somewhere. Adding it again would make
            // ViewGroup.addView throw IllegalStateException, so a repeat show stops here.
            if (drawView.getParent() != null) {
                return;
            }
            if (params != null && params.getBannerContainer() != null) {
                // Re-registers the stored listener before the view goes on screen.
                drawAd.setAdInteractionListener(drawInteractionListener);
                params.getBannerContainer().addView(drawAd.getDrawView(activity));
            }
        }


    }
}
