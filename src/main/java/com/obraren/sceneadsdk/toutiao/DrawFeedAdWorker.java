/*
 * Loads and shows one full-screen draw-style express video ad from the ByteDance ad SDK as one
 * source in a bidding load chain. The slot is sized to the container when it has been laid out in
 * both directions, and to the screen otherwise. After load the first ad gets its listeners and is
 * rendered, and a successful render reports onAdLoaded. doShow then adds the SDK's own express
 * view straight into the container. Errors, empty results and render failures move on through
 * loadNext.
 */
package com.obraren.sceneadsdk.toutiao;

import app.strings.StringDecoder;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.blankj.utilcode.util.ScreenUtils;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.obraren.sceneadsdk.adcore.ad.data.PositionConfigBean;
import com.obraren.sceneadsdk.adcore.ad.source.AdSource;
import com.obraren.sceneadsdk.adcore.core.AdWorkerParams;
import com.obraren.sceneadsdk.adcore.core.IAdListener;
import com.obraren.sceneadsdk.adcore.utils.graphics.PxUtils;
import com.obraren.sceneadsdk.base.utils.log.LogUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

import org.json.JSONObject;

public class DrawFeedAdWorker extends BiddingAdLoader {

    /**
     * Holds the first ad of the last load until destroy; doShow and getAdvertisersInformation read
     * it.
     */
    TTNativeExpressAd expressAd;

    public DrawFeedAdWorker(Context context, AdSource adSource, PositionConfigBean.PositionConfigItem positionConfigItem, IAdListener adListener, AdWorkerParams adWorkerParams, String sceneAdId) {
        super(context, adSource, positionConfigItem, adListener, adWorkerParams, sceneAdId);
    }

    /**
     * The container replaces the screen size only when both its width and height are positive. For
     * example, a 1080x1920 px container is used as is, but one with width 1080 and height 0 falls
     * back to the full screen size. The express size is passed in dp and the image size in pixels.
     */
    private AdSlot buildDrawSlot() {
        // 默认使用屏幕尺寸，容器已有宽高时改用容器尺寸
        int expressWidthPx = ScreenUtils.getAppScreenWidth();
        int expressHeightPx = ScreenUtils.getAppScreenHeight();
        AdWorkerParams adParams = params;
        if (adParams != null) {
            ViewGroup viewGroup = adParams.getBannerContainer();
            if (viewGroup != null) {
                int width = viewGroup.getWidth();
                int height = viewGroup.getHeight();
                if (width > 0 && height > 0) {
                    expressWidthPx = width;
                    expressHeightPx = height;
                }
            }
        }

        // 创建请求广告的AdSlot对象
        AdSlot.Builder nativeSlotBuilder = new AdSlot.Builder()
                .setCodeId(positionId)
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setExpressViewAcceptedSize(PxUtils.px2dip(expressWidthPx), PxUtils.px2dip(expressHeightPx))
                .setImageAcceptedSize(expressWidthPx, expressHeightPx)
                .setOrientation(1);

        // A bid id from the bidding step ties this request to the winning bid.
        if (!TextUtils.isEmpty(bidId)) {
            nativeSlotBuilder.withBid(bidId);
        }
        // Shared options from the base loader are applied after the size and bid settings.
        applyRequestOptions(nativeSlotBuilder);
        return nativeSlotBuilder.build();
    }

    /**
     * Takes the private field from the class two levels above the ad's runtime class, then
     * reflectively calls a no-argument method on that field's value and casts the result to
     * JSONObject. Reflection failures are thrown to the caller.
     */
    @Override
    protected JSONObject getAdvertisersInformation() throws Throwable {
        Field adField = expressAd.getClass().getSuperclass().getSuperclass().getDeclaredField(StringDecoder.decode(""));
        adField.setAccessible(true);
        Object adImpl = adField.get(expressAd);
        Class adClass = adImpl.getClass();
        Method infoMethod = adClass.getDeclaredMethod(StringDecoder.decode(""), new Class[]{});
        return (JSONObject) infoMethod.invoke(adImpl);
    }

    @Override
    public void destroy() {
        // Base cleanup runs first, then the ad is destroyed and the field cleared.
        super.destroy();
        if (expressAd != null) {
            expressAd.destroy();
            expressAd = null;
        }
    }

    @Override
    protected void doShow(Activity activity) {
        // The activity is not used; the view is added only when an ad exists and its view is not
        // already attached, so repeated calls do not add it twice.
        if (expressAd != null && expressAd.getExpressAdView().getParent() == null) {
            AdWorkerParams adParams = params;
            if (adParams != null && adParams.getBannerContainer() != null) {
                ViewGroup adContainer = adParams.getBannerContainer();
                // The view is added with the container's default layout parameters, and no wrapper
                // frame is used.
                adContainer.addView(expressAd.getExpressAdView());
            }
        }
    }

    @Override
    protected void loadAfterInitNormalOrS2S() {
        AdSlot adSlot = buildDrawSlot();
        createAdNative().loadExpressDrawFeedAd(adSlot, new TTAdNative.NativeExpressAdListener() {

            @Override
            public void onError(int code, String message) {
                // A load error is logged and recorded, and the next source is tried.
                LogUtils.loge(AD_LOG_TAG, StringDecoder.decode("") + code + StringDecoder.decode("") + message);
                loadFailStat(code + StringDecoder.decode("") + message);
                loadNext();
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                // A null or empty result moves on without a failure stat.
                if (ads == null || ads.size() == 0) {
                    loadNext();
                    return;
                }

                // The slot asks for one ad, so only the first is kept.
                expressAd = ads.get(0);
                setRequestIds(expressAd.getMediaExtraInfo());

                // Lets the ad's video playback be interrupted.
                expressAd.setCanInterruptVideoPlay(true);
                expressAd.setDownloadListener(new InstallDownloadListener(DrawFeedAdWorker.this));

                expressAd.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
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

                    // Both loadNext and the failure stat run here, with loadNext called before the
                    // stat.
                    @Override
                    public void onRenderFail(View view, String msg, int code) {
                        LogUtils.loge(AD_LOG_TAG, StringDecoder.decode("") + msg);
                        loadNext();
                        loadFailStat(code + StringDecoder.decode("") + msg);
                    }

                    // The rendered view is not stored; doShow fetches it later from the ad itself.
                    @Override
                    public void onRenderSuccess(View view, float width, float height) {
                        if (adListener != null) {
                            adListener.onAdLoaded();
                        }
                    }
                });
                //调用render方法开始渲染广告
                expressAd.render();
            }
        });
    }

    /**
     * Builds the same slot as a real load and requests a bidding token, passing 9 as the last
     * argument.
     */
    @Override
    protected String getBidRequestId() {
        TTAdManager adManager = TTAdSdk.getAdManager();
        return adManager.getBiddingToken(buildDrawSlot(), true, 9);
    }
}
