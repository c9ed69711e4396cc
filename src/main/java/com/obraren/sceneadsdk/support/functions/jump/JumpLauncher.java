/*
 * Turns a positive numeric id into a URL by posting it through ProductRequest, and keeps each
 * reply in a per-id map. fetchUrl is the core path. Ids of zero or below fail at once, and cached
 * ids answer synchronously. Any other id waits for the network reply. launchById builds on
 * fetchUrl and either launches the URL or shows a short toast. getInstance hands out one shared
 * instance, and the cache lives as long as that object.
 */
package com.obraren.sceneadsdk.support.functions.jump;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obraren.sceneadsdk.adcore.core.launch.LaunchUtils;
import com.obraren.sceneadsdk.base.utils.toast.ToastUtils;

import app.strings.StringDecoder;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class JumpLauncher {

    private static volatile JumpLauncher instance;
    private ProductRequest fetcher;

    private Map<Integer, String> cache = new HashMap<>();

    private Context appContext;

    public JumpLauncher(Context context) {
        this.fetcher = new ProductRequest(context);
        appContext = context.getApplicationContext();
    }

    /**
     * Double-checked locking on the volatile field creates the instance once; a context passed on
     * later calls is ignored after that.
     */
    public static JumpLauncher getInstance(Context context) {
        if (instance == null) {
            synchronized (JumpLauncher.class) {
                if (instance == null) {
                    instance = new JumpLauncher(context);
                }
            }
        }

        return instance;
    }

    /**
     * A URL counts as success only when it is non-empty and also differs from the decoded constant
     * it is compared with; otherwise the callback gets false and null.
     */
    private void notifyResult(String url, LaunchCallback callback) {
        if (TextUtils.isEmpty(url) || url.equals(StringDecoder.decode(""))) {
            callback.onResult(false, null);
        } else {
            callback.onResult(true, url);
        }
    }

    public void launchById(int id) {
        fetchUrl(id, new LaunchCallback() {
            @Override
            public void onResult(boolean success, String url) {
                if (success) {
                    // The URL is wrapped between two decoded strings before LaunchUtils opens it
                    // with the application context.
                    LaunchUtils.launch(appContext, StringDecoder.decode("") + url + StringDecoder.decode(""));
                } else {
                    ToastUtils.makeText(appContext, StringDecoder.decode(""), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    public void fetchUrl(int id, LaunchCallback callback) {
        if (id <= 0) {
            callback.onResult(false, null);
            return;
        }

        // results are cached per id, including empty ones
        if (cache.containsKey(id)) {
            notifyResult(cache.get(id), callback);
            return;
        }

        fetcher.fetchProduct(id, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                String url = jsonObject.optString(StringDecoder.decode(""));
                // The reply is stored before it is checked, so a rejected URL is cached too, and
                // later calls for this id fail without sending a new request.
                cache.put(id, url);

                notifyResult(url, callback);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Network errors are not cached, so the next call for the same id sends the
                // request again.
                callback.onResult(false, null);
            }
        });
    }
}
