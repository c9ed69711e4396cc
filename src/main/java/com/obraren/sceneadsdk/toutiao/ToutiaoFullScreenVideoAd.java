/*
 * Loads a full-screen video ad and stores it together with an interaction listener. The listener
 * forwards show, click, close, completion and skip events to adListener and shows or hides a
 * floating tip through VideoAdFloatController. A load error goes to loadNext and loadFailStat. A
 * successful load sets request ids, a download listener and the interaction listener, and only
 * then calls adListener.onAdLoaded. doShow attaches the stored listener again and shows the ad in
 * the given Activity, so it only works after a load. The inherited buildAdSlot supplies the slot
 * both for loading and for the bidding token.
 */
package com.obraren.sceneadsdk.toutiao;

import app.strings.StringDecoder;

import android.app.Activity;
import android.content.Context;

import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.obraren.sceneadsdk.adcore.ad.controller.VideoAdFloatController;
import com.obraren.sceneadsdk.adcore.ad.data.PositionConfigBean;
import com.obraren.sceneadsdk.adcore.ad.source.AdSource;
import com.obraren.sceneadsdk.adcore.core.AdWorkerParams;
import com.obraren.sceneadsdk.adcore.core.IAdListener;
import com.obraren.sceneadsdk.base.utils.log.LogUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.json.JSONObject;

public class ToutiaoFullScreenVideoAd extends BiddingAdLoader {

    /**
     * Both fields are assigned only in onFullScreenVideoAdLoad; until then they are null and
     * doShow does nothing.
     */
    private TTFullScreenVideoAd fullScreenVideoAd;
    private TTFullScreenVideoAd.FullScreenVideoAdInteractionListener fullScreenInteractionListener;

    public ToutiaoFullScreenVideoAd(Context context, AdSource adSource, PositionConfigBean.PositionConfigItem positionConfigItem, IAdListener adListener, AdWorkerParams adWorkerParams, String sceneAdId) {
        super(context, adSource, positionConfigItem, adListener, adWorkerParams, sceneAdId);
    }

    @Override
    protected JSONObject getAdvertisersInformation() throws Throwable {
        // Unlike the feed and native loaders, the field is looked up on the ad's own runtime class
        // with no superclass walk. It throws NullPointerException if called before a load.
        Field mTTFullScreenVideoAdField = this.fullScreenVideoAd.getClass().getDeclaredField(StringDecoder.decode(""));
        mTTFullScreenVideoAdField.setAccessible(true);
        Object mTTFullScreenVideoAdImpl = mTTFullScreenVideoAdField.get(this.fullScreenVideoAd);
        Method advertiserInfo = mTTFullScreenVideoAdImpl.getClass().getDeclaredMethod(StringDecoder.decode(""));
        return (JSONObject) advertiserInfo.invoke(mTTFullScreenVideoAdImpl);
    }


    @Override
    protected void doShow(Activity activity) {
        // A missing ad or activity returns silently without any listener callback, so the caller
        // gets no signal that nothing was shown.
        if (fullScreenVideoAd == null) {
            return;
        }

        if (activity == null) {
            return;
        }
        // Attaches the same listener instance that was set at load time again, right before
        // showing.
        fullScreenVideoAd.setFullScreenVideoAdInteractionListener(fullScreenInteractionListener);
        fullScreenVideoAd.showFullScreenVideoAd(activity);
    }

    @Override
    protected void loadAfterInitNormalOrS2S() {
        createAdNative().loadFullScreenVideoAd(buildAdSlot(), new TTAdNative.FullScreenVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                // Inside this anonymous listener, the unqualified toString() resolves to the
                // listener object's own toString, not the loader's.
                LogUtils.loge(AD_LOG_TAG, toString() + StringDecoder.decode("") + sceneAdId + StringDecoder.decode("") + positionId + StringDecoder.decode("") + code + StringDecoder.decode("") + message);
                loadNext();
                loadFailStat(code + StringDecoder.decode("") + message);
            }

            @Override
            public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {
                LogUtils.logi(AD_LOG_TAG, toString() + StringDecoder.decode("") + sceneAdId + StringDecoder.decode("") + positionId);
                // The loaded ad is used without a null check; setRequestIds reads its media extra
                // info right away.
                fullScreenVideoAd = ad;
                setRequestIds(fullScreenVideoAd.getMediaExtraInfo());

                // The download listener receives the loader itself, so download events can be tied
                // back to this ad source.
                fullScreenVideoAd.setDownloadListener(new InstallDownloadListener(ToutiaoFullScreenVideoAd.this));
                //设置广告互动监听回调
                fullScreenInteractionListener = new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
                    @Override
                    public void onAdShow() {
                        LogUtils.logi(AD_LOG_TAG, StringDecoder.decode("") + sceneAdId + StringDecoder.decode("") + positionId);
                        if (adListener != null) {
                            adListener.onAdShowed();
                        }

                        // Tip text comes from params.getVideoTips(), or an empty string when
                        // params is null.
                        VideoAdFloatController.getIns(application).showTip(params != null ? params.getVideoTips() : "");
                    }

                    @Override
                    public void onAdVideoBarClick() {
                        LogUtils.logi(AD_LOG_TAG, StringDecoder.decode(""));
                        if (adListener != null) {
                            adListener.onAdClicked();
                        }

                    }

                    @Override
                    public void onAdClose() {
                        LogUtils.logi(AD_LOG_TAG, StringDecoder.decode(""));
                        if (adListener != null) {
                            // On close, onRewardFinish is reported before onAdClosed, both under
                            // the same null check. The tip is hidden whether or not a listener
                            // exists.
                            adListener.onRewardFinish();
                            adListener.onAdClosed();
                        }
                        VideoAdFloatController.getIns(application).hideTip();

                    }

                    @Override
                    public void onVideoComplete() {
                        LogUtils.logi(AD_LOG_TAG, StringDecoder.decode(""));
                        if (adListener != null) {
                            adListener.onVideoFinish();
                        }
                        // hideTip is also called on completion and on skip, so one show can hide
                        // the tip more than once before close.
                        VideoAdFloatController.getIns(application).hideTip();
                    }

                    @Override
                    public void onSkippedVideo() {
                        LogUtils.logi(AD_LOG_TAG, StringDecoder.decode(""));
                        if (adListener != null) {
                            adListener.onSkippedVideo();
                        }
                        VideoAdFloatController.getIns(application).hideTip();
                    }
                };
                fullScreenVideoAd.setFullScreenVideoAdInteractionListener(fullScreenInteractionListener);
                if (adListener != null) {
                    adListener.onAdLoaded();
                }
            }

            @Override
            public void onFullScreenVideoCached() {
                // The cache event is only logged, and the overload that receives the ad has an
                // empty body, so caching does not change loader state.
                LogUtils.logi(AD_LOG_TAG, toString() + StringDecoder.decode(""));
            }

            @Override
            public void onFullScreenVideoCached(TTFullScreenVideoAd fullScreenVideoAd) {

            }
        });
    }

    @Override
    protected String getBidRequestId() {
        // Uses the same inherited slot as the load, and passes true and 8, unlike the feed and
        // native loaders.
        return TTAdSdk.getAdManager().getBiddingToken(buildAdSlot(), true, 8);
    }

    @Override
    protected boolean isVideo() {
        // Returning true reports this loader to the base class as a video ad.
        return true;
    }
}
