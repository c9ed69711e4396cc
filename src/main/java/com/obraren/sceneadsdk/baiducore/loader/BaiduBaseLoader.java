/*
 * Shared base for the Baidu loaders. It turns the SDK's eCPM text into a price and remembers the
 * result of that parse in a single field. Later it maps that remembered state to the description
 * sent when a bid loses. Show failures are forwarded to the listener with an error code when the
 * listener supports one.
 */
package com.obraren.sceneadsdk.baiducore.loader;

import android.content.Context;

import androidx.annotation.Nullable;

import com.obraren.sceneadsdk.adcore.ad.data.PositionConfigBean;
import com.obraren.sceneadsdk.adcore.ad.loader.AdLoader;
import com.obraren.sceneadsdk.adcore.ad.source.AdSource;
import com.obraren.sceneadsdk.adcore.core.AdWorkerParams;
import com.obraren.sceneadsdk.adcore.core.IAdListener;
import com.obraren.sceneadsdk.adcore.core.IAdListener2;
import com.obraren.sceneadsdk.adcore.core.bean.ErrorInfo;

import app.strings.StringDecoder;

/**
 * 百度加载器基类，提供 ecpm 解析与竞价状态
 */
abstract class BaiduBaseLoader extends AdLoader {

    /**
     * Double.MIN_VALUE, the smallest positive double rather than a negative number, marks that
     * parseEcpm has never run; -1 and -2 mark empty and unparseable text.
     */
    private double ecpmPrice = Double.MIN_VALUE;
    public BaiduBaseLoader(Context context,
            AdSource adSource,
            PositionConfigBean.PositionConfigItem positionConfigItem,
            IAdListener adListener,
            AdWorkerParams adWorkerParams,
            String sceneAdId) {
        super(context, adSource, positionConfigItem, adListener, adWorkerParams, sceneAdId);
    }

    /**
     * 解析ecpm
     *
     * @param ecpmText ecpm文本
     * @return ecpm / 100；文本为空返回 -1，解析失败返回 -2
     */
    final double parseEcpm(@Nullable String ecpmText) {
        if (ecpmText == null || ecpmText.isEmpty()) {
            ecpmPrice = -1;
        } else {
            try {
                ecpmPrice = Double.parseDouble(ecpmText);
                // Prices arrive in hundredths, so "1250" becomes 12.5.
                ecpmPrice /= 100;
            } catch (Exception ignore) {
                ecpmPrice = -2;
            }
        }
        return ecpmPrice;
    }

    /**
     * 按 ecpm 解析状态选取竞价失败时上报的描述
     *
     * @return 描述
     */
    final String describeEcpmState() {
        String state;
        // Exact == comparison works because the sentinels are assigned literally; any parsed
        // price, and also the -2 parse failure, fall through to the last branch.
        if (ecpmPrice == -1) {
            state = StringDecoder.decode("HwIB");
        } else if (ecpmPrice == Double.MIN_VALUE) {
            if (isBidding()) {
                state = StringDecoder.decode("HAIA");
            } else {
                state = StringDecoder.decode("FAIA");
            }
        } else {
            state = StringDecoder.decode("HwID");
        }
        return state;
    }

    /**
     * 是否为竞价
     *
     * @return true：竞价；false：普通瀑布流
     */
    final boolean isBidding() {
        // Property value 5 is the one the code treats as bidding; every other value counts as a
        // waterfall request.
        return property == 5;
    }

    protected void notifyShowFailed(int code, String message) {
        if (adListener != null) {
            // IAdListener2 receives the code and message wrapped in an ErrorInfo, while a plain
            // IAdListener only learns that showing failed.
            if (adListener instanceof IAdListener2) {
                IAdListener2 adListener2 = (IAdListener2) adListener;
                adListener2.onAdShowFailed(new ErrorInfo(code, message));
            } else {
                adListener.onAdShowFailed();
            }
        }
    }

    @Override
    public boolean isSupportCalculateECPM() {
        return true;
    }

}
