/*
 * Loads one reward video through the Toutiao SDK and maps its playback events onto adListener and
 * the floating tip from VideoAdFloatController. When the ad arrives, it stores the ad, records
 * request ids, and attaches a download listener and an interaction listener. It then reports
 * onAdLoaded at once, without waiting for the cache callbacks, which are empty. doShow attaches
 * the stored listener again and plays the video in the given activity. isVideo returns true, and
 * getBidRequestId builds its token from the inherited buildAdSlot.
 */
package com.obraren.sceneadsdk.toutiao;

import app.strings.StringDecoder;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.obraren.sceneadsdk.adcore.ad.controller.VideoAdFloatController;
import com.obraren.sceneadsdk.adcore.ad.data.PositionConfigBean;
import com.obraren.sceneadsdk.adcore.ad.source.AdSource;
import com.obraren.sceneadsdk.adcore.core.AdWorkerParams;
import com.obraren.sceneadsdk.adcore.core.IAdListener;
import com.obraren.sceneadsdk.base.utils.log.LogUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.json.JSONObject;

public class ToutiaoRewardVideoAdapter extends BiddingAdLoader {

    private TTRewardVideoAd rewardVideoAd;
    /**
     * Created on load and kept so doShow can attach it again before playing.
     */
    private TTRewardVideoAd.RewardAdInteractionListener rewardInteractionListener;

    public ToutiaoRewardVideoAdapter(Context context, AdSource adSource, PositionConfigBean.PositionConfigItem positionConfigItem, IAdListener adListener, AdWorkerParams adWorkerParams, String sceneAdId) {
        super(context, adSource, positionConfigItem, adListener, adWorkerParams, sceneAdId);
    }

    @Override
    protected JSONObject getAdvertisersInformation() throws Throwable {
        // Reads a private field declared on the video ad's runtime class and invokes a no-argument
        // method declared on its value, casting the result to JSONObject. This throws if no ad has
        // loaded yet.
        Field rewardAd = rewardVideoAd.getClass().getDeclaredField(StringDecoder.decode(""));

        rewardAd.setAccessible(true);

        Object rewardAdInternal = rewardAd.get(rewardVideoAd);

        Method method = rewardAdInternal.getClass().getDeclaredMethod(StringDecoder.decode(""));

        return (JSONObject) method.invoke(rewardAdInternal);
    }

    @Override
    protected void doShow(Activity activity) {
        // Without a loaded ad or an activity, nothing is shown and no listener callback is made.
        if (rewardVideoAd != null && activity != null) {
            rewardVideoAd.setRewardAdInteractionListener(rewardInteractionListener);
            rewardVideoAd.showRewardVideoAd(activity);
        }
    }

    @Override
    protected void loadAfterInitNormalOrS2S() {
        createAdNative().loadRewardVideoAd(buildAdSlot(), new TTAdNative.RewardVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                // Logs the adapter, scene id, position id, error code and message, then moves on
                // to the next source and records the failure.
                LogUtils.loge(AD_LOG_TAG, ToutiaoRewardVideoAdapter.this.toString() + StringDecoder.decode("") + sceneAdId + StringDecoder.decode("") + positionId + StringDecoder.decode("") + code + StringDecoder.decode("") + message);
                loadNext();
                loadFailStat(code + StringDecoder.decode("") + message);
            }

            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ttRewardVideoAd) {
                LogUtils.logi(AD_LOG_TAG, ToutiaoRewardVideoAdapter.this.toString() + StringDecoder.decode("") + sceneAdId + StringDecoder.decode("") + positionId);
                rewardVideoAd = ttRewardVideoAd;
                setRequestIds(rewardVideoAd.getMediaExtraInfo());

                rewardVideoAd.setDownloadListener(new InstallDownloadListener(ToutiaoRewardVideoAdapter.this));
                rewardInteractionListener = new TTRewardVideoAd.RewardAdInteractionListener() {

                    @Override
                    public void onAdShow() {
                        LogUtils.logi(AD_LOG_TAG, StringDecoder.decode("") + sceneAdId + StringDecoder.decode("") + positionId);
                        if (adListener != null) {
                            adListener.onAdShowed();
                        }
                        // Shows the tip text from params, or an empty string when params is null.
                        // The skip, complete, error and close callbacks hide it again.
                        VideoAdFloatController.getIns(application).showTip(params != null ? params.getVideoTips() : "");
                    }

                    @Override
                    public void onAdVideoBarClick() {
                        LogUtils.logi(AD_LOG_TAG, StringDecoder.decode(""));
                        if (adListener != null) {
                            adListener.onAdClicked();
                        }
                    }

                    // The reward is granted only when rewardVerify is true, and only through this
                    // callback, because onRewardArrived below does nothing.
                    @Override
                    @Deprecated
                    public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode, String errorMsg) {
                        LogUtils.logi(AD_LOG_TAG, StringDecoder.decode(""));
                        if (adListener != null && rewardVerify) {
                            adListener.onStimulateSuccess();
                        }

                    }

                    @Override
                    public void onRewardArrived(boolean rewardVerify, int rewardType, Bundle rewardBundle) {
                    }

                    // A skip is reported to the listener and hides the tip, but does not grant or
                    // finish the reward.
                    @Override
                    public void onSkippedVideo() {
                        if (adListener != null) {
                            adListener.onSkippedVideo();
                        }
                        VideoAdFloatController.getIns(application).hideTip();
                    }

                    @Override
                    public void onVideoComplete() {
                        LogUtils.logi(AD_LOG_TAG, ToutiaoRewardVideoAdapter.this.toString() + StringDecoder.decode(""));
                        if (adListener != null) {
                            adListener.onVideoFinish();
                        }
                        VideoAdFloatController.getIns(application).hideTip();
                    }

                    // A playback error hides the tip, records a show-failure stat, and reports
                    // onAdShowFailed rather than a close.
                    @Override
                    public void onVideoError() {
                        LogUtils.logi(AD_LOG_TAG, ToutiaoRewardVideoAdapter.this.toString() + StringDecoder.decode("") + sceneAdId + StringDecoder.decode("") + positionId);
                        VideoAdFloatController.getIns(application).hideTip();
                        showFailStat(StringDecoder.decode(""));
                        //如果广告加载后一直未播放，播放期间遇到播放错误会回调该函数，自定义处理错误即可
                        if (adListener != null) {
                            adListener.onAdShowFailed();
                        }
                    }

                    // On close, onRewardFinish is reported before onAdClosed, then the tip is
                    // hidden.
                    @Override
                    public void onAdClose() {
                        LogUtils.logi(AD_LOG_TAG, ToutiaoRewardVideoAdapter.this.toString() + StringDecoder.decode(""));
                        if (adListener != null) {
                            adListener.onRewardFinish();
                            adListener.onAdClosed();
                        }
                        VideoAdFloatController.getIns(application).hideTip();
                    }
                };
                rewardVideoAd.setRewardAdInteractionListener(rewardInteractionListener);

                // Loading counts as complete as soon as the ad object arrives; neither cache
                // callback below adds any step.
                if (adListener != null) {
                    adListener.onAdLoaded();
                }

            }

            @Override
            public void onRewardVideoCached(TTRewardVideoAd ttRewardVideoAd) {
            }

            @Override
            public void onRewardVideoCached() {
            }
        });
    }

    @Override
    protected String getBidRequestId() {
        // The token uses the same inherited slot as loading, with true and 7 passed to
        // getBiddingToken.
        return TTAdSdk.getAdManager().getBiddingToken(buildAdSlot(), true, 7);
    }

    /**
     * Marks this loader as a video ad for the inherited code that checks isVideo.
     */
    @Override
    protected boolean isVideo() {
        return true;
    }
}
