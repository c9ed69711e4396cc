/*
 * Loads and shows a Baidu rewarded video, translating each RewardVideoAd callback into the
 * matching IAdListener event. A load counts as successful only once the video material is cached:
 * that callback sets the bidding price and fires onAdLoaded, while the SDK's own onAdLoaded only
 * logs. When bidding, the same RewardVideoAd reports biddingSuccess at show time and biddingFail
 * if another loader wins. Load and caching failures record a failure and call loadNext.
 */
package com.obraren.sceneadsdk.baiducore.loader;

import android.app.Activity;
import android.content.Context;

import com.baidu.mobads.sdk.api.RewardVideoAd;
import com.obraren.sceneadsdk.adcore.ad.data.PositionConfigBean;
import com.obraren.sceneadsdk.adcore.ad.loader.AdLoader;
import com.obraren.sceneadsdk.adcore.ad.source.AdSource;
import com.obraren.sceneadsdk.adcore.core.AdWorkerParams;
import com.obraren.sceneadsdk.adcore.core.IAdListener;
import com.obraren.sceneadsdk.base.utils.log.LogUtils;

import app.strings.StringDecoder;

/**
 * 百度激励视频
 */
public class BaiduRewardVideoLoader2 extends BaiduBaseLoader {

    @Override
    protected boolean isVideo() {
        return true;
    }

    /**
     * The ad object is created in loadAfterInit and read by doShow and the bidding callbacks, so
     * those depend on a load having been started.
     */
    private RewardVideoAd rewardVideoAd;

    public BaiduRewardVideoLoader2(Context context, AdSource adSource, PositionConfigBean.PositionConfigItem positionConfigItem, IAdListener adListener,
                                   AdWorkerParams adWorkerParams, String sceneAdId) {
        super(context, adSource, positionConfigItem, adListener, adWorkerParams, sceneAdId);
    }

    @Override
    protected void biddingECPMLoss(AdLoader winLoader) {
        // The base loss handling runs first. The SDK report is skipped if no ad object was created
        // yet.
        super.biddingECPMLoss(winLoader);
        if (rewardVideoAd != null) {
            String result = describeEcpmState();
            LogUtils.logd(AD_LOG_TAG, StringDecoder.decode("") + getSource().getSourceType() + StringDecoder.decode("") + positionId + StringDecoder.decode("") + result);

            rewardVideoAd.biddingFail(result);
        }
    }

    @Override
    protected void doShow(Activity activity) {
        // This requires loadAfterInit to have run, since rewardVideoAd is only assigned there.
        rewardVideoAd.show();
    }

    @Override
    protected void loadAfterInit() {
        // The listener is passed at construction, before the download-confirm policy is set and
        // load is called, so every callback from load reaches it.
        rewardVideoAd = new RewardVideoAd(context, positionId, new RewardVideoAd.RewardVideoAdListener() {
            @Override

            /**
             * 视频素材加载成功，即将播放时调用。
             */
            public void onAdShow() {
                LogUtils.logi(AD_LOG_TAG, StringDecoder.decode(""));
                // The show is forwarded first, then the bidding win is reported with the ad's own
                // eCPM level.
                if (null != adListener) {
                    adListener.onAdShowed();
                }

                if (isBidding() && rewardVideoAd != null) {
                    LogUtils.logd(AD_LOG_TAG, StringDecoder.decode("") + getSource().getSourceType() + StringDecoder.decode("") + positionId + StringDecoder.decode("") + rewardVideoAd.getECPMLevel());
                    rewardVideoAd.biddingSuccess(rewardVideoAd.getECPMLevel());
                }
            }

            @Override
            /**
             * 视频素材缓存成功，可在此回调后进行广告展示
             */
            public void onVideoDownloadSuccess() {
                LogUtils.logi(AD_LOG_TAG, StringDecoder.decode(""));

                // The price is set before onAdLoaded, so listeners see the eCPM when notified.
                if (isBidding()) {
                    double ecpm = parseEcpm(rewardVideoAd.getECPMLevel());
                    setCurADSourceEcpmPrice(ecpm);
                }

                if (null != adListener) {
                    adListener.onAdLoaded();
                }
            }

            @Override

            /**
             * 视频素材缓存失败，此时不能进行广告展示
             */
            public void onVideoDownloadFailed() {
                // This is treated as a load failure, so the chain moves to the next loader rather
                // than waiting.
                LogUtils.loge(AD_LOG_TAG, StringDecoder.decode(""));
                loadFailStat(StringDecoder.decode(""));
                loadNext();
            }

            @Override

            /**
             * 播放完毕
             */
            public void playCompletion() {
                LogUtils.logi(AD_LOG_TAG, StringDecoder.decode(""));
                if (null != adListener) {
                    adListener.onVideoFinish();
                }
            }

            @Override

            /**
             * 广告关闭
             */
            public void onAdClose(float playScale) {
                LogUtils.logi(AD_LOG_TAG, StringDecoder.decode(""));
                if (null != adListener) {
                    adListener.onAdClosed();
                }
            }

            @Override
            /**
             * 点击广告
             */
            public void onAdClick() {
                LogUtils.logi(AD_LOG_TAG, StringDecoder.decode(""));
                if (null != adListener) {
                    adListener.onAdClicked();
                }
            }

            @Override
            public void onRewardVerify(boolean reward) {
                LogUtils.logi(AD_LOG_TAG, StringDecoder.decode("") + reward);
                // onRewardFinish fires on every verify callback, while onStimulateSuccess follows
                // only when reward is true. With a null listener, neither runs.
                if (adListener != null) {
                    adListener.onRewardFinish();
                    if (reward) {
                        LogUtils.logi(AD_LOG_TAG, StringDecoder.decode(""));
                        adListener.onStimulateSuccess();
                    }
                }
            }

            @Override
            public void onAdFailed(String msg) {
                // The SDK's message is passed through unchanged as the failure reason.
                LogUtils.loge(AD_LOG_TAG, StringDecoder.decode("") + msg);
                loadFailStat(msg);
                loadNext();
            }

            @Override
            public void onAdSkip(float playScale) {
                LogUtils.logi(AD_LOG_TAG, StringDecoder.decode(""));
                if (null != adListener) {
                    adListener.onSkippedVideo();
                }
            }

            @Override
            public void onAdLoaded() {
                // This only logs; onVideoDownloadSuccess is where the load is reported as done.
                LogUtils.logi(AD_LOG_TAG, StringDecoder.decode(""));
            }
        }, false);

        // 其他应用下载前弹窗类型设置
        rewardVideoAd.setDownloadAppConfirmPolicy(3);

        // 调用load方法后加载广告
        rewardVideoAd.load();
    }

}
