/*
 * Posts a config request to the ad server and hands the parsed AdConfig back through a
 * ResponseCallback. One lazily created instance, bound to the SDK's application context, is shared
 * by all callers. requestConfig builds the JSON body and sends it as a POST through the network
 * builder. It routes the Volley success or failure to parseSuccess or failFromError.
 */
package com.obraren.sceneadsdk.toutiao;

import app.strings.StringDecoder;

import com.alibaba.fastjson.JSON;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.obraren.sceneadsdk.adcore.core.AdSdkConfig;
import com.obraren.sceneadsdk.base.net.NetSeverUtils;
import com.obraren.sceneadsdk.base.net.BaseNetRequest;
import com.obraren.sceneadsdk.base.net.NetRequestBuilder;
import com.obraren.sceneadsdk.base.net.ResponseCallback;

import java.util.ArrayList;

import org.json.JSONObject;

public final class ConfigFetcher extends BaseNetRequest {

    private ConfigFetcher() {
        super(AdSdkConfig.getApplication());
    }

    public static ConfigFetcher getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * This is the holder idiom. The JVM initializes this class, and with it the instance, only on
     * the first getInstance call, and class initialization is thread-safe.
     */
    private static class SingletonHolder {
        private static final ConfigFetcher instance = new ConfigFetcher();
    }

    @Override
    protected String getPath() {
        return null;
    }

    /**
     * The method returns at once. The callback is called later from the network layer.
     */
    public final void requestConfig(String bidToken,
                                    String sceneAdId,
                                    String positionId,
                                    final ResponseCallback<AdConfig> callback) {

        ConfigRequest request = new ConfigRequest();
        // 字段名 a、b 即序列化后的 JSON 键
        request.a = bidToken;
        request.b = new ArrayList<>();
        // The single list entry joins the client identifier, sceneAdId and positionId in that
        // order, with decoded strings between them.
        request.b.add(StringDecoder.decode("") + AdSdkConfig.getClientIdentifier() + StringDecoder.decode("") + sceneAdId + StringDecoder.decode("") + positionId);

        String url = NetSeverUtils.getUrl(NetSeverUtils.getBaseHost(), StringDecoder.decode(""), StringDecoder.decode(""));
        try {
            // The request is serialized with fastjson and then reparsed as an org.json JSONObject,
            // because the builder's json() takes that type.
            JSONObject requestObj = new JSONObject(JSON.toJSONString(request));
            NetRequestBuilder.newBuilder(context)
                    .url(url)
                    .json(requestObj)
                    .method(Request.Method.POST)
                    .success(json -> parseSuccess(callback, json))
                    .fail(error -> failFromError(callback, error))
                    .build()
                    .request();
        } catch (Exception e) {

        }
    }

    private static void parseSuccess(ResponseCallback callback, JSONObject json) {
        // The whole response is parsed into AdConfig. A null result is reported as a failure, so
        // onSuccess never receives null.
        AdConfig adConfig = JSON.parseObject(json.toString(), AdConfig.class);
        if (adConfig == null) {
            callback.onFail(StringDecoder.decode(""));
            return;
        }

        callback.onSuccess(adConfig);
    }

    private static void failFromError(ResponseCallback  callback, VolleyError error) {
        // Only the Volley error's message is passed on, and Throwable.getMessage can return null.
        callback.onFail(error.getMessage());
    }

}
