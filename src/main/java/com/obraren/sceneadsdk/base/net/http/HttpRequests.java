/*
 * Sends a signed, encrypted POST through one shared OkHttp client and hands the outcome to
 * Volley-style listeners on the main thread. postRequest builds a JSON header from device
 * parameters, adds a timestamp and a signature, and sends that whole JSON as a single header
 * value. The body wraps the caller's params in an outer object and is encrypted. The enqueued
 * callback decrypts the reply and reads an integer code: code 0 goes to the success listener, any
 * other code goes to the error listener as a StarbabaServerError, and a missing body or any thrown
 * exception becomes a ParseError. Each listener call is posted through ThreadUtils.runOnMain and
 * logged when logging is enabled.
 */
package com.obraren.sceneadsdk.base.net.http;

import app.strings.StringDecoder;

import android.content.Context;

import androidx.annotation.NonNull;

import com.android.volley.ParseError;
import com.android.volley.VolleyError;
import com.obraren.sceneadsdk.base.net.NetSeverUtils;
import com.obraren.sceneadsdk.base.net.StarbabaServerError;
import com.obraren.sceneadsdk.base.utils.thread.ThreadUtils;
import com.obraren.sceneadsdk.base.utils.log.LogUtils;
import com.obraren.sceneadsdk.encode.EncodeUtils;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpRequests {
    protected static final String TAG = StringDecoder.decode("");
    /**
     * Created on the first getClient call and reused for every request after that.
     */
    private static OkHttpClient client;

    /**
     * Logs the request method, URL, params, header JSON and exception message; it does nothing
     * when logging is off, so callers need no check of their own. A null params object is logged
     * as nothing.
     */
    private static void logError(@NonNull Call call, String header, JSONObject params, Exception exc) {
        if (LogUtils.isLogEnable()) {
            LogUtils.logv(TAG, StringDecoder.decode(""));
            LogUtils.logv(TAG, StringDecoder.decode(""));
            Request request = call.request();
            LogUtils.logv(TAG, StringDecoder.decode("") + request.method());
            LogUtils.logv(TAG, StringDecoder.decode("") + request.url());
            StringBuilder sb = new StringBuilder();
            sb.append(StringDecoder.decode(""));
            sb.append(params == null ? "" : params.toString());
            LogUtils.logv(TAG, sb.toString());
            LogUtils.logv(TAG, StringDecoder.decode("") + header);
            LogUtils.logv(TAG, StringDecoder.decode("") + exc.getMessage());
            LogUtils.logv(TAG, StringDecoder.decode(""));
        }
    }

    /**
     * Same layout as logError but prints the decrypted response JSON; it is used for both the
     * success path and the server-error path.
     */
    private static void logResponse(@NonNull Call call, String header, JSONObject params, JSONObject response) {
        if (LogUtils.isLogEnable()) {
            LogUtils.logv(TAG, StringDecoder.decode(""));
            LogUtils.logv(TAG, StringDecoder.decode(""));
            Request request = call.request();
            LogUtils.logv(TAG, StringDecoder.decode("") + request.method());
            LogUtils.logv(TAG, StringDecoder.decode("") + request.url());
            StringBuilder sb = new StringBuilder();
            sb.append(StringDecoder.decode(""));
            sb.append(params == null ? "" : params.toString());
            LogUtils.logv(TAG, sb.toString());
            LogUtils.logv(TAG, StringDecoder.decode("") + header);
            LogUtils.logv(TAG, StringDecoder.decode("") + response);
            LogUtils.logv(TAG, StringDecoder.decode(""));
        }
    }

    /**
     * The first call builds the client with a 30-second connect timeout, the shared event listener
     * factory and retry on connection failure; later calls return that same instance.
     */
    public static OkHttpClient getClient() {
        if (client == null) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder()
                    .connectTimeout(30, TimeUnit.SECONDS);
            builder.eventListenerFactory(HttpEventListener.getFactory());
            client = builder.retryOnConnectionFailure(true)
                    .build();
        }
        return client;
    }

    public static void postRequest(Context context, String url, final JSONObject params,
            final com.android.volley.Response.Listener<JSONObject> listener,
            final com.android.volley.Response.ErrorListener errorListener) {
        JSONObject header = NetSeverUtils.getHeaderParams(context);
        try {
            // The timestamp is added before signing so the signature covers it. The signature
            // field is put in only after sign returns, so it is not part of its own input.
            header.put(StringDecoder.decode(""), System.currentTimeMillis());
            header.put(StringDecoder.decode(""), EncodeUtils.sign(header));
        } catch (JSONException unused) {
        }
        // Captured once as a final string so the callback lambdas can log exactly the header that
        // was sent.
        final String headerString = header.toString();
        Headers.Builder builder = new Headers.Builder();
        // OkHttp's normal add rejects non-ASCII header values with an exception, so this variant
        // is needed because the JSON may carry such characters.
        builder.addUnsafeNonAscii(StringDecoder.decode(""), headerString);
        Request.Builder requestBuilder = new Request.Builder()
                .url(url)
                .headers(builder.build());
        // With null params no body is attached, so the request keeps Request.Builder's default
        // method, GET, instead of POST.
        if (params != null) {
            JSONObject requestData = new JSONObject();
            try {
                requestData.put(StringDecoder.decode(""), params);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The wrapped params are serialised, encrypted, and sent as the raw body with the
            // parsed media type.
            requestBuilder.post(RequestBody.create(MediaType.parse(StringDecoder.decode("")), EncodeUtils.encrypt(requestData.toString())));
        }
        // enqueue runs the callbacks on an OkHttp worker thread, which is why every listener call
        // below is posted to the main thread.
        getClient().newCall(requestBuilder.build())
                .enqueue(new Callback() {

                    private static void notifyFailure(Call call, String header, JSONObject params, IOException e, com.android.volley.Response.ErrorListener errorListener) {
                        HttpRequests.logError(call, header, params, e);
                        errorListener.onErrorResponse(new VolleyError(e.getMessage()));
                    }

                    private static void notifyParseError(Call call, String header, JSONObject params, Exception parseError, com.android.volley.Response.ErrorListener errorListener, VolleyError volleyError) {
                        HttpRequests.logError(call, header, params, parseError);
                        errorListener.onErrorResponse(volleyError);
                    }

                    private static void notifyEmptyBody(Call call, String header, JSONObject params, NullPointerException e, com.android.volley.Response.ErrorListener errorListener, VolleyError volleyError) {
                        HttpRequests.logError(call, header, params, e);
                        errorListener.onErrorResponse(volleyError);
                    }

                    private static void notifyServerError(Call call, String header, JSONObject params, JSONObject response, com.android.volley.Response.ErrorListener errorListener, StarbabaServerError starbabaServerError) {
                        HttpRequests.logResponse(call, header, params, response);
                        errorListener.onErrorResponse(starbabaServerError);
                    }

                    private static void notifySuccess(Call call, String header, JSONObject params, JSONObject response, com.android.volley.Response.Listener<JSONObject> listener) {
                        HttpRequests.logResponse(call, header, params, response);
                        // Only a nested object of the response reaches the listener; optJSONObject
                        // yields null when that key is missing or not an object.
                        listener.onResponse(response.optJSONObject(StringDecoder.decode("")));
                    }

                    @Override
                    public void onFailure(@NonNull final Call call, @NonNull final IOException e) {
                        // With no error listener, a transport failure is dropped without logging.
                        if (errorListener != null) {
                            ThreadUtils.runOnMain(() -> {
                                notifyFailure(call, headerString, params, e, errorListener);
                            });
                        }
                    }

                    @Override
                    public void onResponse(@NonNull final Call call, @NonNull final Response response) {
                        try {
                            ResponseBody body = response.body();
                            VolleyError volleyError;
                            if (body != null) {
                                // string() reads and closes the body. A decryption failure or
                                // malformed JSON throws here and lands in the catch block as a
                                // ParseError.
                                final JSONObject responseJson = new JSONObject(EncodeUtils.decrypt(body.string()));
                                // optInt returns 0 when the field is missing or not numeric, so a
                                // reply with no code, such as {}, takes the success branch.
                                final int code = responseJson.optInt(StringDecoder.decode(""));
                                if (code == 0) {
                                    if (listener != null) {
                                        ThreadUtils.runOnMain(() -> {
                                            notifySuccess(call, headerString, params, responseJson, listener);
                                        });
                                        return;
                                    }
                                    return;
                                }
                                final String message = responseJson.optString(StringDecoder.decode(""));
                                // Carries the server's non-zero code and message to the error
                                // listener, so callers can tell server rejections apart from
                                // transport or parse errors.
                                final StarbabaServerError starbabaServerError = new StarbabaServerError();
                                starbabaServerError.setErrorCode(code);
                                starbabaServerError.setMessage(message);
                                if (errorListener != null) {
                                    ThreadUtils.runOnMain(() -> {
                                        notifyServerError(call, headerString, params, responseJson, errorListener, starbabaServerError);
                                    });
                                    return;
                                }
                                return;
                            }
                            // A null body is turned into a ParseError that wraps a synthetic
                            // NullPointerException; copying its stack trace makes the error point
                            // here.
                            final NullPointerException nullPointerException = new NullPointerException(StringDecoder.decode(""));
                            volleyError = new ParseError(nullPointerException);
                            volleyError.setStackTrace(nullPointerException.getStackTrace());
                            if (errorListener != null) {
                                ThreadUtils.runOnMain(() -> {
                                    notifyEmptyBody(call, headerString, params, nullPointerException, errorListener, volleyError);
                                });
                            }
                        } catch (final Exception exc) {
                            // Catches failures from reading, decrypting and parsing the body; the
                            // stack trace is printed only when logging is enabled.
                            if (LogUtils.isLogEnable()) {
                                exc.printStackTrace();
                            }
                            final VolleyError parseError = new ParseError(exc);
                            parseError.setStackTrace(exc.getStackTrace());
                            if (errorListener != null) {
                                ThreadUtils.runOnMain(() -> {
                                    notifyParseError(call, headerString, params, exc, errorListener, parseError);
                                });
                            }
                        }
                    }
                });
    }
}
