/*
 * Loads and shows one interaction (popup) express ad from the ByteDance ad SDK as one source in a
 * bidding load chain. The request size comes from the ad style in the position config: a fixed 350
 * dp width and a height from scaleHeight. After load the first ad gets a listener that is kept in
 * a field and is rendered, and a successful render reports onAdLoaded. doShow re-attaches that
 * listener and lets the SDK show the popup over the activity. Load errors, empty results and
 * render failures move on through loadNext.
 */
package com.obraren.sceneadsdk.toutiao;

import app.strings.StringDecoder;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.obraren.sceneadsdk.adcore.ad.data.PositionConfigBean;
import com.obraren.sceneadsdk.adcore.ad.source.AdSource;
import com.obraren.sceneadsdk.adcore.core.AdWorkerParams;
import com.obraren.sceneadsdk.adcore.core.IAdListener;
import com.obraren.sceneadsdk.base.utils.log.LogUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

import org.json.JSONObject;

public class ExpressInteractionAdWorker extends BiddingAdLoader {

    /**
     * The first ad from the last load; it stays null until a load succeeds and is cleared by
     * destroy.
     */
    private TTNativeExpressAd expressAd;
    /**
     * Kept so doShow can attach the same callbacks again before showing.
     */
    private TTNativeExpressAd.AdInteractionListener interactionListener;

    //广告样式
    private int adStyle;

    public ExpressInteractionAdWorker(Context context, AdSource adSource, PositionConfigBean.PositionConfigItem positionConfigItem, IAdListener adListener, AdWorkerParams adWorkerParams, String sceneAdId) {
        super(context, adSource, positionConfigItem, adListener, adWorkerParams, sceneAdId);
        // The style is read once, so later changes to the config item do not affect requests from
        // this worker.
        adStyle = positionConfigItem.getAdStyle();
    }

    /**
     * Maps the style to a height for the given width. Any other style returns 0. The division runs
     * before the multiplication, so the result truncates: for width 350, style 52 gives 350, 53
     * gives 175*3 = 525, and 54 gives 116*2 = 232 rather than 233.
     */
    private int scaleHeight(int width) {
        if (adStyle == 52) {
            return width;
        } else if (adStyle == 53) {
            //3 : 2
            return width / 2 * 3;
        } else if (adStyle == 54) {
            //2 : 3
            return width / 3 * 2;
        }
        return 0;
    }

    private AdSlot buildInteractionSlot() {
        // Width is fixed at 350 dp whatever the screen size, and the height follows the configured
        // style.
        AdSlot.Builder nativeSlotBuilder = new AdSlot.Builder()
                .setCodeId(positionId)
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setExpressViewAcceptedSize(350, scaleHeight(350))
                .setImageAcceptedSize(640, 320);

        // A bid id from the bidding step ties this request to the winning bid.
        if (!TextUtils.isEmpty(bidId)) {
            nativeSlotBuilder.withBid(bidId);
        }
        applyRequestOptions(nativeSlotBuilder);
        return nativeSlotBuilder.build();
    }

    /**
     * Reads a private field of the ad's own class by reflection, then calls a no-argument method
     * on its value and casts the result to JSONObject. Failures are thrown to the caller.
     */
    @Override
    protected JSONObject getAdvertisersInformation() throws Throwable {
        Field adField = expressAd.getClass().getDeclaredField(StringDecoder.decode(""));
        adField.setAccessible(true);
        Object adImpl = adField.get(expressAd);
        Class adClass = adImpl.getClass();
        Method infoMethod = adClass.getDeclaredMethod(StringDecoder.decode(""), new Class[]{});
        return (JSONObject) infoMethod.invoke(adImpl);
    }

    @Override
    public void destroy() {
        // Base cleanup runs first; the ad is then destroyed and the field cleared.
        super.destroy();
        if (expressAd != null) {
            expressAd.destroy();
            expressAd = null;
        }
    }

    @Override
    protected void doShow(Activity activity) {
        // Both an ad and an activity are needed; otherwise the call does nothing.
        if (expressAd != null && activity != null) {
            expressAd.setDownloadListener(new InstallDownloadListener(this));
            expressAd.setExpressInteractionListener(interactionListener);
            // The SDK presents the popup over the activity, so nothing is added to the params
            // container.
            expressAd.showInteractionExpressAd(activity);
        }
    }

    @Override
    protected void loadAfterInitNormalOrS2S() {

        AdSlot adSlot = buildInteractionSlot();
        createAdNative().loadInteractionExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                // A load error is logged and recorded, then the next source is tried.
                LogUtils.loge(AD_LOG_TAG, StringDecoder.decode("") + code + StringDecoder.decode("") + message);
                loadFailStat(code + StringDecoder.decode("") + message);
                loadNext();
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> list) {
                // A null or empty result moves on without a failure stat.
                if (list == null || list.size() == 0) {
                    loadNext();
                    return;
                }
                expressAd = list.get(0);
                setRequestIds(expressAd.getMediaExtraInfo());
                expressAd.setDownloadListener(new InstallDownloadListener(ExpressInteractionAdWorker.this));

                interactionListener = new TTNativeExpressAd.AdInteractionListener() {
                    @Override
                    public void onAdDismiss() {
                        LogUtils.logi(AD_LOG_TAG, StringDecoder.decode(""));
                        if (adListener != null) {
                            adListener.onAdClosed();
                        }
                    }

                    @Override
                    public void onAdClicked(View view, int type) {
                        LogUtils.logi(AD_LOG_TAG, StringDecoder.decode(""));
                        if (adListener != null) {
                            adListener.onAdClicked();
                        }
                    }

                    @Override
                    public void onAdShow(View view, int type) {
                        LogUtils.logi(AD_LOG_TAG, StringDecoder.decode(""));
                        if (adListener != null) {
                            adListener.onAdShowed();
                        }
                    }

                    // A render failure is logged and the next source is tried, without a failure
                    // stat.
                    @Override
                    public void onRenderFail(View view, String msg, int code) {
                        LogUtils.loge(AD_LOG_TAG, StringDecoder.decode("") + msg);
                        loadNext();
                    }

                    @Override
                    public void onRenderSuccess(View view, float width, float height) {
                        // onAdLoaded is reported only after rendering succeeds, so the popup is
                        // ready before doShow runs.
                        if (adListener != null) {
                            adListener.onAdLoaded();
                        }
                    }
                };
                expressAd.setExpressInteractionListener(interactionListener);
                expressAd.render();
            }
        });
    }

    /**
     * Builds the same slot as a real load and requests a bidding token with 2 as the last
     * argument, the same value InteractionAdWorker2 uses.
     */
    @Override
    protected String getBidRequestId() {
        TTAdManager adManager = TTAdSdk.getAdManager();
        return adManager.getBiddingToken(buildInteractionSlot(), true, 2);
    }
}
