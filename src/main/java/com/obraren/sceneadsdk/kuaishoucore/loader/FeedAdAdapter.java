/*
 * Loads one feed ad through KsAdSDK's config feed call and adds its view to the banner container
 * on show. loadAfterInitNormalOrS2S prepares a scene builder that asks for one ad, sized to the
 * container width when it is known. It then defers loadFeedAd through runIfSdkReady. The load
 * callback keeps the first ad, mutes its video sound and stores an interaction listener that
 * doShow re-registers. Clicks, shows and dislike clicks become onAdClicked, onAdShowed and
 * onAdClosed on adListener. An error or unusable result calls loadNext, then loadFailStat.
 */
package com.obraren.sceneadsdk.kuaishoucore.loader;

import app.strings.StringDecoder;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import androidx.annotation.Nullable;

import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsFeedAd;
import com.kwad.sdk.api.KsLoadManager;
import com.kwad.sdk.api.KsScene;
import com.kwad.sdk.core.response.model.AdInfo;
import com.obraren.sceneadsdk.adcore.ad.data.PositionConfigBean;
import com.obraren.sceneadsdk.adcore.ad.source.AdSource;
import com.obraren.sceneadsdk.adcore.core.AdWorkerParams;
import com.obraren.sceneadsdk.adcore.core.IAdListener;
import com.obraren.sceneadsdk.base.utils.log.LogUtils;

import java.lang.reflect.Field;
import java.util.List;

/**
 * 快手信息流
 */
public class FeedAdAdapter extends KuaishouAdLoader {

    /**
     * Null until a successful load. getAdvertisersInformation uses it without a null check.
     */
    private KsFeedAd feedAd;
    private KsFeedAd.AdInteractionListener feedInteractionListener;

    public FeedAdAdapter(Context context, AdSource adSource, PositionConfigBean.PositionConfigItem positionConfigItem, IAdListener adListener, AdWorkerParams adWorkerParams, String sceneAdId) {
        super(context, adSource, positionConfigItem, adListener, adWorkerParams, sceneAdId);
    }

    @Override
    protected Object getAdvertisersInformation() throws Throwable {
        // Reads a field named by StringDecoder from the runtime ad class. A missing field throws
        // NoSuchFieldException.
        Field field = feedAd.getClass().getDeclaredField(StringDecoder.decode(""));
        field.setAccessible(true);
        // The value is cast straight to AdInfo; a value of another type throws ClassCastException.
        return (AdInfo) field.get(feedAd);
    }

    @Override
    protected void loadAfterInitNormalOrS2S() {
        KsScene.Builder builder = getSceneBuilder();
        // Only one ad is requested, which matches the callback using list.get(0) alone.
        builder.adNum(1);
        if (params != null && params.getBannerContainer() != null) {
            // getWidth returns 0 before the container has been laid out. In that case the
            // builder's width is left as getSceneBuilder set it.
            int width = params.getBannerContainer().getWidth();
            if (width != 0) {
                builder.width(width);
            }
        }
        // The lambda captures the already configured builder, so the width is read now, not when
        // the load runs.
        runIfSdkReady(() -> loadFeedAd(builder));
    }


    private void loadFeedAd(KsScene.Builder builder) {
        KsAdSDK.getLoadManager().loadConfigFeedAd(builder.build(), new KsLoadManager.FeedAdListener() {
            @Override
            public void onError(int code, String msg) {
                LogUtils.loge(AD_LOG_TAG, StringDecoder.decode("") + code + StringDecoder.decode("") + msg);
                loadNext();
                loadFailStat(code + StringDecoder.decode("") + msg);
            }

            @Override
            public void onFeedAdLoad(@Nullable List<KsFeedAd> list) {
                LogUtils.loge(AD_LOG_TAG, StringDecoder.decode(""));
                // A null list, an empty list or a null first entry all go to the failure branch.
                if (list != null && list.size() > 0 && list.get(0) != null) {
                    feedAd = list.get(0);
                    // Sound is turned off as soon as the ad arrives, before any view is made.
                    feedAd.setVideoSoundEnable(false);
                    feedInteractionListener = new KsFeedAd.AdInteractionListener() {
                        @Override
                        public void onAdClicked() {
                            LogUtils.logi(AD_LOG_TAG, StringDecoder.decode(""));
                            if (adListener != null) {
                                adListener.onAdClicked();
                            }
                        }

                        @Override
                        public void onAdShow() {
                            LogUtils.logi(AD_LOG_TAG, StringDecoder.decode(""));
                            if (adListener != null) {
                                adListener.onAdShowed();
                            }
                        }

                        @Override
                        public void onDislikeClicked() {
                            LogUtils.logi(AD_LOG_TAG, StringDecoder.decode(""));
                            if (adListener != null) {
                                adListener.onAdClosed();
                            }
                        }

                        // The download tips dialog show and dismiss events are ignored.
                        @Override
                        public void onDownloadTipsDialogShow() {

                        }

                        @Override
                        public void onDownloadTipsDialogDismiss() {

                        }
                    };
                    // Set before onAdLoaded so a caller that shows on load already has click and
                    // show reporting.
                    feedAd.setAdInteractionListener(feedInteractionListener);
                    if (adListener != null) {
                        adListener.onAdLoaded();
                    }

                } else {
                    loadNext();
                    loadFailStat(StringDecoder.decode(""));
                }
            }
        });
    }

    @Override
    public boolean isSupportCalculateECPM() {
        return true;
    }

    @Override
    protected void doShow(Activity activity) {
        if (feedAd != null && activity != null) {
            // 处理重用问题
            View feedView = feedAd.getFeedView(activity);
            // A non-null parent means this view is already in a hierarchy. addView would throw
            // IllegalStateException for it, so the show is skipped.
            if (feedView.getParent() != null) {
                return;
            }
            if (params != null && params.getBannerContainer() != null) {
                // Re-registers the listener kept from the load before the view is added.
                feedAd.setAdInteractionListener(feedInteractionListener);
                params.getBannerContainer().addView(feedAd.getFeedView(activity));
            }
        }
    }
}
