/*
 * Loads one express banner ad through the Toutiao SDK, renders it, and on show places its view in
 * the banner container from the worker params. A load builds a slot sized to the container, keeps
 * the first returned ad, and records its request ids. It then attaches listeners and calls
 * render(). Only a successful render reports onAdLoaded; an error, an empty result or a failed
 * render moves on with loadNext. The expressAd and expressInteractionListener fields are set by
 * the load callbacks and read by doShow and onDestroy, so doShow only acts after a successful
 * load. getBidRequestId builds the same slot to ask the SDK for a bidding token.
 */
package com.obraren.sceneadsdk.toutiao;

import app.strings.StringDecoder;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.obraren.sceneadsdk.adcore.ad.data.PositionConfigBean;
import com.obraren.sceneadsdk.adcore.ad.source.AdSource;
import com.obraren.sceneadsdk.adcore.core.AdWorkerParams;
import com.obraren.sceneadsdk.adcore.core.IAdListener;
import com.obraren.sceneadsdk.adcore.utils.common.ViewUtils;
import com.obraren.sceneadsdk.adcore.utils.graphics.PxUtils;
import com.obraren.sceneadsdk.base.utils.log.LogUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

import org.json.JSONObject;

public class ToutiaoExpressBannerAdapter extends BiddingAdLoader {

    /**
     * Height given as the second value of setExpressViewAcceptedSize. It starts at 0 and nothing
     * in this class changes it.
     */
    protected int expressHeight = 0;
    private TTNativeExpressAd expressAd;
    /**
     * Created in the load callback and kept so doShow can attach the same listener to the ad
     * again.
     */
    private TTNativeExpressAd.ExpressAdInteractionListener expressInteractionListener;

    public ToutiaoExpressBannerAdapter(Context context, AdSource adSource, PositionConfigBean.PositionConfigItem positionConfigItem, IAdListener adListener, AdWorkerParams adWorkerParams, String sceneAdId) {
        super(context, adSource, positionConfigItem, adListener, adWorkerParams, sceneAdId);
    }

    @Override
    protected JSONObject getAdvertisersInformation() throws Throwable {
        // Reads a private field declared on the ad's runtime class, then calls a no-argument
        // method declared on that field's value and casts the result to JSONObject. With expressAd
        // still null the first call throws, and any reflection failure reaches the caller as a
        // Throwable.
        Field adField = expressAd.getClass().getDeclaredField(StringDecoder.decode(""));

        adField.setAccessible(true);

        Object nativeExpressAdInternal = adField.get(expressAd);

        Method method = nativeExpressAdInternal.getClass().getDeclaredMethod(StringDecoder.decode(""));

        return (JSONObject) method.invoke(nativeExpressAdInternal);
    }


    /**
     * Width defaults to 320 and only changes when a container with a positive inner width exists.
     * A container not yet laid out reports width 0 and keeps 320. For example, a 1080 px container
     * with 30 px padding on each side gives 1020 px, which px2dip then converts.
     */
    private AdSlot buildExpressSlot() {
        int imgSize = 320;
        if (params != null && params.getBannerContainer() != null) {
            ViewGroup container = params.getBannerContainer();
            int bannerWidth = container.getWidth() - container.getPaddingLeft() - container.getPaddingRight();
            if (bannerWidth > 0) {
                imgSize = PxUtils.px2dip(bannerWidth);
            }
        }
        AdSlot.Builder builder = new AdSlot.Builder()
                .setCodeId(positionId)
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setExpressViewAcceptedSize(imgSize, expressHeight)
                .setImageAcceptedSize(640, 320);
        // The slot is tied to a bid only when bidId is non-empty; otherwise this is a plain
        // request.
        if (!TextUtils.isEmpty(this.bidId)) {
            builder.withBid(this.bidId);
        }
        // Runs after every builder setting above and before build(), so anything
        // applyRequestOptions sets ends up in the slot.
        applyRequestOptions(builder);
        return builder.build();
    }

    @Override
    protected void doShow(Activity activity) {
        // The parent check makes a second call do nothing, because Android does not allow adding a
        // view that already has a parent. Without a loaded ad or a container, the call is silently
        // skipped.
        if (expressAd != null && expressAd.getExpressAdView().getParent() == null && params != null && params.getBannerContainer() != null) {
            expressAd.setDownloadListener(new InstallDownloadListener(this));
            expressAd.setExpressInteractionListener(expressInteractionListener);

            expressAd.setDislikeCallback(activity, new TTAdDislike.DislikeInteractionCallback() {
                @Override
                public void onShow() {

                }

                @Override
                public void onSelected(int position, String value, boolean enforce) {
                    if (expressAd != null) {
                        ViewUtils.removeParent(expressAd.getExpressAdView());
                    }
                    if (adListener != null) {
                        adListener.onAdClosed();
                    }
                }

                @Override
                public void onCancel() {

                }
            });
            params.getBannerContainer().addView(expressAd.getExpressAdView());
        }
    }

    @Override
    protected void loadAfterInitNormalOrS2S() {
        AdSlot adSlot = buildExpressSlot();
        createAdNative().loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                // Records the failure as the code and message joined together, then moves on to
                // the next source.
                loadFailStat(code + StringDecoder.decode("") + message);
                loadNext();
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> list) {
                if (list != null && list.size() != 0) {
                    // Only the first ad in the list is used, matching the ad count of 1 in the
                    // slot.
                    expressAd = list.get(0);
                    setRequestIds(expressAd.getMediaExtraInfo());

                    expressAd.setDownloadListener(new InstallDownloadListener(ToutiaoExpressBannerAdapter.this));
                    expressInteractionListener = new TTNativeExpressAd.ExpressAdInteractionListener() {
                        @Override
                        public void onAdClicked(View view, int type) {
                            if (adListener != null) {
                                adListener.onAdClicked();
                            }
                            LogUtils.logi(AD_LOG_TAG, StringDecoder.decode(""));

                        }

                        @Override
                        public void onAdShow(View view, int type) {
                            // Resets the inherited click and show-notify flags before the show is
                            // reported.
                            mIsClick = false;
                            mIsNotifyShowEvent = false;
                            if (adListener != null) {
                                adListener.onAdShowed();
                            }
                            LogUtils.logi(AD_LOG_TAG, StringDecoder.decode(""));


                        }

                        // A render failure moves on with loadNext, and onAdLoaded is never
                        // reported for this ad.
                        @Override
                        public void onRenderFail(View view, String msg, int code) {
                            //渲染失败
                            loadNext();
                            LogUtils.loge(AD_LOG_TAG, StringDecoder.decode(""));
                        }

                        // Reports onAdLoaded only here, after rendering, not when the load
                        // callback arrives.
                        @Override
                        public void onRenderSuccess(View view, float width, float height) {
                            //渲染成功
                            if (adListener != null) {
                                adListener.onAdLoaded();
                            }
                            LogUtils.logi(AD_LOG_TAG, StringDecoder.decode(""));

                        }
                    };
                    expressAd.setExpressInteractionListener(expressInteractionListener);
                    // Rendering finishes asynchronously, and its outcome arrives through
                    // onRenderSuccess or onRenderFail.
                    expressAd.render();
                } else {
                    // A null or empty list counts as a failure. It moves on with loadNext and
                    // records a failure stat.
                    loadNext();
                    loadFailStat(StringDecoder.decode(""));
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Calls the base cleanup first, then releases the SDK ad. Nulling the field makes any
        // later doShow skip.
        super.onDestroy();
        if (expressAd != null) {
            expressAd.destroy();
            expressAd = null;
        }

    }

    @Override
    protected String getBidRequestId() {
        // Builds a fresh slot, so the token reflects the container width and bidId at the time of
        // the call.
        return TTAdSdk.getAdManager().getBiddingToken(buildExpressSlot(), true, 1);
    }
}
