/*
 * Base for ad loaders that bid server-to-server: it always reports support for ECPM calculation
 * and S2S bidding. When a bid is lost or won, it flips the win/loss load-mode flags and records
 * the opposing loader. It then converts a price to fen (ecpm × 100) and calls the subclass's
 * notify hook. For loading, a subclass calls loadAfterInitS2S with the server's token, price and
 * notify URLs, then loadADWhenS2SSuccess to start timing and run the subclass's actual load.
 */
package com.obraren.sceneadsdk.adcore.ad.loader;

import app.strings.StringDecoder;

import android.content.Context;

import androidx.annotation.Keep;

import com.obraren.sceneadsdk.adcore.ad.data.PositionConfigBean;
import com.obraren.sceneadsdk.adcore.ad.loader.config.AdConfigManager;
import com.obraren.sceneadsdk.adcore.ad.source.AdSource;
import com.obraren.sceneadsdk.adcore.core.AdWorkerParams;
import com.obraren.sceneadsdk.adcore.core.IAdListener;
import com.obraren.sceneadsdk.base.utils.log.LogUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;

@Keep
public abstract class ABIDAdLoader extends AdLoader {
    /**
     * The win and loss notify URLs are set together with the token and price in loadAfterInitS2S.
     */
    protected String winNotifyUrl;
    protected String lossNotifyUrl;
    protected String s2sToken;
    protected Double s2sEcpm;

    protected AdLoader compareGroupAdLoader;

    /**
     * 是否竞价成功
     */
    @Deprecated
    protected boolean isBiddingSuccess;
    /**
     * 竞败时计算出的中标广告ecpm(分)
     */
    protected int winAdLoaderEcpmFen;
    /**
     * 竞败的广告对象
     */
    protected AdLoader lossAdLoader;
    /**
     * 中标的广告对象
     */
    protected AdLoader winEcpmAdLoader;
    /**
     * 竞价获胜时计算出的ecpm(分)
     */
    protected int lossAdLoaderEcpmFen;

    @Keep
    public ABIDAdLoader(Context context, AdSource adSource, PositionConfigBean.PositionConfigItem positionConfigItem, IAdListener adListener, AdWorkerParams adWorkerParams, String sceneAdId) {
        super(context, adSource, positionConfigItem, adListener, adWorkerParams, sceneAdId);
    }

    @Override
    public boolean isSupportCalculateECPM() {
        return true;
    }

    /**
     * 是否在服务端竞价模式
     *
     * @return true 是， false 否
     */
    @Override
    @Keep
    protected boolean isBiddingModeS2s() {
        // Fixed to true, so every subclass is treated as server-to-server bidding.
        return true;
    }

    @Keep
    @Override
    protected void biddingECPMLoss(AdLoader winEcpmAdLoader) {
        super.biddingECPMLoss(winEcpmAdLoader);
        // The super call always runs; the fields, flags and server notice change only when this
        // loader is in bidding mode.
        if (isBiddingMode()) {
            isBiddingSuccess = false;
            // Adds mode 8 and removes mode 4, the reverse of biddingECPMWin, so the two flags are
            // never set together by these methods.
            addLoadMode(8);
            removeLoadMode(4);
            this.winEcpmAdLoader = winEcpmAdLoader;
            // The winner's own ecpm is priced through the loss formula, so the value reported on
            // loss is floored to whole units before scaling.
            winAdLoaderEcpmFen = calculateWinEcpmFenWhenLoss(winEcpmAdLoader.getEcpmByProperty());
            LogUtils.logd(AD_LOG_TAG, StringDecoder.decode("") + this.winEcpmAdLoader.getEcpmByProperty() + StringDecoder.decode("") + winAdLoaderEcpmFen + StringDecoder.decode(""));
            LogUtils.logd(AD_LOG_TAG, StringDecoder.decode("") + this.getSource().getSourceType() + StringDecoder.decode("") + winAdLoaderEcpmFen + StringDecoder.decode(""));
            // Runs after winAdLoaderEcpmFen is set, so the subclass hook can read the computed
            // price.
            biddingLossNotifyServer();
            LogUtils.logd(AD_LOG_TAG, StringDecoder.decode("") + getSource().getSourceType() + StringDecoder.decode("") + positionId + StringDecoder.decode("") + winAdLoaderEcpmFen);
            loadFailStat(StringDecoder.decode(""));
        }
    }

    /**
     * 广告竞败上报
     */
    @Keep
    protected abstract void biddingLossNotifyServer();

    protected abstract void loadAfterInitNormalOrS2S();

    @Keep
    @Override
    protected void biddingECPMWin(AdLoader lossAdLoader) {
        super.biddingECPMWin(lossAdLoader);
        if (isBiddingMode()) {
            isBiddingSuccess = true;
            addLoadMode(4);
            removeLoadMode(8);
            this.lossAdLoader = lossAdLoader;
            // Despite its name, this field holds this loader's own winning price in fen.
            lossAdLoaderEcpmFen = calculateWinEcpmFenWhenWin();
            LogUtils.logd(AD_LOG_TAG, StringDecoder.decode("") + getSource().getSourceType() + StringDecoder.decode("") + lossAdLoaderEcpmFen + StringDecoder.decode(""));
            biddingWinNotifyServer();
            LogUtils.logd(AD_LOG_TAG, StringDecoder.decode("") + getSource().getSourceType() + StringDecoder.decode("") + positionId + StringDecoder.decode("") + lossAdLoaderEcpmFen);
        }
    }

    /**
     * 计算获胜的广告源的ecpm价(分)
     * 取 自身ecpm减去1-5分的随机值 与 竞败广告源ecpm加配置差值 中的较小者
     *
     * @return ecpm*100，分
     */
    @Keep
    protected int calculateWinEcpmFenWhenWin() {
        // The random value is an integer from 1 to 5. Example: own ecpm 10.00, loser 8.00, delta
        // 0.50 and random 3 give min(9.97, 8.50) = 8.50, which becomes 850 fen. With no loser
        // recorded, own ecpm is used on both sides, and intValue truncates the fraction.
        BigDecimal winEcpmDelta = AdConfigManager.getInstance().getWinEcpmDelta();
        double random = Math.floor(Math.random() * 5 + 1);
        double lossAdEcpm = lossAdLoader != null ? lossAdLoader.getEcpmByProperty() : getEcpmByProperty();
        return BigDecimal.valueOf(
                Math.min(
                        (getEcpmByProperty() - random * 0.01), (winEcpmDelta.doubleValue() + lossAdEcpm)
                )
        ).multiply(BigDecimal.valueOf(100)).intValue();

    }

    /**
     * 读取全局配置的竞价差值，计算获胜的广告源的ecpm价(分)
     *
     * @return (ecpm+差值)取整后*100，分
     */
    @Keep
    protected int calculateWinEcpmFenWhenLoss(double lossAdEcpm) {
        // Example: ecpm 12.34 plus delta 0.50 gives 12.84, which is rounded down to 12 before
        // scaling, so the result is 1200. Every result is a multiple of 100.
        BigDecimal lossEcpmDelta = AdConfigManager.getInstance().getLossEcpmDelta();
        return BigDecimal.valueOf(lossAdEcpm).add(lossEcpmDelta).setScale(0, RoundingMode.DOWN).multiply(BigDecimal.valueOf(100)).intValue();
    }

    protected void loadADWhenS2SSuccess() {
        LogUtils.logd(AD_LOG_TAG, StringDecoder.decode("") + getSource().getSourceType() + StringDecoder.decode("") + positionId + StringDecoder.decode(""));
        // Timing starts before the subclass load, so the measured time covers the whole load.
        startCountTime();
        loadAfterInitNormalOrS2S();
    }

    /**
     * 保存服务端竞价结果，并通知服务端竞价获取价格成功
     */
    @Keep
    protected void loadAfterInitS2S(String s2sToken, Double s2sEcpm, String winNotifyUrl, String lossNotifyUrl) {
        // The values are stored before the price is set and the timeout is reset, so the hooks
        // called from biddingS2SGetPriceSuccess already see them.
        this.s2sToken = s2sToken;
        this.s2sEcpm = s2sEcpm;
        this.winNotifyUrl = winNotifyUrl;
        this.lossNotifyUrl = lossNotifyUrl;
        setCurADSourceEcpmPrice(s2sEcpm);
        resetLoadAdTimeOutHandler();
        biddingS2SGetPriceSuccess();
    }


    @Keep
    protected abstract void biddingWinNotifyServer();
}
