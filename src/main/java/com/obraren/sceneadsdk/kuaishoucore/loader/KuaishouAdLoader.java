/*
 * Loads Kuaishou ads for a position, either directly or after a server-side bid. In bidding mode,
 * loadAfterInit gets a bid token from the SDK and sends it with positionId to ConfigClient. It
 * takes the first bid item, turns its price into a bid price and keeps the serialized bid data in
 * bidResponse before calling loadAfterInitS2S. getSceneBuilder later attaches that bidResponse to
 * every scene it builds. Failures are moved to the main thread and then advance to the next
 * source. A win notice fills the ECPM into the stored URL, while loss notices are not sent.
 */
package com.obraren.sceneadsdk.kuaishoucore.loader;

import app.strings.StringDecoder;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.android.volley.VolleyError;
import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsScene;
import com.kwad.sdk.core.response.model.AdInfo;
import com.obraren.sceneadsdk.adcore.ad.data.PositionConfigBean;
import com.obraren.sceneadsdk.adcore.ad.loader.ABIDAdLoader;
import com.obraren.sceneadsdk.adcore.ad.source.AdSource;
import com.obraren.sceneadsdk.adcore.core.AdSdkConfig;
import com.obraren.sceneadsdk.adcore.core.AdWorkerParams;
import com.obraren.sceneadsdk.adcore.core.IAdListener;
import com.obraren.sceneadsdk.base.net.NetRequest;
import com.obraren.sceneadsdk.base.net.ResponseCallback;
import com.obraren.sceneadsdk.base.utils.log.LogUtils;
import com.obraren.sceneadsdk.base.utils.thread.ThreadUtils;
import com.obraren.sceneadsdk.kuaishoucore.bid.BidResponse;
import com.obraren.sceneadsdk.kuaishoucore.bid.ConfigClient;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 快手广告基类
 */
public abstract class KuaishouAdLoader extends ABIDAdLoader {
    /**
     * JSON of the bid data from the last bid whose price parsed. Until then it is null, and
     * getSceneBuilder leaves the scene without a bid response.
     */
    protected String bidResponse;

    public KuaishouAdLoader(Context context, AdSource adSource, PositionConfigBean.PositionConfigItem positionConfigItem, IAdListener adListener, AdWorkerParams adWorkerParams, String sceneAdId) {
        super(context, adSource, positionConfigItem, adListener, adWorkerParams, sceneAdId);
    }

    @Override
    public boolean isSupportCalculateECPM() {
        // ECPM calculation is tied to bidding mode here, but both subclasses override this to
        // return true.
        return isBiddingMode();
    }

    private void postLoadFailure(String code, String message) {
        // Runs failLoad on the main thread through ThreadUtils, whatever thread the network
        // callback came on.
        ThreadUtils.runOnMain(() -> {
            failLoad(code, message);
        });
    }

    /**
     * 获取bidToken
     *
     * @return bidToken
     */
    private String getBidToken() {
        // A missing load manager yields null, which loadAfterInit treats like an empty token and
        // fails with 504. The token is requested for the same scene getSceneBuilder produces.
        if (KsAdSDK.getLoadManager() == null) {
            return null;
        }
        return KsAdSDK.getLoadManager().getBidRequestToken(getSceneBuilder().build());
    }

    @Override
    protected void loadAfterInit() {
        if (isBiddingMode()) {
            String bidToken = getBidToken();
            if (TextUtils.isEmpty(bidToken)) {
                postLoadFailure(String.valueOf(504), StringDecoder.decode(""));
                return;
            }

            // Every failure on this path, including a bad response, a missing price or a transport
            // error, is reported with code 504.
            ConfigClient.getInstance().requestConfig(bidToken, positionId, new ResponseCallback<BidResponse>() {
                @Override
                public void onSuccess(BidResponse response) {
                    BidResponse.BidData data = response.data;
                    if (data == null) {
                        postLoadFailure(String.valueOf(504), StringDecoder.decode(""));
                        return;
                    }

                    List<BidResponse.BidData.BidItem> bidItems = data.adList;
                    if (bidItems == null || bidItems.isEmpty()) {
                        postLoadFailure(String.valueOf(504), StringDecoder.decode(""));
                        return;
                    }

                    // Only the first bid item is used, and any others are ignored.
                    BidResponse.BidData.BidItem bidItem = bidItems.get(0);
                    // An empty price skips the block and reaches the 504 failure below.
                    if (!TextUtils.isEmpty(bidItem.price)) {
                        try {
                            bidItem.ecpm = bidItem.price;
                            if (bidItem.winNoticeUrl != null) {
                                bidItem.winNoticeUrl = bidItem.winNoticeUrl.replace(StringDecoder.decode(""), bidItem.ecpm);
                            }

                            // The price is in units of one hundredth, so "1500" gives a cpm of
                            // 1500.0 and a bidPrice of 15.0. A non-numeric price throws here,
                            // before bidResponse is assigned, and falls through to the failure.
                            double cpm = Double.parseDouble(bidItem.price);
                            double bidPrice = cpm / 100.0;
                            bidResponse = JSON.toJSONString(data);
                            // Returning here keeps the 504 failure below from also running.
                            loadAfterInitS2S(bidResponse, bidPrice, bidItem.winNoticeUrl, null);
                            return;
                        } catch (Exception ignore) {
                        }
                    }

                    postLoadFailure(String.valueOf(504), StringDecoder.decode(""));
                }

                @Override
                public void onFail(String errorMsg) {
                    // The transport error message is passed through unchanged as the failure
                    // message.
                    postLoadFailure(String.valueOf(504), errorMsg);
                }
            });
        } else {
            // Non-bidding loads go straight to the subclass, so no token is requested.
            loadAfterInitNormalOrS2S();
        }
    }

    @Override
    protected void biddingLossNotifyServer() {
        //快手不处理loss上报
    }

    @Override
    protected void biddingWinNotifyServer() {
        // With no stored URL nothing is sent. The request runs without waiting, and its outcome is
        // only logged.
        if (winNotifyUrl != null) {
            String url = winNotifyUrl.replace(StringDecoder.decode(""), String.valueOf(getEcpmByProperty()));
            LogUtils.logd(AD_LOG_TAG + StringDecoder.decode(""), StringDecoder.decode("") + url);
            NetRequest netRequest = (NetRequest) NetRequest.requestBuilder(AdSdkConfig.getApplication())
                    .url(url)
                    .success(response -> onWinNotifySuccess(response))
                    .fail(error -> onWinNotifyError(error))
                    .build();
            netRequest.request();
        }
    }

    /**
     * 竞胜通知 服务器 返回成功回调
     */
    private void onWinNotifySuccess(String response) {
        LogUtils.logd(AD_LOG_TAG + StringDecoder.decode(""), StringDecoder.decode(""));
    }

    /**
     * 竞胜通知 服务器 返回失败回调
     */
    private void onWinNotifyError(VolleyError error) {
        LogUtils.logd(AD_LOG_TAG + StringDecoder.decode(""), StringDecoder.decode(""));
    }

    /**
     * 广告加载失败，调用竞败接口上报服务器
     */
    private void failLoad(String errorCode, String message) {
        // After isTimeOut is set, late failures are dropped so that no further loadNext or failure
        // stat is triggered.
        if (isTimeOut) {
            return;
        }
        // Advances to the next source first, then records the code and message joined together,
        // then sends the loss notice, which does nothing here.
        loadNext();
        loadFailStat(errorCode+StringDecoder.decode("")+message);
        biddingLossNotifyServer();
    }

    /**
     * Used by the subclasses before they touch the load manager. Without it, the failure path is
     * the same as for a failed load but has no timeout check.
     */
    protected void runIfSdkReady(Runnable success) {
        if (KsAdSDK.getLoadManager() == null) {
            loadNext();
            loadFailStat(StringDecoder.decode(""));
        } else {
            success.run();
        }
    }

    protected KsScene.Builder getSceneBuilder() {
        // positionId must be a decimal long; otherwise Long.parseLong throws
        // NumberFormatException.
        KsScene.Builder sceneBuilder = new KsScene.Builder(Long.parseLong(positionId));
        // Carries the reward callback user id and the extra data into the scene.
        Map<String, String> extraDataMap = new HashMap<>();
        extraDataMap.put(StringDecoder.decode(""), makeRewardCallbackUserid());
        extraDataMap.put(StringDecoder.decode(""), makeRewardCallbackExtraData());
        sceneBuilder.rewardCallbackExtraData(extraDataMap);
        if (!TextUtils.isEmpty(bidResponse)) {
            sceneBuilder.setBidResponse(bidResponse);
        }
        return sceneBuilder;
    }


    @Override
    protected void setAdvertisersEvent() {
        AdInfo adInfo;
        // The subclass reads the AdInfo by reflection. Any Throwable is logged and aborts the
        // method, so the statistics stay as they were.
        try {
            adInfo = (AdInfo) getAdvertisersInformation();
            if (adInfo == null) {
                return;
            }
        } catch (Throwable e) {
            e.printStackTrace();
            LogUtils.loge(null, StringDecoder.decode(""));
            return;
        }
        if (adInfo.adBaseInfo == null) {
            return;
        }

        // A non-empty appName marks an app ad, which records the app, developer and package names.
        // Any other ad records its product name as the app name.
        if (!TextUtils.isEmpty(adInfo.adBaseInfo.appName)) {
            //应用类广告
            mStatisticsAdBean.setAdAppName(adInfo.adBaseInfo.appName);
            mStatisticsAdBean.setAdAppDeveloperName(adInfo.adBaseInfo.corporationName);
            mStatisticsAdBean.setAdAppPackageName(adInfo.adBaseInfo.appPackageName);
        } else {
            //非应用类广告
            mStatisticsAdBean.setAdAppName(adInfo.adBaseInfo.productName);
        }
        // The description is recorded for both kinds of ad.
        mStatisticsAdBean.setAdDesc(adInfo.adBaseInfo.adDescription);
    }

}
