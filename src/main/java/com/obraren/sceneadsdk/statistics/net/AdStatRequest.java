/*
 * Network request for ad statistics built on BaseNetRequest, which supplies its base URL through
 * getBaseUrl. AdStatisticController calls its error-report entry point with Volley success and
 * error listeners.
 */
package com.obraren.sceneadsdk.statistics.net;

import app.strings.StringDecoder;

import android.content.Context;

import com.android.volley.Response;
import com.obraren.sceneadsdk.base.net.BaseNetRequest;

import org.json.JSONObject;

public class AdStatRequest extends BaseNetRequest {

    /**
     * 请求地址
     */
    private final String endpointPath = StringDecoder.decode("");

    /**
     * Protected, so only this package or subclasses can build it, and AdStatisticController passes
     * it the application context.
     */
    protected AdStatRequest(Context context) {
        super(context);
    }

    protected void sendErrorStat(int errorType, String code, String sa, String sid, String aid,
                                 Response.Listener<JSONObject> listener,
                                 Response.ErrorListener errorListener) {
    }

    @Override
    protected String getBaseUrl() {
        return StringDecoder.decode("");
    }

}
