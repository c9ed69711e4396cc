/*
 * Base loader for bidding-capable ad positions built on the bytedance open ad SDK. In bidding
 * mode, loadAfterInit asks ConfigFetcher for a bid config and switches to the main thread. A
 * usable config passes bidId, price and the win/loss URL lists (as JSON strings) to
 * loadAfterInitS2S; any other outcome goes to handleLoadFailure, which starts the next loader,
 * records a failure stat and sends loss notices. The notice methods parse those JSON strings back
 * into URL lists and fire one NetRequest per URL. buildAdSlot builds the AdSlot for subclasses to
 * load with, attaching bidId when present.
 */
package com.obraren.sceneadsdk.toutiao;

import app.strings.StringDecoder;

import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.android.volley.VolleyError;
import com.blankj.utilcode.util.ScreenUtils;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.obraren.sceneadsdk.adcore.ad.data.PositionConfigBean;
import com.obraren.sceneadsdk.adcore.ad.loader.ABIDAdLoader;
import com.obraren.sceneadsdk.adcore.ad.loader.AdLoader;
import com.obraren.sceneadsdk.adcore.ad.loader.config.AdConfigManager;
import com.obraren.sceneadsdk.adcore.ad.source.AdSource;
import com.obraren.sceneadsdk.adcore.core.AdSdkConfig;
import com.obraren.sceneadsdk.adcore.core.AdWorkerParams;
import com.obraren.sceneadsdk.adcore.core.IAdListener;
import com.obraren.sceneadsdk.adcore.global.AdSourceType;
import com.obraren.sceneadsdk.base.net.NetRequest;
import com.obraren.sceneadsdk.base.net.ResponseCallback;
import com.obraren.sceneadsdk.base.utils.thread.ThreadUtils;
import com.obraren.sceneadsdk.base.utils.log.LogUtils;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 支持竞价的广告加载器基类。<br>
 * 封装了一些字节Bidding逻辑的重复逻辑
 *
 */
public abstract class BiddingAdLoader extends ABIDAdLoader {

    /**
     * When true, buildAdSlot calls supportRenderControl on the builder.
     */
    protected boolean renderControl;
    /**
     * Set from the bid config response in handleConfig. buildAdSlot passes a non-empty value to
     * withBid, and loadADWhenS2SSuccess first replaces a decoded token in it with the price in
     * yuan.
     */
    protected String bidId;

    protected BiddingAdLoader(Context context, AdSource adSource, PositionConfigBean.PositionConfigItem positionConfigItem, IAdListener adListener, AdWorkerParams adWorkerParams, String sceneAdId) {
        super(context, adSource, positionConfigItem, adListener, adWorkerParams, sceneAdId);
    }

    /**
     * Always true, so the base loader treats this loader as able to compute eCPM.
     */
    @Override
    public boolean isSupportCalculateECPM() {
        return true;
    }

    /**
     * Sends nothing unless there are loss URLs and bidding mode is on. Each URL gets three token
     * replacements in order: a fixed decoded value, the winner's eCPM in fen, then adnRef.
     * Requests are fire-and-forget, and their outcome is only logged.
     */
    @Override
    protected void biddingLossNotifyServer() {
        if(lossNotifyUrl == null || !isBiddingMode()) {
            return;
        }

        // Read into a local once, so the null check and the source lookup use the same loader.
        AdLoader winEcpmAdLoader = this.winEcpmAdLoader;
        // Stays empty when there is no winner or its source type matches none of the decoded
        // constants below.
        String adnRef = "";
        if(winEcpmAdLoader != null) {
            String sourceType = winEcpmAdLoader.getSource().getSourceType();
            if (sourceType.equals(StringDecoder.decode(""))) {
                adnRef = StringDecoder.decode("");
            } else if (sourceType.equals(StringDecoder.decode(""))) {
                adnRef = StringDecoder.decode("");
            } else if (sourceType.equals(StringDecoder.decode(""))) {
                adnRef = StringDecoder.decode("");
            } else if (sourceType.equals(StringDecoder.decode(""))) {
                adnRef = StringDecoder.decode("");
            } else if (sourceType.equals(StringDecoder.decode(""))) {
                adnRef = StringDecoder.decode("");
            } else if (sourceType.equals(StringDecoder.decode(""))) {
                adnRef = StringDecoder.decode("");
            }
        }

        // A null result means there is nothing to notify.
        List<String> lossNotifyUrlList = JSON.parseArray(lossNotifyUrl, String.class);
        if(lossNotifyUrlList == null) {
            return;
        }
        for (String nonWinNoticeUrl : lossNotifyUrlList) {
            String nonWinRealUrl = nonWinNoticeUrl.replace(StringDecoder.decode(""), StringDecoder.decode(""));
            nonWinRealUrl = nonWinRealUrl.replace(StringDecoder.decode(""), String.valueOf(winAdLoaderEcpmFen));
            nonWinRealUrl = nonWinRealUrl.replace(StringDecoder.decode(""), adnRef);
            LogUtils.logd(AD_LOG_TAG + StringDecoder.decode(""), StringDecoder.decode("") + winAdLoaderEcpmFen + StringDecoder.decode("") + adnRef);
            ((NetRequest)(NetRequest.requestBuilder(AdSdkConfig.getApplication()).url(nonWinRealUrl).success(s -> {
                logLossNotifySuccess(s);
            }).fail(volleyError -> {
                logLossNotifyError(volleyError);
            }).build())).request();
        }
    }

    private void logLossNotifySuccess(String s) {
        LogUtils.logd(AD_LOG_TAG + StringDecoder.decode(""), StringDecoder.decode(""));
    }

    private void logLossNotifyError(VolleyError volleyError) {
        LogUtils.logd(AD_LOG_TAG + StringDecoder.decode(""), StringDecoder.decode(""));
    }

    /**
     * Unlike the loss path, each win URL is requested as-is, with no token replacement.
     */
    @Override
    protected void biddingWinNotifyServer() {
        if(winNotifyUrl != null && isBiddingMode()) {
            List<String> winNoticeUrlList = JSON.parseArray(winNotifyUrl, String.class);
            if(winNoticeUrlList == null) {
                return;
            }
            for (String winNoticeUrl : winNoticeUrlList) {
                ((NetRequest)(NetRequest.requestBuilder(AdSdkConfig.getApplication()).url(winNoticeUrl).success(s -> {
                    logWinNotifySuccess(s);
                }).fail(volleyError -> {
                    logWinNotifyError(volleyError);
                }).build())).request();
            }
        }
    }

    private void logWinNotifySuccess(String s) {
        LogUtils.logd(AD_LOG_TAG, StringDecoder.decode(""));
    }

    private void logWinNotifyError(VolleyError volleyError) {
        LogUtils.logd(AD_LOG_TAG, StringDecoder.decode(""));
    }

    /**
     * The base handling runs first. Only the first token replacement is applied here, so no winner
     * price or adnRef is filled in.
     */
    @Override
    protected void biddingS2sHadLoadGetNoAD() {
        super.biddingS2sHadLoadGetNoAD();
        List<String> lossNotifyUrlList = JSON.parseArray(lossNotifyUrl, String.class);
        if(lossNotifyUrlList == null) {
            return;
        }
        for (String nonWinNoticeUrl : lossNotifyUrlList) {
            String nonWinRealUrl = nonWinNoticeUrl.replace(StringDecoder.decode(""), StringDecoder.decode(""));
            LogUtils.logd(AD_LOG_TAG + StringDecoder.decode(""), StringDecoder.decode("") + nonWinRealUrl);
            ((NetRequest)(NetRequest.requestBuilder(AdSdkConfig.getApplication()).url(nonWinRealUrl).success(s -> {
                logS2sLossSuccess(s);
            }).fail(volleyError -> {
                logS2sLossError(volleyError);
            }).build())).request();
        }
    }

    private void logS2sLossSuccess(String s) {
        LogUtils.logd(AD_LOG_TAG + StringDecoder.decode(""), StringDecoder.decode(""));
    }

    private void logS2sLossError(VolleyError volleyError) {
        LogUtils.logd(AD_LOG_TAG + StringDecoder.decode(""), StringDecoder.decode(""));
    }

    /**
     * Defaults to the app screen size as the accepted image size. It requests one ad and sends the
     * reward callback user id and extra data.
     */
    protected AdSlot buildAdSlot() {
        int width = ScreenUtils.getAppScreenWidth();
        int height = ScreenUtils.getAppScreenHeight();

        AdSlot.Builder builder = new AdSlot.Builder().setCodeId(positionId)
                .setSupportDeepLink(true) // App自定义跳转是否受支持-支持
                .setAdCount(1) // 单次广告请求数量
                .setImageAcceptedSize(width, height) // 自定义广告容器宽高，目前都使用屏幕宽高
                .setUserID(makeRewardCallbackUserid()) // 设置自定义的回调用户UserID
                .setMediaExtra(makeRewardCallbackExtraData()) // 设置穿山甲服务器回调的自定义扩展信息
                .setOrientation(1); // 广告方向

        // Runs before the render-control and bid settings, so those are still applied on top of
        // whatever subclasses add here.
        applyRequestOptions(builder);

        if(renderControl) {
            builder.supportRenderControl();
        }
        if (!TextUtils.isEmpty(bidId)) {
            builder.withBid(bidId);
        }

        // Applied last, so it overrides the earlier image size for splash ads. For example, a
        // measured 1080x1500 container gives 1080x1500. An unmeasured container (width or height
        // 0) falls back to the screen size, and a null container keeps the default.
        if(getAdSourceType() == AdSourceType.SPLASH && this.params != null) {
            ViewGroup bannerContainer = this.params.getBannerContainer();
            if(bannerContainer != null) {
                int splashLayoutWidth = bannerContainer.getWidth();
                int splashLayoutHeight = bannerContainer.getHeight();
                if(splashLayoutWidth > 0 && splashLayoutHeight > 0) {
                    // 自定义了开屏区域
                    builder.setImageAcceptedSize(splashLayoutWidth, splashLayoutHeight);
                } else {
                    builder.setImageAcceptedSize(ScreenUtils.getAppScreenWidth(), ScreenUtils.getAppScreenHeight());
                }
            }
        }
        return builder.build();
    }

    /**
     * 向AdSlot.Builder应用其他参数
     */
    protected void applyRequestOptions(AdSlot.Builder builder) {
        // When prime rit is enabled in AdConfigManager, the target prime id and load sequence go
        // on the builder. Otherwise the builder is left unchanged and only a log line is written.
        if (AdConfigManager.getInstance().isPrimeRitEnabled()) {
            LogUtils.logi(AD_LOG_TAG, StringDecoder.decode("") + positionId + StringDecoder.decode("") + targetCSJPrimeId + StringDecoder.decode("") + randomCsjSeqId);
            builder.setPrimeRit(targetCSJPrimeId)
                    .setAdloadSeq(randomCsjSeqId);
        } else {
            LogUtils.logi(AD_LOG_TAG, StringDecoder.decode("") + positionId + StringDecoder.decode(""));
        }
    }

    /**
     * 竞价请求使用的id，为空时直接按加载失败处理
     */
    protected abstract String getBidRequestId();

    /**
     * A missing map, a missing key or a non-string value leaves the stats bean unchanged. A string
     * value is stored as both the CSJ request id and the placement request id.
     */
    protected void setRequestIds(Map<String, Object> ext) {
        if(ext != null) {
            Object logExtObj = ext.get(StringDecoder.decode(""));
            if(logExtObj instanceof String) {
                mStatisticsAdBean.setCsjRequestId((String) logExtObj);
                mStatisticsAdBean.setPlacementRequestId((String) logExtObj);
            }
        }
    }

    @Override
    protected void loadADWhenS2SSuccess() {
        // For example, lossAdLoaderEcpmFen 150000 gives 150000 / 1000 / 100 = 1.5.
        double ecpmYuan = lossAdLoaderEcpmFen / 1000d / 100d;
        // Relies on bidId having been set by handleConfig before the S2S load succeeded.
        bidId = bidId.replace(StringDecoder.decode(""), String.valueOf(ecpmYuan));
        super.loadADWhenS2SSuccess();
    }

    /**
     * Non-bidding loads go straight to loadAfterInitNormalOrS2S. In bidding mode, an empty bid
     * request id fails at once with code 504, without any network call.
     */
    @Override
    protected void loadAfterInit() {
        if(isBiddingMode()) {
            if(TextUtils.isEmpty(getBidRequestId())) {
                postLoadFailure(String.valueOf(504), StringDecoder.decode(""));
                return;
            }
            // The callback may arrive off the main thread. Success is posted to the main thread
            // here, and failure is posted through postLoadFailure.
            ConfigFetcher.getInstance().requestConfig(getBidRequestId(), sceneAdId, positionId, new ResponseCallback<AdConfig>() {
                @Override
                public void onSuccess(AdConfig adConfig) {
                    ThreadUtils.runOnMain(() -> handleConfig(adConfig));
                }

                @Override
                public void onFail(String reason) {
                    postLoadFailure(String.valueOf(504), reason);
                }

                // Does nothing once the load has timed out. A malformed or null price makes
                // parseDouble throw, which becomes a 504 failure carrying the exception message.
                // An empty bidResponse fails with the config's own code and message, or a decoded
                // default when the message is empty.
                private void handleConfig(AdConfig adConfig) {
                    if(isTimeOut) {
                        return;
                    }
                    bidId = adConfig.bidResponse;
                    if(!TextUtils.isEmpty(bidId)) {
                        try {
                            Double ecpm = Double.parseDouble(adConfig.price);
                            List<String> lossUrlList = adConfig.lossUrls;
                            List<String> winUrlList = adConfig.winUrls;
                            // The lists are serialized because the notice methods read them back
                            // with JSON.parseArray.
                            String lossUrlStr = JSON.toJSONString(lossUrlList);
                            String winUrlStr = JSON.toJSONString(winUrlList);
                            loadAfterInitS2S(bidId, ecpm, lossUrlStr, winUrlStr);
                            return;
                        } catch (Exception e) {
                            postLoadFailure(String.valueOf(504), String.valueOf(e.getMessage()));
                            return;
                        }
                    }
                    String errCode = adConfig.code;
                    String errMsg = adConfig.message;
                    postLoadFailure(errCode, TextUtils.isEmpty(errMsg) ? StringDecoder.decode("") : errMsg);
                }
            });
        } else {
            loadAfterInitNormalOrS2S();
        }
    }

    /**
     * Posted so handleLoadFailure runs on the main thread, the same thread as handleConfig.
     */
    private void postLoadFailure(String code, String reason) {
        ThreadUtils.runOnMain(() -> {
            handleLoadFailure(code, reason);
        });
    }

    /**
     * A timed-out load is ignored, so no duplicate loadNext happens. Otherwise the next loader
     * starts before the failure stat (code and reason joined) is recorded and loss notices go out.
     */
    private void handleLoadFailure(String code, String reason) {
        if(isTimeOut) {
            return;
        }
        loadNext();
        loadFailStat(code + StringDecoder.decode("") + reason);
        biddingLossNotifyServer();
    }

    /**
     * Each call creates a new TTAdNative from the SDK ad manager for this loader's context.
     */
    protected TTAdNative createAdNative() {
        return TTAdSdk.getAdManager().createAdNative(context);
    }

    /**
     * The advertiser info must be an org.json JSONObject; otherwise the cast throws and is caught
     * below. When the key is present, its string value is parsed as nested JSON, and two more
     * fields are copied into it.
     */
    @Override
    protected void setAdvertisersEvent() {
        JSONObject jsonObject = null;

        try {

            JSONObject obj = (JSONObject) getAdvertisersInformation();

            if (obj != null && obj.has(StringDecoder.decode(""))) {
                jsonObject = new JSONObject(obj.optString(StringDecoder.decode(""), StringDecoder.decode("")));

                jsonObject.put(StringDecoder.decode(""), obj.optString(StringDecoder.decode(""), null));
                jsonObject.put(StringDecoder.decode(""), obj.optString(StringDecoder.decode(""), null));

            }
        } catch (Throwable e) {
            // Any failure, including the cast or a JSON parse error, is logged. The reflection
            // target's class name is also recorded when one exists.
            LogUtils.loge(null, StringDecoder.decode(""));

            if (getReflectionTarget() != null) {
                mStatisticsAdBean.setAdReflectionAbnormalClassName(getReflectionTarget().getClass().getName());
            }

        } finally {
            // Also runs after a failure. If the parse succeeded before a later put threw, the
            // partly filled object is still copied into the five stats fields.
            if (jsonObject != null) {
                mStatisticsAdBean.setAdAppName(jsonObject.optString(StringDecoder.decode(""), null));
                mStatisticsAdBean.setAdAppDeveloperName(jsonObject.optString(StringDecoder.decode(""), null));
                mStatisticsAdBean.setAdAppPackageName(jsonObject.optString(StringDecoder.decode(""), null));
                mStatisticsAdBean.setAdDesc(jsonObject.optString(StringDecoder.decode(""), null));
                mStatisticsAdBean.setAdTitle(jsonObject.optString(StringDecoder.decode(""), null));
            }
        }
    }

    /**
     * Defaults to null, so the abnormal class name is recorded only when a subclass overrides
     * this.
     */
    protected Object getReflectionTarget() {
        return null;
    }

}
