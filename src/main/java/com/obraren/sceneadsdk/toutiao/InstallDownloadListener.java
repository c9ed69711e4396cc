/*
 * Download callback for app-download ads that builds InstallAppData from the loader's scene id,
 * position, source type and ad type. On the first progress event of each download run, it sets the
 * file path and asks InstallReminderManager to scan. The downloadActive flag limits this to once
 * per run, and failure or completion clears the flag so a restarted download scans again.
 */
package com.obraren.sceneadsdk.toutiao;

import app.strings.StringDecoder;

import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.obraren.sceneadsdk.adcore.ad.loader.AdLoader;
import com.obraren.sceneadsdk.adcore.installReminder.InstallReminderManager;
import com.obraren.sceneadsdk.adcore.installReminder.data.InstallAppData;
import com.obraren.sceneadsdk.base.utils.log.LogUtils;

/**
 * 穿山甲下载回调
 */
public class InstallDownloadListener implements TTAppDownloadListener {

    /**
     * 是否正在下载中
     */
    private boolean downloadActive = false;

    /**
     * Stays null when the loader is null, and then no scan is ever requested.
     */
    private InstallAppData installAppData;

    public InstallDownloadListener(AdLoader adLoader) {
        if (adLoader != null) {
            installAppData = new InstallAppData();
            installAppData.setAdPlacement(adLoader.getSceneAdId());
            installAppData.setAdResourceId(adLoader.getPositionId());
            if (adLoader.getSource() != null) {
                installAppData.setAdSource(adLoader.getSource().getSourceType());
            }
            installAppData.setAdType(String.valueOf(adLoader.getAdType()));
        }
    }

    @Override
    public void onIdle() {

    }

    @Override
    public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
        // Progress events repeat many times, so the flag lets this block run once until a failure
        // or finish resets it.
        if (!downloadActive) {
            downloadActive = true;
            recordDownload(fileName, appName);

            if (installAppData != null) {
                installAppData.setFilePath(fileName);
                InstallReminderManager.getInstance().scan(installAppData);
            }
        }
    }

    @Override
    public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {

    }

    @Override
    public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
        downloadActive = false;
    }

    @Override
    public void onDownloadFinished(long totalBytes, String fileName, String appName) {
        recordDownload(fileName, appName);
        // Cleared so a later download through this listener triggers a new scan.
        downloadActive = false;

    }

    @Override
    public void onInstalled(String fileName, String appName) {
        // Installation is only logged, with the file name and app name joined.
        String log = fileName + StringDecoder.decode("") + appName;
        LogUtils.loge(StringDecoder.decode(""), log);
    }

    private void recordDownload(String fileName, String appName) {
    }
}
