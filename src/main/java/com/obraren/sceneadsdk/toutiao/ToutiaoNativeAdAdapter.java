/*
 * Loads one self-rendered native ad through the Toutiao SDK and wraps it in a CsjNativeAd stored
 * in the inherited nativeAdData. Unlike the banner adapter, there is no render step: onAdLoaded
 * fires as soon as an ad arrives. Showing goes to the inherited renderNativeView. destroy releases
 * the SDK ad before the base cleanup. The same slot builder serves both loading and the bidding
 * token.
 */
package com.obraren.sceneadsdk.toutiao;

import app.strings.StringDecoder;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.obraren.sceneadsdk.adcore.ad.data.PositionConfigBean;
import com.obraren.sceneadsdk.adcore.ad.source.AdSource;
import com.obraren.sceneadsdk.adcore.core.AdWorkerParams;
import com.obraren.sceneadsdk.adcore.core.IAdListener;
import com.obraren.sceneadsdk.base.utils.log.LogUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

import org.json.JSONObject;

public class ToutiaoNativeAdAdapter extends BiddingAdLoader {
    private TTNativeAd nativeAd;

    public ToutiaoNativeAdAdapter(Context context, AdSource adSource, PositionConfigBean.PositionConfigItem positionConfigItem, IAdListener adListener, AdWorkerParams adWorkerParams, String sceneAdId) {
        super(context, adSource, positionConfigItem, adListener, adWorkerParams, sceneAdId);
    }


    /**
     * Fixed request: a 600x257 image size, native type 1 and one ad. A bid id is attached only
     * when non-empty, and applyRequestOptions runs last before build().
     */
    private AdSlot buildNativeSlot() {
        AdSlot.Builder builder = new AdSlot.Builder()
                .setCodeId(positionId)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(600, 257)
                .setNativeAdType(1)
                .setAdCount(1);
        if (!TextUtils.isEmpty(this.bidId)) {
            builder.withBid(this.bidId);
        }
        applyRequestOptions(builder);
        return builder.build();
    }

    @Override
    protected JSONObject getAdvertisersInformation() throws Throwable {
        // Unlike the other adapters, the field is looked up on the superclass of the ad's runtime
        // class. The value's declared method is then invoked, and its result is cast to
        // JSONObject.
        Field adField = nativeAd.getClass().getSuperclass().getDeclaredField(StringDecoder.decode(""));

        adField.setAccessible(true);
        Object nativeAdInternal = adField.get(nativeAd);
        Method method = nativeAdInternal.getClass().getDeclaredMethod(StringDecoder.decode(""));
        return (JSONObject) method.invoke(nativeAdInternal);
    }

    @Override
    public void destroy() {
        // Releases the SDK ad before the base cleanup. The field is not cleared, so nativeAdData
        // can still refer to the destroyed ad.
        if (nativeAd != null) {
            nativeAd.destroy();
        }
        super.destroy();
    }

    @Override
    protected void doShow(Activity activity) {
        // Showing depends entirely on the inherited renderNativeView using nativeAdData set during
        // loading.
        renderNativeView();
    }

    @Override
    protected void loadAfterInitNormalOrS2S() {
        AdSlot adSlot = buildNativeSlot();
        createAdNative().loadNativeAd(adSlot, new TTAdNative.NativeAdListener() {
            @Override
            public void onError(int code, String message) {
                loadNext();
                loadFailStat(code + StringDecoder.decode("") + message);
            }

            @Override
            public void onNativeAdLoad(List<TTNativeAd> list) {
                // The early return leaves nativeAd and nativeAdData unchanged when nothing was
                // returned.
                if (list == null || list.isEmpty()) {
                    loadNext();
                    loadFailStat(StringDecoder.decode(""));
                    return;
                }
                nativeAd = list.get(0);
                setRequestIds(nativeAd.getMediaExtraInfo());
                // The wrapper receives the ad, the listener and this adapter, so events from the
                // rendered view can be reported through them.
                nativeAdData = new CsjNativeAd(nativeAd, adListener, ToutiaoNativeAdAdapter.this);
                LogUtils.logi(AD_LOG_TAG, StringDecoder.decode(""));
                if (adListener != null) {
                    adListener.onAdLoaded();
                }
            }
        });
    }

    @Override
    protected String getBidRequestId() {
        // Passes false as the second argument, where the banner and reward adapters pass true.
        return TTAdSdk.getAdManager().getBiddingToken(buildNativeSlot(), false, 1);
    }
}
