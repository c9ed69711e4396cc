/*
 * Coordinates APK downloads for ad offers through a lazily created singleton. On first use it
 * records each download URL in a bean map and hooks one shared download listener plus a broadcast
 * receiver private to the app. It then either launches the installed app, installs an already
 * downloaded file, or starts a new download. Download events flow from DownloadUtils into the
 * listener, which refreshes or cancels a per-URL custom notification and reports statistics;
 * completion also passes the file to the install reminder. A separate preDownload path fetches a
 * bounded list of packages one at a time, each finished task starting the next.
 */
package com.obraren.sceneadsdk.adcore.ad.adsources.zhike_ad.controller;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;
import android.widget.RemoteViews;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import app.strings.StringDecoder;

import com.obraren.sceneadsdk.DownloadListener2;
import com.obraren.sceneadsdk.R;
import com.obraren.sceneadsdk.adcore.ad.adsources.zhike_ad.data.AdPlanDto;
import com.obraren.sceneadsdk.adcore.ad.adsources.zhike_ad.data.PreDownloadDto;
import com.obraren.sceneadsdk.adcore.ad.adsources.zhike_ad.download.ZhikeDownloadBean;
import com.obraren.sceneadsdk.adcore.ad.adsources.zhike_ad.download.DownloadUtils;
import com.obraren.sceneadsdk.adcore.ad.adsources.zhike_ad.download.ZhikeDownloadTracker;
import com.obraren.sceneadsdk.adcore.installReminder.InstallReminderManager;
import com.obraren.sceneadsdk.adcore.installReminder.data.InstallAppData;
import com.obraren.sceneadsdk.adcore.utils.common.FormatUtils;
import com.obraren.sceneadsdk.base.utils.device.DeviceUtils;
import com.obraren.sceneadsdk.base.utils.toast.ToastUtils;
import com.obraren.sceneadsdk.base.utils.log.LogUtils;
import com.obraren.sceneadsdk.statistics.net.AdStatisticController;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 利用FileDownloader下载apk
 */
public class ZhikeDownloadManager {
    /**
     * 通知栏按钮广播的action
     */
    private static final String downloadAction = StringDecoder.decode("");
    /**
     * 通知栏按钮intent的额外数据（下载链接）
     */
    private static final String extraDownloadId = StringDecoder.decode("");
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully constructed instance
     * to other threads.
     */
    private volatile static ZhikeDownloadManager sInstance;
    /**
     * Holds the application context taken in the constructor, so the long-lived singleton keeps no
     * reference to an Activity.
     */
    private final Context context;

    /**
     * URLs whose download asked for a notification; updateNotification returns early for any URL
     * not in this set. Both writer and reader hold the downloadBeans lock.
     */
    private Set<String> notifiedKeys = new HashSet<>();

    /**
     * Keyed by download URL, and the first entry wins because addDownload returns on a known URL.
     * Listener callbacks resolve their bean here and skip statistics when none is found.
     */
    private final Map<String, ZhikeDownloadBean> downloadBeans = new HashMap<>();

    /**
     * Set once registerListeners has added the listener and receiver; no shown code resets it.
     */
    private volatile boolean receiverRegistered;

    /**
     * One listener serves every download; each callback gets the URL and looks up its bean, so
     * downloads started elsewhere without a bean only get notification handling.
     */
    private DownloadListener2 downloadListener = new DownloadListener2() {
        @Override
        public void onDownloadStart(String downloadUrl) {
            updateNotification(downloadUrl);
            ZhikeDownloadBean bean = downloadBeans.get(downloadUrl);
            if (bean != null) {
                downloadStatistics(StringDecoder.decode(""), bean.getPackageName());
            }
        }

        @Override
        public void onDownloadError(String downloadUrl) {
            // Error and completion remove the progress notification instead of redrawing it.
            cancelNotification(downloadUrl);
            ZhikeDownloadBean bean = downloadBeans.get(downloadUrl);
            if (bean != null) {
                downloadStatistics(StringDecoder.decode(""), bean.getPackageName());
            }
        }

        @Override
        public void onDownloadComplete(String downloadUrl) {
            cancelNotification(downloadUrl);
            ZhikeDownloadBean bean = downloadBeans.get(downloadUrl);
            if (bean != null) {
                downloadStatistics(StringDecoder.decode(""), bean.getPackageName());

                // 进行安装提醒
                InstallAppData installAppData = new InstallAppData();
                installAppData.setAdSource(StringDecoder.decode(""));
                installAppData.setPackageName(bean.getPackageName());
                // The path comes from the URL through DownloadUtils, the same value used to build
                // installFile below.
                installAppData.setFilePath(DownloadUtils.getFilePath(bean.getDownloadUrl()));
                InstallReminderManager.getInstance().scan(installAppData);

                // 安装包存在时上报安装统计
                File installFile = new File(DownloadUtils.getFilePath(bean.getDownloadUrl()));
                // This early return only skips the install statistic; the reminder scan above has
                // already run.
                if (context == null || !installFile.exists() || !installFile.isFile()) {
                    return;
                }
                installStatistics(StringDecoder.decode(""), bean.getPackageName());
            }
        }

        @Override
        public void onDownloadPause(String downloadUrl) {
            // Redrawing on pause lets the notification show the paused labels from
            // updateNotification.
            updateNotification(downloadUrl);
            ZhikeDownloadBean bean = downloadBeans.get(downloadUrl);
            if (bean != null) {
                downloadStatistics(StringDecoder.decode(""), bean.getPackageName());
            }
        }

        @Override
        public void onDownloadProgress(String downloadUrl, int percent, long soFar) {
            // Throttles redraws to one per second per URL. If the last redraw was at 5000 ms, an
            // event at 5600 is skipped, one at 6000 is skipped too (the test is strictly greater),
            // and one at 6001 redraws and stores 6001.
            synchronized (downloadBeans) {
                ZhikeDownloadBean bean = downloadBeans.get(downloadUrl);
                if (bean != null && System.currentTimeMillis() - bean.getLastUpdateTime() > 1000) {
                    updateNotification(downloadUrl);
                    bean.setLastUpdateTime(System.currentTimeMillis());
                }
            }
        }
    };


    /**
     * Any context may be passed; only its application context is kept.
     */
    private ZhikeDownloadManager(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * 注册下载监听和通知栏按钮的广播，category限定为应用自己的包名
     */
    private void registerListeners() {
        // Runs once; the category filter matches the category createPendingIntent adds, and
        // RECEIVER_NOT_EXPORTED keeps other apps from delivering to this receiver.
        if (!receiverRegistered) {
            DownloadUtils.getInstance(this.context).addDownloadListener(downloadListener);
            IntentFilter filter = new IntentFilter();
            filter.addAction(downloadAction);
            filter.addCategory(this.context.getPackageName());
            ContextCompat.registerReceiver(context, downloadReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
            receiverRegistered = true;
        }
    }

    private void cancelNotification(String downloadUrl) {
        try {
            // The notification id comes from DownloadUtils.getDownloadId, the same id
            // updateNotification posts under, so this removes exactly that URL's notification.
            // Failures are printed and swallowed.
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(StringDecoder.decode(""));
            notificationManager.cancel(DownloadUtils.getDownloadId(downloadUrl));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Captured once when the manager is built and passed to setWhen, so every download
     * notification shows this time rather than its own start time.
     */
    private long startTime = System.currentTimeMillis();

    /**
     * Records the bean and the notification opt-in together under the map lock. A repeated URL
     * returns before the tracker call, so the tracker receives the package only on the first add.
     */
    private void addDownload(String downloadUrl, String appName,
                             String packageName, boolean showNotification) {
        synchronized (this.downloadBeans) {
            if (downloadBeans.containsKey(downloadUrl)) {
                return;
            }
            downloadBeans.put(downloadUrl, new ZhikeDownloadBean(downloadUrl, appName, packageName));
            if (showNotification) {
                notifiedKeys.add(downloadUrl);
            }
        }
        ZhikeDownloadTracker.getInstance().addPackage(packageName);
    }

    private PendingIntent createPendingIntent(String downloadUrl) {
        // The extra, action, package and category mirror what downloadReceiver filters and reads;
        // setPackage keeps the broadcast inside this app.
        Intent intent = new Intent();
        intent.putExtra(extraDownloadId, downloadUrl);
        intent.setAction(downloadAction);
        intent.setPackage(context.getPackageName());
        intent.addCategory(context.getPackageName());
        // The request code is derived from the download id so different URLs get separate
        // PendingIntents; for an id of 40 it is 10. FLAG_UPDATE_CURRENT replaces the URL extra of
        // a matching existing intent.
        int requestCode = DownloadUtils.getDownloadId(downloadUrl) >> 2;
        return PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Double-checked locking; the context from the first call builds the instance and contexts
     * passed later are ignored.
     */
    public static ZhikeDownloadManager getInstance(Context context) {
        if (sInstance == null) {
            synchronized (ZhikeDownloadManager.class) {
                if (sInstance == null) {
                    sInstance = new ZhikeDownloadManager(context);
                }
            }
        }
        return sInstance;
    }

    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Intents without an action are dropped before any lookup.
            if (intent == null || intent.getAction() == null) {
                return;
            }
            String action = intent.getAction();
            // Only one action is handled; any other action falls through and does nothing.
            if (action.equals(StringDecoder.decode(""))) {
                //  暂停和重试是一个路由。
                String downloadUrl = intent.getStringExtra(StringDecoder.decode(""));
                if(!TextUtils.isEmpty(downloadUrl)){
                    // -2 为暂停状态
                    boolean needRetry = DownloadUtils.getStatus(downloadUrl) == -2;
                    if (needRetry) {
                        download(downloadUrl, null, null);
                    } else {
                        DownloadUtils.getInstance(context).pause(downloadUrl);
                        updateNotification(downloadUrl);
                    }
                }
            }
        }
    };

    /**
     * The map lock is held for the whole build, so redraws from the listener, the receiver and the
     * progress throttle run one at a time.
     */
    private void updateNotification(String downloadUrl) {
        synchronized (downloadBeans){
            if(!notifiedKeys.contains(downloadUrl)){
                return ;
            }

            ZhikeDownloadBean bean = downloadBeans.get(downloadUrl);
            if(bean == null){
                return ;
            }
            try {
                NotificationCompat.Builder builder = new NotificationCompat.Builder(context, StringDecoder.decode(""));
                RemoteViews view = new RemoteViews(context.getPackageName(),R.layout.sceneadsdk_zhike_download_notification_layout);
                builder.setAutoCancel(false).setCustomContentView(view)
                        .setWhen(startTime).setOngoing(false)
                        .setAutoCancel(true)
                        .setChannelId(StringDecoder.decode(""))
                        .setSmallIcon(android.R.drawable.stat_sys_download) ;

                view.setTextViewText(R.id.download_name, bean.getAppName());

                // Total and completed bytes are read fresh from DownloadUtils on each redraw and
                // formatted into the size line.
                long total = DownloadUtils.getTotalBytes(downloadUrl);
                long soFar = DownloadUtils.getSoFarBytes(downloadUrl);
                String  sizeFormat  = StringDecoder.decode("");
                sizeFormat = String.format(sizeFormat,FormatUtils.formatSize(soFar,1), FormatUtils.formatSize(total,1));
                view.setTextViewText(R.id.download_size_info, sizeFormat) ;

                int progress = DownloadUtils.getProgress(downloadUrl);
                // Progress is drawn against a maximum of 100 and is never indeterminate.
                view.setProgressBar(R.id.download_notification_progressbar, 100, progress, false) ;
                int state = DownloadUtils.getStatus(downloadUrl);
                String btnStateText = StringDecoder.decode("");
                String downloadStateText = StringDecoder.decode("");
                // -2 为暂停状态
                if (state == -2){
                    btnStateText = StringDecoder.decode("");
                    downloadStateText = StringDecoder.decode("");
                }
                view.setTextViewText(R.id.download_state,downloadStateText) ;
                view.setTextViewText(R.id.pause_btn,btnStateText) ;
                // The button intent is rebuilt on every redraw with the current URL as its extra.
                view.setOnClickPendingIntent(R.id.pause_btn,createPendingIntent(downloadUrl));
                Notification notification = builder.build();
                NotificationManager notificationManager = (NotificationManager) context.getSystemService(StringDecoder.decode(""));
                // On Android O and later the channel is created before each notify; creating a
                // channel that already exists just updates it.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                    final String groupId = StringDecoder.decode("");
                    final NotificationChannel channel = new NotificationChannel(groupId, StringDecoder.decode(""),
                            NotificationManager.IMPORTANCE_LOW);
                    channel.enableVibration(false);
                    notificationManager.createNotificationChannel(channel);
                }
                // Posting under the same id as cancelNotification replaces the previous
                // notification in place.
                notificationManager.notify(DownloadUtils.getDownloadId(downloadUrl),notification);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }


    /**
     * Maps a package name to its ad plan; handleAppInstall reports only for packages recorded
     * here.
     */
    private Map<String, AdPlanDto> adPlans = new ConcurrentHashMap<>();

    public void recordDownloadInfo(String pkgName, AdPlanDto adPlanDto) {
        adPlans.put(pkgName, adPlanDto);
    }

    /**
     * This overload takes the package name before the app name and reorders them for the
     * four-argument form, with the notification turned off.
     */
    public void download(String downloadUrl, String pkgName, String appName) {
        download(downloadUrl, appName, pkgName, false);
    }

    /**
     * @param downloadUrl          下载链接
     * @param appName              应用名
     * @param pkgName              包名
     * @param needShowNotification 是否需要通知栏显示
     */
    public void download(String downloadUrl, String appName, String pkgName, boolean needShowNotification) {
        LogUtils.logi(null, StringDecoder.decode("") + pkgName + StringDecoder.decode("") + downloadUrl);
        addDownload(downloadUrl, appName, pkgName, needShowNotification);
        registerListeners();
        // The installed check comes first, so an installed app is launched even when its APK is
        // already on disk.
        if (DeviceUtils.isAppInstalled(context, pkgName)) {
            //  表明本次已安装应用，启动
            DeviceUtils.launchApp(context, pkgName);
            downloadStatistics(StringDecoder.decode(""), pkgName);
            return;
        }

        // Chooses between a new download and installing the file already stored at the URL's
        // derived path.
        if (!DownloadUtils.isDownloaded(downloadUrl)) {
            //  不存在，启动下载
            DownloadUtils.getInstance(context).startDownload(downloadUrl, appName, false);
            ToastUtils.makeText(context, StringDecoder.decode(""), Toast.LENGTH_SHORT).show();
        } else {
            //  已下载完成，安装
            File file = new File(DownloadUtils.getFilePath(downloadUrl));
            DeviceUtils.installApk(context, file);
            installStatistics(StringDecoder.decode(""), pkgName);
            // 进行安装提醒
            InstallAppData installAppData = new InstallAppData();
            installAppData.setAdSource(StringDecoder.decode(""));
            installAppData.setPackageName(pkgName);
            installAppData.setFilePath(DownloadUtils.getFilePath(downloadUrl));
            InstallReminderManager.getInstance().scan(installAppData);
        }
    }

    /**
     * Returns true after the install statistic when a plan was recorded for the package, otherwise
     * false; plans stay in the map, so a repeated call reports again.
     */
    public boolean handleAppInstall(String pkgName) {
        AdPlanDto startInfo = adPlans.get(pkgName);
        if (null == startInfo) {

            return false;
        }

        installStatistics(StringDecoder.decode(""), pkgName);
        return true;
    }

    public void downloadStatistics(String eventType, String pkgName){

    }
    public void installStatistics(String eventType, String pkgName){

    }

    /**
     * Filters the candidates, then downloads the chosen ones in order, one at a time. With count 2
     * and five candidates where the second is installed, the first and third are chosen and the
     * rest are logged as skipped. Chosen items are not added to downloadBeans.
     */
    public void preDownload(List<PreDownloadDto> preDownloadDtos, int count) {
        final List<PreDownloadDto> selectList = new ArrayList<>();
        StringBuilder allPkgsInfo = new StringBuilder();
        StringBuilder selectListInfo = new StringBuilder();
        for (PreDownloadDto downloadDto : preDownloadDtos) {
            allPkgsInfo.append(StringDecoder.decode("")).append(downloadDto.getMPackageName()).append(StringDecoder.decode(""));
            // 超出数量、已在下载、已安装或本地已存在文件的，不下载
            if (selectList.size() >= count
                    || downloadBeans.containsKey(downloadDto.getMUrl())
                    || DeviceUtils.isAppInstalled(context, downloadDto.getMPackageName())
                    || DownloadUtils.isDownloaded(downloadDto.getMUrl())) {
                LogUtils.logw(null, StringDecoder.decode("") + downloadDto.getMPackageName());
                continue;
            }
            selectList.add(downloadDto);
            selectListInfo.append(StringDecoder.decode("")).append(downloadDto.getMPackageName())
                    .append(StringDecoder.decode(""))
                    .append(downloadDto.getMUrl()).append(StringDecoder.decode(""));
        }
        LogUtils.logw(null, StringDecoder.decode("") + count
                + StringDecoder.decode("") + allPkgsInfo.toString());
        // An empty choice, including any count of zero or less, returns here before
        // selectList.get(0) below.
        if (selectList.size() == 0) {
            LogUtils.logw(null, StringDecoder.decode(""));
            return;
        }
        LogUtils.logi(null, StringDecoder.decode("") + selectList.size()
                + StringDecoder.decode("") + selectListInfo.toString());

        final com.liulishuo.filedownloader.a_2.a_3 smartDownloadListener
                = new com.liulishuo.filedownloader.a_2.a_3() {

            // Position in selectList of the item just handled; it is shared by every chained task
            // because the same listener instance is passed each time.
            private int index = 0;

            @Override
            public void a(com.liulishuo.filedownloader.a_2 task) {
                //  当前任务结束，开始下载下一个
                task.n(this);
                task.s(null);
                if (task.t(999) == null) {
                    //  下载成功
                    LogUtils.logi(null, StringDecoder.decode("") + index
                            + StringDecoder.decode("") + task.getTag() + StringDecoder.decode("") + task.getPath());
                    PreDownloadDto downloadDto = selectList.get(index);
                    //  上报下载成功
                    preDownloadStatistics(StringDecoder.decode(""), downloadDto);
                } else {
                    LogUtils.loge(null, StringDecoder.decode("") + index
                            + StringDecoder.decode("") + task.getTag() + StringDecoder.decode("") + task.getPath());
                    PreDownloadDto downloadDto = selectList.get(index);
                    preDownloadStatistics(StringDecoder.decode(""), downloadDto);
                }
                ++index;
                // With three items chosen: finishing 0 starts 1, finishing 1 starts 2, and
                // finishing 2 makes index 3 and ends the chain.
                if (index < selectList.size()) {
                    PreDownloadDto downloadDto = selectList.get(index);
                    LogUtils.logi(null, StringDecoder.decode("") + index
                            + StringDecoder.decode("") + downloadDto.getMPackageName()
                            + StringDecoder.decode("") + downloadDto.getMUrl());
                    //  上报开始下载
                    preDownloadStatistics(StringDecoder.decode(""), downloadDto);
                    DownloadUtils
                            .getInstance(context)
                            .preDownload(downloadDto.getMUrl(), downloadDto.getMPackageName(), this);
                } else {
                    LogUtils.logi(null, StringDecoder.decode("") + index
                            + StringDecoder.decode(""));
                }
            }
        };

        {
            // Only the first item is started here; every later item is started from the listener
            // after the one before it.
            PreDownloadDto downloadDto = selectList.get(0);
            LogUtils.logi(null, StringDecoder.decode("")
                    + downloadDto.getMPackageName() + StringDecoder.decode("") + downloadDto.getMUrl());
            DownloadUtils
                    .getInstance(context)
                    .preDownload(downloadDto.getMUrl(), downloadDto.getMPackageName(), smartDownloadListener);
        }
    }

    /**
     * Exceptions are swallowed so a failed statistics call cannot interrupt the chained
     * pre-downloads that call this method.
     */
    public void preDownloadStatistics(String eventType, PreDownloadDto downloadDto) {
        try {
            Map<String, Object> extra = new HashMap<>();
            extra.put(StringDecoder.decode(""), eventType);
            extra.put(StringDecoder.decode(""), downloadDto.getMPackageName());
            AdStatisticController.getInstance(context).adPreDownload(String.valueOf(downloadDto.getId()), downloadDto.getResourceId(), downloadDto.getTypeId(), extra);
        } catch (Exception e) {
        }
    }
}
