/*
 * Fetches the preload resource configuration with a GET request to a URL built once from the
 * server base URL. The JSON reply is parsed into PreloadConfig, and success or failure reaches the
 * caller's callback through ResultDispatcher.
 */
package com.obraren.sceneadsdk.adcore.predownload;

import android.content.Context;

import app.strings.StringDecoder;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.obraren.sceneadsdk.base.net.NetRequest;
import com.obraren.sceneadsdk.base.net.NetSeverUtils;
import com.obraren.sceneadsdk.base.net.ResponseCallback;
import com.obraren.sceneadsdk.base.net.ResultDispatcher;
import com.obraren.sceneadsdk.base.utils.log.LogUtils;

import org.json.JSONObject;

/**
 * 预加载请求部分
 */
public class PreDownloadRepository {
    /**
     * Volatile so double-checked creation in getInstance publishes a fully built instance.
     */
    private static volatile PreDownloadRepository sInstance;
    private static final String TAG = StringDecoder.decode("");
    private String preloadUrl;

    private PreDownloadRepository() {
        String baseUrl = NetSeverUtils.getBaseUrl();
        // Built once in the constructor, so later base URL changes do not reach the shared
        // instance.
        preloadUrl = baseUrl + StringDecoder.decode("") + StringDecoder.decode("");
    }

    public static PreDownloadRepository getInstance(){
        if(null == sInstance){
            synchronized (PreDownloadRepository.class){
                if(null == sInstance){
                    sInstance = new PreDownloadRepository();
                }
            }
        }
        return sInstance;
    }

    /**
     * 获取预加载资源配置
     */
    public void getPreloadConfig(Context context, ResponseCallback<PreloadConfig> callback){
        // Returns without waiting; the result arrives through the onSuccess or onError lambdas.
        NetRequest.with(context)
                .url(preloadUrl)
                .method(Request.Method.GET)
                .onSuccess(response -> PreDownloadRepository.onConfigLoaded(callback, response))
                .onError(error -> PreDownloadRepository.notifyError(callback, error))
                .build()
                .execute();
    }

    private static void notifyError(ResponseCallback<PreloadConfig> callback, VolleyError error) {
        // The caller only sees the VolleyError's message text.
        ResultDispatcher.dispatchFailure(callback,error.getMessage());
    }

    /**
     * Logs the raw response and the parsed config, then dispatches the config as the success
     * result.
     */
    private static void onConfigLoaded(ResponseCallback<PreloadConfig> callback, JSONObject response) {
        LogUtils.logi(null, StringDecoder.decode("") + response.toString());
        PreloadConfig config = PreloadConfig.parseJson(response);
        LogUtils.logi(null, StringDecoder.decode("") + config);
        ResultDispatcher.dispatchSuccess(callback, config);
    }
}
