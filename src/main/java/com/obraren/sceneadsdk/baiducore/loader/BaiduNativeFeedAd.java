/*
 * Loads a Baidu native feed ad through BaiduNativeManager and wraps the first returned response in
 * a BaiduFeedAd for the shared native rendering path. A failed request, a no-fill and an empty
 * list each record a failure stat and move to the next source. A successful load stores the
 * response, sets the bidding price when bidding, builds nativeAdData and then fires onAdLoaded. At
 * show time the wrapper's listener is replaced by an adapter that also reports the bidding win on
 * display, and the view is drawn by renderNativeView. biddingECPMLoss reports a loss for the
 * stored response.
 */
package com.obraren.sceneadsdk.baiducore.loader;

import android.app.Activity;
import android.content.Context;

import app.strings.StringDecoder;

import com.baidu.mobads.sdk.api.BaiduNativeManager;
import com.baidu.mobads.sdk.api.NativeResponse;
import com.baidu.mobads.sdk.api.RequestParameters;
import com.obraren.sceneadsdk.adcore.ad.data.PositionConfigBean;
import com.obraren.sceneadsdk.adcore.ad.data.result.NativeAd;
import com.obraren.sceneadsdk.adcore.ad.listener.AdListenerAdapter;
import com.obraren.sceneadsdk.adcore.ad.loader.AdLoader;
import com.obraren.sceneadsdk.adcore.ad.source.AdSource;
import com.obraren.sceneadsdk.adcore.core.AdWorkerParams;
import com.obraren.sceneadsdk.adcore.core.IAdListener;
import com.obraren.sceneadsdk.adcore.global.AdSourceType;
import com.obraren.sceneadsdk.base.utils.log.LogUtils;
import com.obraren.sceneadsdk.baidu.BaiduFeedAd;

import java.util.List;

/**
 * 百度原生广告
 *
 */
public class BaiduNativeFeedAd extends BaiduBaseLoader {

    /** 百度原生API */
    private NativeResponse nativeResponse;
    /**
     * Built once in the constructor from positionId and reused by each loadAfterInit call.
     */
    private final BaiduNativeManager nativeManager;

    public BaiduNativeFeedAd(Context context, AdSource adSource, PositionConfigBean.PositionConfigItem positionConfigItem, IAdListener adListener, AdWorkerParams adWorkerParams, String sceneAdId) {
        super(context, adSource, positionConfigItem, adListener, adWorkerParams, sceneAdId);
        // Runs after super(...), so it uses the positionId the base loader has already set.
        nativeManager = new BaiduNativeManager(context, positionId);
    }

    @Override
    protected AdSourceType getAdSourceType() {
        return AdSourceType.FEED;
    }

    @Override
    protected void loadAfterInit() {
        RequestParameters parameters = new RequestParameters.Builder().build();
        nativeManager.loadFeedAd(parameters, new BaiduNativeManager.FeedAdListener() {
            @Override
            public void onNativeFail(int statusCode, String messageOrBody) {
                // The status code and message are joined into one string that is used for both the
                // log and the failure stat.
                String error = statusCode + StringDecoder.decode("") + messageOrBody;
                LogUtils.loge(AD_LOG_TAG, StringDecoder.decode("") + error);
                loadFailStat(error);
                loadNext();
            }

            @Override
            public void onNativeLoad(List<NativeResponse> list) {
                LogUtils.logi(AD_LOG_TAG, StringDecoder.decode(""));
                // A null or empty list is treated like onNoAd: a failure stat is recorded and the
                // chain moves to the next source.
                if (list != null && list.size() != 0) {
                    // Only the first response is used, and any further entries are ignored.
                    nativeResponse = list.get(0);
                    if (isBidding()) {
                        double price = parseEcpm(nativeResponse.getECPMLevel());
                        setCurADSourceEcpmPrice(price);
                    }
                    // nativeAdData is filled before onAdLoaded fires, because doShow later reads
                    // it.
                    nativeAdData = new BaiduFeedAd(context, nativeResponse, adListener);
                    if (adListener != null){
                        adListener.onAdLoaded();
                    }
                } else {
                    loadFailStat(StringDecoder.decode(""));
                    loadNext();
                }
            }

            @Override
            public void onNoAd(int statusCode, String message) {
                String error = statusCode + StringDecoder.decode("") + message;
                LogUtils.loge(AD_LOG_TAG, StringDecoder.decode("") + error);
                loadFailStat(error);
                loadNext();
            }

            // Video download events are only logged and do not change the load result.
            @Override
            public void onVideoDownloadSuccess() {
                LogUtils.logi(AD_LOG_TAG, StringDecoder.decode(""));
            }

            @Override
            public void onVideoDownloadFailed() {
                LogUtils.loge(AD_LOG_TAG, StringDecoder.decode(""));
            }

            @Override
            public void onLpClosed() {
                // Closing the landing page is reported as the ad being closed.
                LogUtils.logi(AD_LOG_TAG, StringDecoder.decode(""));
                if (adListener != null){
                    adListener.onAdClosed();
                }
            }
        });
    }

    @Override
    protected void doShow(Activity activity) {
        // The field is read once into a local, so the null check and the listener swap act on the
        // same object.
        NativeAd nativeAdData = this.nativeAdData;
        if (nativeAdData != null) {
            // The adapter wraps adListener. Calling super.onAdShowed keeps its normal forwarding,
            // and the bidding win is then sent on top of it.
            nativeAdData.setAdListener(new AdListenerAdapter(adListener, null) {
                @Override
                public void onAdShowed() {
                    super.onAdShowed();
                    if (isBidding() && nativeResponse != null) {
                        LogUtils.logd(AD_LOG_TAG, StringDecoder.decode("") + getSource().getSourceType() + StringDecoder.decode("") + positionId + StringDecoder.decode("") + nativeResponse.getECPMLevel());
                        nativeResponse.biddingSuccess(nativeResponse.getECPMLevel());
                    }
                }
            });
        }
        // renderNativeView runs even when nativeAdData is null; only the listener swap is skipped
        // in that case.
        adStyle = 2;
        renderNativeView();
    }

    @Override
    protected void biddingECPMLoss(AdLoader loader) {
        // The base class handles the loss first. Nothing is sent to Baidu when no response was
        // ever loaded.
        super.biddingECPMLoss(loader);
        if (nativeResponse != null) {
            String biddingFailReason = describeEcpmState();
            LogUtils.logd(AD_LOG_TAG, StringDecoder.decode("") + getSource().getSourceType() + StringDecoder.decode("") + positionId + StringDecoder.decode("") + biddingFailReason);
            nativeResponse.biddingFail(biddingFailReason);
        }
    }
}
