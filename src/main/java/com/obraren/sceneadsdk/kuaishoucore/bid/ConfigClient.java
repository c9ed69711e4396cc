/*
 * Posts a bid token and one position id to the ad server and parses the reply into a BidResponse.
 * A single instance is built on the application from AdSdkConfig, so that application must be
 * available before first use. The host comes from NetSeverUtils, and the path comes from decoded
 * constants.
 */
package com.obraren.sceneadsdk.kuaishoucore.bid;

import app.strings.StringDecoder;

import com.alibaba.fastjson.JSON;
import com.android.volley.Request;
import com.obraren.sceneadsdk.adcore.core.AdSdkConfig;
import com.obraren.sceneadsdk.base.net.NetSeverUtils;
import com.obraren.sceneadsdk.base.net.BaseNetRequest;
import com.obraren.sceneadsdk.base.net.ResponseCallback;
import com.obraren.sceneadsdk.base.net.NetRequestBuilder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigClient extends BaseNetRequest {


    protected ConfigClient() {
        super(AdSdkConfig.getApplication());
    }

    @Override
    protected String getPath() {
        return StringDecoder.decode("");
    }

    @Override
    protected String getBaseUrl() {
        return NetSeverUtils.getBaseHost();
    }


    /**
     * Holder idiom: the instance is created on the first getInstance call, and class loading makes
     * that one-time creation thread-safe.
     */
    private static class Holder {
        private static final ConfigClient instance = new ConfigClient();
    }


    public static ConfigClient getInstance() {
        return Holder.instance;
    }


    /**
     * The request carries the token in field a and a one-item list b whose item holds the position
     * id. It is serialised with fastjson and re-read as a JSONObject for the builder. A successful
     * reply is parsed into BidResponse. Network errors and JSON conversion errors both reach
     * onFail with only a message.
     */
    public final void requestConfig(String bidToken, String positionId, ResponseCallback<BidResponse> callback) {

        try {
            String realUrl = getUrl(StringDecoder.decode(""));

            ConfigRequest configRequest = new ConfigRequest();
            configRequest.a = bidToken;
            ConfigRequest.ConfigItem item = new ConfigRequest.ConfigItem();
            item.a = positionId;
            List<ConfigRequest.ConfigItem> list = new ArrayList<>();
            list.add(item);
            configRequest.b = list;

            JSONObject jsonObject = new JSONObject(JSON.toJSONString(configRequest));

            NetRequestBuilder.requestBuilder(context)
                    .url(realUrl)
                    .json(jsonObject)
                    .method(Request.Method.POST)
                    .success(response -> {
                        callback.onSuccess(JSON.parseObject(response.toString(), BidResponse.class));
                    })
                    .fail(volleyError -> {
                        callback.onFail(volleyError.getMessage());
                    }).build().request();
        } catch (JSONException e) {
            callback.onFail(e.getMessage());
        }

    }

}
