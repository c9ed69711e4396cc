/*
 * Serves an interstitial-style position by loading a full-screen video ad from the TTAdSdk and
 * showing it on request. loadAfterInitNormalOrS2S takes its slot from the inherited buildAdSlot,
 * requests the ad, and on success keeps the ad and an interaction listener in fields. The listener
 * forwards show, click, close, complete and skip events to adListener and manages the
 * VideoAdFloatController tip. doShow reuses both fields, getAdvertisersInformation reads the
 * stored ad, and destroy clears it.
 */
package com.obraren.sceneadsdk.toutiao;

import app.strings.StringDecoder;

import android.app.Activity;
import android.content.Context;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.obraren.sceneadsdk.adcore.ad.controller.VideoAdFloatController;
import com.obraren.sceneadsdk.adcore.ad.data.PositionConfigBean;
import com.obraren.sceneadsdk.adcore.ad.source.AdSource;
import com.obraren.sceneadsdk.adcore.core.AdWorkerParams;
import com.obraren.sceneadsdk.adcore.core.IAdListener;
import com.obraren.sceneadsdk.adcore.global.AdSourceType;
import com.obraren.sceneadsdk.base.utils.log.LogUtils;

import java.lang.reflect.Field;

import org.json.JSONObject;

/**
 * 插屏广告，通过全屏视频接口加载
 */
public class InteractionAdWorker extends BiddingAdLoader {

    /**
     * Null until onFullScreenVideoAdLoad runs and again after destroy; doShow skips showing while
     * it is null.
     */
    private TTFullScreenVideoAd fullScreenVideoAd;
    /**
     * Replaced on each successful load; doShow applies it again right before playback.
     */
    private TTFullScreenVideoAd.FullScreenVideoAdInteractionListener interactionListener;

    public InteractionAdWorker(Context context, AdSource adSource, PositionConfigBean.PositionConfigItem positionConfigItem, IAdListener adListener, AdWorkerParams adWorkerParams, String sceneAdId) {
        super(context, adSource, positionConfigItem, adListener, adWorkerParams, sceneAdId);
    }

    /**
     * 通过反射从SDK内部广告对象读取广告商信息
     */
    @Override
    protected JSONObject getAdvertisersInformation() throws Throwable {
        // Takes a private field of the SDK ad by a decoded name, then invokes a decoded
        // no-argument method on the object it holds and casts the result to JSONObject. Any
        // reflection failure, a null inner object, or a null ad field is thrown to the caller.
        Field declaredField = fullScreenVideoAd.getClass().getDeclaredField(StringDecoder.decode(""));
        declaredField.setAccessible(true);
        Object innerAd = declaredField.get(fullScreenVideoAd);
        java.lang.reflect.Method infoMethod = innerAd.getClass().getDeclaredMethod(StringDecoder.decode(""));
        return (JSONObject) infoMethod.invoke(innerAd);
    }

    @Override
    public void destroy() {
        // The base class is destroyed first; afterwards the ad reference is dropped so it cannot
        // be shown again.
        super.destroy();

        if (fullScreenVideoAd != null) {
            fullScreenVideoAd = null;
        }
    }

    @Override
    protected void doShow(Activity activity) {
        // Without a loaded ad or an activity, the call is silently ignored.
        if (fullScreenVideoAd != null && activity != null) {
            // A new InstallDownloadListener for this worker is attached on every show, along with
            // the listener built at load.
            fullScreenVideoAd.setDownloadListener(new InstallDownloadListener(this));
            fullScreenVideoAd.setFullScreenVideoAdInteractionListener(interactionListener);
            fullScreenVideoAd.showFullScreenVideoAd(activity, TTAdConstant.RitScenes.GAME_GIFT_BONUS, null);
        }
    }

    @Override
    protected AdSourceType getAdSourceType() {
        return AdSourceType.INTERACTION;
    }

    @Override
    protected void loadAfterInitNormalOrS2S() {
        // The slot comes from the inherited buildAdSlot, the same call getBidRequestId uses, so
        // the bid token and the request match.
        AdSlot adSlot = buildAdSlot();
        TTAdNative adNative = createAdNative();
        adNative.loadFullScreenVideoAd(adSlot, new TTAdNative.FullScreenVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                LogUtils.loge(AD_LOG_TAG, toString() + StringDecoder.decode("") + sceneAdId + StringDecoder.decode("") + positionId
                        + StringDecoder.decode("") + code + StringDecoder.decode("") + message);

                // Failure first moves on through loadNext, then reports the code and message,
                // joined by a decoded separator, to loadFailStat.
                loadNext();
                loadFailStat(code + StringDecoder.decode("") + message);
            }

            @Override
            public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {
                LogUtils.logi(AD_LOG_TAG, toString() + StringDecoder.decode("") + sceneAdId + StringDecoder.decode("") + positionId);

                // The ad is assigned before setRequestIds and listener setup, so later calls see
                // this instance.
                fullScreenVideoAd = ad;
                setRequestIds(fullScreenVideoAd.getMediaExtraInfo());

                fullScreenVideoAd.setDownloadListener(new InstallDownloadListener(InteractionAdWorker.this));

                // Every callback tolerates a null adListener. The tip started in onAdShow is
                // hidden on close, on completion and on skip.
                interactionListener = new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {

                    @Override
                    public void onAdShow() {
                        LogUtils.logi(AD_LOG_TAG, StringDecoder.decode("") + sceneAdId + StringDecoder.decode("") + positionId);
                        if (adListener != null) {
                            adListener.onAdShowed();
                        }
                        // When params is missing, an empty tip text is passed instead of null.
                        VideoAdFloatController.getIns(application).showTip(params != null ? params.getVideoTips() : "");
                    }

                    @Override
                    public void onAdVideoBarClick() {
                        LogUtils.logi(AD_LOG_TAG, StringDecoder.decode(""));
                        if (adListener != null) {
                            adListener.onAdClicked();
                        }
                    }

                    /**
                     * 广告关闭
                     */
                    @Override
                    public void onAdClose() {
                        LogUtils.logi(AD_LOG_TAG, StringDecoder.decode(""));
                        if (adListener != null) {
                            // Every close reports onRewardFinish before onAdClosed.
                            adListener.onRewardFinish();
                            adListener.onAdClosed();
                        }
                        VideoAdFloatController.getIns(application).hideTip();
                    }

                    /**
                     * 视频播放完毕
                     */
                    @Override
                    public void onVideoComplete() {
                        LogUtils.logi(AD_LOG_TAG, StringDecoder.decode(""));
                        if (adListener != null) {
                            adListener.onVideoFinish();
                        }

                        VideoAdFloatController.getIns(application).hideTip();
                    }

                    /**
                     * 视频被跳过
                     */
                    @Override
                    public void onSkippedVideo() {
                        LogUtils.logi(AD_LOG_TAG, StringDecoder.decode(""));
                        if (adListener != null) {
                            adListener.onSkippedVideo();
                        }
                        VideoAdFloatController.getIns(application).hideTip();
                    }
                };

                // Set at load as well as in doShow.
                fullScreenVideoAd.setFullScreenVideoAdInteractionListener(interactionListener);

                if (adListener != null) {
                    // Loaded is announced last, after the ad and its listeners are ready.
                    adListener.onAdLoaded();
                }
            }

            @Override
            public void onFullScreenVideoCached() {
                // Caching only produces a log line; the overload that takes the ad does nothing.
                LogUtils.logi(AD_LOG_TAG, toString() + StringDecoder.decode(""));
            }

            @Override
            public void onFullScreenVideoCached(TTFullScreenVideoAd ad) {

            }
        });
    }

    @Override
    protected String getBidRequestId() {
        AdSlot adSlot = buildAdSlot();
        // The trailing arguments are forwarded to the SDK as given, with the slot from
        // buildAdSlot.
        return TTAdSdk.getAdManager().getBiddingToken(adSlot, true, 8);
    }

    @Override
    protected boolean isVideo() {
        // Marks this source as non-video for the base loader, even though it loads through the
        // full-screen video call.
        return false;
    }

}
