/*
 * Loads and shows a splash ad from the bytedance ad SDK as a bidding loader, with an optional icon
 * mode taken from the position config. loadAfterInitNormalOrS2S requests the ad with a 5000 ms
 * timeout. Once the ad renders, it is stored, the listener is told it loaded, and a
 * SplashAdListener maps show, click and close events onto the IAdListener. doShow puts the splash
 * view into the banner container; in icon mode, bindClickEye wires SplashClickEyeHandler and the
 * shared SplashClickEyeManager to the ad. Load or render failures call loadNext and record the
 * error.
 */
package com.obraren.sceneadsdk.toutiao;

import app.strings.StringDecoder;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.blankj.utilcode.util.ScreenUtils;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.CSJAdError;
import com.bytedance.sdk.openadsdk.CSJSplashAd;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.obraren.sceneadsdk.adcore.ad.data.PositionConfigBean;
import com.obraren.sceneadsdk.adcore.ad.source.AdSource;
import com.obraren.sceneadsdk.adcore.core.AdSdkConfig;
import com.obraren.sceneadsdk.adcore.core.AdWorkerParams;
import com.obraren.sceneadsdk.adcore.core.IAdListener;
import com.obraren.sceneadsdk.adcore.global.AdSourceType;
import com.obraren.sceneadsdk.base.utils.log.LogUtils;

import java.lang.ref.SoftReference;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.json.JSONObject;

/**
 * 穿山甲开屏广告加载器
 */
public class CsjSplashAdLoader extends BiddingAdLoader {

    /**
     * Set on render success. doShow, getReflectionTarget and getAdvertisersInformation read it.
     */
    private CSJSplashAd splashAd;

    /**
     * 是否为ICON开屏
     */
    private final boolean useIcon;

    /**
     * Set in bindClickEye. logClickEyeStatus does nothing while it is null.
     */
    private SplashClickEyeManager clickEyeManager;
    /**
     * The latest handler set on the splash ad by bindClickEye. Each show in icon mode replaces it.
     */
    private SplashClickEyeHandler clickEyeListener;

    public CsjSplashAdLoader(Context context, AdSource adSource, PositionConfigBean.PositionConfigItem positionConfigItem, IAdListener adListener, AdWorkerParams adWorkerParams, String sceneAdId) {
        super(context, adSource, positionConfigItem, adListener, adWorkerParams, sceneAdId);
        // Read once at construction, so positionConfigItem must be non-null here.
        useIcon = positionConfigItem.isUseIcon();
    }

    /**
     * Receives the SDK's click-eye callbacks for one splash ad. When allowed, it attaches the
     * click-eye view through the shared manager and, once the move ends, asks the ad to show its
     * click-eye view in the container.
     */
    public static class SplashClickEyeHandler implements CSJSplashAd.SplashClickEyeListener {

        private static final String TAG = StringDecoder.decode("");

        /**
         * A soft reference, so the handler does not keep the activity alive. A cleared reference
         * stops the click-eye display.
         */
        private SoftReference<Activity> activityRef;
        private CSJSplashAd splashAd;
        private ViewGroup container;
        private View clickEyeView;
        /**
         * 是否展示动画
         */
        private boolean shouldShowAnim = false;

        public SplashClickEyeHandler(Activity activity,
                                     CSJSplashAd splashAd,
                                     ViewGroup container,
                                     View clickEyeView,
                                     boolean shouldShowAnim) {
            activityRef = new SoftReference<>(activity);
            this.splashAd = splashAd;
            this.container = container;
            this.clickEyeView = clickEyeView;
            this.shouldShowAnim = shouldShowAnim;
        }

        /**
         * 展示点睛后的“可点睛”的view
         */
        private void showClickEyeWhenReady(CSJSplashAd ad) {
            Activity activity = activityRef.get();
            // Nothing happens if the activity is gone or the ad or container is missing.
            if (activity == null || splashAd == null || container == null) {
                return;
            }
            // shouldShowAnim comes from params. When it is false, the click-eye view is never
            // attached.
            if (!shouldShowAnim) {
                return;
            }
            //添加“可点睛”的view到容器
            SplashClickEyeManager.getInstance().attachClickEyeView(clickEyeView, container, new SplashClickEyeManager.ClickEyeCallback() {
                @Override
                public void onMoveStart(int currentBottomMargin) {

                }

                @Override
                public void onMoveEnd() {
                    // Only after the move ends does the ad show its click-eye view in the
                    // container. The shared manager's state is then cleared.
                    ad.showSplashClickEyeView(container);
                    SplashClickEyeManager.getInstance().reset();
                }
            });
        }

        @Override
        public void onSplashClickEyeClick() {
            LogUtils.logd(TAG, StringDecoder.decode(""));
        }

        @Override
        public void onSplashClickEyeClose() {
            LogUtils.logd(TAG, StringDecoder.decode(""));
            // Closing the click eye clears the shared manager's state.
            SplashClickEyeManager manager = SplashClickEyeManager.getInstance();
            manager.isEnabled();
            manager.reset();
        }

        @Override
        public void onSplashClickEyeReadyToShow(CSJSplashAd ad) {
            LogUtils.logd(TAG, StringDecoder.decode(""));
            // The manager is marked enabled before attaching, so a later onSplashAdClose that
            // reads isEnabled skips its reset.
            SplashClickEyeManager.getInstance().setEnabled(true);
            showClickEyeWhenReady(ad);
        }
    }

    @Override
    protected void loadAfterInitNormalOrS2S() {
        AdSlot adSlot = buildSplashSlot();
        createAdNative().loadSplashAd(adSlot, new TTAdNative.CSJSplashAdListener() {
            @Override
            public void onSplashRenderSuccess(CSJSplashAd splashAd) {
                LogUtils.logi(AD_LOG_TAG, StringDecoder.decode(""));
                // Assigns the outer field, not the callback parameter of the same name.
                CsjSplashAdLoader.this.splashAd = splashAd;
                setRequestIds(splashAd.getMediaExtraInfo());

                // onAdLoaded fires on render success. The load-success callback below does
                // nothing.
                if (adListener != null) {
                    adListener.onAdLoaded();
                }

                // The download listener is attached only for download-type interactions.
                if (splashAd.getInteractionType() == TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
                    splashAd.setDownloadListener(new InstallDownloadListener(CsjSplashAdLoader.this));
                }

                splashAd.setSplashAdListener(new CSJSplashAd.SplashAdListener() {
                    @Override
                    public void onSplashAdShow(CSJSplashAd ad) {
                        LogUtils.logi(AD_LOG_TAG, StringDecoder.decode(""));
                        if (adListener != null) {
                            adListener.onAdShowed();
                        }
                    }

                    @Override
                    public void onSplashAdClick(CSJSplashAd ad) {
                        LogUtils.logi(AD_LOG_TAG, StringDecoder.decode(""));
                        if (adListener != null) {
                            adListener.onAdClicked();
                        }
                    }

                    @Override
                    public void onSplashAdClose(CSJSplashAd ad, int closeType) {
                        // closeType values are mapped as follows: 1, 3 and any unknown value close
                        // the ad, while 2 and 4 finish the video. Each branch checks adListener
                        // for null.
                        LogUtils.logi(AD_LOG_TAG, StringDecoder.decode("") + closeType);
                        // The click-eye status is logged before the close events are dispatched.
                        logClickEyeStatus();
                        if (closeType == 1) {
                            LogUtils.logi(AD_LOG_TAG, StringDecoder.decode(""));
                            if (adListener != null) {
                                adListener.onAdClosed();
                            }
                        } else if (closeType == 2 || closeType == 4) {
                            LogUtils.logi(AD_LOG_TAG, StringDecoder.decode(""));
                            if (adListener != null) {
                                adListener.onVideoFinish();
                            }
                        } else if (closeType == 3) {
                            LogUtils.logi(AD_LOG_TAG, StringDecoder.decode(""));
                            if (adListener != null) {
                                adListener.onAdClosed();
                            }
                        } else if (adListener != null) {
                            adListener.onAdClosed();
                        }

                        // In icon mode, if the click eye never became enabled, the manager is
                        // reset so no icon state is left behind. When it is enabled, the reset is
                        // left to the click-eye handler.
                        final boolean enabled = SplashClickEyeManager.getInstance().isEnabled();
                        if (useIcon && !enabled) {
                            // 未展示点睛时清除icon开屏状态记录
                            SplashClickEyeManager.getInstance().reset();
                        }
                    }
                });
            }

            @Override
            public void onSplashRenderFail(CSJSplashAd splashAd, CSJAdError error) {
                // Render failures and load failures are handled the same way: move to the next
                // loader, then record the code and message.
                loadNext();
                loadFailStat(error.getCode() + StringDecoder.decode("") + error.getMsg());
                LogUtils.logi(AD_LOG_TAG, StringDecoder.decode(""));
            }

            @Override
            public void onSplashLoadSuccess() {

            }

            @Override
            public void onSplashLoadFail(CSJAdError error) {
                loadNext();
                loadFailStat(error.getCode() + StringDecoder.decode("") + error.getMsg());
                LogUtils.logi(AD_LOG_TAG, StringDecoder.decode(""));
            }
        }, 5000);
    }

    @Override
    protected String getBidRequestId() {
        // The token is built from the same slot as the load, so icon mode bids with the icon slot.
        // true and 3 are passed as the SDK call's remaining arguments.
        return TTAdSdk.getAdManager().getBiddingToken(buildSplashSlot(), true, 3);
    }

    /**
     * 构建开屏 AdSlot
     */
    private AdSlot buildSplashSlot() {
        AdSlot adSlot;

        // Icon mode builds its own slot. Otherwise the shared buildAdSlot is used.
        if (useIcon) {
            // 1080x1920 is the default size. It is replaced below whenever a banner container
            // exists.
            AdSlot.Builder builder = new AdSlot.Builder()
                    .setCodeId(positionId)
                    .setImageAcceptedSize(1080, 1920);

            // params must be non-null on this path.
            ViewGroup bannerContainer = params.getBannerContainer();
            if (bannerContainer != null) {
                int width = bannerContainer.getWidth();
                int height = bannerContainer.getHeight();
                // A container not yet laid out reports 0x0, so the app screen size is used
                // instead. A 720x1280 container gives 720x1280.
                if (width > 0 && height > 0) {
                    builder.setImageAcceptedSize(width, height);
                } else {
                    // 容器尚无尺寸时使用屏幕尺寸
                    builder.setImageAcceptedSize(ScreenUtils.getAppScreenWidth(), ScreenUtils.getAppScreenHeight());
                }
            }

            // The bid id is attached only when it is present.
            if (!TextUtils.isEmpty(bidId)) {
                builder.withBid(bidId);
            }

            // Shared request options are applied last, after the size and the bid.
            applyRequestOptions(builder);

            adSlot = builder.build();

        } else {
            adSlot = buildAdSlot();
        }

        return adSlot;
    }

    @Override
    protected AdSourceType getAdSourceType() {
        return AdSourceType.SPLASH;
    }

    @Override
    protected Object getReflectionTarget() {
        // Returns the stored splash ad, which is null before a render success.
        return splashAd;
    }

    @Override
    protected JSONObject getAdvertisersInformation() throws Throwable {

        // Reads a private field declared on the splash ad's direct superclass. It then calls a
        // no-argument declared method on that field's value and casts the result to JSONObject. A
        // missing field or method throws to the caller.
        Field tTSplashAd = splashAd.getClass().getSuperclass().getDeclaredField(StringDecoder.decode(""));
        tTSplashAd.setAccessible(true);
        Object mTTAd = tTSplashAd.get(splashAd);
        Method infoMethod = mTTAd.getClass().getDeclaredMethod(StringDecoder.decode(""));
        return (JSONObject) infoMethod.invoke(mTTAd);
    }

    /**
     * 展示一次点睛状态
     */
    private void logClickEyeStatus() {
        // Only icon mode with a bound manager goes on to log the status.
        if (!useIcon) {
            // 非ICON类型不处理状态
            LogUtils.logd(null, StringDecoder.decode(""));
            return;
        }

        if (clickEyeManager == null) {
            return;
        }

        final boolean enabled = clickEyeManager.isEnabled();
        final String msg = StringDecoder.decode("") + enabled;
        LogUtils.logw(null, msg);

        // Debug builds also show a toast when the click eye was not enabled at close.
        if (AdSdkConfig.isDebug() && !enabled) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void doShow(Activity activity) {
        // Showing needs a rendered ad and a banner container. Otherwise the method returns without
        // doing anything.
        if (splashAd == null || params == null || params.getBannerContainer() == null) {
            return;
        }

        splashAd.showSplashView(params.getBannerContainer());

        if (useIcon) {
            LogUtils.logw(AD_LOG_TAG, StringDecoder.decode(""));
            // In icon mode the shown splash view becomes the click-eye view.
            bindClickEye(activity, splashAd, splashAd.getSplashView());
        } else {
            LogUtils.logi(AD_LOG_TAG, StringDecoder.decode(""));
        }
    }

    /**
     * 绑定点睛相关
     *
     * @param activity
     * @param splashAd
     * @param clickEyeView 需要点睛的view
     */
    private void bindClickEye(Activity activity, CSJSplashAd splashAd, View clickEyeView) {
        // Without an ad or a view nothing is bound, and clickEyeManager keeps its previous value.
        if (splashAd == null || clickEyeView == null) {
            return;
        }

        clickEyeListener = new SplashClickEyeHandler(
                activity,
                splashAd,
                params.getBannerContainer(),
                clickEyeView,
                params.isShouldShowTTSplashAnim()
        );
        // The handler is registered on the ad before the manager is bound.
        splashAd.setSplashClickEyeListener(clickEyeListener);
        clickEyeManager = SplashClickEyeManager.getInstance();
        // activity must be non-null here, because its window's decor view is passed to the
        // manager.
        clickEyeManager.bind(splashAd, clickEyeView, activity.getWindow().getDecorView());
    }
}
