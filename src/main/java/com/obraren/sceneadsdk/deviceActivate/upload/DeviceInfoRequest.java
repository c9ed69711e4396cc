/*
 * Posts a device-info body to the server and reports failures with a code and message, each to its
 * own path under this class's endpoint. The upload gathers user agents, install time and
 * developer-mode, USB-debug and VPN flags, plus SIM readiness and push token unless the privacy
 * state blocks them. Unlike the activation upload, it sends no location and keeps no cached
 * install time. Any exception while building a request is printed, and that request is not sent.
 */
package com.obraren.sceneadsdk.deviceActivate.upload;

import app.strings.StringDecoder;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.Response;
import com.blankj.utilcode.util.PhoneUtils;
import com.obraren.sceneadsdk.base.net.NetSeverUtils;
import com.obraren.sceneadsdk.base.net.BaseNetRequest;
import com.obraren.sceneadsdk.base.net.NetRequestBuilder;
import com.obraren.sceneadsdk.base.utils.device.Machine;
import com.obraren.sceneadsdk.base.utils.network.NetworkUtils2;
import com.obraren.sceneadsdk.base.utils.log.LogUtils;
import com.obraren.sceneadsdk.deviceActivate.ActivateManager;
import com.obraren.sceneadsdk.privacyAgreement.PrivacyAgreement;

import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 设备信息请求
 */
public class DeviceInfoRequest extends BaseNetRequest {

    public DeviceInfoRequest(Context context) {
        super(context);
    }

    @Override
    protected String getEndpoint() {
        return StringDecoder.decrypt("");
    }

    @Override
    protected String buildUrl(String endpoint) {
        return NetSeverUtils.getUrl(NetSeverUtils.getBaseUrl(), getEndpoint(), endpoint);
    }

    /**
     * 上传设备信息
     *
     * @param listener      成功监听
     * @param errorListener 失败监听
     */
    public void uploadDeviceInfo(Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {

        String url = buildUrl(StringDecoder.decrypt(""));
        try {
            JSONObject body = new JSONObject();

            String userAgent = Machine.getUserAgentWeb();
            String userAgentHttp = Machine.getUserAgentHttp();

            // Each user agent is URL-encoded with the platform default charset; a null or empty
            // value leaves its key out.
            if (!TextUtils.isEmpty(userAgent)) {
                body.put(StringDecoder.decrypt(""), URLEncoder.encode(userAgent));
            }
            if (!TextUtils.isEmpty(userAgentHttp)) {
                body.put(StringDecoder.decrypt(""), URLEncoder.encode(userAgentHttp));
            }

            long installTime = Machine.getInstallTime(context);
            body.put(StringDecoder.decrypt(""), installTime);

            // 开发者模式
            body.put(StringDecoder.decrypt(""), Machine.isOpenDevelopmentSettings(context));

            // usb调试
            body.put(StringDecoder.decrypt(""), Machine.isOpenUsbDebug(context));

            body.put(StringDecoder.decrypt(""), NetworkUtils2.isVpnConnected());

            // A blocked privacy flag omits the key rather than sending false; the push token is
            // added only when it is non-empty.
            if (!PrivacyAgreement.PrivacyState.isSimInfoBlocked()) {
                body.put(StringDecoder.decrypt(""), PhoneUtils.isSimCardReady());
            }

            // 获取push  token
            if (!PrivacyAgreement.PrivacyState.isPushInfoBlocked()) {
                String pushToken = ActivateManager.getInstance().getPushToken();
                if (!TextUtils.isEmpty(pushToken)) {
                    JSONArray array = new JSONArray();
                    // Sent as a one-element array holding the single token.
                    array.put(pushToken);
                    body.put(StringDecoder.decrypt(""), array);
                }
            }
            LogUtils.logd(StringDecoder.decrypt(""), StringDecoder.decrypt("") + body.toString());
            // 上报设备信息
            NetRequestBuilder netRequest = NetRequestBuilder.newBuilder(context)
                    .url(url)
                    .json(body)
                    .success(listener)
                    .fail(errorListener)
                    .method(Request.Method.POST)
                    .build();
            // Success and failure reach the caller only through the listeners passed in; nothing
            // else is recorded here.
            netRequest.request();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 上报失败错误
     *
     * @param code 错误code
     */
    public void reportFailure(int code, String msg) {
        // Builds the body from the given code and message and posts it to the failure path.
        String url = buildUrl(StringDecoder.decrypt(""));
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(StringDecoder.decrypt(""), code);
            jsonObject.put(StringDecoder.decrypt(""), msg);
            // Uses the inherited requestBuilder() instead of NetRequestBuilder.newBuilder; both
            // outcomes are only logged, so the caller gets no callback.
            requestBuilder().url(url)
                    .json(jsonObject)
                    .success(response -> LogUtils.logd(StringDecoder.decrypt(""), StringDecoder.decrypt("") + code + StringDecoder.decrypt("") + msg + StringDecoder.decrypt("")))
                    .fail((error) -> LogUtils.logd(StringDecoder.decrypt(""), StringDecoder.decrypt("") + error.getMessage()))
                    .method(Request.Method.POST)
                    .build()
                    .request();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
