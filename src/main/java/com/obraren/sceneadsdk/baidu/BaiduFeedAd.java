/*
 * Wraps a Baidu NativeResponse as a feed-style NativeAd. Getters read the text, icon, image and
 * logo fields from the response. getAdvancedView supplies a video player view when the response
 * carries a playable video. Registration passes the host's views to the response and relays
 * exposure and clicks to notifyAdShow and notifyAdClick. Both the player view and the image URL
 * list are created once and reused.
 */
package com.obraren.sceneadsdk.baidu;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.annotation.NonNull;

import app.strings.StringDecoder;

import com.baidu.mobads.sdk.api.NativeResponse;
import com.baidu.mobads.sdk.api.XNativeView;
import com.obraren.sceneadsdk.adcore.ad.data.result.NativeAd;
import com.obraren.sceneadsdk.adcore.core.IAdListener;
import com.obraren.sceneadsdk.adcore.core.AdSdkConfig;
import com.obraren.sceneadsdk.baiducore.R;
import com.obraren.sceneadsdk.base.utils.log.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class BaiduFeedAd extends NativeAd<NativeResponse> {

    /**
     * Null until getAdvancedView first finds a video; after that it is reused for every later
     * call.
     */
    protected XNativeView nativeView;
    /**
     * Used only to construct the player view.
     */
    private final Context context;

    public BaiduFeedAd(Context context, NativeResponse response, IAdListener adListener) {
        super(response, adListener);
        this.context = context;
    }

    @Override
    public String getSourceType() {
        // Returns a fixed decoded identifier and does not read the response.
        return StringDecoder.decode("");
    }

    @Override
    public String getSource() {
        return mNativeAdObj.getBrandName();
    }

    @Override
    public String getTitle() {
        return mNativeAdObj.getTitle();
    }

    @Override
    public String getDescription() {
        return mNativeAdObj.getDesc();
    }

    @Override
    public String getIconUrl() {
        return mNativeAdObj.getIconUrl();
    }

    @Override
    public List<String> getImageUrlList() {
        // Built on the first call and then cached. A non-empty single image URL takes priority,
        // and the multi-picture URLs are used only when it is empty, so the list may also end up
        // empty.
        if (mImageUrlList == null) {
            mImageUrlList = new ArrayList<>();
            if (!TextUtils.isEmpty(mNativeAdObj.getImageUrl())) {
                mImageUrlList.add(mNativeAdObj.getImageUrl());
            } else if (mNativeAdObj.getMultiPicUrls() != null && mNativeAdObj.getMultiPicUrls().size() > 0) {
                mImageUrlList.addAll(mNativeAdObj.getMultiPicUrls());
            }
        }
        return mImageUrlList;
    }

    @Override
    public String getBtnText() {
        // Uses the download label when isIsApp is true and the detail label otherwise. Both are
        // read from the application held by AdSdkConfig.
        return isIsApp() ? AdSdkConfig.getApplication().getResources().getString(R.string.baidu_ad_btn_ad_download) : AdSdkConfig.getApplication().getResources().getString(R.string.baidu_ad_btn_ad_detail);
    }

    /**
     * Action type 2 marks a download ad, and every other value is treated as a detail ad.
     */
    @Override
    public boolean isIsApp() {
        // 2: download ad
        return mNativeAdObj.getAdActionType() == 2;
    }

    @Override
    public int getAdTag() {
        return R.mipmap.sceneadsdk_module_baidu_ad_logo;
    }

    @Override
    public String getAdTagUrl() {
        // Logs the logo URL on each call before returning it.
        LogUtils.logi(null, StringDecoder.decode("") + mNativeAdObj.getBaiduLogoUrl());
        return mNativeAdObj.getBaiduLogoUrl();
    }

    @Override
    public View getAdvancedView() {
        // A player needs both a non-empty video URL and a positive duration. A response with a URL
        // but duration 0 gets no player, and null is returned.
        if (TextUtils.isEmpty(mNativeAdObj.getVideoUrl()) || mNativeAdObj.getDuration() <= 0) {
            LogUtils.logi(null, StringDecoder.decode(""));
            return null;
        }

        // Built and rendered only once per ad, with a 1 dp gray progress line over black, using
        // the context from the constructor.
        if (nativeView == null) {
            nativeView = new XNativeView(context);
            nativeView.setShowProgress(true);
            nativeView.setProgressBarColor(Color.GRAY); // color of the progress
            nativeView.setProgressBackgroundColor(Color.BLACK); // background color of the progress
            nativeView.setProgressHeightInDp(1); // height of the progress
            nativeView.setNativeItem(mNativeAdObj);
            nativeView.render();
        }

        return nativeView;
    }

    @Override
    protected void doRegister(@NonNull ViewGroup adContainer, @NonNull List<View> registerViews) {
        // adView starts as the given container, and it is the view later passed to
        // recordImpression.
        View adView = adContainer;
        // Nothing is registered without a response or at least one view.
        if (mNativeAdObj == null || registerViews == null || registerViews.size() <= 0) {
            return;
        }

        // With no container, the first registered view is used if it is a ViewGroup, else its
        // parent. For example, an ImageView inside a FrameLayout registers against the
        // FrameLayout. A detached view leaves the container null.
        if (adContainer == null) {
            View view = registerViews.get(0);
            if (view instanceof ViewGroup) {
                adContainer = (ViewGroup) view;
            } else {
                ViewParent parent = view.getParent();
                if (parent != null) {
                    adContainer = (ViewGroup) parent;
                } else {
                    adContainer = null;
                }
            }
            adView = adContainer;
        }

        // Effectively final copy so the anonymous listener can capture it.
        View exposedView = adView;
        // The same list serves as both view sets passed to the response. Exposure triggers
        // recordImpression and then notifyAdShow, and a click triggers notifyAdClick.
        mNativeAdObj.registerViewForInteraction(adContainer, registerViews, registerViews, new NativeResponse.AdInteractionListener() {
            @Override
            public void onADExposed() {
                LogUtils.logw(null, StringDecoder.decode(""));
                mNativeAdObj.recordImpression(exposedView);
                notifyAdShow();
            }

            @Override
            public void onAdClick() {
                LogUtils.logw(null, StringDecoder.decode(""));
                notifyAdClick();
            }

            // Exposure failure is ignored. Status changes and union clicks below are only logged
            // and never reach the shared listener.
            @Override
            public void onADExposureFailed(int i) {
            }

            @Override
            public void onADStatusChanged() {
                LogUtils.logw(null, StringDecoder.decode(""));
            }

            @Override
            public void onAdUnionClick() {
                LogUtils.logw(null, StringDecoder.decode(""));
            }
        });
    }

    @Override
    protected void doRegister(@NonNull ViewGroup adContainer, @NonNull View advancedView) {
        // Looks up a method on NativeAd, named by a decoded string, that takes (ViewGroup, List).
        // Only when it is absent does this fall back to the list overload, with advancedView as
        // the sole registered view.
        boolean methodFound = false;
        try {
            NativeAd.class.getDeclaredMethod(StringDecoder.decode(""), ViewGroup.class, List.class);
            methodFound = true;
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }

        if (!methodFound) {
            LogUtils.logw(null, StringDecoder.decode(""));
            List<View> registerViews = new ArrayList<>();
            registerViews.add(advancedView);
            doRegister(adContainer, registerViews);
        }
    }

    @Override
    public void unRegisterView() {
    }
}
