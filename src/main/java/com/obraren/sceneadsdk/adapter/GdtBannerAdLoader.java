/*
 * Loads a GDT unified banner ad, reports its price and events to the shared ad listener, and
 * places the banner into the caller's container when it is shown. The inherited loadAfterInit
 * picks the normal or server-to-server path and then calls loadAfterInitNormalOrS2S. That method
 * builds the UnifiedBannerView, using the s2s token when one is set, and starts the request. The
 * SDK callbacks feed the eCPM into the base class's price logic and forward load, exposure, click
 * and close events. The bannerView field is shared by show, the bidding notices, the advertiser
 * lookup and destroy.
 */
package com.obraren.sceneadsdk.adapter;

import app.strings.StringDecoder;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.comm.util.AdError;
import com.obraren.sceneadsdk.adcore.ad.controller.AdViewRemoveHandle;
import com.obraren.sceneadsdk.adcore.ad.data.PositionConfigBean;
import com.obraren.sceneadsdk.adcore.ad.source.AdSource;
import com.obraren.sceneadsdk.adcore.core.AdSdkConfig;
import com.obraren.sceneadsdk.adcore.core.AdWorkerParams;
import com.obraren.sceneadsdk.adcore.core.IAdListener;
import com.obraren.sceneadsdk.base.utils.log.LogUtils;

import org.json.JSONObject;

/**
 * 广点通Banner广告
 */
public class GdtBannerAdLoader extends GdtBiddingAdLoader {

    /**
     * Created only in loadAfterInitNormalOrS2S, so it stays null until a load starts. Show, the
     * bidding notices and destroy check it for null. In the reflective lookup, a null throws, and
     * setAdvertisersEvent in the base class catches that.
     */
    private UnifiedBannerView bannerView;
    /**
     * Set after the first onNoAD, so the loss notice, the move to the next loader and the failure
     * stat run once even if the SDK reports no ad again.
     */
    private boolean noAdReported;

    public GdtBannerAdLoader(Context context, AdSource adSource, PositionConfigBean.PositionConfigItem positionConfigItem, IAdListener adListener, AdWorkerParams adWorkerParams, String sceneAdId) {
        super(context, adSource, positionConfigItem, adListener, adWorkerParams, sceneAdId);
    }

    /**
     * 通过反射从广点通SDK 的 UnifiedBannerView 中获取广告主信息
     */
    @Override
    protected JSONObject getAdvertisersInformation() throws Throwable {
        Object target = bannerView;
        // Walks a fixed chain of private fields through the SDK's internal objects, one hop per
        // line, and ends at the JSONObject held by the last object. Some hops read the field from
        // a superclass, two levels up here and one level up below, because that is where the field
        // is declared. A missing field or a null anywhere along the chain throws, and
        // setAdvertisersEvent catches it and reports no advertiser data.
        Object inner = ReflectionUtils.getFieldValue(target, bannerView.getClass(), StringDecoder.decode(""));
        Object delegate = ReflectionUtils.getFieldValue(inner, inner.getClass().getSuperclass().getSuperclass(), StringDecoder.decode(""));
        Object adapter = ReflectionUtils.getFieldValue(delegate, delegate.getClass(), StringDecoder.decode(""));
        Object presenter = ReflectionUtils.getFieldValue(adapter, adapter.getClass(), StringDecoder.decode(""));
        Object baseView = ReflectionUtils.getFieldValue(presenter, presenter.getClass().getSuperclass(), StringDecoder.decode(""));
        Object container = ReflectionUtils.getFieldValue(baseView, baseView.getClass(), StringDecoder.decode(""));
        Object components = ReflectionUtils.getFieldValue(container, container.getClass(), StringDecoder.decode(""));
        Object component = ReflectionUtils.getFieldValue(components, components.getClass(), StringDecoder.decode(""));
        Object adModel = ReflectionUtils.getFieldValue(component, component.getClass(), StringDecoder.decode(""));
        return (JSONObject) ReflectionUtils.getFieldValue(adModel, adModel.getClass(), StringDecoder.decode(""));
    }

    @Override
    public void destroy() {
        // The base class is torn down first, and then the SDK view is released.
        super.destroy();
        LogUtils.logi(null, StringDecoder.decode(""));
        if (bannerView != null) bannerView.destroy();
    }

    @Override
    protected void doShow(Activity activity) {
        // Adds the banner only when a container exists and the view has no parent yet, so a
        // repeated doShow does not try to attach the same view twice. It passes destroy as the
        // callback registered with AdViewRemoveHandle for this container and view.
        if (bannerView != null && params != null && params.getBannerContainer() != null && bannerView.getParent() == null) {
            params.getBannerContainer().addView(bannerView);
            AdViewRemoveHandle.regAdView(params.getBannerContainer(), bannerView, this::destroy);
        }
    }

    @Override
    protected void notifyBiddingWin() {
        if (bannerView != null) {
            // Sends the lossAdLoaderEcpmFen value kept by the base loader as the price in the
            // SDK's win notification.
            bannerView.sendWinNotification(lossAdLoaderEcpmFen);
        }
    }

    @Override
    protected void notifyBiddingLoss(String reason, int biddingLossEcpm) {
        if (bannerView != null) {
            LogUtils.logd(AD_LOG_TAG, StringDecoder.decode("") + getSource().getSourceType() + StringDecoder.decode("")
                    + positionId + StringDecoder.decode("") + reason + StringDecoder.decode("") + biddingLossEcpm);
            // Passes the stored winning price, a fixed code of 1 and the reason text to the SDK's
            // loss notification.
            bannerView.sendLossNotification(biddingLossEcpm, 1, reason);
        }
    }

    @Override
    protected void loadAfterInitNormalOrS2S() {
        // The banner view cannot be built without an Activity. The load fails over to the next
        // loader and records the failure, and the toast appears only in debug builds.
        if (activity == null) {
            String failMsg = StringDecoder.decode("");
            LogUtils.logi(AD_LOG_TAG, failMsg);
            loadNext();
            loadFailStat(failMsg);
            if (AdSdkConfig.getParams().isDebug()) {
                Toast.makeText(context, StringDecoder.decode("") + sceneAdId + " " + failMsg, Toast.LENGTH_SHORT).show();
            }
            return;
        }
        UnifiedBannerADListener bannerListener = new UnifiedBannerADListener() {

            @Override
            public void onADReceive() {//数据请求成功
                // The price is set before onAdLoaded, so it is already in place when the listener
                // is told the ad loaded.
                updateEcpmPrice(bannerView.getECPM(), bannerView.getECPMLevel());
                if (adListener != null){
                    adListener.onAdLoaded();
                }
            }

            @Override
            public void onNoAD(AdError adError) {//数据请求失败，只上报一次
                LogUtils.logi(AD_LOG_TAG, StringDecoder.decode("") + adError.getErrorCode());
                if (!noAdReported) {
                    // Sends an empty reason, price 0 (an empty price in the URL) and status code
                    // 3. notifyLoss only sends anything when property is 5 and bidMode is 1.
                    notifyLoss("", 0,3);
                    loadNext();
                    loadFailStat(adError.getErrorCode() + StringDecoder.decode("") + adError.getErrorMsg());
                    noAdReported = true;
                }
            }

            @Override
            public void onADLeftApplication() {
            }

            @Override
            public void onADExposure() {//广告曝光成功
                if (adListener != null) {
                    adListener.onAdShowed();
                }
            }

            @Override
            public void onADClosed() {//广告被关闭
                if (adListener != null) {
                    adListener.onAdClosed();
                }
            }

            @Override
            public void onADClicked() {//广告被点击
                if (adListener != null) adListener.onAdClicked();
            }
        };

        // With no s2s token the plain constructor is used. With a token, the five-argument form is
        // used with null in the fourth slot.
        if (TextUtils.isEmpty(s2sToken)) {
            bannerView = new UnifiedBannerView(activity, positionId, bannerListener);
        } else {
            bannerView = new UnifiedBannerView(activity, positionId, bannerListener, null, s2sToken);
        }
        //设置为不自动刷新
        bannerView.setRefresh(0);
        // Starts the request, and the results arrive through bannerListener.
        bannerView.loadAD();
    }

    @Override
    public boolean isSupportCalculateECPM() {
        return true;
    }
}
