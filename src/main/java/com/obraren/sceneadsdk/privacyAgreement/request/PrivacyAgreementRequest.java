/*
 * Singleton network client that posts a privacy agreement record as JSON to the commerce host.
 * getUrl joins that host, the value from getFunName and a path. uploadPrivacyRecord builds the
 * body and sends it with Volley's POST method, and it only logs success or failure, so callers get
 * no result.
 */
package com.obraren.sceneadsdk.privacyAgreement.request;

import app.strings.StringDecoder;

import android.text.TextUtils;

import com.android.volley.Request;
import com.obraren.sceneadsdk.adcore.core.AdSdkConfig;
import com.obraren.sceneadsdk.base.net.BaseNetRequest;
import com.obraren.sceneadsdk.base.net.NetSeverUtils;
import com.obraren.sceneadsdk.base.utils.log.LogUtils;

import org.json.JSONObject;

/**
 * 隐私协议上传接口
 */
public class PrivacyAgreementRequest extends BaseNetRequest {


    /**
     * Protected so that instances come from getInstance. The application is read from AdSdkConfig
     * when the holder class first builds the instance.
     */
    protected PrivacyAgreementRequest() {
        super(AdSdkConfig.getApplication());
    }

    public static PrivacyAgreementRequest getInstance() {
        return PrivacyAgreementRequest.InstanceHolder.INSTANCE;
    }

    @Override
    protected String getUrl(String path) {
        return NetSeverUtils.buildUrl(NetSeverUtils.getHostCommerceNew(),
                getFunName(), path);
    }

    /**
     * 上传隐私协议记录
     */
    public void uploadPrivacyRecord(String privacyCategory, String remark, String result) {
        String url = getUrl(StringDecoder.decode(""));
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(StringDecoder.decode(""), privacyCategory);
            // remark is optional, and a null or empty remark leaves its key out, while category
            // and result are put unconditionally.
            if (!TextUtils.isEmpty(remark)) {
                jsonObject.put(StringDecoder.decode(""), remark);
            }
            jsonObject.put(StringDecoder.decode(""), result);

            requestBuilder().url(url)
                    .json(jsonObject)
                    .success(response -> {
                        LogUtils.logd(StringDecoder.decode(""),
                                StringDecoder.decode(""));
                    })
                    .fail(error -> {
                        // The failure text appends error.getMessage(), which can be null.
                        String msg = StringDecoder.decode("")
                                + error.getMessage();
                        LogUtils.logd(StringDecoder.decode(""), msg);
                    }).method(Request.Method.POST)
                    .build()
                    .request();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected String getFunName() {
        return StringDecoder.decode("");
    }

    /**
     * The holder defers building the instance until getInstance first runs, and class loading
     * makes it one shared instance.
     */
    private static class InstanceHolder {
        private static final PrivacyAgreementRequest INSTANCE = new PrivacyAgreementRequest();
    }
}
