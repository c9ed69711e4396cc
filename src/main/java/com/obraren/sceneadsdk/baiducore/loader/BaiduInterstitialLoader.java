/*
 * Drives one Baidu express interstitial ad through the lifecycle of its base loader. loadAfterInit
 * creates the ExpressInterstitialAd in the expressAd field, attaches a listener and starts the
 * load. The listener turns SDK callbacks into adListener events and signals onAdLoaded only after
 * the video download succeeds. On onAdFailed or onNoAd it records the failure and calls loadNext.
 * doShow and biddingECPMLoss both read expressAd, so before loadAfterInit has run they report a
 * show failure or do nothing.
 */
package com.obraren.sceneadsdk.baiducore.loader;

import android.app.Activity;
import android.content.Context;

import app.strings.StringDecoder;

import com.baidu.mobads.sdk.api.ExpressInterstitialAd;
import com.baidu.mobads.sdk.api.ExpressInterstitialListener;
import com.obraren.sceneadsdk.adcore.ad.data.PositionConfigBean;
import com.obraren.sceneadsdk.adcore.ad.loader.AdLoader;
import com.obraren.sceneadsdk.adcore.ad.source.AdSource;
import com.obraren.sceneadsdk.adcore.core.AdWorkerParams;
import com.obraren.sceneadsdk.adcore.core.IAdListener;
import com.obraren.sceneadsdk.base.utils.log.LogUtils;

/**
 * <p>
 * 描述：百度插屏广告加载器
 * </p>
 */
public class BaiduInterstitialLoader extends BaiduBaseLoader {


    /**百度ExpressInterstitialAd对象*/
    private ExpressInterstitialAd expressAd;

    public BaiduInterstitialLoader(Context context, AdSource adSource, PositionConfigBean.PositionConfigItem positionConfigItem, IAdListener adListener,
                                   AdWorkerParams adWorkerParams, String sceneAdId) {
        super(context, adSource, positionConfigItem, adListener, adWorkerParams, sceneAdId);

    }

    /**
     * After the base class handles the loss, the SDK receives biddingFail with the text from
     * describeEcpmState; this is skipped if no ad was ever created.
     */
    @Override
    protected void biddingECPMLoss(AdLoader winLoader) {
        super.biddingECPMLoss(winLoader);
        if(expressAd != null){
            String reason = describeEcpmState();
            expressAd.biddingFail(reason);
        }
    }

    @Override
    protected void doShow(Activity activity) {
        // Shows only when an ad exists and the SDK reports it ready; otherwise it sends a show
        // failure with code -100, the same code used when exposure fails.
        if (expressAd == null || !expressAd.isReady()) {
            notifyShowFailed(-100, StringDecoder.decode(""));
            return;
        }
        expressAd.show(activity);
    }

    @Override
    protected void loadAfterInit() {
        // Built on the application context and positionId; each call replaces any earlier instance
        // held in expressAd.
        expressAd = new ExpressInterstitialAd(application, positionId);
        expressAd.setLoadListener(new ExpressInterstitialListener() {
            @Override
            public void onADLoaded() {
                // Only logs; load success is signalled later, from onVideoDownloadSuccess.
                LogUtils.logi(AD_LOG_TAG, StringDecoder.decode(""));
            }

            @Override
            public void onAdFailed(int code, String reason) {
                LogUtils.logi(AD_LOG_TAG, StringDecoder.decode(""));
                // Records the SDK code and reason, then hands off to loadNext; onNoAd below takes
                // the same path.
                loadFailStat(code, reason);
                loadNext();

            }

            @Override
            public void onNoAd(int code, String reason) {
                LogUtils.logi(AD_LOG_TAG, StringDecoder.decode(""));
                loadFailStat(code, reason);
                loadNext();
            }

            @Override
            public void onAdClose() {
                LogUtils.logi(AD_LOG_TAG, StringDecoder.decode(""));

                if (null != adListener) {
                    adListener.onAdClosed();
                }
            }

            @Override
            public void onLpClosed() {
                LogUtils.logi(AD_LOG_TAG, StringDecoder.decode(""));
            }

            @Override
            public void onAdClick() {
                LogUtils.logi(AD_LOG_TAG, StringDecoder.decode(""));
                if (null != adListener) {
                    adListener.onAdClicked();
                }
            }


            @Override
            public void onVideoDownloadSuccess() {
                // In bidding mode the SDK's ECPM level is parsed and stored as this source's price
                // before onAdLoaded fires, so listeners already see the price.
                if (isBidding()) {
                    double ecpm = parseEcpm(expressAd.getECPMLevel());
                    setCurADSourceEcpmPrice(ecpm);
                }
                if (adListener != null) {
                    LogUtils.logi(AD_LOG_TAG, StringDecoder.decode(""));
                    adListener.onAdLoaded();
                }
            }

            @Override
            public void onVideoDownloadFailed() {
                // Only logs, so a failed download neither signals onAdLoaded nor calls loadNext.
                LogUtils.logi(AD_LOG_TAG, StringDecoder.decode(""));
            }

            @Override
            public void onADExposed() {
                LogUtils.logi(AD_LOG_TAG, StringDecoder.decode(""));
                if (adListener != null) {
                    adListener.onAdShowed();

                }
            }

            @Override
            public void onADExposureFailed() {
                // An exposure failure is reported as a show failure with code -100.
                notifyShowFailed(-100, StringDecoder.decode(""));
            }

        });
        // Loading starts only after the listener is attached, so every load callback reaches it.
        expressAd.load();
    }
}
