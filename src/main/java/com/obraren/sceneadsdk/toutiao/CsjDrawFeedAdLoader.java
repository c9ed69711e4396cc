/*
 * Loads and shows one draw-feed video ad from the bytedance ad SDK as a bidding loader.
 * loadAfterInitNormalOrS2S requests ads and keeps the first as drawFeedAd. It wraps that ad in a
 * CsjNativeAd stored in nativeAdData before telling the listener the ad loaded. doShow,
 * getAdvertisersInformation and destroy then work on that stored ad. A load error or an empty
 * result moves on with loadNext and records the failure.
 */
package com.obraren.sceneadsdk.toutiao;

import app.strings.StringDecoder;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTDrawFeedAd;
import com.obraren.sceneadsdk.adcore.ad.data.PositionConfigBean;
import com.obraren.sceneadsdk.adcore.ad.source.AdSource;
import com.obraren.sceneadsdk.adcore.ad.view.style.INativeAdRender;
import com.obraren.sceneadsdk.adcore.ad.view.style.VideoDrawStyle;
import com.obraren.sceneadsdk.adcore.core.AdWorkerParams;
import com.obraren.sceneadsdk.adcore.core.IAdListener;
import com.obraren.sceneadsdk.base.utils.log.LogUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

import org.json.JSONObject;

public class CsjDrawFeedAdLoader extends BiddingAdLoader {

    /**
     * Set only on a successful load. doShow and getAdvertisersInformation dereference it, so both
     * need a prior successful load.
     */
    private TTDrawFeedAd drawFeedAd;

    public CsjDrawFeedAdLoader(Context context, AdSource adSource, PositionConfigBean.PositionConfigItem positionConfigItem, IAdListener adListener, AdWorkerParams adWorkerParams, String sceneAdId) {
        super(context, adSource, positionConfigItem, adListener, adWorkerParams, sceneAdId);
    }

    @Override
    protected void loadAfterInitNormalOrS2S() {
        TTAdNative ttAdNative = createAdNative();
        AdSlot adSlot = buildAdSlot();

        ttAdNative.loadDrawFeedAd(adSlot, new TTAdNative.DrawFeedAdListener() {
            @Override
            public void onError(int code, String message) {
                // The loader first moves on to the next source, then records the code and message
                // joined by a decoded separator.
                loadNext();
                loadFailStat(code + StringDecoder.decode("") + message);
                LogUtils.logi(AD_LOG_TAG, StringDecoder.decode(""));
            }

            @Override
            public void onDrawFeedAdLoad(List<TTDrawFeedAd> ads) {
                // A success callback with a null or empty list is handled the same way as an
                // error.
                if (ads == null || ads.isEmpty()) {
                    loadNext();
                    loadFailStat(StringDecoder.decode(""));
                    return;
                }
                // Only the first ad is used, and any others in the list are dropped.
                drawFeedAd = ads.get(0);
                setRequestIds(drawFeedAd.getMediaExtraInfo());

                /*
                设置视频播放可被打断
                 */
                drawFeedAd.setCanInterruptVideoPlay(true);
                // nativeAdData is set before onAdLoaded, so the ad data is already in place when
                // the listener is notified.
                nativeAdData = new CsjNativeAd(drawFeedAd, adListener, CsjDrawFeedAdLoader.this);
                if (adListener != null) {
                    adListener.onAdLoaded();
                }

            }
        });
    }

    @Override
    protected String getBidRequestId() {
        // The bidding token is built from the same slot that loading uses. false and 9 are passed
        // as the SDK call's remaining arguments.
        return TTAdSdk.getAdManager().getBiddingToken(buildAdSlot(), false, 9);
    }

    @Override
    protected INativeAdRender wrapperRender(INativeAdRender render) {
        // The parent's wrapping is applied first. If the result is already a VideoDrawStyle, it is
        // returned unchanged.
        render = super.wrapperRender(render);

        if (render instanceof VideoDrawStyle) {
            return render;
        }

        // Without params or a banner container there is nothing to host the video style, so the
        // parent's render is returned.
        ViewGroup animatorContainerView = params == null ? null : params.getBannerContainer();
        if (animatorContainerView == null) {
            return render;
        }
        VideoDrawStyle videoDrawStyle = new VideoDrawStyle(application, animatorContainerView);
        if (params.getDrawVideoBtnColors() != null) {
            videoDrawStyle.setBtnBackgroundColors(params.getDrawVideoBtnColors());
        }
        // A text colour of 0 counts as unset and leaves the style's own default.
        if (params.getDrawVideoBtnTextColor() != 0) {
            videoDrawStyle.setBtnTextColor(params.getDrawVideoBtnTextColor());
        }
        return videoDrawStyle;
    }

    @Override
    protected JSONObject getAdvertisersInformation() throws Throwable {

        // Reads a private field declared two classes up the ad's class hierarchy. It then calls a
        // no-argument declared method on that field's value and casts the result. A missing field
        // or method throws to the caller through the throws clause.
        Field adField = drawFeedAd.getClass().getSuperclass().getSuperclass().getDeclaredField(StringDecoder.decode(""));
        adField.setAccessible(true);
        Object mTTAd = adField.get(drawFeedAd);
        Method infoMethod = mTTAd.getClass().getDeclaredMethod(StringDecoder.decode(""));
        return (JSONObject) infoMethod.invoke(mTTAd);
    }



    @Override
    protected void doShow(Activity activity) {
        if (activity != null) {
            // The activity is handed to the ad for app downloads only when one is given. Rendering
            // goes ahead either way.
            drawFeedAd.setActivityForDownloadApp(activity);
        }
        renderNativeView();
    }

    @Override
    public void destroy() {
        if (drawFeedAd != null) {
            // The SDK ad is destroyed before the parent's cleanup. The null check covers a destroy
            // call without a successful load.
            drawFeedAd.destroy();
        }
        super.destroy();
    }
}
