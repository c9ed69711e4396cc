/*
 * Loads and shows a Kuaishou full-screen video ad. loadAfterInitNormalOrS2S runs
 * loadFullScreenVideo through runIfSdkReady, and the request uses the base scene, which includes
 * any stored bid response. The first loaded ad is kept, and a positive ECPM is divided by 100
 * before it becomes the source price. doShow first attaches a listener that forwards the SDK's
 * play events to adListener, then shows the ad in portrait with the configured sound setting.
 * getAdvertisersInformation reads the ad's AdInfo by reflection, so it needs a successful load
 * first.
 */
package com.obraren.sceneadsdk.kuaishoucore.loader;

import app.strings.StringDecoder;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.Nullable;

import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsFullScreenVideoAd;
import com.kwad.sdk.api.KsLoadManager;
import com.kwad.sdk.api.KsVideoPlayConfig;
import com.kwad.sdk.core.response.model.AdInfo;
import com.obraren.sceneadsdk.adcore.ad.data.PositionConfigBean;
import com.obraren.sceneadsdk.adcore.ad.source.AdSource;
import com.obraren.sceneadsdk.adcore.core.AdWorkerParams;
import com.obraren.sceneadsdk.adcore.core.IAdListener;
import com.obraren.sceneadsdk.adcore.global.AdSourceType;
import com.obraren.sceneadsdk.base.utils.log.LogUtils;

import java.lang.reflect.Field;
import java.util.List;

/**
 * 快手 全屏视频广告
 */
public class KuaishouFullScreenVideoLoader extends KuaishouAdLoader {

    /**
     * Set only by a successful load. While it is null, doShow returns without doing anything.
     */
    private KsFullScreenVideoAd fullScreenVideoAd;

    public KuaishouFullScreenVideoLoader(Context context, AdSource adSource, PositionConfigBean.PositionConfigItem positionConfigItem, IAdListener adListener, AdWorkerParams adWorkerParams, String sceneAdId) {
        super(context, adSource, positionConfigItem, adListener, adWorkerParams, sceneAdId);
    }

    private void loadFullScreenVideo() {
        // runIfSdkReady has just checked that getLoadManager is non-null.
        KsAdSDK.getLoadManager().loadFullScreenVideoAd(getSceneBuilder().build(), new KsLoadManager.FullScreenVideoAdListener() {
            @Override
            public void onError(int code, String msg) {
                // An SDK error advances to the next source and records the code and message.
                LogUtils.loge(AD_LOG_TAG, StringDecoder.decode("") + code + StringDecoder.decode("") + msg);
                loadNext();
                loadFailStat(code + StringDecoder.decode("") + msg);
            }

            @Override
            public void onFullScreenVideoAdLoad(@Nullable List<KsFullScreenVideoAd> adList) {
                LogUtils.loge(AD_LOG_TAG, StringDecoder.decode(""));
                // A null list, an empty list or a null first element counts as a load failure.
                if (adList == null || adList.size() <= 0 || adList.get(0) == null) {
                    loadNext();
                    loadFailStat(StringDecoder.decode(""));
                    return;
                }

                fullScreenVideoAd = adList.get(0);
                // A zero or negative ECPM leaves the source price untouched. For example, 2500
                // becomes 25.0.
                if (fullScreenVideoAd.getECPM() > 0) {
                    setCurADSourceEcpmPrice(fullScreenVideoAd.getECPM()/100.0);
                }
                if (adListener != null) {
                    adListener.onAdLoaded();
                }
            }

            // This callback is ignored, and load completion is handled only in
            // onFullScreenVideoAdLoad.
            @Override
            public void onFullScreenVideoResult(@Nullable List<KsFullScreenVideoAd> adList) {

            }
        });
    }

    @Override
    protected void doShow(Activity activity) {
        // In these cases show returns silently, and adListener gets neither a show nor a failure
        // callback.
        if (fullScreenVideoAd == null || !fullScreenVideoAd.isAdEnable() || activity == null) {
            return;
        }


        // The listener must be attached before showFullScreenVideoAd so that the first events are
        // delivered.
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
                    // Closing the page reports the reward as finished and then the ad as closed,
                    // in that order.
                    adListener.onRewardFinish();
                    adListener.onAdClosed();
                }
            }

            @Override
            public void onVideoPlayError(int errorCode, int extra) {
                LogUtils.logi(AD_LOG_TAG, StringDecoder.decode("") + i + StringDecoder.decode("") + i1);
                // A playback error is recorded as a show failure with errorCode and extra joined.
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
                if (adListener != null) {
                    // The ad counts as shown when video playback starts.
                    adListener.onAdShowed();
                }
            }

            // 视屏跳过
            @Override
            public void onSkippedVideo() {
                LogUtils.logi(AD_LOG_TAG, StringDecoder.decode(""));
                if (adListener != null) {
                    adListener.onSkippedVideo();
                }
            }
        });

        // showLandscape(false) keeps the ad in portrait. A mutedConfig of 0 keeps the SDK's sound
        // default, 1 turns sound off and any other value turns it on.
        KsVideoPlayConfig videoConfig = new KsVideoPlayConfig.Builder().showLandscape(false)
                .build();
        if (mutedConfig != 0) {
            videoConfig.setVideoSoundEnable(mutedConfig != 1);
        }
        fullScreenVideoAd.showFullScreenVideoAd(activity, videoConfig);
    }

    @Override
    protected AdSourceType getAdSourceType() {
        // This loader reports the REWARD_VIDEO source type even though it shows full-screen ads.
        return AdSourceType.REWARD_VIDEO;
    }

    @Override
    protected Object getAdvertisersInformation() throws Throwable {
        Class clazz = fullScreenVideoAd.getClass();
        // getDeclaredField throws NoSuchFieldException if the ad's runtime class lacks the field.
        // setAdvertisersEvent in the base class catches this.
        Field field = clazz.getDeclaredField(StringDecoder.decode(""));
        field.setAccessible(true);
        return (AdInfo) field.get(fullScreenVideoAd);
    }

    @Override
    protected void loadAfterInitNormalOrS2S() {
        // If the SDK is not ready, the base class moves to the next source without loading.
        runIfSdkReady(() -> loadFullScreenVideo());
    }

    @Override
    public boolean isSupportCalculateECPM() {
        // ECPM is reported as supported even outside bidding mode.
        return true;
    }
}
