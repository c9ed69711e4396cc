/*
 * Adapts one TTNativeAd from the bytedance SDK to the project's NativeAd model. The getters read
 * title, text, icon and images from the wrapped mNativeAdObj. doRegister ties the caller's views
 * to the SDK, so the SDK's click and show callbacks become notifyAdClick and notifyAdShow. The
 * AdLoader passed in is used only to build the download listener, and the image URL list is built
 * once and cached in mImageUrlList.
 */
package com.obraren.sceneadsdk.toutiao;

import app.strings.StringDecoder;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.bytedance.sdk.openadsdk.TTImage;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.obraren.sceneadsdk.adcore.ad.data.result.NativeAd;
import com.obraren.sceneadsdk.adcore.ad.loader.AdLoader;
import com.obraren.sceneadsdk.adcore.core.IAdListener;
import com.obraren.sceneadsdk.base.utils.log.LogUtils;
import com.obraren.sceneadsdk.csjcore.R;

import java.util.ArrayList;
import java.util.List;

public class CsjNativeAd extends NativeAd<TTNativeAd> {

    /**
     * The owning loader, handed to InstallDownloadListener when views are registered.
     */
    private AdLoader adLoader;

    public CsjNativeAd(TTNativeAd nativeAd, IAdListener adListener, AdLoader adLoader) {
        super(nativeAd, adListener);
        this.adLoader = adLoader;

    }

    @Override
    public String getTitle() {
        return mNativeAdObj.getTitle();
    }

    @Override
    public String getDescription() {
        return mNativeAdObj.getDescription();
    }

    @Override
    public String getBtnText() {
        // A null or empty button text falls back to a decoded default.
        String buttonText = mNativeAdObj.getButtonText();
        if (TextUtils.isEmpty(buttonText)) {
            buttonText = StringDecoder.decode("");
        }
        return buttonText;
    }

    @Override
    public String getSource() {
        return mNativeAdObj.getSource();
    }
    @Override
    public String getIconUrl() {
        TTImage icon = mNativeAdObj.getIcon();
        if (icon != null) {
            return icon.getImageUrl();
        }
        // Returns null when the ad has no icon.
        return null;
    }

    @Override
    public List<String> getImageUrlList() {
        // The list is built on the first call and reused after that. An ad without images gives an
        // empty list, not null, and later changes to the SDK ad's images are not picked up.
        if (this.mImageUrlList == null) {
            this.mImageUrlList = new ArrayList<>();
            List<TTImage> imageList = ((TTNativeAd) mNativeAdObj).getImageList();

            if (imageList != null && imageList.size() > 0) {

                for (TTImage image : imageList) {
                    mImageUrlList.add(image.getImageUrl());
                }
            }
        }
        return mImageUrlList;
    }

    @Override
    public int getAdTag() {
        return R.drawable.sceneadsdk_module_csj_ad_tag;
    }

    @Override
    public boolean isIsApp() {
        // Only interaction type 4 counts as an app ad here.
        return mNativeAdObj.getInteractionType() == 4;
    }

    @Override
    public void unRegisterView() {
        try {
            // Destroys the wrapped SDK ad. Any exception it raises is ignored, so unregistering
            // does not throw.
            mNativeAdObj.destroy();
        } catch (Exception e) {
        }
    }

    @Override
    public View getAdvancedView() {
        return mNativeAdObj.getAdView();
    }

    @Override
    public void doRegister(@NonNull ViewGroup container, @NonNull View clickView){
        // Checks by reflection whether NativeAd itself declares a method with the decoded name
        // taking a ViewGroup and a List. Only when no such method exists does it wrap clickView in
        // a one-element list and call the list overload.
        boolean hasRegisterListMethod = false;
        try {
            // getDeclaredMethod looks only at NativeAd's own declarations, not inherited ones.
            // NoSuchMethodException is what signals absence.
            NativeAd.class.getDeclaredMethod(StringDecoder.decode(""), ViewGroup.class, List.class);
            hasRegisterListMethod = true;
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }

        if (!hasRegisterListMethod) {
            LogUtils.logw(null, StringDecoder.decode(""));

            List<View> clickViews = new ArrayList<>();
            clickViews.add(clickView);

            doRegister(container, clickViews);
        }
    }

    @Override
    public String getSourceType() {
        return StringDecoder.decode("");
    }

    @Override
    protected void doRegister(@NonNull ViewGroup container, @NonNull List<View> clickViewList) {
        // Nothing is registered when there is no ad or when the view list is null or empty.
        if (mNativeAdObj == null || clickViewList == null || clickViewList.size() <= 0) {
            return;
        }

        // A null container is taken from the first view: that view itself if it is a ViewGroup,
        // otherwise its parent cast to ViewGroup.
        if (container == null) {
            container = clickViewList.get(0) instanceof ViewGroup
                    ? (ViewGroup)clickViewList.get(0) : (ViewGroup)clickViewList.get(0).getParent();
        }

        // Both lists are copies of the same views, so every view counts as both a click view and a
        // creative view. Later changes to the caller's list do not reach the SDK.
        List<View> clickViews = new ArrayList<>(clickViewList);
        List<View> creativeViews = new ArrayList<>(clickViewList);

        // The download listener is set before the views are registered with the SDK.
        mNativeAdObj.setDownloadListener(new InstallDownloadListener(adLoader));

        ((TTNativeAd) mNativeAdObj).registerViewForInteraction(container,
                clickViews,
                creativeViews,
                new TTNativeAd.AdInteractionListener() {
                    // Ordinary clicks and creative clicks are reported the same way, through
                    // notifyAdClick.
                    @Override
                    public void onAdClicked(View view, TTNativeAd ttNativeAd) {
                        notifyAdClick();
                    }

                    @Override
                    public void onAdCreativeClick(View view, TTNativeAd ttNativeAd) {
                        notifyAdClick();
                    }

                    @Override
                    public void onAdShow(TTNativeAd ttNativeAd) {
                        notifyAdShow();
                    }
                });
    }
}
