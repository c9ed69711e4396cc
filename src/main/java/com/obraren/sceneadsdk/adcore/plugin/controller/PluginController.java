/*
 * Runs the plugin update cycle, only in the app's main process. startRequestPlugin fetches one
 * page of plugin entries through PluginRequester, then downloadPlugins starts a download for every
 * entry. A background task waits until each download has called back, then onDownloadFinished
 * reports the results, deletes plugin files outside the newly downloaded set, uploads the per-URL
 * result map once and posts the caller's runnable to the main thread. One lazily created instance
 * holds the state these steps share: the result map, the done and uploaded flags, and the last
 * requested page.
 */
package com.obraren.sceneadsdk.adcore.plugin.controller;

import android.content.Context;
import android.text.TextUtils;

import app.strings.StringDecoder;

import com.alibaba.fastjson.JSON;
import com.android.volley.VolleyError;
import com.obraren.sceneadsdk.PluginReporter;
import com.obraren.sceneadsdk.adcore.core.CoreUtils;
import com.obraren.sceneadsdk.adcore.plugin.PluginUtils;
import com.obraren.sceneadsdk.adcore.plugin.data.PluginListBean;
import com.obraren.sceneadsdk.base.net.ResponseCallback;
import com.obraren.sceneadsdk.base.net.ResultDispatcher;
import com.obraren.sceneadsdk.base.utils.thread.TaskExecutor;
import com.obraren.sceneadsdk.base.utils.thread.ThreadUtils;
import com.obraren.sceneadsdk.base.utils.log.LogUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 插件化逻辑操作对象
 */
public class PluginController{
    /**
     * Created with the application context; it sends the plugin list request.
     */
    private PluginRequester mRequester;//向服务端请求数据
    /**
     * Maps each plugin URL to whether its download succeeded. initDownloadResults sets every URL
     * to false first, and download callbacks then overwrite it.
     */
    private Map<String, Boolean> mDownloadResultList;//下载结果列表
    /**
     * Holds whichever context first created the singleton; onDownloadFinished and the upload
     * report use it.
     */
    private Context mContext;
    /**
     * Set to true once onDownloadFinished runs, even for an empty list, and never reset.
     */
    private boolean mIsDownloadDone;
    /**
     * Limits the result upload to once per instance, unless setHasUploadDoneList(false) clears it.
     */
    private boolean mIsHasUploadDoneList;
    private static PluginController instance = null;
    /**
     * Page from the last startRequestPlugin call, sent with the upload report.
     */
    private int mRequestPage;//当前数据请求的页面

    private PluginController(Context context) {
        this.mRequester = new PluginRequester(context.getApplicationContext());
        this.mDownloadResultList = new HashMap<>();
        this.mContext = context;
        this.mIsDownloadDone = false;
        this.mIsHasUploadDoneList = false;
    }

    /**
     * 删除当前插件文件目录下的所有插件文件
     */
    private void clearPluginFiles() {
        // Plugin directory from PluginUtils; if it is missing or is not a directory there is
        // nothing to clear.
        File file = new File(PluginUtils.getPluginFilePath(mRequester.getContext()));
        if (!file.exists() || !file.isDirectory()) {
            return;
        }

        File[] files = file.listFiles();
        // Deletes every entry without the suffix filter that deleteFiles applies.
        for (File pluginFile : files) {
            PluginFileManager.getInstance().deleteFile(pluginFile);
        }
    }

    /**
     * 下载插件文件
     * 下载完成回调顺序:批量下载，全部完成后上报一次，然后在主线程执行回调，删除不在列表中的插件文件
     */
    private void downloadPlugins(final Context context, List<PluginListBean> data, final Runnable successRunnable) {
        //初始化上传数据
        initDownloadResults(data);
        // Collects each URL for one summary log, written after all downloads have been started
        // rather than after they finish.
        StringBuilder logBuilder = new StringBuilder();

        PluginReporter.reportPluginList(context, data);

        if (data != null && data.size() > 0) {
            PluginReporter.reportDownloadStart(context, data);

            // Callbacks add to these lists and the waiting task reads them, so both are
            // synchronized lists.
            final List<String> filePaths = Collections.synchronizedList(new ArrayList<>());
            final List<String> failedList = Collections.synchronizedList(new ArrayList<>());


            // One count per entry, and each callback counts down exactly once, so the waiter
            // resumes only after every entry has succeeded or failed.
            final CountDownLatch countDownLatch = new CountDownLatch(data.size());
            // Failure count, used only in the summary log.
            final AtomicInteger count = new AtomicInteger(0);
            // Cleared only when a successful download reports no MD5; failed downloads leave it
            // unchanged.
            final AtomicBoolean isDownloadSuccess = new AtomicBoolean(true);
            for (final PluginListBean bean : data){
                logBuilder.append(bean.getUrl()).append("\r\n");
                PluginUtils.PluginDownloadCallback callback = new PluginUtils.PluginDownloadCallback() {
                    @Override
                    public void onDownloadSucceeded(String packageName,String targetFilePath, boolean hasMd5) {
                        if (!hasMd5) {
                            isDownloadSuccess.set(false);
                        }
                        filePaths.add(targetFilePath);
                        //记录下载结果
                        mDownloadResultList.put(bean.getUrl(),true);
                        File targetFile = new File(targetFilePath);
                        PluginDownloadRecorder.getInstance(context).recordResult(targetFile.getName(), packageName);
                        // Counts down last, so the waiter sees this entry's path and recorded
                        // result.
                        countDownLatch.countDown();
                    }

                    @Override
                    public void onDownloadFailed(String errorMessage) {
                        LogUtils.logw(StringDecoder.decode(""), StringDecoder.decode("") + errorMessage);
                        count.incrementAndGet();
                        failedList.add(bean.getUrl());
                        mDownloadResultList.put(bean.getUrl(), false);
                        //失败时上报错误信息
                        PluginReporter.reportDownloadError(context, errorMessage);
                        countDownLatch.countDown();
                    }
                };
                PluginUtils.downloadPluginFile(context, bean, callback);
            }

            // Waiting runs on a TaskExecutor task, so the caller is not blocked. With three
            // entries where two succeed and one fails, the latch reaches zero on the third
            // callback, and onDownloadFinished receives two paths and one failed URL.
            Runnable run = () -> {
                try {
                    countDownLatch.await();
                } catch (InterruptedException e) {
                    // An interrupt is only printed; processing goes on with whatever results have
                    // arrived.
                    e.printStackTrace();
                }
                LogUtils.logi(StringDecoder.decode(""), StringDecoder.decode("")
                    + filePaths.size() + StringDecoder.decode("")
                    + count.get() + StringDecoder.decode(""));

                onDownloadFinished(filePaths, failedList, isDownloadSuccess.get(), successRunnable);
            };

            TaskExecutor.execute(run);
        } else {
            // A null or empty list still finishes: the done flag is set, all plugin files are
            // cleared and results are uploaded, but no success runnable is passed.
            onDownloadFinished(null, null, false, null);
        }

        String log = logBuilder.toString();
        if (TextUtils.isEmpty(log)) {
            log = StringDecoder.decode("");
        }
        LogUtils.logi(StringDecoder.decode(""), StringDecoder.decode("") + log);
    }

    /**
     * Treats the first path's parent as the plugin directory, so all downloaded files are expected
     * to share it. Only files that isUnusedPluginFile flags are deleted.
     */
    private void deleteFiles(List<String> filePaths) {
        if (filePaths == null || filePaths.size() <= 0) {
            return;
        }

        File file = new File(filePaths.get(0));
        //获取文件父目录
        file = file.getParentFile();
        if (!file.exists() || !file.isDirectory()) {
            return;
        }

        File[] files = file.listFiles(candidate -> isUnusedPluginFile(filePaths, candidate));
        if (files == null || files.length <= 0) {
            return;
        }

        for (File targetFile : files) {
            PluginFileManager.getInstance().deleteFile(targetFile);
        }
    }

    /**
     * 声明获取该类的唯一实例的静态共有方法
     * @return PluginController
     */
    public static PluginController getIns(Context context) {
        // Later calls return the same instance and ignore their context argument.
        if (instance == null) {
            //同步锁
            synchronized (PluginController.class) {
                if (instance == null) {
                    instance = new PluginController(context);
                }
            }
        }
        return instance;
    }

    /**
     * 中心化处理插件下载完毕后的逻辑
     */
    private void onDownloadFinished(List<String> filePaths, List<String> failedList, final boolean allSuccess, final Runnable successRunnable) {
        // Both lists are null when nothing was requested.
        PluginReporter.reportDownloadDone(mContext, filePaths, failedList);

        if (filePaths != null && filePaths.size() > 0) {
            PluginReporter.reportInstallResult(mContext, filePaths, allSuccess);
        }

        mIsDownloadDone = true;
        // When no download succeeded, the whole plugin directory is cleared. Otherwise only files
        // outside the new set are removed.
        if (filePaths == null || filePaths.size() == 0) {
            clearPluginFiles();
        } else {
            deleteFiles(filePaths);
        }

        // Upload happens on the first completion only. Later cycles skip it unless the flag is
        // reset.
        if (!mIsHasUploadDoneList) {
            mIsHasUploadDoneList = true;
            uploadDownloadResults();
        }

        if (successRunnable != null) {
            // Runs only when a runnable was given; the empty-list path passes null.
            ThreadUtils.runOnMainThread(successRunnable);
        }
    }

    private boolean isMainProcess(Context context) {
        // The current process counts as the main process when its name equals the package name.
        String currentProcessName = CoreUtils.getProcessName(context);
        String mainProcessName = context.getPackageName();
        return TextUtils.equals(currentProcessName, mainProcessName);
    }

    /**
     * True only for a file that ends with one of two plugin suffixes and whose absolute path
     * matches none of the given paths, compared without case. Matching files are logged.
     */
    private static boolean isUnusedPluginFile(List<String> fileNames, File file) {
        String name = file.getAbsolutePath();
        boolean isPluginFile = name.endsWith(StringDecoder.decode("")) || name.endsWith(StringDecoder.decode(""));
        boolean found = false;
        for (String filePath :fileNames) {
            if (name.equalsIgnoreCase(filePath)) {
                found = true;
                break;
            }
        }

        if (!found && isPluginFile) {
            LogUtils.logi(StringDecoder.decode(""), StringDecoder.decode("") + name);
        }

        return isPluginFile && !found;
    }

    private void uploadDownloadResults(){
        // Sends the stored page together with the live result map.
        PluginReporter.reportUploadResult(mContext, mRequestPage, getPluginDownResultMap());
        setHasUploadDoneList(true);
    }
 
    private void initDownloadResults(List<PluginListBean> data) {
        // Entries that never call back keep the false written here.
        if (data == null || data.size() <= 0) {
            return;
        }
        for (PluginListBean bean : data) {
            mDownloadResultList.put(bean.getUrl(), false);
        }
    }

    /**
     * 获取下载结果Map,后期可根据该Map进行插件下载结果数据上传
     */
    public Map<String, Boolean> getPluginDownResultMap() {
        // Returns the live map, not a copy, so later downloads show up in it.
        return mDownloadResultList;
    }

    /**
     * 从服务端获取插件列表
     */
    public void requestPluginList(int page, final ResponseCallback<List<PluginListBean>> callback) {
        // Success and error responses go through static helpers that convert them into
        // ResponseCallback results.
        mRequester.requestPlugins(page,response-> PluginController.notifyPluginList(callback, response),error -> PluginController.notifyRequestFailure(callback, error));
    }

    /**
     * 获取插件下载完成状态
     */
    public boolean isDownloadDone() {
        return mIsDownloadDone;
    }

    public boolean isHasUploadDoneList() {
        return mIsHasUploadDoneList;
    }

    public void setHasUploadDoneList(boolean hasUploadDone) {
        this.mIsHasUploadDoneList = hasUploadDone;
    }

    public void startRequestPlugin(final Context context, int requestPage, Runnable successRunnable){
        // Stored before the process check, so the page is updated even when a non-main process
        // skips the request.
        mRequestPage = requestPage;

        if (!isMainProcess(context)) {
            return;
        }

        PluginReporter.reportRequestStart(context);

        requestPluginList(requestPage, new ResponseCallback<List<PluginListBean>>() {
            @Override
            public void onSuccess(List<PluginListBean> response) {
                PluginReporter.reportRequestDone(context);
                downloadPlugins(context, response, successRunnable);
            }

            @Override
            public void onFail(String errorMsg) {
                // A failed request is only logged; the done flag stays unchanged and
                // successRunnable is not run.
                LogUtils.loge(StringDecoder.decode(""), StringDecoder.decode("") + errorMsg);

            }
        });
    }

    /**
     * 处理请求结果 - 请求失败
     */
    private static void notifyRequestFailure(ResponseCallback<List<PluginListBean>> callback, VolleyError error) {
        ResultDispatcher.dispatchFailure(callback,error.getMessage());
    }

    /**
     * 处理请求结果 - 请求成功
     */
    private static void notifyPluginList(ResponseCallback<List<PluginListBean>> callback, JSONObject response) {
        // A null response is delivered as an empty list, which sends downloadPlugins down its
        // empty-list path.
        if(null == response){
            ResultDispatcher.dispatchSuccess(callback,new ArrayList<>());
            return;
        }
        try {
            // Reads one string field and parses it with fastjson into beans. A missing key raises
            // JSONException, which becomes a failure callback.
            ResultDispatcher.dispatchSuccess(callback,JSON.parseArray(response.getString(StringDecoder.decode("")), PluginListBean.class));
        } catch (JSONException e) {
            e.printStackTrace();
            ResultDispatcher.dispatchFailure(callback, e.getMessage());
        }
    }


}
