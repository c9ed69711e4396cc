/*
 * Loads and shows a Kuaishou interstitial ad for one position. loadAd is started through
 * runIfSdkReady and keeps the first ad returned. It attaches a listener that relays click, show,
 * close and skip events to the shared IAdListener, then reports onAdLoaded. Errors or an empty
 * result move on to the next source with loadNext and are recorded by loadFailStat. doShow plays
 * the kept ad with sound set from mutedConfig, and advertiser details come from the ad's first
 * AdInfo, read by reflection.
 */
package com.obraren.sceneadsdk.kuaishoucore.loader;

import app.strings.StringDecoder;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.Nullable;

import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsInterstitialAd;
import com.kwad.sdk.api.KsLoadManager;
import com.kwad.sdk.api.KsVideoPlayConfig;
import com.kwad.sdk.core.response.model.AdInfo;
import com.kwad.sdk.core.response.model.AdTemplate;
import com.obraren.sceneadsdk.adcore.ad.data.PositionConfigBean;
import com.obraren.sceneadsdk.adcore.ad.source.AdSource;
import com.obraren.sceneadsdk.adcore.core.AdWorkerParams;
import com.obraren.sceneadsdk.adcore.core.IAdListener;
import com.obraren.sceneadsdk.adcore.global.AdSourceType;
import com.obraren.sceneadsdk.base.utils.log.LogUtils;

import java.lang.reflect.Field;
import java.util.List;

public class InterstitialSource extends KuaishouAdLoader {
    /**
     * Set only when a load succeeds; doShow and getAdvertisersInformation both depend on it.
     */
    private KsInterstitialAd interstitialAd;
    /**
     * Kept so doShow can attach the same listener again just before showing.
     */
    private KsInterstitialAd.AdInteractionListener adInteractionListener;

    public InterstitialSource(Context context, AdSource adSource, PositionConfigBean.PositionConfigItem positionConfigItem, IAdListener adListener, AdWorkerParams adWorkerParams, String sceneAdId) {
        super(context, adSource, positionConfigItem, adListener, adWorkerParams, sceneAdId);
    }

    private void loadAd() {
        // Uses the scene that the base loader builds for this position.
        KsAdSDK.getLoadManager().loadInterstitialAd(getSceneBuilder().build(), new KsLoadManager.InterstitialAdListener() {
            @Override
            public void onError(int errorCode, String msg) {
                LogUtils.loge(AD_LOG_TAG, StringDecoder.decode("") + errorCode + StringDecoder.decode("") + msg);
                // Moves to the next source first, then records the code and message joined by a
                // decoded separator.
                loadNext();
                loadFailStat(errorCode + StringDecoder.decode("") + msg);
            }

            @Override
            public void onRequestResult(int i) {
                LogUtils.logi(AD_LOG_TAG, StringDecoder.decode("") + i);
            }

            @Override
            public void onInterstitialAdLoad(@Nullable List<KsInterstitialAd> list) {
                LogUtils.logi(AD_LOG_TAG, StringDecoder.decode("") + list);
                // A null or empty list is treated as a failure, the same as onError.
                if (list == null || list.size() == 0) {
                    loadNext();
                    loadFailStat(StringDecoder.decode(""));
                    return;
                }

                // Only the first ad is used, and any others in the list are dropped.
                interstitialAd = list.get(0);
                adInteractionListener = new KsInterstitialAd.AdInteractionListener() {

                    @Override
                    public void onAdClicked() {
                        LogUtils.logi(AD_LOG_TAG, StringDecoder.decode(""));
                        // Each relay checks adListener for null, so a loader built without a
                        // listener drops events quietly.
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

                    // Page dismissal and video playback events are only logged; closing is
                    // reported separately through onAdClosed.
                    @Override
                    public void onPageDismiss() {
                        LogUtils.logi(AD_LOG_TAG, StringDecoder.decode(""));
                    }


                    @Override
                    public void onVideoPlayError(int code, int extra) {
                        LogUtils.logi(AD_LOG_TAG, StringDecoder.decode("") + code + StringDecoder.decode("") + extra);
                    }

                    @Override
                    public void onVideoPlayEnd() {
                        LogUtils.logi(AD_LOG_TAG, StringDecoder.decode(""));
                    }

                    @Override
                    public void onVideoPlayStart() {
                        LogUtils.logi(AD_LOG_TAG, StringDecoder.decode(""));
                    }


                    @Override
                    public void onAdClosed() {
                        LogUtils.logi(AD_LOG_TAG, StringDecoder.decode(""));
                        if (adListener != null) {
                            adListener.onAdClosed();
                        }
                    }

                    @Override
                    public void onSkippedAd() {
                        LogUtils.logi(AD_LOG_TAG, StringDecoder.decode(""));
                        if (adListener != null) {
                            adListener.onSkippedVideo();
                        }
                    }
                };

                interstitialAd.setAdInteractionListener(adInteractionListener);

                // onAdLoaded fires only after the listener is attached, so a show started from
                // that callback already relays events.
                if (adListener != null) {
                    adListener.onAdLoaded();
                }

            }
        });
    }


    @Override
    protected void doShow(Activity activity) {
        // Does nothing before a successful load or without an Activity.
        if (interstitialAd == null || activity == null) {
            return;
        }

        KsVideoPlayConfig playConfig = new KsVideoPlayConfig.Builder().build();
        // Re-attaches the listener that was stored at load time before each show.
        interstitialAd.setAdInteractionListener(adInteractionListener);
        // 是否禁用掉声音,0-不处理,即跟随系统静音开关，1-始终静音，2-始终不静音
        if (mutedConfig != 0) {
            // For example, mutedConfig 1 disables sound and 2 enables it. Value 0 skips this call
            // and leaves the config's default.
            playConfig.setVideoSoundEnable(mutedConfig != 1);
        }
        interstitialAd.showInterstitialAd(activity, playConfig);
    }


    @Override
    protected AdSourceType getAdSourceType() {
        return AdSourceType.INTERACTION;
    }


    @Override
    protected Object getAdvertisersInformation() throws Throwable {
        // Reads a private field, named by a decoded string, from the SDK's ad object. A reflection
        // failure, or a null interstitialAd, surfaces to the caller as a Throwable. Returns the
        // first AdInfo, or null when the template is null or its list is empty.
        Field field = interstitialAd.getClass().getDeclaredField(StringDecoder.decode(""));
        field.setAccessible(true);
        AdTemplate adTemplate = (AdTemplate) field.get(interstitialAd);
        return adTemplate != null && adTemplate.adInfoList.size() > 0 ? (AdInfo) adTemplate.adInfoList.get(0) : null;
    }


    @Override
    protected void loadAfterInitNormalOrS2S() {
        // loadAd is handed to runIfSdkReady rather than called directly, so the request waits on
        // that base-class gate.
        runIfSdkReady(()-> loadAd());
    }


    @Override
    public boolean isSupportCalculateECPM() {
        return true;
    }
}
