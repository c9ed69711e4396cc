/*
 * Loads a single feed ad for a bidding-capable loader, keeps it in feedAd and wraps it in a
 * CsjNativeAd as nativeAdData before reporting onAdLoaded. A failed or empty load hands off to the
 * next source through loadNext. buildFeedSlot is used both by the load and by getBidRequestId, so
 * the slot that produces a bidding token has the same settings as the one that is loaded. Showing
 * delegates to renderNativeView, and destroy releases the held ad. getAdvertisersInformation reads
 * from the loaded ad by reflection, so it needs a successful load first.
 */
package com.obraren.sceneadsdk.toutiao;

import app.strings.StringDecoder;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.obraren.sceneadsdk.adcore.ad.data.PositionConfigBean;
import com.obraren.sceneadsdk.adcore.ad.source.AdSource;
import com.obraren.sceneadsdk.adcore.core.AdWorkerParams;
import com.obraren.sceneadsdk.adcore.core.IAdListener;
import com.obraren.sceneadsdk.base.utils.log.LogUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

import org.json.JSONObject;

public class ToutiaoFeedAd extends BiddingAdLoader {

    /**
     * Assigned only in onFeedAdLoad, from the first list element; it is null before a load and
     * after destroy.
     */
    private TTFeedAd feedAd;

    public ToutiaoFeedAd(Context context, AdSource adSource, PositionConfigBean.PositionConfigItem positionConfigItem, IAdListener adListener, AdWorkerParams adWorkerParams, String sceneAdId) {
        super(context, adSource, positionConfigItem, adListener, adWorkerParams, sceneAdId);
        // Setting the inherited flag here makes buildFeedSlot add supportRenderControl to every
        // request from this loader.
        renderControl = true;
    }

    /**
     * Requests exactly one ad with a 640x320 accepted image size and orientation 1, and carries
     * reward-callback user id and extra data. When bidId is empty no withBid is added, so the
     * request is a plain non-bid load.
     */
    private AdSlot buildFeedSlot() {
        AdSlot.Builder builder = new AdSlot.Builder()
                .setCodeId(positionId)
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setImageAcceptedSize(640, 320)
                .setUserID(makeRewardCallbackUserid())
                .setMediaExtra(makeRewardCallbackExtraData())
                .setOrientation(1);
        applyRequestOptions(builder);
        if (renderControl) {
            builder.supportRenderControl();
        }
        if (!TextUtils.isEmpty(bidId)) {
            builder.withBid(bidId);
        }

        return builder.build();
    }


    @Override
    protected JSONObject getAdvertisersInformation() throws Throwable {
        // getDeclaredField only sees fields declared on that exact class, so this depends on the
        // field sitting two superclasses above feedAd's runtime class; a different hierarchy
        // throws NoSuchFieldException, and a null feedAd throws NullPointerException, both
        // propagated to the caller.
        Field mTTFeedAdField = feedAd.getClass().getSuperclass().getSuperclass().getDeclaredField(StringDecoder.decode(""));
        mTTFeedAdField.setAccessible(true);
        Object mTTFeedAdImpl = mTTFeedAdField.get(feedAd);
        // Looked up with no parameter types and invoked with no arguments; a non-JSONObject result
        // throws ClassCastException.
        Method advertiserInfo = mTTFeedAdImpl.getClass().getDeclaredMethod(StringDecoder.decode(""));
        return (JSONObject) advertiserInfo.invoke(mTTFeedAdImpl);
    }

    @Override
    public void destroy() {
        // Base cleanup runs first; nulling feedAd afterwards makes a repeated destroy skip the SDK
        // call.
        super.destroy();
        if (feedAd != null) {
            feedAd.destroy();
            feedAd = null;
        }
    }

    @Override
    protected void doShow(Activity activity) {
        // The activity argument is unused; rendering relies on nativeAdData built at load time.
        renderNativeView();
    }

    @Override
    protected void loadAfterInitNormalOrS2S() {
        TTAdNative adNative = createAdNative();
        AdSlot adSlot = buildFeedSlot();
        adNative.loadFeedAd(adSlot, new TTAdNative.FeedAdListener() {
            @Override
            public void onError(int code, String message) {
                LogUtils.logi(AD_LOG_TAG, StringDecoder.decode("") + sceneAdId + StringDecoder.decode("") + positionId + StringDecoder.decode("") + code+StringDecoder.decode("") +message);
                loadNext();
                loadFailStat(code + StringDecoder.decode("") + message);
            }

            @Override
            public void onFeedAdLoad(List<TTFeedAd> list) {
                LogUtils.logi(AD_LOG_TAG, StringDecoder.decode("") + sceneAdId + StringDecoder.decode("") + positionId);
                // A null or empty list moves on to the next source but, unlike onError, records no
                // failure statistic.
                if (list == null || list.isEmpty()) {
                    loadNext();
                    return;
                }

                // Only the first ad is used, matching setAdCount(1). It is wrapped before
                // onAdLoaded so listeners already see nativeAdData.
                feedAd = list.get(0);
                nativeAdData = new CsjNativeAd(feedAd, adListener, ToutiaoFeedAd.this);
                setRequestIds(list.get(0).getMediaExtraInfo());
                if (adListener != null) {
                    adListener.onAdLoaded();
                }
            }
        });
    }

    @Override
    protected String getBidRequestId() {
        // Builds a fresh slot identical to the load slot; the feed loader passes false and 5 here,
        // where the other loaders pass true and 8 or false and 2.
        return TTAdSdk.getAdManager().getBiddingToken(buildFeedSlot(), false, 5);
    }
}
