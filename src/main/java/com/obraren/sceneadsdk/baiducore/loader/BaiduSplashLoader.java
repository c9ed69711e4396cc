/*
 * Loads and shows one Baidu splash ad inside a container taken from the worker params.
 * loadAfterInit builds RequestParameters sized to the current screen in dp, creates the SplashAd
 * in the splashAd field with a listener, and loads it. onAdCacheSuccess is the load-success
 * signal, while onAdFailed records a failure and calls loadNext. In bidding mode the ECPM price is
 * stored at cache time, biddingSuccess is sent when the ad is presented, and biddingFail is sent
 * when a bid is lost. doShow, destroy and both bidding paths read splashAd, which loadAfterInit
 * assigns.
 */
package com.obraren.sceneadsdk.baiducore.loader;

import android.app.Activity;
import android.content.Context;

import app.strings.StringDecoder;

import com.baidu.mobads.sdk.api.RequestParameters;
import com.baidu.mobads.sdk.api.SplashAd;
import com.baidu.mobads.sdk.api.SplashInteractionListener;
import com.obraren.sceneadsdk.adcore.ad.data.PositionConfigBean;
import com.obraren.sceneadsdk.adcore.ad.loader.AdLoader;
import com.obraren.sceneadsdk.adcore.ad.source.AdSource;
import com.obraren.sceneadsdk.adcore.core.AdWorkerParams;
import com.obraren.sceneadsdk.adcore.core.IAdListener;
import com.obraren.sceneadsdk.base.utils.log.LogUtils;

/**
 * <p>
 * 描述：百度开屏广告
 * </p>
 */
public class BaiduSplashLoader extends BaiduBaseLoader {

    private SplashAd splashAd;


    public BaiduSplashLoader(Context context, AdSource adSource, PositionConfigBean.PositionConfigItem positionConfigItem, IAdListener adListener, AdWorkerParams adWorkerParams, String sceneAdId) {
        super(context, adSource, positionConfigItem, adListener, adWorkerParams, sceneAdId);

    }

    @Override
    protected void biddingECPMLoss(AdLoader winLoader) {
        super.biddingECPMLoss(winLoader);
        if(splashAd != null){
            String reason = describeEcpmState();
            // Logs the source type, positionId and loss reason before telling the SDK it lost the
            // bid; this is skipped when no ad was created.
            LogUtils.logd(AD_LOG_TAG,StringDecoder.decode("") + getSource().getSourceType() + StringDecoder.decode("") + positionId + StringDecoder.decode("") + reason);
            splashAd.biddingFail(reason);
        }

    }

    @Override
    public void destroy() {
        // Base cleanup runs first, then the SplashAd is released if one exists.
        super.destroy();
        if(splashAd != null){
            splashAd.destroy();
        }

    }

    @Override
    protected void doShow(Activity activity) {
        // With no container there is nowhere to attach the ad: the method only logs and shows a
        // debug toast, and no show-failure callback is sent.
        if (params.getBannerContainer() == null) {
            String msg = StringDecoder.decode("");
            LogUtils.loge(AD_LOG_TAG, msg);
            debugToast(msg);
            return;
        }
        // Assumes loadAfterInit has already assigned splashAd.
        splashAd.show(params.getBannerContainer());
    }

    @Override
    protected void loadAfterInit() {
        // Screen width and height in dp are read once, at load time, from the current
        // configuration, so a later rotation does not change this request.
        RequestParameters requestParameters = new RequestParameters.Builder()
                .setHeight(context.getResources().getConfiguration().screenHeightDp)
                .setWidth(context.getResources().getConfiguration().screenWidthDp)
                .addExtra(StringDecoder.decode(""), StringDecoder.decode(""))
                .addExtra(StringDecoder.decode(""), StringDecoder.decode(""))
                .addExtra(StringDecoder.decode(""), StringDecoder.decode(""))
                .build();
        // Built on the application context, so the ad does not hold the loader's context.
        splashAd = new SplashAd(context.getApplicationContext(), positionId, requestParameters, new SplashInteractionListener() {
            @Override
            public void onADLoaded() {

            }

            @Override
            public void onAdPresent() {
                LogUtils.logi(AD_LOG_TAG, StringDecoder.decode(""));
                if (adListener != null) {
                    adListener.onAdShowed();

                }
                // The SDK learns of a bidding win only when the ad is presented, using the same
                // ECPM level that set the price at cache time.
                if(isBidding() && splashAd != null){
                    LogUtils.logd(AD_LOG_TAG,StringDecoder.decode("") + getSource().getSourceType() + StringDecoder.decode("") + positionId + StringDecoder.decode("") + splashAd.getECPMLevel());
                    splashAd.biddingSuccess(splashAd.getECPMLevel());
                }
            }

            @Override
            public void onAdDismissed() {
                // Dismissal of the splash is reported to listeners as onAdClosed.
                LogUtils.logi(AD_LOG_TAG, StringDecoder.decode(""));
                if (adListener != null) {
                    adListener.onAdClosed();
                }
            }

            @Override
            public void onAdFailed(String reason) {
                // Logs the SDK reason, records it and passes control to the next source via
                // loadNext.
                LogUtils.loge(AD_LOG_TAG, StringDecoder.decode("") + reason);
                loadFailStat(reason);
                loadNext();
            }

            @Override
            public void onAdClick() {
                LogUtils.logi(AD_LOG_TAG, StringDecoder.decode(""));
                if (adListener != null) {
                    adListener.onAdClicked();
                }

            }

            @Override
            public void onLpClosed() {
                LogUtils.logi(AD_LOG_TAG, StringDecoder.decode(""));
            }

            @Override
            public void onAdCacheSuccess() {
                LogUtils.logi(AD_LOG_TAG, StringDecoder.decode(""));
                // In bidding mode the parsed ECPM is stored as this source's price before
                // onAdLoaded, so listeners see it.
                if (isBidding()) {
                    double ecpm = parseEcpm(splashAd.getECPMLevel());
                    setCurADSourceEcpmPrice(ecpm);
                }
                if (adListener != null) {
                    adListener.onAdLoaded();
                }

            }

            @Override
            public void onAdCacheFailed() {
            }
        });
        // Loading starts only after the parameters and listener are in place.
        splashAd.load();
    }
}
