/*
 * Loads and shows one interaction ad from the ByteDance ad SDK through the non-express interaction
 * API, using the slot the base loader builds. Unlike the express workers, nothing is rendered:
 * once the ad arrives it gets a download listener and an interaction listener, and onAdLoaded is
 * reported at once. doShow attaches that listener again and lets the SDK show the ad over the
 * activity. A load error calls loadNext and records the failure.
 */
package com.obraren.sceneadsdk.toutiao;

import app.strings.StringDecoder;

import android.app.Activity;
import android.content.Context;

import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTInteractionAd;
import com.obraren.sceneadsdk.adcore.ad.data.PositionConfigBean;
import com.obraren.sceneadsdk.adcore.ad.source.AdSource;
import com.obraren.sceneadsdk.adcore.core.AdWorkerParams;
import com.obraren.sceneadsdk.adcore.core.IAdListener;
import com.obraren.sceneadsdk.base.utils.log.LogUtils;

public class InteractionAdWorker2 extends BiddingAdLoader {

    /**
     * Set when a load succeeds; while it is null, doShow does nothing.
     */
    private TTInteractionAd interactionAd;
    /**
     * Kept in a field so doShow can attach it again right before showing.
     */
    private TTInteractionAd.AdInteractionListener interactionListener;

    public InteractionAdWorker2(Context context, AdSource adSource, PositionConfigBean.PositionConfigItem positionConfigItem, IAdListener adListener, AdWorkerParams adWorkerParams, String sceneAdId) {
        super(context, adSource, positionConfigItem, adListener, adWorkerParams, sceneAdId);
    }


    @Override
    protected void doShow(Activity activity) {
        // Both a loaded ad and an activity are required; otherwise the show is dropped silently.
        if (interactionAd != null && activity != null) {
            interactionAd.setAdInteractionListener(interactionListener);
            interactionAd.showInteractionAd(activity);
        }
    }

    @Override
    protected void loadAfterInitNormalOrS2S() {
        TTAdNative adNative = createAdNative();
        // Uses the base loader's buildAdSlot, so no size or style is set by this worker.
        adNative.loadInteractionAd(buildAdSlot(), new TTAdNative.InteractionAdListener() {
            @Override
            public void onError(int code, String message) {
                LogUtils.loge(AD_LOG_TAG, StringDecoder.decode("") + sceneAdId +
                        StringDecoder.decode("") + positionId + StringDecoder.decode("") + code + StringDecoder.decode("") + message);
                // The next source is tried first, then the failure is recorded with the code and
                // message.
                loadNext();
                loadFailStat(code + StringDecoder.decode("") + message);
            }

            @Override
            public void onInteractionAdLoad(TTInteractionAd ttInteractionAd) {
                LogUtils.logi(AD_LOG_TAG, StringDecoder.decode("") + sceneAdId +
                        StringDecoder.decode("") + positionId);
                // The ad arrives as a single object, so no list or empty check is needed.
                interactionAd = ttInteractionAd;
                setRequestIds(interactionAd.getMediaExtraInfo());
                interactionAd.setDownloadListener(new InstallDownloadListener(InteractionAdWorker2.this));

                interactionListener = new TTInteractionAd.AdInteractionListener() {
                    @Override
                    public void onAdClicked() {
                        LogUtils.logi(AD_LOG_TAG, StringDecoder.decode(""));
                        if (adListener != null) {
                            adListener.onAdClicked();
                        }
                    }

                    @Override
                    public void onAdShow() {
                        LogUtils.logi(AD_LOG_TAG, StringDecoder.decode("") + sceneAdId +
                                StringDecoder.decode("") + positionId);
                        if (adListener != null) {
                            adListener.onAdShowed();
                        }
                    }

                    @Override
                    public void onAdDismiss() {
                        LogUtils.logi(AD_LOG_TAG, StringDecoder.decode(""));
                        if (adListener != null) {
                            adListener.onAdClosed();
                        }
                    }
                };

                // The listener is attached before onAdLoaded so callbacks are in place if the
                // caller shows the ad right away.
                ttInteractionAd.setAdInteractionListener(interactionListener);
                if (adListener != null) {
                    adListener.onAdLoaded();
                }
            }
        });
    }

    @Override
    protected String getBidRequestId() {
        // Requests a bidding token for the base slot, passing 2 as the last argument as
        // ExpressInteractionAdWorker does.
        TTAdManager adManager = TTAdSdk.getAdManager();
        return adManager.getBiddingToken(buildAdSlot(), true, 2);
    }
}
