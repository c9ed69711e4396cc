/*
 * Loads and shows one banner-style express ad from the ByteDance ad SDK in the container held by
 * the worker params, as one source in a bidding load chain. loadAfterInitNormalOrS2S builds a slot
 * sized to that container, asks for one ad, attaches a listener and starts rendering. Only a
 * successful render stores the view and its pixel size and reports onAdLoaded. doShow later
 * re-attaches the listeners, adds a close (dislike) callback bound to the activity and puts the
 * rendered view in a centred frame inside the container. A load error, empty result or render
 * failure calls loadNext so the chain moves on.
 */
package com.obraren.sceneadsdk.toutiao;

import app.strings.StringDecoder;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdManager;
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

public class BannerExpressAdWorker extends BiddingAdLoader {

    /**
     * Set by the first ad of a load and released by destroy; while null, doShow skips the listener
     * setup and getAdvertisersInformation returns null.
     */
    private TTNativeExpressAd expressAd;
    /**
     * Kept after load so doShow can attach the same callbacks again before showing.
     */
    private TTNativeExpressAd.ExpressAdInteractionListener expressListener;

    /**
     * Set only in onRenderSuccess, so doShow adds nothing to the container until a render has
     * succeeded.
     */
    private View adView;
    /**
     * Rendered size in pixels, converted from the dp values the SDK reports; the local adWidth in
     * buildBannerSlot is a separate dp value.
     */
    private int adWidth;
    private int adHeight;

    public BannerExpressAdWorker(Context context, AdSource adSource, PositionConfigBean.PositionConfigItem positionConfigItem, IAdListener adListener, AdWorkerParams adWorkerParams, String sceneAdId) {
        super(context, adSource, positionConfigItem, adListener, adWorkerParams, sceneAdId);
    }

    /**
     * Width defaults to 320 dp and becomes the container's inner width when it is laid out. For
     * example, a container 1080 px wide with 24 px padding on each side gives 1032 px, which
     * px2dip turns into dp. An unmeasured container (width 0) keeps the default.
     */
    private AdSlot buildBannerSlot() {
        int adWidth = 320;
        AdWorkerParams adParams = params;
        if (adParams != null && adParams.getBannerContainer() != null) {
            ViewGroup viewGroup = adParams.getBannerContainer();
            int containerWidth = viewGroup.getWidth() - viewGroup.getPaddingLeft() - viewGroup.getPaddingRight();
            if (containerWidth > 0) {
                adWidth = PxUtils.px2dip(containerWidth);
            }
        }

        // 创建请求广告的AdSlot对象
        AdSlot.Builder nativeSlotBuilder = new AdSlot.Builder()
                .setCodeId(positionId)
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setExpressViewAcceptedSize(adWidth, 0)
                .setImageAcceptedSize(640, 320);

        // A bid id from the bidding step ties this request to the winning bid; with none, a normal
        // request is made.
        if (!TextUtils.isEmpty(bidId)) {
            nativeSlotBuilder.withBid(bidId);
        }
        // Shared request options from the base loader are applied last, so they see the fully
        // built slot.
        applyRequestOptions(nativeSlotBuilder);
        return nativeSlotBuilder.build();
    }

    /**
     * Reads a private field of the loaded ad through reflection, then calls a no-argument method
     * on that field's value and casts the result to JSONObject. Any lookup or call failure is
     * thrown to the caller.
     */
    @Override
    protected JSONObject getAdvertisersInformation() throws Throwable {
        if (expressAd == null) {
            return null;
        }
        Field adField = expressAd.getClass().getDeclaredField(StringDecoder.decode(""));
        adField.setAccessible(true);
        Object adImpl = adField.get(expressAd);
        Class adClass = adImpl.getClass();
        Method infoMethod = adClass.getDeclaredMethod(StringDecoder.decode(""), new Class[]{});
        return (JSONObject) infoMethod.invoke(adImpl);
    }

    @Override
    public void destroy() {
        // The base cleanup runs first; clearing the field afterwards keeps later calls from
        // touching a destroyed ad.
        super.destroy();
        if (expressAd != null) {
            expressAd.destroy();
            expressAd = null;
        }
    }

    @Override
    protected void doShow(Activity activity) {
        // A null activity is logged and the show is dropped, because the close callback needs an
        // activity.
        if (activity == null) {
            LogUtils.loge(AD_LOG_TAG, StringDecoder.decode(""));
            return;
        }
        if (expressAd != null) {

            // The listeners from load are attached again here, at show time, together with the
            // close callback that can only be bound once an activity exists.
            expressAd.setDownloadListener(new InstallDownloadListener(BannerExpressAdWorker.this));
            // 设置广告与用户交互时的事件回调函数
            expressAd.setExpressInteractionListener(expressListener);
            // 为广告设置dislike功能
            expressAd.setDislikeCallback(activity, new TTAdDislike.DislikeInteractionCallback() {
                @Override
                public void onSelected(int position, String value, boolean enforce) {
                    // 选择关闭广告后，从父布局移除广告视图
                    if (expressAd != null) {
                        // Choosing close removes the rendered view from its parent before the
                        // close is reported.
                        ViewUtils.removeParent(expressAd.getExpressAdView());
                    }

                    if (adListener != null) {
                        adListener.onAdClosed();
                    }
                }

                @Override
                public void onCancel() {

                }

                @Override
                public void onShow() {

                }
            });
        }

        // The parent check keeps a second doShow from adding the same view twice.
        if (adView != null && adView.getParent() == null) {
            if (params != null && params.getBannerContainer() != null) {
                ViewGroup adContainer = params.getBannerContainer();
                // The wrapping frame fills the container's width and wraps its height; the ad is
                // centred inside it.
                FrameLayout.LayoutParams adLP = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                FrameLayout layout = new FrameLayout(activity);
                adLP.gravity = Gravity.CENTER;
                adContainer.addView(layout, adLP);
                // The stored render size is used only when both sides are positive; otherwise the
                // view keeps its own layout size.
                if (adWidth > 0 && adHeight > 0) {
                    FrameLayout.LayoutParams innerLp = new FrameLayout.LayoutParams(adWidth, adHeight);
                    innerLp.gravity = Gravity.CENTER;
                    layout.addView(adView, innerLp);
                } else {
                    layout.addView(adView);
                }
            }
        }
    }

    @Override
    protected void loadAfterInitNormalOrS2S() {
        AdSlot adSlot = buildBannerSlot();
        createAdNative().loadNativeExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                // The failure is recorded for stats and logged, then loadNext hands the request to
                // the next source.
                loadFailStat(code + StringDecoder.decode("") + message);
                LogUtils.loge(AD_LOG_TAG, StringDecoder.decode("") + code + StringDecoder.decode("") + message);
                loadNext();
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> list) {
                // A null or empty list moves on to the next source without recording a failure
                // stat.
                if (list == null || list.isEmpty()) {
                    loadNext();
                    return;
                }
                LogUtils.logi(AD_LOG_TAG, StringDecoder.decode(""));

                // The slot asks for one ad, so only the first is used.
                expressAd = list.get(0);
                setRequestIds(expressAd.getMediaExtraInfo());
                expressAd.setDownloadListener(new InstallDownloadListener(BannerExpressAdWorker.this));

                expressListener = new TTNativeExpressAd.ExpressAdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int type) {
                        if (adListener != null) {
                            adListener.onAdClicked();
                        }
                    }

                    @Override
                    public void onAdShow(View view, int type) {
                        if (adListener != null) {
                            adListener.onAdShowed();
                        }
                    }

                    @Override
                    public void onRenderFail(View view, String msg, int code) {
                        // A render failure is treated like a load failure: recorded, then the next
                        // source is tried.
                        LogUtils.loge(AD_LOG_TAG, StringDecoder.decode("") + msg);
                        loadFailStat(code + StringDecoder.decode("") + msg);
                        loadNext();
                    }

                    @Override
                    public void onRenderSuccess(View view, float width, float height) {
                        // The view and its size are stored for doShow, and onAdLoaded is reported
                        // only now, so a load counts only once rendering has succeeded.
                        adView = view;
                        adWidth = PxUtils.dip2px(width);
                        adHeight = PxUtils.dip2px(height);
                        LogUtils.logi(AD_LOG_TAG, StringDecoder.decode(""));
                        if (adListener != null) {
                            adListener.onAdLoaded();
                        }
                    }
                };
                expressAd.setExpressInteractionListener(expressListener);
                expressAd.render();
            }
        });
    }

    /**
     * Builds the same slot as a real load (including any current bid id) and asks the SDK manager
     * for a bidding token; the last argument here is 5, where the draw worker passes 9 and the
     * interaction workers pass 2.
     */
    @Override
    protected String getBidRequestId() {
        TTAdManager adManager = TTAdSdk.getAdManager();
        return adManager.getBiddingToken(buildBannerSlot(), true, 5);
    }
}
