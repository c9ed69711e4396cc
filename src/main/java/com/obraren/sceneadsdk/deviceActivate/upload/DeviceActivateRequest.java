/*
 * Sends two kinds of POST request to the SDK server: a device-info upload and an activation
 * report. Both build their URL from the base URL, this class's endpoint and a per-call path. The
 * device-info body carries install time, user agents and developer, USB-debug and VPN flags, plus
 * location, SIM readiness and push token when the SDK params and privacy state allow them. After
 * each upload, the install time is compared with the value cached at construction; only a changed
 * time is stored and sent as a tracking event.
 */
package com.obraren.sceneadsdk.deviceActivate.upload;

import android.content.Context;
import android.text.TextUtils;

import app.strings.StringDecoder;

import com.android.volley.Request;
import com.android.volley.Response;
import com.blankj.utilcode.util.PhoneUtils;
import com.obraren.sceneadsdk.adcore.core.AdSdkConfig;
import com.obraren.sceneadsdk.base.net.NetSeverUtils;
import com.obraren.sceneadsdk.base.net.BaseNetRequest;
import com.obraren.sceneadsdk.base.net.NetRequestBuilder;
import com.obraren.sceneadsdk.base.utils.device.Machine;
import com.obraren.sceneadsdk.base.utils.network.NetworkUtils2;
import com.obraren.sceneadsdk.base.utils.prefs.SpCache;
import com.obraren.sceneadsdk.base.utils.log.LogUtils;
import com.obraren.sceneadsdk.deviceActivate.ActivateManager;
import com.obraren.sceneadsdk.privacyAgreement.PrivacyAgreement;
import com.obraren.sceneadsdk.sensorsdata.SensorsDataTracker;
import com.obraren.sceneadsdk.sensorsdata.format.DateFormatUtil;

import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设备激活请求
 */
public class DeviceActivateRequest extends BaseNetRequest {

    /**
     * Preferences store for the last reported install time, opened with the application from
     * AdSdkConfig rather than the constructor's context.
     */
    private SpCache cache;
    /**
     * Loaded once in the constructor and updated by reportInstallTime, so later uploads from this
     * instance compare against the newest value.
     */
    private long lastInstallTime;

    public DeviceActivateRequest(Context context) {
        super(context);
        cache = new SpCache(AdSdkConfig.getApplication(), StringDecoder.decrypt(""));
        lastInstallTime = cache.getLong(StringDecoder.decrypt(""));
    }

    @Override
    protected String getEndpoint() {
        return StringDecoder.decrypt("");
    }

    @Override
    protected String buildUrl(String endpoint) {
        // The parameter is used as the per-call path after getEndpoint(), not as a replacement for
        // it.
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
            long installTime = Machine.getInstallTime(context);
            body.put(StringDecoder.decrypt(""), installTime);
            String userAgent = Machine.getUserAgentWeb();
            String userAgentHttp = Machine.getUserAgentHttp();
            if (!TextUtils.isEmpty(userAgent)) {
                // URL-encoded with the platform default charset before going into the JSON body; a
                // null or empty user agent is left out entirely.
                body.put(StringDecoder.decrypt(""), URLEncoder.encode(userAgent));
            }
            if (!TextUtils.isEmpty(userAgentHttp)) {
                body.put(StringDecoder.decrypt(""), URLEncoder.encode(userAgentHttp));
            }
            // Location keys are added only when location attribution is on and Machine returns an
            // array; indices 0 and 1 go to two separate keys.
            if (AdSdkConfig.getParams().isEnableLocationAttribution()) {
                // 经纬度
                double[] location = Machine.getLocation(context);
                if (location != null) {
                    body.put(StringDecoder.decrypt(""), location[0]);
                    body.put(StringDecoder.decrypt(""), location[1]);
                }
            }

            // 开发者模式
            body.put(StringDecoder.decrypt(""), Machine.isOpenDevelopmentSettings(context));
            // usb调试
            body.put(StringDecoder.decrypt(""), Machine.isOpenUsbDebug(context));
            body.put(StringDecoder.decrypt(""), NetworkUtils2.isVpnConnected());

            // SIM readiness and push token each have their own privacy check; when blocked, the
            // key is dropped entirely rather than sent as false.
            if (!PrivacyAgreement.PrivacyState.isSimInfoBlocked()) {
                body.put(StringDecoder.decrypt(""), PhoneUtils.isSimCardReady());
            }

            // 获取push  token
            if (!PrivacyAgreement.PrivacyState.isPushInfoBlocked()) {
                String pushToken = ActivateManager.getInstance().getPushToken();
                if (!TextUtils.isEmpty(pushToken)) {
                    // The single token is sent wrapped in a one-element JSON array.
                    JSONArray array = new JSONArray();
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
            // reportInstallTime runs as soon as request() returns, independent of the listener
            // callbacks; an exception earlier in the block skips both.
            netRequest.request();
            reportInstallTime(installTime);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 上保存并上报新安装时间
     *
     * @param newInstallTime 安装时间
     */
    private void reportInstallTime(long newInstallTime) {
        // With a cached 1000 and a new 1000 nothing happens; a new 2000 replaces both the field
        // and the cache and sends one event.
        if (newInstallTime != lastInstallTime) {
            lastInstallTime = newInstallTime;
            cache.putLong(StringDecoder.decrypt(""), newInstallTime);
            JSONObject object = new JSONObject();
            try {
                object.put(StringDecoder.decrypt(""), AdSdkConfig.getReportId());
                // lastInstallTime already holds the new value here, so the event carries the new
                // install time formatted by DateFormatUtil.
                object.put(StringDecoder.decrypt(""), DateFormatUtil.formatDate(lastInstallTime, null));
                SensorsDataTracker.getInstance().track(StringDecoder.decrypt(""), object);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 激活上报
     *
     * @param activationType 激活类型
     */
    public void reportActivation(String activationType) {
        // Fire-and-forget: no success or failure listener is attached, and the caller gets no
        // result.
        String url = buildUrl(StringDecoder.decrypt(""));
        try {
            JSONObject body = new JSONObject();
            // The body pairs a constant true flag with the caller's activation type.
            body.put(StringDecoder.decrypt(""), true);
            body.put(StringDecoder.decrypt(""), activationType);
            LogUtils.logd(StringDecoder.decrypt(""), StringDecoder.decrypt("") + activationType);
            NetRequestBuilder netRequest = NetRequestBuilder.newBuilder(context)
                    .url(url)
                    .json(body)
                    .method(Request.Method.POST)
                    .build();

            netRequest.request();
            // The tracking event goes out right after request() returns, whatever the network
            // outcome; its own JSONException is caught separately from the request.
            JSONObject object = new JSONObject();
            try {
                object.put(StringDecoder.decrypt(""), AdSdkConfig.getReportId());
                object.put(StringDecoder.decrypt(""), activationType);
                SensorsDataTracker.getInstance().track(StringDecoder.decrypt(""), object);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
