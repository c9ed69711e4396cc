/*
 * Loads one full-screen video ad through KsAdSDK and plays it over an activity in portrait. The
 * load callback only stores the first ad and reports onAdLoaded. The interaction listener is built
 * inside doShow, just before showFullScreenVideoAd. That listener maps video start to onAdShowed,
 * play end to onVideoFinish, skip to onSkippedVideo and click to onAdClicked. A play error becomes
 * showFailStat plus onAdShowFailed, and dismissal of the page becomes onRewardFinish followed by
 * onAdClosed. Load errors and unusable results call loadNext, then loadFailStat.
 */
package com.obraren.sceneadsdk.kuaishoucore.loader;

import app.strings.StringDecoder;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.Nullable;

import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsFullScreenVideoAd;
import com.kwad.sdk.api.KsLoadManager;
import com.kwad.sdk.api.KsScene;
import com.kwad.sdk.api.KsVideoPlayConfig;
import com.kwad.sdk.core.response.model.AdInfo;
import com.obraren.sceneadsdk.adcore.ad.data.PositionConfigBean;
import com.obraren.sceneadsdk.adcore.ad.source.AdSource;
import com.obraren.sceneadsdk.adcore.core.AdWorkerParams;
import com.obraren.sceneadsdk.adcore.core.IAdListener;
import com.obraren.sceneadsdk.base.utils.log.LogUtils;

import java.lang.reflect.Field;
import java.util.List;

/**
 * 快手全屏视频广告
 */
public class FullScreenVideoAdAdapter extends KuaishouAdLoader {

    /**
     * Null until a successful load. doShow checks it; getAdvertisersInformation does not.
     */
    private KsFullScreenVideoAd fullScreenVideoAd;

    public FullScreenVideoAdAdapter(Context context, AdSource adSource, PositionConfigBean.PositionConfigItem positionConfigItem, IAdListener adListener, AdWorkerParams adWorkerParams, String sceneAdId) {
        super(context, adSource, positionConfigItem, adListener, adWorkerParams, sceneAdId);
    }

    @Override
    protected Object getAdvertisersInformation() throws Throwable {
        // Reflectively reads a field named by StringDecoder from the ad's runtime class. It throws
        // if the field is absent or its value is not an AdInfo.
        Field field = fullScreenVideoAd.getClass().getDeclaredField(StringDecoder.decode(""));
        field.setAccessible(true);
        return (AdInfo) field.get(fullScreenVideoAd);
    }

    @Override
    protected void loadAfterInitNormalOrS2S() {
        // The request waits inside runIfSdkReady; nothing is loaded here directly.
        runIfSdkReady(this::loadFullScreenVideoAd);
    }

    @Override
    protected boolean isVideo() {
        // Always true, marking this adapter's ad as a video ad.
        return true;
    }

    private void loadFullScreenVideoAd() {
        KsScene.Builder builder = getSceneBuilder();
        // The scene is built with getSceneBuilder's settings only, without adNum or width.
        KsAdSDK.getLoadManager().loadFullScreenVideoAd(builder.build(), new KsLoadManager.FullScreenVideoAdListener() {
            @Override
            public void onError(int errorCode, String msg) {
                LogUtils.loge(AD_LOG_TAG, StringDecoder.decode("") + errorCode + StringDecoder.decode("") + s);
                loadNext();
                loadFailStat(errorCode + StringDecoder.decode("") + msg);
            }

            // This callback is left empty; storing the ad and reporting the load happen only in
            // onFullScreenVideoAdLoad.
            @Override
            public void onFullScreenVideoResult(@Nullable List<KsFullScreenVideoAd> list) {

            }

            @Override
            public void onFullScreenVideoAdLoad(@Nullable List<KsFullScreenVideoAd> list) {
                LogUtils.loge(AD_LOG_TAG, StringDecoder.decode(""));
                // A null list, an empty list or a null first entry count as a failed load.
                if (list != null && list.size() > 0 && list.get(0) != null) {
                    // Only stored here; no listener is attached until doShow.
                    fullScreenVideoAd = list.get(0);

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
    public boolean isSupportCalculateECPM() {
        return true;
    }

    @Override
    protected void doShow(Activity activity) {
        // The ad must exist and isAdEnable must be true. Otherwise doShow returns without playing
        // and reports no failure.
        if (fullScreenVideoAd != null && fullScreenVideoAd.isAdEnable() && activity != null) {
            // showLandscape(false) requests portrait playback.
            KsVideoPlayConfig videoPlayConfig = new KsVideoPlayConfig.Builder()
                    .showLandscape(false)
                    .build();
            // A new listener is set on each show and replaces any earlier one on the same ad.
            fullScreenVideoAd.setFullScreenVideoAdInteractionListener(new KsFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
                @Override
                public void onAdClicked() {
                    LogUtils.logi(AD_LOG_TAG, StringDecoder.decode(""));
                    if (adListener != null) {
                        adListener.onAdClicked();
                    }
                }

                @Override
                public void onPageDismiss() {
                    LogUtils.logi(AD_LOG_TAG, StringDecoder.decode(""));
                    if (adListener != null) {
                        // Every page dismissal sends onRewardFinish and then onAdClosed, whether
                        // the video ended or was skipped.
                        adListener.onRewardFinish();
                        adListener.onAdClosed();
                    }
                }

                @Override
                public void onVideoPlayError(int errorCode, int extra) {
                    LogUtils.logi(AD_LOG_TAG, StringDecoder.decode("") + errorCode + StringDecoder.decode("") + extra);
                    // The stat text joins errorCode and extra. onAdShowFailed follows.
                    showFailStat(errorCode + StringDecoder.decode("") + extra);
                    if (adListener != null) {
                        adListener.onAdShowFailed();
                    }
                }

                @Override
                public void onVideoPlayEnd() {
                    LogUtils.logi(AD_LOG_TAG, StringDecoder.decode(""));
                    if (adListener != null) {
                        adListener.onVideoFinish();
                    }
                }

                @Override
                public void onVideoPlayStart() {
                    LogUtils.logi(AD_LOG_TAG, StringDecoder.decode(""));
                    // Video start, not a separate show event, is what reports the ad as shown.
                    if (adListener != null) {
                        adListener.onAdShowed();
                    }
                }

                @Override
                public void onSkippedVideo() {
                    LogUtils.logi(AD_LOG_TAG, StringDecoder.decode(""));
                    if (adListener != null) {
                        adListener.onSkippedVideo();
                    }
                }
            });
            // The listener is attached before this call, so callbacks raised during playback are
            // caught.
            fullScreenVideoAd.showFullScreenVideoAd(activity, videoPlayConfig);

        }
    }


}
