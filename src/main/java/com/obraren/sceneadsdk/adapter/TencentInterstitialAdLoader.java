/*
 * Loads and shows a Tencent full-screen interstitial through UnifiedInterstitialAD for the bidding
 * loader it extends. loadAfterInitNormalOrS2S builds the SDK object with a listener and starts the
 * load. On success, onADReceive records the eCPM, sets loadSucceed and notifies adListener; on
 * failure, onNoAD reports a loss and moves on through loadNext. doShow, the win and loss
 * notifications and destroy all act on the interstitialAd field, so each does nothing until a load
 * has created it. getAdvertisersInformation reads nested private SDK fields by reflection to reach
 * a JSONObject.
 */
package com.obraren.sceneadsdk.adapter;

import app.strings.StringDecoder;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;
import com.qq.e.ads.interstitial2.UnifiedInterstitialMediaListener;
import com.qq.e.comm.util.AdError;
import com.obraren.sceneadsdk.adcore.ad.data.PositionConfigBean;
import com.obraren.sceneadsdk.adcore.ad.source.AdSource;
import com.obraren.sceneadsdk.adcore.core.AdSdkConfig;
import com.obraren.sceneadsdk.adcore.core.AdWorkerParams;
import com.obraren.sceneadsdk.adcore.core.IAdListener;
import com.obraren.sceneadsdk.base.utils.log.LogUtils;

import org.json.JSONObject;

/**
 * Fills in the parent's hooks for loading, showing, bidding results and teardown. Both capability
 * flags at the end return true for every instance.
 */
public class TencentInterstitialAdLoader extends GdtBiddingAdLoader {
    /**
     * ad
     */
    private UnifiedInterstitialAD interstitialAd;

    /**
     * Passes every argument unchanged to the parent; the SDK object is not built here, so
     * interstitialAd stays null until loadAfterInitNormalOrS2S runs.
     */
    public TencentInterstitialAdLoader(Context context, AdSource adSource,
                                       PositionConfigBean.PositionConfigItem positionConfigItem, IAdListener adListener,
                                       AdWorkerParams adWorkerParams, String sceneAdId) {
        super(context, adSource, positionConfigItem, adListener, adWorkerParams, sceneAdId);
    }

    /**
     * Each step takes the object found by the previous step and reads one named field from it,
     * looked up on a chosen class: two superclasses above the runtime class for the interstitial
     * itself, the runtime class for the middle three hops, and one superclass up for the last.
     * Calling this before a load has set interstitialAd throws a NullPointerException, because
     * getClass is called on it directly.
     */
    @Override
    protected JSONObject getAdvertisersInformation() throws Throwable {
        // walks the SDK's internal objects by reflection down to the advertiser JSON
        Object delegate = ReflectionUtils.getFieldValue(
                interstitialAd, interstitialAd.getClass().getSuperclass().getSuperclass(), StringDecoder.decode(""));
        Object innerAd = ReflectionUtils.getFieldValue(delegate,
                delegate.getClass(), StringDecoder.decode(""));
        Object adImpl = ReflectionUtils.getFieldValue(innerAd,
                innerAd.getClass(), StringDecoder.decode(""));
        Object adDataHolder = ReflectionUtils.getFieldValue(adImpl,
                adImpl.getClass(), StringDecoder.decode(""));
        return (JSONObject) ReflectionUtils.getFieldValue(adDataHolder,
                adDataHolder.getClass().getSuperclass(), StringDecoder.decode(""));
    }

    /**
     * Runs the parent teardown first, then releases the SDK interstitial only if a load ever
     * created one.
     */
    @Override
    public void destroy() {
        super.destroy();
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
    }

    /**
     * If no load has created interstitialAd, the call silently does nothing and adListener gets no
     * callback.
     */
    @Override
    protected void doShow(Activity activity) {
        if (interstitialAd != null) {
            interstitialAd.showFullScreenAD(activity);
        }
    }

    /**
     * Sends the win to the SDK with the lossAdLoaderEcpmFen value held by the parent.
     */
    @Override
    protected void notifyBiddingWin() {
        if (interstitialAd != null) {
            interstitialAd.sendWinNotification(lossAdLoaderEcpmFen);
        }
    }

    /**
     * Logs the source type, position id, lossLoaderTag and lossLoaderEcpmFen, then reports the
     * loss with the given price and reason; the middle argument is always the fixed value 1.
     */
    @Override
    protected void notifyBiddingLoss(String reason, int biddingLossEcpm) {
        if (interstitialAd != null) {
            LogUtils.logd(AD_LOG_TAG, StringDecoder.decode("") + getSource().getSourceType() + StringDecoder.decode("") + positionId + StringDecoder.decode("") + lossLoaderTag + StringDecoder.decode("") + lossLoaderEcpmFen);
            interstitialAd.sendLossNotification(biddingLossEcpm, 1, reason);
        }
    }

    /**
     * The SDK constructor takes an Activity, so without one the load cannot start.
     */
    @Override
    protected void loadAfterInitNormalOrS2S() {

        // Fails fast: it logs, hands off to loadNext, records the failure through loadFailStat
        // and, when AdSdkConfig reports debug mode, shows a toast with sceneAdId. Returning here
        // means no SDK object exists, so later show or bidding calls do nothing.
        if (activity == null) {
            String error = StringDecoder.decode("");
            LogUtils.logi(AD_LOG_TAG, error);
            loadNext();
            loadFailStat(error);
            if (AdSdkConfig.getInstance().isDebug()) {
                Toast.makeText(context, StringDecoder.decode("") + sceneAdId + " " + error, Toast.LENGTH_SHORT).show();
            }
            return;
        }

        // The callbacks read interstitialAd directly. This works because the field is assigned
        // below before loadFullScreenAD starts the load that fires them.
        UnifiedInterstitialADListener unifiedListener = new UnifiedInterstitialADListener() {
            @Override
            public void onADReceive() {
                LogUtils.logi(null, StringDecoder.decode(""));
                // The price is taken before adListener hears of the load, so it is already
                // recorded when onAdLoaded runs.
                updateEcpmPrice(interstitialAd.getECPM(), interstitialAd.getECPMLevel());

                loadSucceed = true;
                if (adListener != null) {
                    adListener.onAdLoaded();
                }
                // The media listener is attached only after an ad has arrived. Of its callbacks,
                // only onVideoComplete reaches adListener, as onVideoFinish; the rest just log.
                interstitialAd.setMediaListener(new UnifiedInterstitialMediaListener() {
                    @Override
                    public void onVideoInit() {
                        LogUtils.logi(null, StringDecoder.decode(""));
                    }

                    @Override
                    public void onVideoLoading() {
                        LogUtils.logi(null, StringDecoder.decode(""));
                    }

                    @Override
                    public void onVideoReady(long l) {
                        LogUtils.logi(null, StringDecoder.decode("") + l);
                    }

                    @Override
                    public void onVideoStart() {
                        LogUtils.logi(null, StringDecoder.decode(""));
                    }

                    @Override
                    public void onVideoPause() {
                        LogUtils.logi(null, StringDecoder.decode(""));
                    }

                    @Override
                    public void onVideoComplete() {
                        LogUtils.logi(null, StringDecoder.decode(""));
                        if (adListener != null) {
                            adListener.onVideoFinish();
                        }
                    }

                    @Override
                    public void onVideoError(AdError adError) {
                        // A null AdError appends an empty string instead of its message and code.
                        LogUtils.logi(null, StringDecoder.decode("") + (adError == null ? "" : StringDecoder.decode("") + adError.getErrorMsg() + StringDecoder.decode("") + adError.getErrorCode()));
                    }

                    @Override
                    public void onVideoPageOpen() {
                        LogUtils.logi(null, StringDecoder.decode(""));
                    }

                    @Override
                    public void onVideoPageClose() {
                        LogUtils.logi(null, StringDecoder.decode(""));
                    }
                });
            }

            // Exposure is what reaches adListener as onAdShowed, whereas onADOpened only logs.
            @Override
            public void onADExposure() {
                LogUtils.logi(null, StringDecoder.decode(""));
                if (adListener != null) {
                    adListener.onAdShowed();
                }
            }

            @Override
            public void onADClicked() {
                LogUtils.logi(null, StringDecoder.decode(""));
                if (adListener != null) {
                    adListener.onAdClicked();
                }
            }

            // Leaving the app, render success and render failure produce no callback to
            // adListener.
            @Override
            public void onADLeftApplication() {

            }

            @Override
            public void onADOpened() {
                LogUtils.logi(null, StringDecoder.decode(""));
            }

            // Sends onRewardFinish first and then onAdClosed.
            @Override
            public void onADClosed() {
                LogUtils.logi(null, StringDecoder.decode(""));
                if (adListener != null) {
                    adListener.onRewardFinish();
                    adListener.onAdClosed();
                }
            }

            @Override
            public void onRenderSuccess() {

            }

            @Override
            public void onRenderFail() {

            }

            // Reports the loss with an empty reason, a price of 0 and code 3, then logs, hands off
            // to loadNext and records the error code and message through loadFailStat.
            @Override
            public void onNoAD(AdError adError) {
                notifyLoss("", 0, 3);
                LogUtils.logi(null, StringDecoder.decode("") + adError.getErrorMsg());
                loadNext();

                loadFailStat(adError.getErrorCode() + StringDecoder.decode("") + adError.getErrorMsg());
            }

            @Override
            public void onVideoCached() {
                LogUtils.logi(null, StringDecoder.decode(""));
            }

        };
        // With an empty or null s2sToken the three-argument constructor is used. Otherwise the
        // five-argument form passes the token with null as its fourth argument.
        if (TextUtils.isEmpty(s2sToken)) {
            interstitialAd = new UnifiedInterstitialAD(activity, positionId, unifiedListener);
        } else {
            interstitialAd = new UnifiedInterstitialAD(activity, positionId, unifiedListener, null, s2sToken);
        }
        // Results arrive later through onADReceive or onNoAD on unifiedListener.
        interstitialAd.loadFullScreenAD();
    }

    @Override
    protected boolean isVideo() {
        return true;
    }

    @Override
    public boolean isSupportCalculateECPM() {
        return true;
    }
}
