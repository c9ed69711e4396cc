/*
 * Adapts a Baidu NativeResponse to the shared NativeAd model. The text, icon, image and logo
 * getters read straight from the wrapped response. The image URL list is built once and cached in
 * mImageUrlList. The two doRegister overloads give the host's views to the response and relay its
 * exposure and click callbacks through notifyAdShow and notifyAdClick. No advanced view is
 * offered.
 */
package com.obraren.sceneadsdk.baidu;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.annotation.NonNull;

import app.strings.StringDecoder;

import com.baidu.mobads.sdk.api.NativeResponse;
import com.obraren.sceneadsdk.adcore.ad.data.result.NativeAd;
import com.obraren.sceneadsdk.adcore.core.IAdListener;
import com.obraren.sceneadsdk.adcore.core.AdSdkConfig;
import com.obraren.sceneadsdk.baiducore.R;
import com.obraren.sceneadsdk.base.utils.log.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class BaiduBasicAd extends NativeAd<NativeResponse> {


    public BaiduBasicAd(NativeResponse response, IAdListener adListener) {
        super(response, adListener);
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
        // The list is built on the first call and cached, so later calls return the same list. A
        // non-empty single image URL wins, and the multi-picture list is used only when that URL
        // is empty. The result therefore holds one URL, the multi-picture URLs, or nothing.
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
        // Uses the download label when isIsApp is true and the detail label otherwise. Both labels
        // are read through AdSdkConfig's application, so that application must be set before this
        // call.
        return isIsApp() ? AdSdkConfig.getApplication().getResources().getString(R.string.baidu_ad_btn_ad_download) : AdSdkConfig.getApplication().getResources().getString(R.string.baidu_ad_btn_ad_detail);
    }

    /**
     * Any action type other than 2 counts as a non-app ad, and getBtnText relies on this to pick
     * its label.
     */
    @Override
    public boolean isIsApp() {
        // 2: download ad
        return mNativeAdObj.getAdActionType() == 2;
    }

    @Override
    public int getAdTag() {
        // Local drawable for the ad badge; getAdTagUrl offers the response's own logo URL instead.
        return R.mipmap.sceneadsdk_module_baidu_ad_logo;
    }

    @Override
    public String getAdTagUrl() {
        return mNativeAdObj.getBaiduLogoUrl();
    }

    @Override
    public View getAdvancedView() {
        return null;
    }

    @Override
    protected void doRegister(@NonNull ViewGroup adContainer, @NonNull List<View> registerViews) {
        // adView starts as the given container, and it is the view later passed to
        // recordImpression.
        View adView = adContainer;
        // Without a response or at least one view, nothing is registered and the method returns
        // quietly.
        if (mNativeAdObj == null || registerViews == null || registerViews.size() <= 0) {
            return;
        }

        // With no container, the first registered view is used if it is a ViewGroup, else its
        // parent. For example, a Button inside a LinearLayout registers against the LinearLayout.
        // A detached view leaves both the container and the impression view null.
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

        // Copied to an effectively final local so the anonymous listener can capture it.
        View exposedView = adView;
        // The same list is passed as both view sets, so every registered view is treated alike.
        // Exposure becomes recordImpression plus notifyAdShow, and a click becomes notifyAdClick.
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

            // Exposure failures, status changes and union clicks are ignored, so the shared
            // listener never hears of them.
            @Override
            public void onADExposureFailed(int i) {

            }

            @Override
            public void onADStatusChanged() {

            }

            @Override
            public void onAdUnionClick() {

            }
        });
    }

    @Override
    protected void doRegister(@NonNull ViewGroup adContainer, @NonNull View advancedView) {
        // Looks up a method on NativeAd, named by a decoded string, that takes (ViewGroup, List).
        // The list-based overload runs only when that lookup throws NoSuchMethodException, with
        // advancedView wrapped in a one-item list.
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
