/*
 * Runs one Baidu reward video ad for the base loader. loadAfterInit builds a RewardVideoAd with a
 * listener, sets the download-confirm policy and loads it. onVideoDownloadSuccess is the
 * load-success signal, while onAdFailed and onVideoDownloadFailed both record a failure and call
 * loadNext. In bidding mode the ECPM price is stored at download time and biddingSuccess is sent
 * when the ad is shown; biddingECPMLoss sends biddingFail instead. doShow and both bidding paths
 * read the rewardVideoAd field assigned in loadAfterInit.
 */
package com.obraren.sceneadsdk.baiducore.loader;

import android.app.Activity;
import android.content.Context;

import app.strings.StringDecoder;

import com.baidu.mobads.sdk.api.RewardVideoAd;
import com.obraren.sceneadsdk.adcore.ad.data.PositionConfigBean;
import com.obraren.sceneadsdk.adcore.ad.loader.AdLoader;
import com.obraren.sceneadsdk.adcore.ad.source.AdSource;
import com.obraren.sceneadsdk.adcore.core.AdWorkerParams;
import com.obraren.sceneadsdk.adcore.core.IAdListener;
import com.obraren.sceneadsdk.adcore.global.AdSourceType;
import com.obraren.sceneadsdk.base.utils.log.LogUtils;

/**
 * <p>
 * 描述：百度激励视频广告
 * </p>
 */
public class BaiduRewardVideoLoader extends BaiduBaseLoader {

    private RewardVideoAd rewardVideoAd;

    public BaiduRewardVideoLoader(Context context, AdSource adSource, PositionConfigBean.PositionConfigItem positionConfigItem, IAdListener adListener,
                                  AdWorkerParams adWorkerParams, String sceneAdId) {
        super(context, adSource, positionConfigItem, adListener, adWorkerParams, sceneAdId);

    }

    /**
     * Once the base class has handled the loss, the SDK receives biddingFail with the
     * describeEcpmState text, but only if an ad was created.
     */
    @Override
    protected void biddingECPMLoss(AdLoader winLoader) {
        super.biddingECPMLoss(winLoader);
        if(rewardVideoAd != null){
            String reason = describeEcpmState();
            rewardVideoAd.biddingFail(reason);
        }
    }

    @Override
    protected void doShow(Activity activity) {
        // Assumes loadAfterInit has already assigned rewardVideoAd; this show() takes no Activity,
        // so the activity argument goes unused.
        rewardVideoAd.show();
    }


    @Override
    protected void loadAfterInit() {
        // Uses the loader's context and passes the listener straight into the constructor, so no
        // separate setter call is needed before load.
        rewardVideoAd = new RewardVideoAd(context, positionId, new RewardVideoAd.RewardVideoAdListener() {
            @Override
            public void onAdClose(float v) {
                LogUtils.logi(AD_LOG_TAG, StringDecoder.decode(""));
                if (adListener != null) {
                    adListener.onAdClosed();
                }
            }

            @Override
            public void onAdFailed(String reason) {
                // Logs the SDK reason, records it as the failure and moves on to the next source.
                LogUtils.loge(AD_LOG_TAG, StringDecoder.decode("") + reason);
                loadFailStat(reason);
                loadNext();
            }

            @Override
            public void onAdLoaded() {
                 // Only logs; load success waits for onVideoDownloadSuccess.
                 LogUtils.logi(AD_LOG_TAG, StringDecoder.decode(""));
            }

            @Override
            public void onAdShow() {
                LogUtils.logi(AD_LOG_TAG, StringDecoder.decode(""));
                if (adListener != null) {
                    adListener.onAdShowed();

                }
                // A win is reported to the SDK only once the ad is actually shown, using the same
                // ECPM level string that set the price at download time.
                if(isBidding() && rewardVideoAd != null){
                    LogUtils.logd(AD_LOG_TAG,StringDecoder.decode("") + getSource().getSourceType() + StringDecoder.decode("") + positionId + StringDecoder.decode("") + rewardVideoAd.getECPMLevel());
                    rewardVideoAd.biddingSuccess(rewardVideoAd.getECPMLevel());
                }
            }

            @Override
            public void onAdClick() {
                LogUtils.logi(AD_LOG_TAG, StringDecoder.decode(""));
                if (adListener != null) {
                    adListener.onAdClicked();
                }
            }

            @Override
            public void playCompletion() {
                LogUtils.logi(AD_LOG_TAG, StringDecoder.decode(""));
                if (adListener != null) {
                    adListener.onVideoFinish();
                }
            }

            @Override
            public void onAdSkip(float v) {
                LogUtils.logi(AD_LOG_TAG, StringDecoder.decode(""));
                if (adListener != null) {
                    adListener.onSkippedVideo();
                }
            }

            @Override
            public void onVideoDownloadFailed() {
                // Unlike the interstitial loader, a failed video download here counts as a load
                // failure and leads to loadNext.
                LogUtils.loge(AD_LOG_TAG, StringDecoder.decode(""));
                loadFailStat(StringDecoder.decode(""));
                loadNext();
            }

            @Override
            public void onVideoDownloadSuccess() {
                LogUtils.logi(AD_LOG_TAG, StringDecoder.decode(""));
                // In bidding mode the parsed ECPM becomes this source's price before onAdLoaded,
                // so listeners see it when they react.
                if (isBidding()) {
                    double ecpm = parseEcpm(rewardVideoAd.getECPMLevel());
                    setCurADSourceEcpmPrice(ecpm);
                }
                if (adListener != null) {
                    adListener.onAdLoaded();
                }
            }

            @Override
            public void onRewardVerify(boolean reward) {

            }
        }, false);

        /*****设置下载应用的确认策略*/
        rewardVideoAd.setDownloadAppConfirmPolicy(3);
        // Loading begins only after the listener is bound and the confirm policy is set.
        rewardVideoAd.load();
    }

    @Override
    protected AdSourceType getAdSourceType() {
        return AdSourceType.FULL_VIDEO;
    }
}
