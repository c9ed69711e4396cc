/*
 * Loads and shows one reward video inside the GdtBiddingAdLoader bidding flow.
 * loadAfterInitNormalOrS2S creates the video with the application context and a listener that maps
 * library callbacks onto adListener. The loaded and shown flags, shared by that listener and
 * doShow, make the load handled once and the show attempted once. An error before loading moves on
 * to the next loader, and an error after loading counts as a show failure.
 */
package com.obraren.sceneadsdk.adapter;

import app.strings.StringDecoder;

import android.app.Activity;
import android.content.Context;

import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.comm.util.AdError;
import com.obraren.sceneadsdk.adcore.ad.data.PositionConfigBean;
import com.obraren.sceneadsdk.adcore.ad.source.AdSource;
import com.obraren.sceneadsdk.adcore.core.AdWorkerParams;
import com.obraren.sceneadsdk.adcore.core.IAdListener;
import com.obraren.sceneadsdk.base.utils.log.LogUtils;

import java.util.Map;

import org.json.JSONObject;

public class RewardVideoAd2 extends GdtBiddingAdLoader {

    private RewardVideoAD rewardVideoAd;
    /**
     * Also tells onError whether a failure belongs to loading or to showing; once true it never
     * goes back to false.
     */
    private boolean loaded = false;       //是否拉取到广告
    /**
     * Set in doShow just before showAD, so a second doShow is refused even if the library's
     * hasShown is not yet true.
     */
    private boolean shown = false;        //广告是否展示过

    public RewardVideoAd2(Context context, AdSource adSource, PositionConfigBean.PositionConfigItem positionConfigItem, IAdListener adListener, AdWorkerParams adWorkerParams, String sceneAdId) {
        super(context, adSource, positionConfigItem, adListener, adWorkerParams, sceneAdId);
    }

    @Override
    protected JSONObject getAdvertisersInformation() throws Throwable {
        // Reads four private fields in a chain by reflection, with names from StringDecoder,
        // starting on the class two levels above the video's runtime class. The fourth is read
        // from the superclass of the third object's class and cast to JSONObject. A null video or
        // link surfaces to the caller as a Throwable.
        Object adapterRewardVideoADWrapper = ReflectionUtils.getFieldValue(rewardVideoAd, rewardVideoAd.getClass().getSuperclass().getSuperclass(), StringDecoder.decode(""));
        Object realRewardVideoAD = ReflectionUtils.getFieldValue(adapterRewardVideoADWrapper, adapterRewardVideoADWrapper.getClass(), StringDecoder.decode(""));
        Object manualRewardVideoADWrapper = ReflectionUtils.getFieldValue(realRewardVideoAD, realRewardVideoAD.getClass(), StringDecoder.decode(""));
        return (JSONObject) ReflectionUtils.getFieldValue(manualRewardVideoADWrapper, manualRewardVideoADWrapper.getClass().getSuperclass(), StringDecoder.decode(""));
    }

    @Override
    protected void doShow(Activity activity) {
        // A video is shown at most once per loader; later calls only log a warning.
        if (shown) {
            LogUtils.logw(null, StringDecoder.decode(""));
            return;
        }
        if (rewardVideoAd != null) {
            // Both this loader's flag and the library's hasShown must be clear before showAD runs;
            // if no video exists nothing happens and shown stays false.
            if (!rewardVideoAd.hasShown()) {
                shown = true;
                rewardVideoAd.showAD();
            } else {
                LogUtils.logw(null, StringDecoder.decode(""));
            }
        }
    }

    @Override
    protected void notifyBiddingWin() {
        if (rewardVideoAd != null) {
            // The win report carries lossAdLoaderEcpmFen, as in NativeBannerAd.
            rewardVideoAd.sendWinNotification(lossAdLoaderEcpmFen);
        }
    }

    @Override
    public boolean isSupportCache() {
        return true;
    }

    @Override
    public boolean isShow() {
        // True once doShow has asked for a show or the library reports one.
        return shown || rewardVideoAd != null && rewardVideoAd.hasShown();
    }

    @Override
    protected boolean isVideo() {
        return true;
    }

    @Override
    public boolean isSupportCalculateECPM() {
        return true;
    }

    @Override
    protected void notifyBiddingLoss(String reason, int biddingLossEcpm) {
        if (rewardVideoAd != null) {
            LogUtils.logd(AD_LOG_TAG, StringDecoder.decode("") + getSource().getSourceType() + StringDecoder.decode("") + positionId + StringDecoder.decode("") + winType + StringDecoder.decode("") + ecpm);
            rewardVideoAd.sendLossNotification(biddingLossEcpm, 1, reason);
        }
    }

    @Override
    protected void loadAfterInitNormalOrS2S() {
        RewardVideoADListener rewardVideoADExtListener = new RewardVideoADListener() {
            @Override
            public void onADLoad() {
                LogUtils.logd(AD_LOG_TAG, RewardVideoAd2.this.toString() + StringDecoder.decode("") + RewardVideoAd2.this.sceneAdId + StringDecoder.decode("") + positionId);
                // Only the first onADLoad updates the price and reports success; later calls only
                // log.
                if (!loaded) {
                    loaded = true;
                    // The price is taken from the video object before loadSucceed and onAdLoaded,
                    // so it is in place when the listener is told.
                    updateEcpmPrice(rewardVideoAd.getECPM(), rewardVideoAd.getECPMLevel());
                    loadSucceed = true;
                    if (adListener != null) {
                        adListener.onAdLoaded();
                    }
                }
            }

            @Override
            public void onVideoCached() {
                LogUtils.logd(AD_LOG_TAG, RewardVideoAd2.this.toString() + StringDecoder.decode(""));
            }

            // Here, not in onADExpose, onAdShowed is forwarded; exposure only logs.
            @Override
            public void onADShow() {
                LogUtils.logd(AD_LOG_TAG, RewardVideoAd2.this.toString() + StringDecoder.decode("") + sceneAdId + StringDecoder.decode("") + positionId);
                if (adListener != null) {
                    adListener.onAdShowed();
                }
            }

            @Override
            public void onADExpose() {
                LogUtils.logd(AD_LOG_TAG, RewardVideoAd2.this.toString() + StringDecoder.decode("") + sceneAdId + StringDecoder.decode("") + positionId);
            }

            @Override
            public void onReward(Map<String, Object> map) {
                LogUtils.logd(AD_LOG_TAG, RewardVideoAd2.this.toString() + StringDecoder.decode(""));
                // A transaction id is read from the reward map under a decoded key and only
                // logged; the reward itself goes out through onStimulateSuccess.
                Object transId = map.get(StringDecoder.decode(""));
                LogUtils.logd(AD_LOG_TAG, RewardVideoAd2.this.toString() + transId);
                if (adListener != null) {
                    adListener.onStimulateSuccess();
                }
            }

            @Override
            public void onADClick() {
                LogUtils.logd(AD_LOG_TAG, StringDecoder.decode(""));
                if (adListener != null) {
                    adListener.onAdClicked();
                }
            }

            @Override
            public void onVideoComplete() {
                LogUtils.logd(AD_LOG_TAG, RewardVideoAd2.this.toString() + StringDecoder.decode(""));
                if (adListener != null) {
                    adListener.onVideoFinish();
                }
            }

            @Override
            public void onADClose() {
                LogUtils.logd(AD_LOG_TAG, RewardVideoAd2.this.toString() + StringDecoder.decode(""));
                if (adListener != null) {
                    // On every close, onRewardFinish is sent before onAdClosed.
                    adListener.onRewardFinish();
                    adListener.onAdClosed();
                }
            }

            @Override
            public void onError(AdError error) {
                LogUtils.logd(AD_LOG_TAG, RewardVideoAd2.this.toString() + StringDecoder.decode("") + sceneAdId + StringDecoder.decode("") + positionId + StringDecoder.decode("") + (error != null ? error.getErrorMsg() : ""));
                // A null error is only logged and changes no state.
                if (error != null) {
                    // After a successful load, an error means the show failed, so the loader
                    // reports onAdShowFailed and does not request a new ad.
                    if (loaded) {//已经加载好了，广告展示失败，不需要重新请求广告
                        showFailStat(error.getErrorCode() + StringDecoder.decode("") + error.getErrorMsg());
                        if (adListener != null) {
                            adListener.onAdShowFailed();
                        }
                    } else {//这次请求广告失败了
                        // Unlike onNoAD in NativeBannerAd, the failure stat is recorded before
                        // loadNext starts the next loader.
                        notifyLoss("", 0, 3);
                        loadFailStat(error.getErrorCode() + StringDecoder.decode("") + error.getErrorMsg());
                        loadNext();
                    }
                }
            }
        };

        // Creation goes through the superclass helper with the application context, not an
        // activity, and the load starts at once.
        rewardVideoAd = createRewardVideoAd(application, positionId, rewardVideoADExtListener, s2sToken);
        rewardVideoAd.loadAD();
    }
}
