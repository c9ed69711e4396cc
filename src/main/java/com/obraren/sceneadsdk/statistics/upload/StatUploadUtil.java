/*
 * Helpers for a cached statistics pipeline. newHandler and newHandlerWithCallback start a
 * dedicated HandlerThread and return a Handler bound to it. buildStat wraps an event name and JSON
 * content into a Stat stamped with the session id and cache time. buildUploadJson turns a batch of
 * Stat records into one upload object holding an events array, and parseEventNames reads the event
 * names back out of such an object.
 */
package com.obraren.sceneadsdk.statistics.upload;

import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.strings.StringDecoder;

import com.obraren.sceneadsdk.base.utils.SeqIdUtils;
import com.obraren.sceneadsdk.base.utils.TimeUtil;
import com.obraren.sceneadsdk.statistics.cache.repository.Stat;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 统计相关工具类
 */
public final class StatUploadUtil {

    /**
     * 创建一个新的Handler，如有需要，在外面添加Callback
     *
     * @param name 线程名称
     * @return 新的并且已经运行的Handler
     */
    @NonNull
    public static Handler newHandler(@NonNull String name) {
        // With a null callback, messages reach the Handler's own handleMessage or run as posted
        // Runnables.
        return newHandlerWithCallback(name, null);
    }

    /**
     * 创建一个新的Handler，如有需要，在外面添加Callback
     *
     * @param name     线程名称
     * @param callback 消息回调，如果为null，则采用默认方式
     * @return 新的并且已经运行的Handler
     */
    @NonNull
    public static Handler newHandlerWithCallback(@NonNull String name, @Nullable Handler.Callback callback) {
        // The thread is started before getLooper, which waits until the looper is ready. Nothing
        // here quits the looper, so the thread runs until the caller quits it.
        HandlerThread thread = new HandlerThread(name);
        thread.start();
        return new Handler(thread.getLooper(), callback);
    }

    /**
     * 构建统计的条目
     *
     * @param eventName 事件名称
     * @param content   统计内容
     * @return 统计条目
     */
    @NonNull
    public static Stat buildStat(String eventName, JSONObject content) {
        Stat stat = new Stat();
        stat.sessionId = SeqIdUtils.getSessionId();
        stat.eventName = eventName;
        // Null content is stored as an empty string, which buildUploadJson later turns into an
        // empty object.
        stat.content = content == null ? "" : content.toString();
        // buildUploadJson later subtracts this cache time from the current time to get how long
        // the stat waited.
        stat.statCacheTime = TimeUtil.getCurrentTime();
        // Both flags start false for every new Stat.
        stat.uploadEnable = false;
        stat.uploadSuccess = false;
        return stat;
    }

    /**
     * 解析事件名称
     *
     * @param jsonObject 上传的统计内容
     * @return 所有事件名称
     */
    @Nullable
    public static List<String> parseEventNames(JSONObject jsonObject) {
        // Null input, a missing events array and an empty array all return null, never an empty
        // list.
        if (jsonObject == null) {
            return null;
        }
        JSONArray events = jsonObject.optJSONArray(StringDecoder.decode(""));
        if (events == null || events.length() == 0) {
            return null;
        }
        List<String> eventNames = new ArrayList<>(events.length());
        for (int i = 0; i < events.length(); i++) {
            JSONObject event = events.optJSONObject(i);
            // optString gives "" for a missing name. Each array element adds one entry, so list
            // positions match the events array.
            eventNames.add(event.optString(StringDecoder.decode("")));
        }
        return eventNames;
    }

    /**
     * 根据需要上传的统计数据构建上传最终内容
     *
     * @param stats      需要上传的统计
     * @param uploadTime 本次统计的上传时间
     * @return 上传内容
     */
    @Nullable
    public static JSONObject buildUploadJson(List<Stat> stats, long uploadTime) {
        JSONObject jsonObject = new JSONObject();
        JSONArray eventArray = new JSONArray();
        try {
            // The current time and session id are read once, so every event in a batch shares
            // them.
            long nowTime = TimeUtil.getCurrentTime();
            String statMachineSessionId = SeqIdUtils.getSessionId();
            for (Stat stat : stats) {
                JSONObject eventObject = new JSONObject();
                eventObject.put(StringDecoder.decode(""), stat.eventName);
                eventObject.put(StringDecoder.decode(""), stat.sessionId);

                // 设置基础统计参数
                JSONObject content;
                if (TextUtils.isEmpty(stat.content)) {
                    content = new JSONObject();
                } else {
                    // Stored content that is not valid JSON throws here and aborts the whole loop,
                    // so the events array is never attached.
                    content = new JSONObject(stat.content);
                }
                // These three keys overwrite any same-named keys already in the stored content.
                content.put(StringDecoder.decode(""), statMachineSessionId);
                content.put(StringDecoder.decode(""), uploadTime);
                content.put(StringDecoder.decode(""), stat.sessionId);
                eventObject.put(StringDecoder.decode(""), content);

                // 设置统计缓存时间
                long cacheDuration = nowTime - stat.statCacheTime;
                eventObject.put(StringDecoder.decode(""), cacheDuration);
                eventArray.put(eventObject);
            }
            jsonObject.put(StringDecoder.decode(""), eventArray);
        } catch (JSONException e) {
            logError(StringDecoder.decode("") + e);
        }
        // The array key is present only if the loop finished, so any JSONException returns null.
        // An empty stats list returns an object with an empty events array.
        if (jsonObject.has(StringDecoder.decode(""))) {
            return jsonObject;
        } else {
            return null;
        }
    }

    /**
     * 异常日志，当前为空实现
     */
    public static void logError(String msg) {
    }

}
