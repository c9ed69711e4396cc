/*
 * Loads one Baidu feed ad for a position and wraps it as this SDK's native ad data. loadAfterInit
 * requests the feed and keeps the first response; for bidding positions it also records that
 * response's parsed eCPM. Failures and empty results are recorded and handed on with loadNext. The
 * stored response is reused later by biddingECPMLoss to report a lost bid, and by doShow, whose
 * wrapped listener reports a won bid once the ad is shown.
 */
package com.obraren.sceneadsdk.baiducore.loader;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.baidu.mobads.sdk.api.BaiduNativeManager;
import com.baidu.mobads.sdk.api.NativeResponse;
import com.baidu.mobads.sdk.api.RequestParameters;
import com.baidu.mobads.sdk.api.XAdNativeResponse;
import com.obraren.sceneadsdk.adcore.ad.data.PositionConfigBean;
import com.obraren.sceneadsdk.adcore.ad.listener.AdListenerAdapter;
import com.obraren.sceneadsdk.adcore.ad.loader.AdLoader;
import com.obraren.sceneadsdk.adcore.ad.source.AdSource;
import com.obraren.sceneadsdk.adcore.core.AdWorkerParams;
import com.obraren.sceneadsdk.adcore.core.IAdListener;
import com.obraren.sceneadsdk.base.utils.log.LogUtils;
import com.obraren.sceneadsdk.baidu.BaiduBasicAd;
import com.obraren.sceneadsdk.baidu.BaiduNativeAd;

import app.strings.StringDecoder;

import java.util.List;

/**
 * 信息流自渲染/视频广告
 */
public class BaiduFeedLoader extends BaiduBaseLoader {

    private BaiduNativeManager nativeManager;
    /**
     * Set only in onNativeLoad, so it stays null until a non-empty result arrives; this is why the
     * bidding callbacks check it before use.
     */
    private NativeResponse nativeResponse;
    
    public BaiduFeedLoader(Context context, AdSource adSource, PositionConfigBean.PositionConfigItem positionConfigItem, IAdListener adListener, AdWorkerParams adWorkerParams, String sceneAdId) {
        super(context, adSource, positionConfigItem, adListener, adWorkerParams, sceneAdId);
        nativeManager = new BaiduNativeManager(context, positionId);
    }

    @Override
    protected void biddingECPMLoss(AdLoader higherLoader) {
        super.biddingECPMLoss(higherLoader);
        // If the load never produced a response there is nothing to notify, so only the base-class
        // loss handling runs.
        if(nativeResponse != null) {
            String describeEcpm = describeEcpmState();
            LogUtils.logd(AD_LOG_TAG, StringDecoder.decode("") + getSource().getSourceType() + StringDecoder.decode("") + positionId + StringDecoder.decode("") + describeEcpm);
            nativeResponse.biddingFail(describeEcpm);
        }
    }

    @Override
    protected void doShow(Activity activity) {
        if(nativeAdData != null) {
            nativeAdData.setAdListener(new AdListenerAdapter(adListener, null) {
                @Override
                public void onAdShowed() {
                    super.onAdShowed();
                    if(isBidding() && nativeResponse != null) {
                        LogUtils.logd(AD_LOG_TAG, StringDecoder.decode("") + getSource().getSourceType() + StringDecoder.decode("") + positionId + StringDecoder.decode("") + nativeResponse.getECPMLevel());
                        // The winning price reported back is the response's own eCPM level text,
                        // not the value divided by 100 in parseEcpm.
                        nativeResponse.biddingSuccess(nativeResponse.getECPMLevel());
                    }
                }
            });
        }
        // Rendering runs even when nativeAdData is null; the wrapped listener is attached only
        // when a load succeeded.
        renderNativeView();
    }

    @Override
    protected void loadAfterInit() {
        RequestParameters.Builder requestParametersBuilder = new RequestParameters.Builder();

        // Width stays 0 when params or the banner container is missing, or when the container has
        // not been laid out yet, since getWidth returns 0 before layout. In that case no width is
        // put in the request.
        int width = 0;
        if (params != null) {
            ViewGroup adContainer = params.getBannerContainer();
            if (adContainer != null) {
                width = adContainer.getWidth();
            }
        }
        if (width > 0) {
            requestParametersBuilder.setWidth(width);
        }

        nativeManager.loadFeedAd(requestParametersBuilder.build(), new BaiduNativeManager.FeedAdListener() {
            @Override
            public void onLpClosed() {
                LogUtils.logi(AD_LOG_TAG, StringDecoder.decode(""));
            }

            @Override
            public void onNativeFail(int reason, String msg) {
                String errorMsg = reason + StringDecoder.decode("") + msg;
                LogUtils.loge(AD_LOG_TAG, StringDecoder.decode("") + errorMsg);
                // The failure is recorded first, then loadNext hands the position on; onNoAd below
                // follows the same two steps.
                BaiduFeedLoader.this.loadFailStat(errorMsg);
                BaiduFeedLoader.this.loadNext();
            }

            @Override
            public void onNativeLoad(List<NativeResponse> list) {
                LogUtils.logi(AD_LOG_TAG, StringDecoder.decode(""));
                if(list == null || list.size() == 0){
                    BaiduFeedLoader.this.loadFailStat(StringDecoder.decode(""));
                    BaiduFeedLoader.this.loadNext();
                    return ;
                }

                // Only the first response is kept, and any further entries in the list are
                // ignored.
                nativeResponse = list.get(0);
                if (BaiduFeedLoader.this.isBidding()) {
                    // Parsing here fixes the eCPM state that describeEcpmState reads later when
                    // the bid is lost; for example, "300" gives a price of 3.0.
                    double price = parseEcpm(nativeResponse.getECPMLevel());
                    setCurADSourceEcpmPrice(price);
                }
                // style 37 carries video material
                if (nativeResponse.getStyleType() == 37) {
                    LogUtils.logi(AD_LOG_TAG, StringDecoder.decode(""));
                    // This branch wraps the response as a BaiduNativeAd and, through the cast,
                    // assumes it is an XAdNativeResponse so its video can be preloaded; other
                    // styles get BaiduBasicAd.
                    nativeAdData = new BaiduNativeAd(context, nativeResponse, adListener);
                    ((XAdNativeResponse) nativeResponse).preloadVideoMaterial();
                } else {
                    LogUtils.logi(AD_LOG_TAG, StringDecoder.decode(""));
                    nativeAdData = new BaiduBasicAd(nativeResponse, adListener);
                }

                if (adListener != null) {
                    // onAdLoaded fires only after nativeAdData is set, so a show triggered from
                    // this callback finds the ad data ready.
                    adListener.onAdLoaded();
                }
            }

            @Override
            public void onNoAd(int reason, String msg) {
                String errorMsg = reason + StringDecoder.decode("") + msg;
                LogUtils.loge(AD_LOG_TAG, StringDecoder.decode("") + errorMsg);
                BaiduFeedLoader.this.loadFailStat(errorMsg);
                BaiduFeedLoader.this.loadNext();
            }

            @Override
            public void onVideoDownloadFailed() {
                LogUtils.logi(AD_LOG_TAG, StringDecoder.decode(""));
            }

            @Override
            public void onVideoDownloadSuccess() {
                LogUtils.logi(AD_LOG_TAG, StringDecoder.decode(""));
            }
        });
    }
}
