/*
 * Base class for GDT ad loaders that adds bidding on top of the shared ABIDAdLoader flow.
 * loadAfterInit chooses the path. When property is 5 and bidMode is 1, it first asks the bidding
 * service for a token and a price and passes them to loadAfterInitS2S. Otherwise it clears any s2s
 * token and price and calls the subclass's loadAfterInitNormalOrS2S. After the auction, client
 * bidding reports the result through the subclass's SDK calls, while S2S bidding requests
 * server-supplied URLs with their placeholders filled in. The class also turns the subclass's
 * advertiser JSON into statistics fields and builds reward video ads with mute and server-side
 * verification settings.
 */
package com.obraren.sceneadsdk.adapter;

import app.strings.StringDecoder;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.blankj.utilcode.util.ActivityUtils;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.ads.rewardvideo.ServerSideVerificationOptions;
import com.qq.e.comm.managers.GDTAdSdk;
import com.obraren.sceneadsdk.adcore.ad.data.PositionConfigBean;
import com.obraren.sceneadsdk.adcore.ad.loader.ABIDAdLoader;
import com.obraren.sceneadsdk.adcore.ad.loader.AdLoader;
import com.obraren.sceneadsdk.adcore.ad.loader.AdSourceTypeOldDataManagement;
import com.obraren.sceneadsdk.adcore.ad.loader.config.AdConfigManager;
import com.obraren.sceneadsdk.adcore.ad.source.AdSource;
import com.obraren.sceneadsdk.adcore.ad.view.style.IInteractionAdRender;
import com.obraren.sceneadsdk.adcore.ad.view.style.INativeAdRender;
import com.obraren.sceneadsdk.adcore.core.AdSdkConfig;
import com.obraren.sceneadsdk.adcore.core.AdWorkerParams;
import com.obraren.sceneadsdk.adcore.core.IAdListener;
import com.obraren.sceneadsdk.adcore.global.AdSourceType;
import com.obraren.sceneadsdk.base.net.NetRequest;
import com.obraren.sceneadsdk.base.net.ResponseCallback;
import com.obraren.sceneadsdk.base.utils.device.DeviceUtils;
import com.obraren.sceneadsdk.base.utils.log.LogUtils;
import com.obraren.sceneadsdk.base.utils.thread.ThreadUtils;
import com.obraren.sceneadsdk.gdtcore.GDTSource;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 广点通广告加载器基类，支持竞价功能
 * */
public abstract class GdtBiddingAdLoader extends ABIDAdLoader {

    /**
     * The three placeholders are replaced inside the win and loss notify URLs by
     * biddingWinNotifyServer and notifyLoss.
     */
    private static final String PRICE_PLACEHOLDER = StringDecoder.decode("");//竞败信息中的胜出ecpm占位符
    private static final String LOSS_REASON_PLACEHOLDER = StringDecoder.decode("");//竞败信息中的回传原因占位符
    private static final String LOSS_CODE_PLACEHOLDER = StringDecoder.decode("");//竞败信息中的回传状态码占位符

    /**
     * Read once when the loader is built. Throughout this class, 1 means server-to-server bidding.
     */
    protected final int bidMode = AdConfigManager.getInstance().getGdtBidMode();//广点通竞价模式
    protected Activity activity;//广点通广告逻辑必传Activity

    public GdtBiddingAdLoader(Context context, AdSource adSource, PositionConfigBean.PositionConfigItem positionConfigItem, IAdListener adListener, AdWorkerParams adWorkerParams, String sceneAdId) {
        super(context, adSource, positionConfigItem, adListener, adWorkerParams, sceneAdId);
        // Uses the Activity behind the given context, or falls back to the top Activity. The
        // result can still be null, which isSupportCache and the banner load both check.
        activity = ActivityUtils.getActivityByContext(context);
        if (activity == null) {
            activity = ActivityUtils.getTopActivity();
        }
    }

    /**
     * 回调通知服务器参与竞价成功
     * */
    protected abstract void notifyBiddingWin();

    /**
     * 回调通知服务器竞价失败
     * @param reason 竞败原因
     * @param biddingLossEcpm 竞败后存储的竞胜价格
     * */
    protected abstract void notifyBiddingLoss(String reason, int biddingLossEcpm);

    /**
     * 是否为S2S竞价模式
     * */
    @Override
    protected boolean isBiddingModeS2s() {
        return bidMode == 1;
    }

    /**
     * 链接回传竞败通知
     */
    @Override
    protected void biddingECPMLoss(AdLoader loader) {
        super.biddingECPMLoss(loader);
        // The client-side loss notice goes only to bidding loaders that are not in S2S mode,
        // because S2S losses are reported through the URL in notifyLoss. The reason text depends
        // on whether the given loader's source type equals one fixed value, and winAdLoaderEcpmFen
        // is passed as the price.
        if (!isBiddingMode() || isBiddingModeS2s())
            return;
        String reason = StringDecoder.decode(loader.getSource().getSourceType().equals(StringDecoder.decode("")) ? "" : "");
        notifyBiddingLoss(reason, winAdLoaderEcpmFen);
    }

    /**
     * 链接回传竞胜通知
     */
    @Override
    protected void biddingECPMWin(AdLoader loader) {
        super.biddingECPMWin(loader);
        // Same gating as the loss path: the SDK win notice is sent only in client bidding mode.
        if (!isBiddingMode() || isBiddingModeS2s())
            return;
        notifyBiddingWin();
    }

    @Override
    protected void setAdvertisersEvent() {
        // Declared outside the try so the finally block can report whatever was collected. If
        // parsing fails after the first three fields were put, the catch returns, but finally
        // still copies those three, and the missing two read as null. If the lookup returns null,
        // brand stays null and nothing is set.
        JSONObject brand = null;
        try {// 这只是一个辅助功能，不应影响主流程，不抛出异常
            JSONObject json = (JSONObject) getAdvertisersInformation();
            if (json == null)
                return;
            brand = new JSONObject();
            brand.put(StringDecoder.decode(""), json.optString(StringDecoder.decode(""), null));
            brand.put(StringDecoder.decode(""), json.optString(StringDecoder.decode(""), null));
            brand.put(StringDecoder.decode(""), json.optString(StringDecoder.decode(""), null));
            // This value is a JSON string nested under one key and is parsed with a default when
            // the key is absent. A malformed string throws JSONException, which the catch below
            // handles.
            JSONObject nature = new JSONObject(json.optString(StringDecoder.decode(""), StringDecoder.decode("")));
            brand.put(StringDecoder.decode(""), nature.optString(StringDecoder.decode(""), null));
            brand.put(StringDecoder.decode(""), nature.optString(StringDecoder.decode(""), null));
        } catch (Throwable e) {
            e.printStackTrace();// 仅打印不抛出异常
            LogUtils.loge(null, StringDecoder.decode(""));
            return;
        } finally {
            if (brand != null) {//上报数据
                mStatisticsAdBean.setAdAppName(brand.optString(StringDecoder.decode(""), null));
                mStatisticsAdBean.setAdAppDeveloperName(brand.optString(StringDecoder.decode(""), null));
                mStatisticsAdBean.setAdAppPackageName(brand.optString(StringDecoder.decode(""), null));
                mStatisticsAdBean.setAdDesc(brand.optString(StringDecoder.decode(""), null));
                mStatisticsAdBean.setAdTitle(brand.optString(StringDecoder.decode(""), null));
            }
        }
    }

    /**
     * 竞胜通知服务端
     */
    @Override
    protected void biddingWinNotifyServer() {
        // Runs only for property 5 with S2S bidding and a URL from the server. The price
        // placeholder becomes lossAdLoaderEcpmFen, for example 1250 gives "1250", or an empty
        // string when that value is 0. The filled URL is stored back into winNotifyUrl.
        if (winNotifyUrl != null && property == 5 && bidMode == 1) {
            winNotifyUrl = winNotifyUrl.replace(PRICE_PLACEHOLDER, lossAdLoaderEcpmFen == 0 ? "" : String.valueOf(lossAdLoaderEcpmFen));
            NetRequest.requestBuilder(AdSdkConfig.getContext())
                    .url(winNotifyUrl)
                    .success(response -> logWinNotifySuccess(response))
                    .fail(error -> logWinNotifyError(error))
                    .build().request();
        }
    }

    /**
     * Both callbacks only log the outcome, and nothing is retried.
     */
    private void logWinNotifySuccess(String response) {
        LogUtils.logd(AD_LOG_TAG, StringDecoder.decode(""));
    }

    private void logWinNotifyError(VolleyError error) {
        LogUtils.logd(AD_LOG_TAG, StringDecoder.decode(""));
    }

    /**
     * 竞败通知服务端
     */
    @Override
    protected void biddingLossNotifyServer() {
        // Reports a loss to the server with the winner's source type name as the reason, the
        // winning price, and status code 1. Other callers use 3 when the banner gets no ad and 4
        // when the bid request fails.
        notifyLoss(DeviceUtils.sourceTypeName(winEcpmAdLoader.getSource().getSourceType()), winAdLoaderEcpmFen, 1);
    }

    protected void notifyLoss(String lossReason, int biddingLossEcpm, int statusCode) {
        // Same gating as the win URL. Price, reason and code are replaced in that order, and a
        // price of 0 becomes an empty value. The filled URL replaces lossNotifyUrl.
        if (lossNotifyUrl != null && property == 5 && bidMode == 1) {
            lossNotifyUrl = lossNotifyUrl
                    .replace(PRICE_PLACEHOLDER, biddingLossEcpm == 0 ? "" : String.valueOf(biddingLossEcpm))
                    .replace(LOSS_REASON_PLACEHOLDER, lossReason)
                    .replace(LOSS_CODE_PLACEHOLDER, String.valueOf(statusCode));
            LogUtils.logd(AD_LOG_TAG + StringDecoder.decode(""), StringDecoder.decode("") + lossNotifyUrl);
            NetRequest.requestBuilder(AdSdkConfig.getContext())
                    .url(lossNotifyUrl)
                    .success(response -> logLossNotifySuccess(response))
                    .fail(error -> logLossNotifyError(error))
                    .build().request();
        }
    }

    private void logLossNotifySuccess(String response) {
        LogUtils.logd(AD_LOG_TAG + StringDecoder.decode(""), StringDecoder.decode(""));
    }

    private void logLossNotifyError(VolleyError error) {
        LogUtils.logd(AD_LOG_TAG + StringDecoder.decode(""), StringDecoder.decode(""));
    }

    /**
     * 更新ecpm价格
     * @param ecpm ECPM
     * @param ecpmLevel eCPM 的相对价格档位
     */
    protected void updateEcpmPrice(int ecpm, String ecpmLevel) {
        // Picks the price by mode. For property 5 with S2S, it uses s2sEcpm, which is already
        // divided by 100 when the bid response is parsed. For property 5 with client bidding, it
        // uses the SDK eCPM divided by 100, so 850 gives 8.5, and it is skipped when the eCPM is
        // -1. For any other property, it parses ecpmLevel as a number, and a null or non-numeric
        // level is ignored by the empty catch.
        if (property == 5) {
            if (bidMode == 1) {
                if (s2sEcpm != null) {
                    setCurADSourceEcpmPrice(s2sEcpm);
                }
            } else {
                if (ecpm != -1) {
                    setCurADSourceEcpmPrice(ecpm / 100.0);
                }
            }
        } else {
            try {
                setCurADSourceEcpmPrice(Double.valueOf(ecpmLevel));
            } catch (Exception e) {

            }
        }
    }

    protected RewardVideoAD createRewardVideoAd(Context context, String posId, RewardVideoADListener listener, String s2sToken){
        // A value of 0 leaves volumeOn null, 1 turns the volume off, and any other nonzero value
        // turns it on.
        int configMutedStatus = mutedConfig;
        Boolean volumeOn = null;// null为“由手机来决定是否静音”
        if (configMutedStatus != 0) {
            boolean configIsMuted = configMutedStatus == 1;
            volumeOn = !configIsMuted;
        }
        RewardVideoAD ad;
        if (TextUtils.isEmpty(s2sToken)) {
            if (volumeOn == null) {
                ad = new RewardVideoAD(context, posId, listener);
            } else {
                ad = new RewardVideoAD(context, posId, listener, volumeOn);
            }
        } else {
            // The token constructor needs a boolean, so when no mute setting is configured it
            // passes true, meaning volume on.
            if (volumeOn != null) {
                ad = new RewardVideoAD(context,  posId, listener, volumeOn, s2sToken);
            } else {
                ad = new RewardVideoAD(context, posId, listener, true, s2sToken);
            }

        }
        // Attaches a user id and custom data for server-side reward verification, both built by
        // inherited methods.
        ad.setServerSideVerificationOptions(new ServerSideVerificationOptions.Builder()
                .setUserId(makeRewardCallbackUserid())
                .setCustomData(makeRewardCallbackExtraData())
                .build());
        return ad;
    }

    @Override
    protected AdSourceType getAdSourceType() {
        return AdSourceTypeOldDataManagement.findAdSourceTypeByAdSource(this);
    }

    public String getGdtAppId(){
        // Assumes the source is a GDTSource; any other source throws ClassCastException.
        return ((GDTSource) getSource()).getAppId();
    }

    @Override
    protected void loadAfterInit() {
        if (property == 5) {
            if (bidMode == 1) {
                // S2S竞价
                String buyerId = GDTAdSdk.getGDTAdManger().getBuyerId(new HashMap<>());
                AdInfoRequester.getInstance().requestBiddingInfo(getGdtAppId(), positionId, buyerId, new ResponseCallback<BiddingResponse>() {
                    private void handleBidResponse(BiddingResponse response) {
                        // A response that arrives after the load has timed out is ignored.
                        if (isTimeOut) {
                            return;
                        }
                        String bidToken = response.token;
                        List<BiddingResponse.BidGroup> groups = response.groups;
                        // Uses only the first detail of the first group. Its price string is
                        // divided by 100, so "1250" gives 12.5. Missing groups, details or price,
                        // or a parse failure, fall through to failOnMain with response.message as
                        // the code.
                        if (groups != null && !groups.isEmpty()) {
                            List<BiddingResponse.BidGroup.BidDetail> details = groups.get(0).details;
                            if (details != null && !details.isEmpty()) {
                                BiddingResponse.BidGroup.BidDetail bidDetail = details.get(0);
                                String ecpm = bidDetail.price;
                                if (ecpm != null) {
                                    try {
                                        Double price = Double.parseDouble(ecpm) / 100;
                                        loadAfterInitS2S(bidToken, price, bidDetail.bidToken, bidDetail.extra);
                                        return;
                                    } catch (Exception e) {
                                        //break here
                                    }
                                }
                            }
                        }

                        failOnMain(response.message, StringDecoder.decode(""));
                    }

                    // Failure handling is posted to the main thread, the same as the success path.
                    private void failOnMain(final String code, final String message) {
                        ThreadUtils.runOnMain(() -> handleFailure(code, message));
                    }

                    private void handleFailure(String code, String message) {
                        if (isTimeOut) {
                            return;
                        }
                        // Moves to the next loader, records the failure, and sends a loss notice
                        // with status code 4.
                        loadNext();
                        loadFailStat(code + StringDecoder.decode("") + message);
                        notifyLoss("", 0,4);
                    }


                    @Override
                    public void onSuccess(BiddingResponse response) {
                        ThreadUtils.runOnMain(() -> handleBidResponse(response));
                    }

                    @Override
                    public void onFail(String errorInfo) {
                        // A network failure is reported with code "504" and the error text as the
                        // message.
                        failOnMain(String.valueOf(504), errorInfo);
                    }
                });
            } else {
                // Clearing the token makes loadAfterInitNormalOrS2S build the ad with the plain
                // constructor.
                s2sToken = null;
                s2sEcpm = null;
                loadAfterInitNormalOrS2S();
            }
        } else {
            s2sToken = null;
            s2sEcpm = null;
            loadAfterInitNormalOrS2S();
        }
    }

    @Override
    public boolean isSupportCache() {
        // Caching is allowed only when an Activity was found at construction.
        return activity != null;
    }

    @Override
    protected INativeAdRender wrapperRender(INativeAdRender render) {
        return new NativeRenderWrapper(render);
    }

    @Override
    protected IInteractionAdRender wrapperRender(IInteractionAdRender render) {
        return new InteractionRenderWrapper(render);
    }
}
