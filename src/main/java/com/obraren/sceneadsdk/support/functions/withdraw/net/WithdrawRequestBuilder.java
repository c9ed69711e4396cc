/*
 * Builds one withdraw POST in stages. begin creates a fresh request builder and an empty params
 * object. The setters and put then attach listeners and fields, and sendEncrypted, submitPrimary
 * or submitSecondary finishes the request. Calls must follow this order, because checkNotNull
 * throws NullPointerException when begin has not run since the last send. send clears both fields,
 * so each begin covers exactly one request. A Volley error reaches the error listener as a
 * WithdrawError with code 11, and a JSON reply goes straight to the success listener.
 */
package com.obraren.sceneadsdk.support.functions.withdraw.net;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obraren.sceneadsdk.base.net.BaseNetRequest;
import com.obraren.sceneadsdk.base.net.NetRequest;
import com.obraren.sceneadsdk.base.net.NetSeverUtils;
import com.obraren.sceneadsdk.base.utils.log.LogUtils;
import com.obraren.sceneadsdk.encode.AESUtils;
import com.obraren.sceneadsdk.support.functions.withdraw.ResultListener;
import com.obraren.sceneadsdk.support.functions.withdraw.data.WithdrawError;

import app.strings.StringDecoder;

import org.json.JSONException;
import org.json.JSONObject;

public class WithdrawRequestBuilder extends BaseNetRequest implements WithdrawCallback {

    private JSONObject params;

    private NetRequest.Builder request;

    private ResultListener<WithdrawError> errorListener;
    private ResultListener<JSONObject> successListener;

    public WithdrawRequestBuilder(Context context) {
        super(context);
    }

    /**
     * Guards the staged state; the message of the thrown exception is a decoded constant.
     */
    private void checkNotNull(@Nullable Object target) {
        if (target == null) {
            throw new NullPointerException(StringDecoder.decode(""));
        }
    }

    // sends the pending request and resets the builder state
    private void send(String url) {
        // Nulling both fields after request() makes any further setter, put or send fail until
        // begin runs again.
        request.method(Request.Method.POST).url(url).json(params).build().request();
        request = null;
        params = null;
    }

    public WithdrawRequestBuilder begin() {
        request = requestBuilder();
        params = new JSONObject();

        return this;
    }

    @Override
    protected String getBasePath() {
        return StringDecoder.decode("");
    }

    /**
     * A null listener is skipped silently and does not even require begin; otherwise the Volley
     * failure is wrapped into a WithdrawError carrying Volley's message.
     */
    public WithdrawRequestBuilder setErrorListener(ResultListener<WithdrawError> listener) {
        if (listener == null) {
            return this;
        }

        checkNotNull(request);

        errorListener = listener;

        request.fail(new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // The field is read when the callback fires, so setting a new error listener after
                // a later begin also redirects failures of a request already sent.
                if (errorListener != null) {
                    errorListener.onResult(new WithdrawError(11, volleyError.getMessage()));
                }
            }
        });

        return this;
    }

    public WithdrawRequestBuilder put(String key, Object value) {
        checkNotNull(params);

        try {
            // A JSONException, such as one from a NaN or infinite double, is logged, the key is
            // skipped, and the chain continues.
            params.put(key, value);
        } catch (JSONException e) {
            LogUtils.loge(StringDecoder.decode(""), e);
        }

        return this;
    }

    public WithdrawRequestBuilder setSuccessListener(ResultListener<JSONObject> listener) {
        if (listener == null) {
            return this;
        }

        checkNotNull(request);

        this.successListener = listener;

        request.success(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                if (successListener != null) {
                    successListener.onResult(jsonObject);
                }
            }
        });

        return this;
    }

    /**
     * Type, money, oidInType and the account (only when it is non-empty) go into a separate JSON
     * object. That object is encrypted with AESUtils and placed in params under one key, beside
     * any fields added earlier with put.
     */
    public void sendEncrypted(String account, int type, double money, int oidInType) {
        checkNotNull(request);

        String uri = buildUrl(StringDecoder.decode(""));
        try {
            JSONObject json = new JSONObject();
            json.put(StringDecoder.decode(""), type);
            json.put(StringDecoder.decode(""), money);
            json.put(StringDecoder.decode(""), oidInType);

            if (!TextUtils.isEmpty(account)) {
                json.put(StringDecoder.decode(""), account);
            }

            // the payload is sent AES-encrypted in a single field
            String encryptedResult = AESUtils.encrypt(json.toString());
            params.put(StringDecoder.decode(""), encryptedResult);
        } catch (Exception e) {
            // If JSON building or encryption fails, the request is still sent, just without the
            // encrypted field.
            e.printStackTrace();
        }

        send(uri);
    }

    /**
     * Joins the commerce host, this class's getBasePath and the given interface name.
     */
    protected String buildUrl(String interfaceName) {
        return NetSeverUtils.buildUrl(NetSeverUtils.getHostCommerceNew(), getBasePath(), interfaceName);
    }

    /**
     * Sends params exactly as put built them to a fixed decoded endpoint; submitSecondary differs
     * only in that endpoint.
     */
    public void submitPrimary() {
        checkNotNull(request);

        send(buildUrl(StringDecoder.decode("")));
    }

    public void submitSecondary() {
        checkNotNull(request);

        send(buildUrl(StringDecoder.decode("")));
    }
}
