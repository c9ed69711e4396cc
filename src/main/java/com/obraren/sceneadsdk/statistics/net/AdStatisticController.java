/*
 * Singleton that turns ad lifecycle events into a JSON payload and hands it to the third-party
 * statistics uploader. Every public event method goes through sendStatWithExtras with a fixed
 * event number: 0 show, 1 click, 2 install, 3 video, 4 download, 5 pre-download. The payload holds
 * the arguments, the caller's custom event map, a self-render object with the city from
 * ISdkConfigService, and any positive show or click counters. uploadEvent maps the number to an
 * event name, drops numbers without one, flattens a nested custom-parameter object and calls
 * execUpload. Load errors go separately through AdStatRequest.sendErrorStat.
 */
package com.obraren.sceneadsdk.statistics.net;

import app.strings.StringDecoder;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.android.volley.VolleyError;
import com.obraren.sceneadsdk.base.common.text.TaggedTextPair;
import com.obraren.sceneadsdk.base.services.ISdkConfigService;
import com.obraren.sceneadsdk.base.services.ServiceLocator;
import com.obraren.sceneadsdk.base.utils.log.LogUtils;
import com.obraren.sceneadsdk.statistics.third_party.ThirdPartyFactory;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 广告统计工具类
 */
public class AdStatisticController {

    /**
     * Holds the application context, so the singleton never keeps a caller's Activity alive.
     */
    private Context context;
    private AdStatRequest statRequest;
    /**
     * volatile so the double-checked locking in getInstance publishes a fully built object.
     */
    private volatile static AdStatisticController instance;

    /**
     * 构造函数，请使用getInstance函数获取工具类对象
     */
    private AdStatisticController(Context context) {
        this.context = context.getApplicationContext();
        this.statRequest = new AdStatRequest(context.getApplicationContext());
    }

    /**
     * Logs a fixed message; the response object itself is not written out.
     */
    private static void logDebug(JSONObject jsonObject) {
        LogUtils.logd(null, StringDecoder.decode(""));
    }

    /**
     * Appends the Volley error message to a fixed prefix.
     */
    private static void logVolleyError(VolleyError volleyError) {
        LogUtils.loge(null, StringDecoder.decode("") + volleyError.getMessage());
    }

    /**
     * 上传广告展示统计
     *
     * @param tagTextPair 广告的数据
     * @param from        广告位置标识
     * @param adapterName adName 广告id
     * @param adSort      一级展示样式
     * @param event       自定义事件参数
     */
    public void adShowed(TaggedTextPair tagTextPair, String from, String adapterName, int adSort, Map<String, Object> event) {
        // The pair's label is used as the ad id. sendStatWithExtras parses it as an int, so a
        // non-numeric label is sent as -1.
        sendStat(tagTextPair.getLabel(), from, adapterName, adSort, 0, tagTextPair, event);
    }

    /**
     * 上传广告展示统计
     *
     * @param tagTextPair 广告的数据
     * @param from        广告位置标识
     * @param adapterName adName 广告id
     * @param adSort      一级展示样式
     * @param event       自定义事件参数
     * @param selfReport  自渲染上报参数
     */
    public void adShowed(TaggedTextPair tagTextPair, String from, String adapterName, int adSort, Map<String, Object> event, Map<String, Object> selfReport) {
        // Passes the caller's self-render map straight through, and sendStatWithExtras adds a city
        // entry to that same map.
        sendStatWithExtras(tagTextPair.getLabel(), from, adapterName, adSort, 0, tagTextPair, event, selfReport);
    }


    /**
     * 上传广告点击统计
     *
     * @param tagTextPair 广告的数据
     * @param from        广告位置标识
     * @param adapterName adName 广告id
     * @param adSort      一级展示样式
     * @param event       自定义事件参数
     */
    public void adClicked(TaggedTextPair tagTextPair, String from, String adapterName, int adSort, Map<String, Object> event) {
        sendStat(tagTextPair.getLabel(), from, adapterName, adSort, 1, tagTextPair, event);
    }

    /**
     * 上传广告点击统计
     *
     * @param tagTextPair 广告的数据
     * @param from        广告位置标识
     * @param adapterName adName 广告id
     * @param adSort      一级展示样式
     * @param event       自定义事件参数
     * @param selfReport  自渲染上报参数
     */
    public void adClicked(TaggedTextPair tagTextPair, String from, String adapterName, int adSort, Map<String, Object> event, Map<String, Object> selfReport) {
        sendStatWithExtras(tagTextPair.getLabel(), from, adapterName, adSort, 1, tagTextPair, event, selfReport);
    }

    /**
     * 上传广告安装统计
     *
     * @param adId        adId 广告id
     * @param from        广告位置标识
     * @param adapterName adName 广告名
     * @param adSort      一级展示样式
     * @param event       自定义事件参数
     */
    public void adInstall(String adId, String from, String adapterName, int adSort, Map<String, Object> event) {
        // No tag pair is given, so the pair keys are left out. Event number 2 has no name in
        // uploadEvent, so nothing is uploaded.
        sendStat(adId, from, adapterName, adSort, 2, null, event);
    }

    /**
     * 上传广告下载请求统计
     *
     * @param adId        广告id
     * @param from        广告位置标识
     * @param adapterName adName 广告名
     * @param adSort      一级展示样式
     * @param event       自定义事件参数
     */
    public void adDownload(String adId, String from, String adapterName, int adSort, Map<String, Object> event) {
        sendStat(adId, from, adapterName, adSort, 4, null, event);
    }

    /**
     * 上传广告下载请求统计
     *
     * @param adId        广告id
     * @param from        广告位置标识
     * @param adSort      一级展示样式
     * @param event       自定义事件参数
     */
    public void adPreDownload(String adId, String from, int adSort, Map<String, Object> event) {
        // Pre-download carries no adapter name of its own, only a decoded constant.
        sendStat(adId, from, StringDecoder.decode(""), adSort, 5, null, event);
    }

    /**
     * 视频播放上传
     *
     * @param adId        广告id
     * @param from        广告位置标识
     * @param adapterName adName 广告名
     * @param adSort      一级展示样式
     * @param event       自定义事件参数
     */
    public void adVideo(String adId, String from, String adapterName, int adSort, Map<String, Object> event) {
        sendStat(adId, from, adapterName, adSort, 3, null, event);
    }

    /**
     * 调用sdk 统计
     *
     * @param tagTextPair   广告后缀的类型+id
     * @param event         自定义事件参数
     */
    private void sendStat(String adId, String from, String adName, int adSort, int uploadEventNo,
                          TaggedTextPair tagTextPair, Map<String, Object> event) {
        // Passes null extras, so sendStatWithExtras creates a fresh map for the city entry.
        sendStatWithExtras(adId, from, adName, adSort, uploadEventNo, tagTextPair, event, null);
    }

    private void sendStatWithExtras(String adId, String from, String adName, int adSort, int uploadEventNo,
                          TaggedTextPair tagTextPair, Map<String, Object> event, Map<String, Object> selfRender) {
        JSONObject jo = new JSONObject();
        // Stays -1 when adId is null or not a decimal int. For example, "123" gives 123 and "abc"
        // gives -1.
        int sourceInt = -1;
        try {
            sourceInt = Integer.parseInt(adId);
        } catch (Exception e) {
        }

        try {
            jo.put(StringDecoder.decode(""), sourceInt);
            jo.put(StringDecoder.decode(""), from);
            jo.put(StringDecoder.decode(""), uploadEventNo);
            jo.put(StringDecoder.decode(""), adName);
            // A zero or negative adSort is sent as an empty string; for example, 2 is sent as "2".
            jo.put(StringDecoder.decode(""), adSort > 0 ? String.valueOf(adSort) : "");
            // Picks one of two values depending on whether from equals one fixed placement string.
            jo.put(StringDecoder.decode(""), TextUtils.equals(from, StringDecoder.decode("")) ?
                    StringDecoder.decode("") : StringDecoder.decode(""));
            // Pair keys are only added when a TaggedTextPair is given, which is the show and click
            // paths.
            if (tagTextPair != null) {
                jo.put(StringDecoder.decode(""), tagTextPair.getFirst());
                jo.put(StringDecoder.decode(""), tagTextPair.getSecond());
            }
            if (event != null) {
                // Custom entries are written after the fixed keys, so a custom key with the same
                // name overwrites the fixed value.
                for (Map.Entry<String, Object> entry : event.entrySet()) {
                    jo.put(entry.getKey(), entry.getValue());
                }
            }
            if (selfRender == null) {
                selfRender = new HashMap<>();
            }
            // The city is always added, so the self-render object sent is never empty.
            selfRender.put(StringDecoder.decode(""), ServiceLocator.getService(ISdkConfigService.class).getCity());
            JSONObject joSelfRender = new JSONObject(selfRender);
            jo.put(StringDecoder.decode(""), joSelfRender);
            ISdkConfigService configService = ServiceLocator.getService(ISdkConfigService.class);
            int adShowTimes = configService.getAdShowTimes(context);
            // Each counter is only added when it is above zero.
            if (adShowTimes > 0) {
                jo.put(StringDecoder.decode(""), adShowTimes);
            }
            int adClickTimes = configService.getAdClickTimes(context);
            if (adClickTimes > 0) {
                jo.put(StringDecoder.decode(""), adClickTimes);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        uploadEvent(jo, uploadEventNo);
    }

    // 安装事件（2）没有对应的事件名，不上报
    private void uploadEvent(@NonNull JSONObject jsonObject, int uploadEventNo) {
        // An empty name means the event is skipped below.
        String newEventName = "";
        switch (uploadEventNo) {
            case 0:
                newEventName = StringDecoder.decode("");
                break;
            case 1:
                newEventName = StringDecoder.decode("");
                break;
            case 3:
                newEventName = StringDecoder.decode("");
                break;
            case 4:
                newEventName = StringDecoder.decode("");
                break;
            case 5:
                newEventName = StringDecoder.decode("");
                break;
            // Install (2) and any unlisted number leave the name empty.
            default:
                break;
        }

        if (TextUtils.isEmpty(newEventName)) {
            return;
        }
        // When a nested custom-parameter object is present, it is removed and its keys are copied
        // to the top level. Copied keys overwrite top-level keys of the same name.
        JSONObject customerParam = jsonObject.optJSONObject(StringDecoder.decode(""));
        if (null != customerParam) {
            jsonObject.remove(StringDecoder.decode("")); // 将自定义参数移除

            try {
                Iterator<String> iterator = customerParam.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    jsonObject.put(key, customerParam.opt(key)); // 将自定义参数打平到主json数据内
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // 上传sdk 上报数据
        ThirdPartyFactory.getStatistics().execUpload(context, newEventName, jsonObject);
    }

    /**
     * 广告加载错误上报
     */
    public void adErrorStat(int errorType, String code, String sa, String sid, String aid) {
        // Both listeners only log; the response is not used further.
        statRequest.sendErrorStat(errorType, code, sa, sid, aid,
                response -> {
                    logDebug(response);
                }, error -> {
                    logVolleyError(error);
                });
    }

    /**
     * Double-checked locking. Only the first call's context is used, and later context arguments
     * are ignored.
     */
    public static AdStatisticController getInstance(Context context) {
        if (instance == null) {
            synchronized (AdStatisticController.class) {
                if (instance == null) {
                    instance = new AdStatisticController(context);
                }
            }
        }
        return instance;
    }
}
