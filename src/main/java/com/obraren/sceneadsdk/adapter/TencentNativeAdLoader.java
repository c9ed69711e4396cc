/*
 * Loads a single Tencent native ad through NativeUnifiedAD and wraps it as a TencentNativeAd for
 * the bidding loader it extends. loadAfterInitNormalOrS2S builds the ad manager on the application
 * context and requests one ad. onADLoaded keeps the first item in unifiedAdData, records its eCPM,
 * builds an optional VideoOption from mutedConfig and stores the wrapper in nativeAdData before
 * notifying adListener. Bidding results, resume and destroy act on unifiedAdData, while doShow
 * works through nativeAdData and renderNativeInteraction.
 */
package com.obraren.sceneadsdk.adapter;

import app.strings.StringDecoder;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.NativeADUnifiedListener;
import com.qq.e.ads.nativ.NativeUnifiedAD;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.comm.util.AdError;
import com.obraren.sceneadsdk.adcore.ad.data.PositionConfigBean;
import com.obraren.sceneadsdk.adcore.ad.listener.AdListenerAdapter;
import com.obraren.sceneadsdk.adcore.ad.source.AdSource;
import com.obraren.sceneadsdk.adcore.core.AdWorkerParams;
import com.obraren.sceneadsdk.adcore.core.IAdListener;
import com.obraren.sceneadsdk.base.utils.log.LogUtils;

import java.util.List;

import org.json.JSONObject;

/**
 * Unlike the full-screen loaders, no activity check comes before loading, because the SDK object
 * is built from application. Caching and eCPM calculation are both reported as supported.
 */
public class TencentNativeAdLoader extends GdtBiddingAdLoader {

    /**
     * Raw SDK item from the last successful load. It is null until onADLoaded sets it, and each
     * bidding, resume, destroy and reflection call reads it.
     */
    private NativeUnifiedADData unifiedAdData;

    public TencentNativeAdLoader(Context context, AdSource adSource, PositionConfigBean.PositionConfigItem positionConfigItem, IAdListener adListener, AdWorkerParams adWorkerParams, String sceneAdId) {
        super(context, adSource, positionConfigItem, adListener, adWorkerParams, sceneAdId);
    }


    /**
     * Three reflective hops, with the last field looked up one superclass above the runtime class.
     * It throws a NullPointerException if no ad has loaded yet, since getClass is called on
     * unifiedAdData.
     */
    @Override
    protected JSONObject getAdvertisersInformation() throws Throwable {
        // walks the SDK's internal objects by reflection down to the advertiser JSON
        Object delegate = ReflectionUtils.getFieldValue(
                unifiedAdData, unifiedAdData.getClass(), StringDecoder.decode(""));
        Object innerAd = ReflectionUtils.getFieldValue(delegate,
                delegate.getClass(), StringDecoder.decode(""));
        return (JSONObject) ReflectionUtils.getFieldValue(innerAd,
                innerAd.getClass().getSuperclass(), StringDecoder.decode(""));
    }

    /**
     * When a wrapper exists, its listener is replaced with an adapter around adListener before
     * rendering. renderNativeInteraction is called even when nativeAdData is null.
     */
    @Override
    protected void doShow(Activity activity) {
        if (nativeAdData != null) {
            nativeAdData.setAdListener(new AdListenerAdapter(adListener, null) {
                @Override
                public void onAdShowed() {
                    super.onAdShowed();
                }
            });
        }

        renderNativeInteraction(activity);
    }

    @Override
    protected void notifyBiddingWin() {
        if (unifiedAdData != null) {
            unifiedAdData.sendWinNotification(lossAdLoaderEcpmFen);
        }
    }

    /**
     * Logs the loss details, then reports the loss with the given price and reason, using the
     * fixed value 1 as the middle argument.
     */
    @Override
    protected void notifyBiddingLoss(String reason, int biddingLossEcpm) {
        if (unifiedAdData != null) {
            LogUtils.logd(AD_LOG_TAG, StringDecoder.decode("") + getSource().getSourceType() + StringDecoder.decode("") + positionId + StringDecoder.decode("") + lossLoaderTag + StringDecoder.decode("") + lossLoaderEcpmFen);
            unifiedAdData.sendLossNotification(biddingLossEcpm, 1, reason);
        }
    }


    /**
     * The manager is only a local variable; after this method returns, only the loaded item and
     * its wrapper are kept in fields.
     */
    @Override
    protected void loadAfterInitNormalOrS2S() {
        NativeUnifiedAD adManager;

        NativeADUnifiedListener unifiedListener = new NativeADUnifiedListener() {

            @Override
            public void onADLoaded(List<NativeUnifiedADData> list) {
                // A null or empty result only hands off to loadNext. It skips notifyLoss and
                // loadFailStat and does not set loadSucceed.
                if (list == null || list.isEmpty()) {
                    loadNext();
                    return;
                }

                // 规定只加载一条
                unifiedAdData = list.get(0);
                updateEcpmPrice(unifiedAdData.getECPM(), unifiedAdData.getECPMLevel());

                // When mutedConfig is 0, videoOption stays null. A value of 1 mutes both autoplay
                // and the detail page. Any other non-zero value, for example 2, builds an option
                // with both set to unmuted.
                VideoOption videoOption = null;
                if (mutedConfig != 0) {
                    boolean setMuted = mutedConfig == 1;
                    videoOption = new VideoOption.Builder()
                            .setAutoPlayMuted(setMuted)
                            .setDetailPageMuted(setMuted)
                            .build();
                }
                // The wrapper is stored before loadSucceed and onAdLoaded, so doShow already has
                // nativeAdData to work with when the listener reacts.
                nativeAdData = new TencentNativeAd(unifiedAdData, videoOption, sceneAdId, getSource().getSourceType(), positionId, adListener);
                loadSucceed = true;
                if (adListener != null) {
                    adListener.onAdLoaded();
                }
            }

            @Override
            public void onNoAD(AdError adError) {
                // Reports the loss with an empty reason, a price of 0 and code 3, then logs, moves
                // on through loadNext and records the code and message.
                notifyLoss("", 0, 3);
                LogUtils.loge(AD_LOG_TAG, StringDecoder.decode("") + adError.getErrorCode() + StringDecoder.decode("") + adError.getErrorMsg());
                loadNext();

                loadFailStat(adError.getErrorCode() + StringDecoder.decode("") + adError.getErrorMsg());
            }
        };
        // An empty or null s2sToken selects the three-argument constructor; otherwise the token is
        // passed as a fourth argument.
        if (TextUtils.isEmpty(s2sToken)) {
            adManager = new NativeUnifiedAD(application, positionId, unifiedListener);
        } else {
            adManager = new NativeUnifiedAD(application, positionId, unifiedListener, s2sToken);
        }

        // Requests exactly one ad, which matches keeping only list.get(0) above.
        adManager.loadData(1);
    }

    @Override
    public boolean isSupportCache() {
        return true;
    }

    /**
     * Parent teardown runs first, then the SDK item is released if one was loaded.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (unifiedAdData != null) {
            unifiedAdData.destroy();
        }
    }

    /**
     * Forwards resume to the SDK item only after the parent's resume, and only if an ad has
     * loaded.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (unifiedAdData != null) {
            unifiedAdData.resume();
        }
    }

    @Override
    public boolean isSupportCalculateECPM() {
        return true;
    }
}
