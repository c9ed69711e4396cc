/*
 * Loads a Baidu full-screen video ad as one source in the ad chain and turns the Baidu SDK
 * callbacks into the shared IAdListener events. loadAfterInit builds the FullScreenVideoAd with an
 * anonymous listener and starts the load. Callers only hear that the ad is loaded once its video
 * download succeeds, and a bidding source has its eCPM price recorded at that point. A load
 * failure or a download failure records the failure and hands over to the next source. In bidding
 * mode the win is reported to Baidu when the ad shows, and a loss is reported through
 * biddingECPMLoss.
 */
package com.obraren.sceneadsdk.baiducore.loader;

import android.app.Activity;
import android.content.Context;

import app.strings.StringDecoder;

import com.baidu.mobads.sdk.api.FullScreenVideoAd;
import com.obraren.sceneadsdk.adcore.ad.data.PositionConfigBean;
import com.obraren.sceneadsdk.adcore.ad.loader.AdLoader;
import com.obraren.sceneadsdk.adcore.ad.source.AdSource;
import com.obraren.sceneadsdk.adcore.core.AdWorkerParams;
import com.obraren.sceneadsdk.adcore.core.IAdListener;
import com.obraren.sceneadsdk.adcore.global.AdSourceType;
import com.obraren.sceneadsdk.base.utils.log.LogUtils;

/**
 * 百度全屏视频广告
 *
 */
public class BaiduFullScreenVideoAd extends BaiduBaseLoader {

    /**
     * Assigned in loadAfterInit and read by the callbacks, doShow and biddingECPMLoss, so it stays
     * null until loading has started.
     */
    private FullScreenVideoAd fullScreenVideoAd;

    public BaiduFullScreenVideoAd(Context context, AdSource adSource, PositionConfigBean.PositionConfigItem positionConfigItem, IAdListener adListener, AdWorkerParams adWorkerParams, String sceneAdId) {
        super(context, adSource, positionConfigItem, adListener, adWorkerParams, sceneAdId);
    }

    @Override
    protected AdSourceType getAdSourceType() {
        return AdSourceType.FULL_VIDEO;
    }

    @Override
    protected void loadAfterInit() {
        fullScreenVideoAd = new FullScreenVideoAd(context, positionId, new FullScreenVideoAd.FullScreenVideoAdListener() {
            @Override
            public void onAdSkip(float v) {
                // The skip value v is ignored, and only the skip event itself is passed on.
                LogUtils.logi(AD_LOG_TAG, StringDecoder.decode(""));
                if (adListener != null) {
                    adListener.onSkippedVideo();
                }
            }

            @Override
            public void onAdFailed(String message) {
                LogUtils.loge(AD_LOG_TAG, StringDecoder.decode("") + message);
                // Records the failure for this source, then lets the chain move on; adListener
                // gets no loaded event on this path.
                loadFailStat(message);
                loadNext();
            }

            @Override
            public void onVideoDownloadSuccess() {
                LogUtils.logi(AD_LOG_TAG, StringDecoder.decode(""));
                // The price is taken from the SDK's eCPM level through parseEcpm, and only while
                // bidding. It is set before onAdLoaded, so listeners already see the price.
                if (isBidding()) {
                    double price = parseEcpm(fullScreenVideoAd.getECPMLevel());
                    setCurADSourceEcpmPrice(price);
                }
                if (adListener != null) {
                    adListener.onAdLoaded();
                }
            }

            @Override
            public void onVideoDownloadFailed() {
                LogUtils.loge(AD_LOG_TAG, StringDecoder.decode(""));
                // A failed video download is handled like a failed load, so the ad is dropped for
                // the next source even though the request itself succeeded.
                loadFailStat(StringDecoder.decode(""));
                loadNext();
            }

            @Override
            public void playCompletion() {
                LogUtils.logi(AD_LOG_TAG, StringDecoder.decode(""));
                if (adListener != null) {
                    adListener.onVideoFinish();
                }
            }

            @Override
            public void onAdShow() {
                LogUtils.logi(AD_LOG_TAG, StringDecoder.decode(""));
                if (adListener != null){
                    adListener.onAdShowed();
                }

                // The win is reported only once the ad is actually shown, using the same eCPM
                // level that set the price.
                if (isBidding() && fullScreenVideoAd != null) {
                    LogUtils.logd(AD_LOG_TAG, StringDecoder.decode("") + getSource().getSourceType() + StringDecoder.decode("") + positionId + StringDecoder.decode("") + fullScreenVideoAd.getECPMLevel());
                    fullScreenVideoAd.biddingSuccess(fullScreenVideoAd.getECPMLevel());
                }
            }

            // Only logs here, because the shared loaded event is sent from onVideoDownloadSuccess
            // instead.
            @Override
            public void onAdLoaded() {
                LogUtils.logi(AD_LOG_TAG, StringDecoder.decode(""));
            }

            @Override
            public void onAdClick() {
                LogUtils.logi(AD_LOG_TAG, StringDecoder.decode(""));
                if (adListener != null) {
                    adListener.onAdClicked();
                }
            }

            @Override
            public void onAdClose(float v) {
                LogUtils.logi(AD_LOG_TAG, StringDecoder.decode(""));
                if (adListener != null) {
                    adListener.onAdClosed();
                }
            }
        }, false);
        fullScreenVideoAd.load();
    }

    @Override
    protected void doShow(Activity activity) {
        // Requires loadAfterInit to have run first, because fullScreenVideoAd is not null-checked
        // here.
        fullScreenVideoAd.show();
    }

    @Override
    protected void biddingECPMLoss(AdLoader loader) {
        // The base class handles the loss first, then the reason from describeEcpmState goes to
        // the SDK; this is skipped if loading never started.
        super.biddingECPMLoss(loader);
        if (fullScreenVideoAd != null) {
            String biddingFailReason = describeEcpmState();
            fullScreenVideoAd.biddingFail(biddingFailReason);
        }
    }
}
