/*
 * Tracks packages promoted by clicked ads until the system reports them installed, then reports
 * the statistics saved at click time with the install flag set. addInstall drops a package that is
 * already installed, otherwise stores a record and starts a check at once. startCheck does the
 * same for records restored from MMKV in the constructor. Checks run on one background handler
 * thread; each pass removes installed or already-recorded entries, saves the rest asynchronously,
 * and reposts itself after 60 seconds while any remain. After construction the map is changed only
 * inside methods synchronized on the singleton.
 */
package com.obraren.sceneadsdk;

import app.strings.StringDecoder;

import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.GsonUtils;
import com.google.gson.reflect.TypeToken;
import com.tencent.mmkv.MMKV;
import com.obraren.sceneadsdk.adcore.ad.statistics.bean.StatisticsAdBean;
import com.obraren.sceneadsdk.adcore.core.AdSdkConfig;
import com.obraren.sceneadsdk.adcore.utils.common.MMKVUtils;
import com.obraren.sceneadsdk.base.utils.log.LogUtils;
import com.obraren.sceneadsdk.base.utils.thread.TaskExecutor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 跟踪广告点击后应用安装状态的管理类
 * 待检测的应用记录保存在 MMKV 中，未安装时每 60 秒重新检测一次，检测到安装后上报
 */
public class InstallStatisticsManager {

    private static final String logTag = StringDecoder.decode("");
    private static final String storageKey = StringDecoder.decode("");
    private static final String secondaryTag = StringDecoder.decode("");

    /**
     * MMKV store opened once in the constructor; it is read there and written only by
     * saveToStorage.
     */
    private final MMKV mmkvStore;

    /**
     * Pending records keyed by package name, so a second click on the same package replaces the
     * earlier record and its statistics.
     */
    private final Map<String, InstallTrackRecord> pendingInstalls = new HashMap<>();

    /**
     * Null until the first scheduleCheck creates and starts it; it is then reused for every later
     * check.
     */
    private DelayedCheckThread checkThread;

    /**
     * Holder idiom: the JVM creates the instance on first use of getInstance, once, without
     * explicit locking.
     */
    private static class SingletonHolder {
        private static final InstallStatisticsManager INSTANCE = new InstallStatisticsManager();
    }

    public static InstallStatisticsManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Restores records left by an earlier run; an empty stored string, or JSON that parses to
     * null, leaves the map empty.
     */
    private InstallStatisticsManager() {
        mmkvStore = MMKVUtils.mmkvWithID(StringDecoder.decode(""));
        String str = mmkvStore.decodeString(StringDecoder.decode(""));
        if (!TextUtils.isEmpty(str)) {
            Map<String, InstallTrackRecord> map = GsonUtils.fromJson(str, new TypeToken<Map<String, InstallTrackRecord>>() {
            }.getType());
            if (map != null) {
                pendingInstalls.putAll(map);
            }
        }
    }

    /**
     * Does nothing when install statistics are disabled in AdSdkConfig or when info is null.
     */
    public void addInstall(AdInstallInfo info) {
        if (!AdSdkConfig.getConfig().isEnableAdClickStatisticsInstall()) {
            LogUtils.logi(logTag, StringDecoder.decode(""));
            return;
        }
        if (info == null) {
            return;
        }
        recordPendingInstall(info);
    }

    /**
     * Resumes checking for records restored at startup; it returns early when the feature is off
     * or nothing is pending.
     */
    public void startCheck() {
        if (!AdSdkConfig.getConfig().isEnableAdClickStatisticsInstall()) {
            LogUtils.logi(logTag, StringDecoder.decode(""));
            return;
        }
        if (pendingInstalls.isEmpty()) {
            LogUtils.logi(logTag, StringDecoder.decode(""));
            return;
        }
        scheduleCheck();
    }

    /**
     * Starts the thread only once; posting with delay 0 cancels any queued 60-second check, so the
     * next check runs right away.
     */
    private synchronized void scheduleCheck() {
        if (checkThread == null) {
            checkThread = new DelayedCheckThread(() -> {
                checkPendingInstalls();
            });
            checkThread.startHandler();
        }
        if (!pendingInstalls.isEmpty()) {
            LogUtils.logi(logTag, StringDecoder.decode(""));
            checkThread.postCheck(0);
        }
    }

    /**
     * Runs on the DelayedCheckThread; the lock keeps recordPendingInstall from changing the map
     * during the pass.
     */
    private synchronized void checkPendingInstalls() {
        if (pendingInstalls.isEmpty()) {
            LogUtils.logi(logTag, StringDecoder.decode(""));
            return;
        }
        LogUtils.logi(logTag, StringDecoder.decode(""));
        if (AdSdkConfig.isDebug()) {
            LogUtils.logi(logTag, StringDecoder.decode("") + pendingInstalls);
        }

        Iterator<String> iterator = pendingInstalls.keySet().iterator();
        // Keys are collected and removed after the loop, because calling remove on the map while
        // its keySet iterator is in use would throw ConcurrentModificationException.
        List<String> removeList = new ArrayList<>();
        while (iterator.hasNext()) {
            String packageName = iterator.next();
            InstallTrackRecord record = pendingInstalls.get(packageName);
            // Entries already marked as recorded are dropped without a second report.
            if (record.isInstallRecorded()) {
                LogUtils.logi(logTag, packageName + StringDecoder.decode(""));
                removeList.add(packageName);
                continue;
            }
            boolean isInstalled = AppUtils.isAppInstalled(packageName);
            if (isInstalled) {
                LogUtils.logi(logTag, packageName + StringDecoder.decode(""));
                String statisticsJson = record.getStatisticsJson();
                // A record with no click statistics is still removed, only without a report.
                if (statisticsJson != null) {
                    StatisticsAdBean bean = GsonUtils.fromJson(statisticsJson, StatisticsAdBean.class);
                    bean.setInstall(true);
                    ExceptionReporter.report(bean);
                }
                removeList.add(packageName);
                continue;
            }
            LogUtils.logi(logTag, packageName + StringDecoder.decode(""));
        }
        for (String packageName : removeList) {
            pendingInstalls.remove(packageName);
        }
        // Saves on every pass, even when nothing was removed.
        saveAsync();
        // Example: two pending packages, one now installed; it is reported and removed, and the
        // other is checked again 60_000 ms later.
        if (!pendingInstalls.isEmpty()) {
            LogUtils.logi(logTag, StringDecoder.decode(""));
            checkThread.postCheck(60_000);
        } else {
            LogUtils.logi(logTag, StringDecoder.decode(""));
        }
    }

    /**
     * Called from addInstall; the lock is the same monitor scheduleCheck takes, so the nested call
     * does not block.
     */
    private synchronized void recordPendingInstall(AdInstallInfo info) {
        InstallTrackRecord record = new InstallTrackRecord();
        String packageName = info.getPackageName();
        boolean isInstalled = AppUtils.isAppInstalled(packageName);
        // An app that is already installed at click time is not tracked.
        if (isInstalled) {
            LogUtils.logi(logTag, packageName + StringDecoder.decode(""));
            return;
        }
        record.setPackageName(packageName);
        record.setClickTime(info.getClickTime());
        record.setStatisticsJson(GsonUtils.toJson(info.bean)); // 保存点击时的统计数据，检测到安装后上报
        pendingInstalls.put(packageName, record);
        scheduleCheck();
    }

    /**
     * The write runs on TaskExecutor, off the caller's thread.
     */
    private void saveAsync() {
        TaskExecutor.getInstance().execute(() -> saveToStorage());
    }

    /**
     * Synchronized so the JSON snapshot of the map is taken while no check or record is changing
     * it.
     */
    private synchronized void saveToStorage() {
        mmkvStore.encode(secondaryTag, GsonUtils.toJson(pendingInstalls));
    }


    /**
     * HandlerThread whose handler runs the single shared check task.
     */
    private static class DelayedCheckThread extends HandlerThread {
        private final Runnable task;
        private Handler handler;

        public DelayedCheckThread(Runnable task) {
            super(StringDecoder.decode(""));
            this.task = task;
        }

        /**
         * getLooper waits until the started thread has prepared its looper, so start must come
         * first; a second start would throw, which the null check in scheduleCheck prevents.
         */
        private void startHandler() {
            start();
            if (handler == null) {
                handler = new Handler(getLooper());
            }
        }

        /**
         * Clearing every queued callback first keeps at most one check pending at a time.
         */
        private void postCheck(long delayMillis) {
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(task, delayMillis);
        }
    }

}
