/*
 * Loads one Baidu feed video ad sized to the screen width at a 16:9 ratio, wraps it as a
 * BaiduNativeAd in nativeAdData, and renders it through the base loader on show. The Baidu
 * response kept in nativeResponse links load, show and bidding. When bidding, its eCPM level sets
 * this source's price, and it later receives biddingSuccess when the ad is shown or biddingFail
 * when another loader wins. Every failure path records a failure and calls loadNext.
 */
package com.obraren.sceneadsdk.baiducore.loader;

import android.app.Activity;
import android.content.Context;

import com.baidu.mobads.sdk.api.BaiduNativeManager;
import com.baidu.mobads.sdk.api.NativeResponse;
import com.baidu.mobads.sdk.api.RequestParameters;
import com.baidu.mobads.sdk.api.XAdNativeResponse;
import com.blankj.utilcode.util.ScreenUtils;
import com.obraren.sceneadsdk.adcore.ad.data.PositionConfigBean;
import com.obraren.sceneadsdk.adcore.ad.data.result.NativeAd;
import com.obraren.sceneadsdk.adcore.ad.listener.AdListenerAdapter;
import com.obraren.sceneadsdk.adcore.ad.loader.AdLoader;
import com.obraren.sceneadsdk.adcore.ad.source.AdSource;
import com.obraren.sceneadsdk.adcore.core.AdWorkerParams;
import com.obraren.sceneadsdk.adcore.core.IAdListener;
import com.obraren.sceneadsdk.base.utils.log.LogUtils;
import com.obraren.sceneadsdk.baidu.BaiduNativeAd;

import app.strings.StringDecoder;

import java.util.List;

/**
 * 百度模板视频广告
 */
public class BaiduFeedVideoLoader extends BaiduBaseLoader {

    /**
     * 百度的具体信息流
     */
    private NativeResponse nativeResponse;

    @Override
    protected boolean isVideo() {
        return true;
    }

    /**
     * 请求百度原生广告对象
     */
    private final BaiduNativeManager nativeManager;

    public BaiduFeedVideoLoader(Context context, AdSource adSource, PositionConfigBean.PositionConfigItem positionConfigItem, IAdListener adListener, AdWorkerParams adWorkerParams, String sceneAdId) {
        super(context, adSource, positionConfigItem, adListener, adWorkerParams, sceneAdId);
        // The manager is created once per loader with the configured position id, and
        // loadAfterInit reuses it for the request.
        nativeManager = new BaiduNativeManager(context, positionId, true);
    }

    @Override
    protected void biddingECPMLoss(AdLoader winLoader) {
        // The base loss handling runs first. The Baidu report is skipped when no response has
        // arrived yet, so a loss before loading sends nothing to the SDK.
        super.biddingECPMLoss(winLoader);
        if (nativeResponse != null) {
            String result = describeEcpmState();
            LogUtils.logd(AD_LOG_TAG, StringDecoder.decode("") + getSource().getSourceType() + StringDecoder.decode("") + positionId + StringDecoder.decode("") + result);

            nativeResponse.biddingFail(result);
        }
    }

    @Override
    protected void doShow(Activity activity) {
        // Without a container there is nowhere to render, so the show is turned into a load
        // failure and the next loader is tried.
        if (params == null || params.getBannerContainer() == null) {
            String errorMsg = StringDecoder.decode("");
            LogUtils.loge(AD_LOG_TAG, errorMsg);
            loadFailStat(errorMsg);
            loadNext();
            return;
        }
        NativeAd baiduNativeAd = nativeAdData;
        if (null != baiduNativeAd) {
            // The listener is swapped before renderNativeView so the show callback passes through
            // this wrapper. The wrapper forwards to adListener and, when bidding, reports the win
            // with the response's own eCPM level.
            baiduNativeAd.setAdListener(new AdListenerAdapter(adListener, null) {
                @Override
                public void onAdShowed() {
                    super.onAdShowed();
                    // 上报百度-竞胜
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
        // Height follows 16:9 from the width, with truncation. For example, a width of 1080 gives
        // 1080 / 1.77777777 ≈ 607.5, which is cast to 607.
        int screenWidth = ScreenUtils.getAppScreenWidth();

        // 16:9 的视频广告
        int screenHeight = (int) (screenWidth / 1.77777777f);

        // 构造广告请求参数
        RequestParameters requestParameters = new RequestParameters.Builder()
                .setWidth(screenWidth)
                .setHeight(screenHeight)
                .build();

        nativeManager.loadFeedAd(requestParameters, new BaiduNativeManager.FeedAdListener() {
            @Override
            public void onNativeLoad(List<NativeResponse> list) {
                LogUtils.logi(AD_LOG_TAG, StringDecoder.decode(""));
                // A null or empty list counts as a load failure, not a no-op.
                if (null == list || list.size() == 0) {
                    loadFailStat(StringDecoder.decode(""));
                    loadNext();
                    return;
                }

                // 一次一条
                nativeResponse = list.get(0);
                // The price is set before onAdLoaded fires, so listeners already see this source's
                // eCPM.
                if (isBidding()) {
                    double ecpm = parseEcpm(nativeResponse.getECPMLevel());
                    setCurADSourceEcpmPrice(ecpm);
                }
                nativeAdData = new BaiduNativeAd(context, nativeResponse, adListener);

                ((XAdNativeResponse) nativeResponse).preloadVideoMaterial();
                if (null != adListener) {
                    adListener.onAdLoaded();
                }
            }

            @Override
            public void onVideoDownloadSuccess() {
                LogUtils.logi(AD_LOG_TAG, StringDecoder.decode(""));

            }

            @Override
            public void onVideoDownloadFailed() {
                LogUtils.logi(AD_LOG_TAG, StringDecoder.decode(""));
            }

            @Override
            public void onLpClosed() {
                LogUtils.logi(AD_LOG_TAG, StringDecoder.decode(""));
            }

            @Override
            public void onNativeFail(int errorCode, String message) {
                String errorMsg = errorCode + StringDecoder.decode("") + message;
                LogUtils.loge(AD_LOG_TAG, StringDecoder.decode("") + errorMsg);
                loadFailStat(errorMsg);
                loadNext();
            }

            @Override
            public void onNoAd(int errorCode, String message) {
                // No-ad and failure callbacks are handled the same way.
                String errorMsg = errorCode + StringDecoder.decode("") + message;
                LogUtils.loge(AD_LOG_TAG, StringDecoder.decode("") + errorMsg);
                loadFailStat(errorMsg);
                loadNext();
            }
        });
    }
}
