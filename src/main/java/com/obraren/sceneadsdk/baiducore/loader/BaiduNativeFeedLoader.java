/*
 * Loads one Baidu self-rendered feed ad with default request parameters, wraps it as a BaiduFeedAd
 * in nativeAdData, and renders it through the base loader on show. The Baidu response stored in
 * nativeResponse links the steps. When bidding, its eCPM level becomes this source's price on
 * load, and it receives biddingSuccess once the ad is shown or biddingFail when another loader
 * wins. Failed, empty and no-ad results all record a failure and call loadNext.
 */
package com.obraren.sceneadsdk.baiducore.loader;

import android.app.Activity;
import android.content.Context;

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
import com.obraren.sceneadsdk.base.utils.log.LogUtils;
import com.obraren.sceneadsdk.baidu.BaiduFeedAd;

import app.strings.StringDecoder;

import java.util.List;

/**
 * 百度自渲染信息流广告
 */
public class BaiduNativeFeedLoader extends BaiduBaseLoader {

    private final BaiduNativeManager nativeManager;

    private NativeResponse nativeResponse;

    public BaiduNativeFeedLoader(Context context, AdSource adSource, PositionConfigBean.PositionConfigItem positionConfigItem, IAdListener adListener, AdWorkerParams adWorkerParams, String sceneAdId) {
        super(context, adSource, positionConfigItem, adListener, adWorkerParams, sceneAdId);
        // The manager is built with the configured position id, without the extra flag the feed
        // video loader passes.
        nativeManager = new BaiduNativeManager(context, positionId);
    }

    @Override
    protected void biddingECPMLoss(AdLoader winLoader) {
        // The base loss handling runs first. With no response yet, nothing is reported to the SDK.
        super.biddingECPMLoss(winLoader);
        if (nativeResponse != null) {
            String result = describeEcpmState();
            LogUtils.logd(AD_LOG_TAG, StringDecoder.decode("") + getSource().getSourceType() + StringDecoder.decode("") + positionId + StringDecoder.decode("") + result);

            nativeResponse.biddingFail(result);
        }
    }

    @Override
    protected void doShow(Activity activity) {
        // Unlike the feed video loader, there is no container check here. If nativeAdData is null
        // the listener is left alone and renderNativeView still runs.
        NativeAd baiduNativeAd = nativeAdData;
        if (null != baiduNativeAd) {
            // The wrapper is installed before rendering so the show event reaches it. It forwards
            // to adListener and reports the bidding win with the response's eCPM level.
            baiduNativeAd.setAdListener(new AdListenerAdapter(adListener, null) {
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

        renderNativeView();
    }

    @Override
    protected void loadAfterInit() {
        // The request carries no size, unlike the feed video loader's 16:9 request.
        RequestParameters parameters = new RequestParameters.Builder().build();
        nativeManager.loadFeedAd(parameters, new BaiduNativeManager.FeedAdListener() {
            @Override
            public void onNativeLoad(List<NativeResponse> list) {
                LogUtils.logi(AD_LOG_TAG, StringDecoder.decode(""));
                // A null or empty list is treated as a failed load.
                if (null == list || list.size() == 0) {
                    loadFailStat(StringDecoder.decode(""));
                    loadNext();
                    return;
                }

                // 一次一条
                nativeResponse = list.get(0);
                // Pricing happens before onAdLoaded, so the eCPM is already set when listeners are
                // told of success.
                if (isBidding()) {
                    double ecpm = parseEcpm(nativeResponse.getECPMLevel());
                    setCurADSourceEcpmPrice(ecpm);
                }
                nativeAdData = new BaiduFeedAd(context, nativeResponse, adListener);
                if (null != adListener) {
                    adListener.onAdLoaded();
                }
            }

            // The video download callbacks only log; load success was already signalled in
            // onNativeLoad.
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

            }

            @Override
            public void onNativeFail(int errorCode, String message) {
                String errorMsg = errorCode + StringDecoder.decode("") + message;
                LogUtils.loge(AD_LOG_TAG, StringDecoder.decode("") + errorMsg);
                loadFailStat(errorMsg);
                loadNext();
            }

            // This is handled exactly like onNativeFail: the code and message are joined into one
            // error string.
            @Override
            public void onNoAd(int errorCode, String message) {
                String errorMsg = errorCode + StringDecoder.decode("") + message;
                LogUtils.loge(AD_LOG_TAG, StringDecoder.decode("") + errorMsg);
                loadFailStat(errorMsg);
                loadNext();
            }
        });
    }
}
