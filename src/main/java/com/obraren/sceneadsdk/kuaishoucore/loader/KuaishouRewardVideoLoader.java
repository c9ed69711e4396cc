/*
 * Loads and shows a Kuaishou rewarded video ad, following the same load and show flow as the
 * full-screen loader. loadAfterInitNormalOrS2S runs loadRewardVideo through runIfSdkReady, with
 * the scene from getSceneBuilder. The first loaded ad is kept but its ECPM is not read. doShow
 * attaches a listener that forwards play events to adListener and turns the SDK's reward
 * verification into onStimulateSuccess, then shows the ad in portrait with the configured sound.
 * isVideo returns true, and getAdvertisersInformation reads the AdInfo by reflection.
 */
package com.obraren.sceneadsdk.kuaishoucore.loader;

import app.strings.StringDecoder;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.Nullable;

import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsLoadManager;
import com.kwad.sdk.api.KsRewardVideoAd;
import com.kwad.sdk.api.KsVideoPlayConfig;
import com.kwad.sdk.api.model.KsExtraRewardType;
import com.kwad.sdk.core.response.model.AdInfo;
import com.obraren.sceneadsdk.adcore.ad.data.PositionConfigBean;
import com.obraren.sceneadsdk.adcore.ad.source.AdSource;
import com.obraren.sceneadsdk.adcore.core.AdWorkerParams;
import com.obraren.sceneadsdk.adcore.core.IAdListener;
import com.obraren.sceneadsdk.base.utils.log.LogUtils;

import java.lang.reflect.Field;
import java.util.List;

/**
 * 快手激励视频广告
 */
public class KuaishouRewardVideoLoader extends KuaishouAdLoader {

    /**
     * Set only by a successful load. While it is null, doShow does nothing.
     */
    private KsRewardVideoAd rewardVideoAd;


    public KuaishouRewardVideoLoader(Context context, AdSource adSource, PositionConfigBean.PositionConfigItem positionConfigItem, IAdListener adListener, AdWorkerParams adWorkerParams, String sceneAdId) {
        super(context, adSource, positionConfigItem, adListener, adWorkerParams, sceneAdId);
    }

    private void loadRewardVideo() {
        // runIfSdkReady has just checked that getLoadManager is non-null.
        KsAdSDK.getLoadManager().loadRewardVideoAd(getSceneBuilder().build(), new KsLoadManager.RewardVideoAdListener() {
            @Override
            public void onError(int code, String msg) {
                // An SDK error advances to the next source and records the code and message.
                LogUtils.loge(AD_LOG_TAG, StringDecoder.decode("") + code + StringDecoder.decode("") + msg);
                loadNext();
                loadFailStat(code + StringDecoder.decode("") + msg);
            }

            @Override
            public void onRewardVideoAdLoad(@Nullable List<KsRewardVideoAd> adList) {
                LogUtils.loge(AD_LOG_TAG, StringDecoder.decode(""));

                // A null list, an empty list or a null first element counts as a load failure.
                if (adList == null || adList.size() <= 0 || adList.get(0) == null) {
                    loadNext();
                    loadFailStat(StringDecoder.decode(""));
                    return;
                }

                // Unlike the full-screen loader, this one sets no source price from the ad's ECPM.
                rewardVideoAd = adList.get(0);
                if (adListener != null) {
                    adListener.onAdLoaded();
                }
            }

            // This callback is ignored, and load completion is handled in onRewardVideoAdLoad.
            @Override
            public void onRewardVideoResult(@Nullable List<KsRewardVideoAd> adList) {

            }
        });
    }

    @Override
    protected void doShow(Activity activity) {
        // In these cases show returns silently, and adListener hears nothing.
        if (rewardVideoAd == null || !rewardVideoAd.isAdEnable() || activity == null) {
            return;
        }

        // The listener must be attached before showRewardVideoAd so that no event is missed.
        rewardVideoAd.setRewardAdInteractionListener(new KsRewardVideoAd.RewardAdInteractionListener() {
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
                    // in that order, whether or not verification happened.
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
                    adListener.onAdShowed();
                }
            }

            // 视屏跳过
            @Override
            public void onVideoSkipToEnd(long playDuration) {
                LogUtils.logi(AD_LOG_TAG, StringDecoder.decode(""));
                if (adListener != null) {
                    adListener.onSkippedVideo();
                }
            }

            @Override
            public void onExtraRewardVerify(@KsExtraRewardType int rewardType) {

            }

            @Override
            public void onRewardStepVerify(int taskType, int currentTaskStatus) {

            }

            @Override
            public void onRewardVerify() {
                // SDK reward verification is what triggers onStimulateSuccess.
                LogUtils.logi(AD_LOG_TAG, StringDecoder.decode(""));
                if (adListener != null) {
                    adListener.onStimulateSuccess();
                }
            }
        });

        // A mutedConfig of 0 keeps the SDK's sound default, 1 mutes the ad and any other value
        // enables sound.
        KsVideoPlayConfig videoConfig = new KsVideoPlayConfig.Builder().showLandscape(false)
                .build();
        if (mutedConfig != 0) {
            videoConfig.setVideoSoundEnable(mutedConfig != 1);
        }
        rewardVideoAd.showRewardVideoAd(activity, videoConfig);
    }

    @Override
    protected Object getAdvertisersInformation() throws Throwable {
        Class clazz = rewardVideoAd.getClass();
        // getDeclaredField throws NoSuchFieldException if the ad's runtime class lacks the field.
        // setAdvertisersEvent in the base class catches this.
        Field field = clazz.getDeclaredField(StringDecoder.decode(""));
        field.setAccessible(true);
        return (AdInfo) field.get(rewardVideoAd);
    }

    @Override
    protected void loadAfterInitNormalOrS2S() {
        // If the SDK is not ready, the base class moves to the next source without loading.
        runIfSdkReady(() -> loadRewardVideo());
    }

    @Override
    protected boolean isVideo() {
        // Marks this loader as a video ad source for the base class.
        return true;
    }

    @Override
    public boolean isSupportCalculateECPM() {
        // ECPM is reported as supported even outside bidding mode.
        return true;
    }
}
