/*
 * Loads one template banner for a configured position, feeds its price into the bidding flow of
 * GdtBiddingAdLoader, and shows it inside the banner container from params.
 * loadAfterInitNormalOrS2S builds the request and its listener. The listener stores the first
 * loaded view in adView, which doShow, the bid notifications and getAdvertisersInformation all
 * depend on afterwards. A failed load hands over to the next loader with loadNext, and exposure,
 * click and close are forwarded to adListener.
 */
package com.obraren.sceneadsdk.adapter;

import app.strings.StringDecoder;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.blankj.utilcode.util.SizeUtils;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.comm.pi.AdData;
import com.qq.e.comm.util.AdError;
import com.obraren.sceneadsdk.adcore.ad.controller.AdViewRemoveHandle;
import com.obraren.sceneadsdk.adcore.ad.data.PositionConfigBean;
import com.obraren.sceneadsdk.adcore.ad.source.AdSource;
import com.obraren.sceneadsdk.adcore.core.AdWorkerParams;
import com.obraren.sceneadsdk.adcore.core.IAdListener;
import com.obraren.sceneadsdk.base.utils.log.LogUtils;

import java.util.List;

import org.json.JSONObject;

public class NativeBannerAd extends GdtBiddingAdLoader {

    /**
     * Set only in onADLoaded and null until then; every method that uses it, except
     * getAdvertisersInformation, checks it for null first.
     */
    private NativeExpressADView adView;

    public NativeBannerAd(Context context, AdSource adSource, PositionConfigBean.PositionConfigItem positionConfigItem, IAdListener adListener, AdWorkerParams adWorkerParams, String sceneAdId) {
        super(context, adSource, positionConfigItem, adListener, adWorkerParams, sceneAdId);
    }

    /**
     * Cleanup callback handed to AdViewRemoveHandle in doShow; does nothing if no view was loaded.
     */
    private void destroyAdView() {
        if (adView != null) {
            adView.destroy();
        }
    }

    @Override
    protected JSONObject getAdvertisersInformation() throws Throwable {
        // Follows a chain of private fields inside the library view by reflection, with each name
        // taken from StringDecoder; a missing field or null link surfaces to the caller as the
        // declared Throwable.
        Object clientShowingLoader = ReflectionUtils.getFieldValue(adView, adView.getClass(), StringDecoder.decode(""));
        Object adBridge = ReflectionUtils.getFieldValue(clientShowingLoader, clientShowingLoader.getClass(), StringDecoder.decode(""));
        Object realRenderUnifiedADAppClass = ReflectionUtils.getFieldValue(adBridge, adBridge.getClass(), StringDecoder.decode(""));
        // The last lookup uses the superclass of the third object's class, and its value is cast
        // to JSONObject.
        return (JSONObject) ReflectionUtils.getFieldValue(realRenderUnifiedADAppClass, realRenderUnifiedADAppClass.getClass().getSuperclass(), StringDecoder.decode(""));
    }

    @Override
    protected void doShow(Activity activity) {
        // The getParent check stops an attached view from being added again, which Android rejects
        // with an exception, so repeated doShow calls do nothing.
        if (adView != null && adView.getParent() == null && params != null) {
            ViewGroup bannerAdContainer = params.getBannerContainer();
            // With no container the call ends before rendering.
            if (bannerAdContainer == null) {
                return;
            }
            // Rendering starts before attaching; onRenderSuccess and onRenderFail only log, so
            // neither outcome changes the flow.
            adView.render();
            // A full-width, content-height wrapper goes into the container and the ad view is
            // centred in it, so a narrower banner sits in the middle.
            FrameLayout.LayoutParams adLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT
                    , FrameLayout.LayoutParams.WRAP_CONTENT);
            FrameLayout frameLayout = new FrameLayout(activity);
            adLayoutParams.gravity = Gravity.CENTER;
            bannerAdContainer.addView(frameLayout, adLayoutParams);

            FrameLayout.LayoutParams templateViewLayoutParam = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT
                    , FrameLayout.LayoutParams.WRAP_CONTENT);
            templateViewLayoutParam.gravity = Gravity.CENTER;
            frameLayout.addView(adView, templateViewLayoutParam);

            // Registers the wrapper and the view with destroyAdView as their cleanup callback.
            AdViewRemoveHandle.regAdView(frameLayout, adView, this::destroyAdView);
        }
    }

    @Override
    protected void notifyBiddingWin() {
        if (adView != null) {
            // The win report carries lossAdLoaderEcpmFen from the superclass, not this loader's
            // own ecpm.
            adView.sendWinNotification(lossAdLoaderEcpmFen);
        }
    }

    @Override
    public boolean isSupportCalculateECPM() {
        return true;
    }

    @Override
    protected void notifyBiddingLoss(String reason, int biddingLossEcpm) {
        if (adView != null) {
            LogUtils.logd(AD_LOG_TAG, StringDecoder.decode("") + getSource().getSourceType() + StringDecoder.decode("") + positionId + StringDecoder.decode("") + winType + StringDecoder.decode("") + ecpm);
            adView.sendLossNotification(biddingLossEcpm, 1, reason);
        }
    }

    @Override
    protected void loadAfterInitNormalOrS2S() {

        // Every callback logs; only load results, exposure, click and close change loader state or
        // reach adListener.
        NativeExpressAD.NativeExpressADListener expressAdListener = new NativeExpressAD.NativeExpressADListener() {

            @Override
            public void onNoAD(AdError adError) {

                LogUtils.logi(AD_LOG_TAG, StringDecoder.decode(""));
                // On no fill the loss is recorded and the next loader started before the error
                // code and message go into the failure stat.
                notifyLoss("", 0, 3);
                loadNext();
                loadFailStat(adError.getErrorCode() + StringDecoder.decode("") + adError.getErrorMsg());
            }

            @Override
            public void onADLoaded(List<NativeExpressADView> adList) {

                LogUtils.logi(AD_LOG_TAG, StringDecoder.decode(""));

                // A null or empty list also moves on with loadNext but, unlike onNoAD, records no
                // loss and no failure stat.
                if (adList == null || adList.isEmpty()) {
                    loadNext();
                    return;
                }

                adView = adList.get(0);
                final AdData adData = adView.getBoundData();
                // Without bound data the price stays unchanged and the load still counts as a
                // success.
                if (adData != null) {
                    updateEcpmPrice(adData.getECPM(), adData.getECPMLevel());
                }

                // Set before onAdLoaded so it is already true when the listener runs.
                loadSucceed = true;
                if (adListener != null) {
                    adListener.onAdLoaded();
                }
            }

            @Override
            public void onRenderFail(NativeExpressADView adView) {
                LogUtils.logi(AD_LOG_TAG, StringDecoder.decode(""));
            }

            @Override
            public void onRenderSuccess(NativeExpressADView adView) {
                LogUtils.logi(AD_LOG_TAG, StringDecoder.decode(""));
            }

            @Override
            public void onADExposure(final NativeExpressADView adView) {
                LogUtils.logi(AD_LOG_TAG, StringDecoder.decode(""));
                if (adListener != null) {
                    adListener.onAdShowed();
                }
            }

            @Override
            public void onADClicked(final NativeExpressADView adView) {
                LogUtils.logi(AD_LOG_TAG, StringDecoder.decode(""));
                if (adListener != null) {
                    adListener.onAdClicked();
                }
            }

            @Override
            public void onADClosed(final NativeExpressADView adView) {
                LogUtils.logi(AD_LOG_TAG, StringDecoder.decode(""));
                if (adListener != null) {
                    adListener.onAdClosed();
                }
            }

            @Override
            public void onADLeftApplication(NativeExpressADView adView) {
                LogUtils.logi(AD_LOG_TAG, StringDecoder.decode(""));
            }
        };

        // 优先使用 Activity，没有时退回 Application
        ContextWrapper context = activity;
        if (context == null) {
            context = application;
        }
        // Width in dp: 320 unless the container has a positive inner width. For example, a 1080 px
        // container with 20 px padding on each side leaves 1040 px, which SizeUtils.px2dp turns
        // into 347 dp at density 3. A container not yet laid out reports width 0 and keeps 320.
        int adWidth = 320;
        if (params != null && params.getBannerContainer() != null) {
            ViewGroup container = params.getBannerContainer();
            int containerWidth = container.getWidth() - container.getPaddingLeft() - container.getPaddingRight();
            if (containerWidth > 0) {
                adWidth = SizeUtils.px2dp(containerWidth);
            }
        }
        NativeExpressAD nativeExpressAD;
        // Without a server-to-server token the plain constructor is used; otherwise the token is
        // passed with the same size and listener.
        if (TextUtils.isEmpty(s2sToken)) {
            nativeExpressAD = new NativeExpressAD(context, new ADSize(adWidth, ADSize.AUTO_HEIGHT), positionId, expressAdListener);
        } else {
            nativeExpressAD = new NativeExpressAD(context, new ADSize(adWidth, ADSize.AUTO_HEIGHT), positionId, expressAdListener, s2sToken);
        }
        // 视频自动播放策略，静音播放
        VideoOption videoOption = new VideoOption.Builder()
                .setAutoPlayPolicy(0)
                .setAutoPlayMuted(true)
                .build();
        nativeExpressAD.setVideoOption(videoOption);
        nativeExpressAD.loadAD(1);
    }
}
