/*
 * Wraps a Baidu NativeResponse as the SDK's NativeAd. Text, icon and logo getters read straight
 * from the response, while the image URL list and the video view are built on first request and
 * then cached. Registration passes a container and click views to the response along with an
 * interaction listener, and that listener turns Baidu's click and exposure callbacks into
 * notifyAdClick and notifyAdShow. The single-view register overload first looks up a method on
 * NativeAd by reflection and calls the list overload only when that lookup fails.
 */
package com.obraren.sceneadsdk.baidu;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import app.strings.StringDecoder;

import com.baidu.mobads.sdk.api.NativeResponse;
import com.baidu.mobads.sdk.api.XNativeView;
import com.obraren.sceneadsdk.adcore.ad.data.result.NativeAd;
import com.obraren.sceneadsdk.adcore.core.AdSdkConfig;
import com.obraren.sceneadsdk.adcore.core.IAdListener;
import com.obraren.sceneadsdk.baiducore.R;
import com.obraren.sceneadsdk.base.utils.log.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class BaiduNativeAd extends NativeAd<NativeResponse> {

    /**
     * Used only to build the XNativeView; getBtnText reads its resources through AdSdkConfig's
     * context instead.
     */
    private Context context;

    /**
     * Built by getAdvancedView on its first call and reused on later calls.
     */
    private XNativeView nativeView;

    public BaiduNativeAd(Context context, NativeResponse data, IAdListener adListener) {
        super(data, adListener);
        this.context = context;
    }

    @Override
    protected void doRegister(@NonNull ViewGroup adContainer, @NonNull List<View> clickView) {
        // Nothing is registered when the response is null or the click list is empty. The
        // container fallback below runs only when a caller passes null despite the annotation.
        if (mNativeAdObj != null && clickView != null && clickView.size() > 0) {
            if (adContainer == null) {
                View view = clickView.get(0);
                if (view instanceof ViewGroup) {
                    adContainer = (ViewGroup) view;
                } else {
                    // If the first view is not a ViewGroup and has no parent, adContainer stays
                    // null.
                    if (view.getParent() != null) {
                        adContainer = (ViewGroup) view.getParent();
                    }
                }
            }
            // adContainer may be reassigned above, so the listener needs this final copy to
            // capture it. The same click list is then passed for both view-list parameters of
            // registerViewForInteraction.
            final ViewGroup impressionView = adContainer;
            //注册点击view
            mNativeAdObj.registerViewForInteraction(adContainer, clickView, clickView, new NativeResponse.AdInteractionListener() {
                @Override
                public void onAdUnionClick() {
                }

                @Override
                public void onAdClick() {
                    LogUtils.logw(null, ((StringDecoder) null).decode(""));
                    notifyAdClick();
                }

                @Override
                public void onADExposed() {
                    LogUtils.logw(null, StringDecoder.decode(""));
                    // The impression is recorded against the same container that was registered,
                    // before listeners get the show event.
                    mNativeAdObj.recordImpression(impressionView);
                    notifyAdShow();
                }

                @Override
                public void onADExposureFailed(int i) {

                }

                @Override
                public void onADStatusChanged() {

                }
            });
        }
    }

    @Override
    public void unRegisterView() {
    }

    @Override
    public int getAdTag() {
        return R.mipmap.sceneadsdk_module_baidu_ad_logo;
    }

    @Override
    public String getAdTagUrl() {
        return mNativeAdObj.getBaiduLogoUrl();
    }

    @Override
    public String getBtnText() {
        // An action type of 2 (see isIsApp) picks the download label, and any other type picks the
        // detail label.
        int resId = isIsApp() ? R.string.baidu_ad_btn_ad_download : R.string.baidu_ad_btn_ad_detail;
        return AdSdkConfig.getContext().getResources().getString(resId);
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
        // The list is built once, and later calls return the cached list even when it is empty. A
        // non-empty single image URL takes priority, so an empty image URL with three
        // multi-picture URLs gives a list of those three.
        if (mImageUrlList == null) {
            mImageUrlList = new ArrayList<>();
            if (!TextUtils.isEmpty(mNativeAdObj.getImageUrl())) {
                mImageUrlList.add(mNativeAdObj.getImageUrl());
            } else if (mNativeAdObj.getMultiPicUrls() != null
                    && mNativeAdObj.getMultiPicUrls().size() > 0) {
                mImageUrlList.addAll(mNativeAdObj.getMultiPicUrls());
            }
        }
        return mImageUrlList;
    }

    @Override
    public View getAdvancedView() {
        // The view is configured and rendered only on the first call, and later calls return the
        // same instance.
        if (nativeView == null) {
            nativeView = new XNativeView(context);
            nativeView.setShowProgress(true); // 设置是否显示视频下载进度条
            nativeView.setProgressBarColor(Color.GRAY); // 设置进度条颜色
            nativeView.setProgressBackgroundColor(Color.BLACK); // 设置进度条背景颜色
            nativeView.setProgressHeightInDp(1); // 设置进度条高度
            nativeView.setNativeItem(mNativeAdObj);
            nativeView.render();
        }
        return nativeView;
    }

    @Override
    public String getSource() {
        return mNativeAdObj.getBrandName();
    }

    @Override
    public String getSourceType() {
        return StringDecoder.decode("");
    }


    @Override
    public String getTitle() {
        return mNativeAdObj.getTitle();
    }

    @Override
    public boolean isIsApp() {
        // Only an action type of exactly 2 counts as an app ad.
        return mNativeAdObj.getAdActionType() == 2;
    }

    @Override
    protected void doRegister(@NonNull ViewGroup adContainer, @NonNull View clickView) {
        boolean methodFound = false;

        try {
            // Looks for a method declared on NativeAd that takes (ViewGroup, List). If it is
            // found, this overload does nothing more.
            NativeAd.class.getDeclaredMethod(StringDecoder.decode(""), ViewGroup.class, List.class);
            methodFound = true;
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }

        // Wraps the single view in a one-element list and hands it to the list overload.
        if (!methodFound) {
            LogUtils.logw(null, StringDecoder.decode(""));
            List<View> clickViews = new ArrayList<>();
            clickViews.add(clickView);
            doRegister(adContainer, clickViews);
        }
    }
}
