/*
 * Posts a product lookup for one id to the URL that getUrl builds from urlPath. The body also
 * carries the product id reported by the IModuleSceneAdService found through ServiceLocator.
 */
package com.obraren.sceneadsdk.support.functions.jump;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.obraren.sceneadsdk.base.net.BaseNetRequest;
import com.obraren.sceneadsdk.base.services.IModuleSceneAdService;
import com.obraren.sceneadsdk.base.services.ServiceLocator;

import app.strings.StringDecoder;

import org.json.JSONObject;

public class ProductRequest extends BaseNetRequest {

    String urlPath = StringDecoder.decode("");

    protected ProductRequest(Context context) {
        super(context);
    }

    @Override
    protected String getBasePath() {
        return StringDecoder.decode("");
    }

    protected void fetchProduct(int id, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        String requestUrl = getUrl(urlPath);

        try {
            JSONObject params = new JSONObject();
            IModuleSceneAdService iModuleSceneAdService = ServiceLocator.get(IModuleSceneAdService.class);
            params.put(StringDecoder.decode(""), iModuleSceneAdService.getPrdId());
            params.put(StringDecoder.decode(""), id);

            // If building the body or the request throws, the exception is only printed and
            // neither listener is called.
            requestBuilder().url(requestUrl).json(params).success(listener).fail(errorListener).method(Request.Method.POST).build().request();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
