/*
 * Sends five kinds of withdraw-related POST calls. Each method builds a JSON body from its own
 * arguments and points the inherited request builder at a URL. It passes the caller's Volley
 * listeners through unchanged, so callers receive the raw JSON reply or error. Four methods target
 * the commerce host through NetSeverUtils.buildUrl; postReport alone uses the inherited getUrl and
 * sets a retry count. In every method, an exception while building the body stops the request
 * before it is sent, so no callback fires.
 */
package com.obraren.sceneadsdk.support.functions.withdraw.net;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.obraren.sceneadsdk.base.net.BaseNetRequest;
import com.obraren.sceneadsdk.base.net.NetSeverUtils;
import com.obraren.sceneadsdk.base.utils.log.LogUtils;

import app.strings.StringDecoder;

import org.json.JSONObject;

/**
 * 功能描述：<br>
 * 网络请求
 *
 */
public class WithdrawRequest extends BaseNetRequest {

    private static final String TAG = StringDecoder.decode("");

    public WithdrawRequest(Context context) {
        super(context);
    }

    /**
     * @param res    回调
     * @param err    错误回调
     */
    public void postWithdraw(int amount, String versionCode, String source, Response.Listener<JSONObject> res, Response.ErrorListener err) {
        // The host comes from getHostCommerceNew and the path from two decoded segments; the three
        // methods after this one follow the same pattern.
        String uri = NetSeverUtils.buildUrl(NetSeverUtils.getHostCommerceNew(), StringDecoder.decode(""), StringDecoder.decode(""));
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(StringDecoder.decode(""), versionCode);
            jsonObject.put(StringDecoder.decode(""), source);
            // The amount travels as an int, so this call cannot carry fractional values.
            jsonObject.put(StringDecoder.decode(""), amount);
            requestBuilder().url(uri).json(jsonObject).success(res).fail(err).method(Request.Method.POST).build().request();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @param res   回调
     * @param err   错误回调
     */
    public void postCode(String phone, Response.Listener<JSONObject> res, Response.ErrorListener err) {
        String uri = NetSeverUtils.buildUrl(NetSeverUtils.getHostCommerceNew(), StringDecoder.decode(""), StringDecoder.decode(""));
        try {
            JSONObject jsonObject = new JSONObject();
            // Only the phone field is sent, with no version or source fields, unlike postWithdraw.
            jsonObject.put(StringDecoder.decode(""), phone);
            requestBuilder().url(uri).json(jsonObject).success(res).fail(err).method(Request.Method.POST).build().request();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @param res  回调
     * @param err  错误回调
     */
    public void postBindInfo(String code, String wxOpenCode, Response.Listener<JSONObject> res, Response.ErrorListener err) {
        String uri = NetSeverUtils.buildUrl(NetSeverUtils.getHostCommerceNew(), StringDecoder.decode(""), StringDecoder.decode(""));
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(StringDecoder.decode(""), code);
            // Both values go in as given, so a null code or wxOpenCode leaves that key out of the
            // JSON body.
            jsonObject.put(StringDecoder.decode(""), wxOpenCode);
            requestBuilder().url(uri).json(jsonObject).success(res).fail(err).method(Request.Method.POST).build().request();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @param res         回调
     * @param err         错误回调
     */
    public void postQuery(String versionCode, Response.Listener<JSONObject> res, Response.ErrorListener err) {
        String uri = NetSeverUtils.buildUrl(NetSeverUtils.getHostCommerceNew(), StringDecoder.decode(""), StringDecoder.decode(""));
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(StringDecoder.decode(""), versionCode);
            requestBuilder().url(uri).json(jsonObject).success(res).fail(err).method(Request.Method.POST).build().request();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @param res    回调
     * @param err    错误回调
     */
    public void postReport(String action, Response.Listener<JSONObject> res, Response.ErrorListener err) {
        // Unlike the other four methods, the URL comes from the inherited getUrl rather than from
        // the commerce host helper.
        String uri = getUrl(StringDecoder.decode(""));
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(StringDecoder.decode(""), action);
            // retryCount(1) is set only on this call; the other methods keep whatever retry
            // default the builder has.
            requestBuilder().url(uri).json(jsonObject).success(res).fail(err).method(Request.Method.POST).retryCount(1).build().request();
        } catch (Exception e) {
            // Only this method also logs the failure through LogUtils under TAG before printing
            // the stack trace.
            LogUtils.loge(TAG, e);
            e.printStackTrace();
        }
    }

    @Override
    protected String getBasePath() {
        return StringDecoder.decode("");
    }
}
