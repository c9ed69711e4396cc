/*
 * Keeps plugin files on the device. It copies plugin assets bundled with the app into a local
 * folder, prunes files there that match no asset, and downloads remote plugins into a separate
 * folder with a digest check. Copying runs on a ThreadUtils worker, only in the main process, and
 * then posts an optional runnable to the main thread. A download is written under a name ending in
 * DOWNLOADING_SUFFIX and checked against the digest in PluginListBean. The suffix is then stripped
 * and the result is reported to PluginDownloadCallback. Both folder getters prefer external app
 * storage and fall back to internal files storage when the folder cannot be read.
 */
package com.obraren.sceneadsdk.adcore.plugin;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import app.strings.StringDecoder;

import com.obraren.sceneadsdk.DownloadListener;
import com.obraren.sceneadsdk.DownloadTask;
import com.obraren.sceneadsdk.DownloadTaskFactory;
import com.obraren.sceneadsdk.adcore.plugin.data.PluginListBean;
import com.obraren.sceneadsdk.base.utils.device.DeviceUtils;
import com.obraren.sceneadsdk.base.utils.log.LogUtils;
import com.obraren.sceneadsdk.base.utils.thread.MainThreadUtils;
import com.obraren.sceneadsdk.base.utils.thread.ThreadUtils;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.ArrayList;

/**
 * 插件资源的复制与下载工具
 */
public class PluginUtils {
    /**
     * Not instantiable; every member is static.
     */
    private PluginUtils() {
    }

    private static final String PLUGIN_FILE = StringDecoder.decode("");
    private static final String PLUGIN_ASSERT = StringDecoder.decode("");
    /**
     * Added to the target path while a download runs; renameAfterDownloadDone removes it once the
     * digest matches.
     */
    private static final String DOWNLOADING_SUFFIX = StringDecoder.decode("");
    /**
     * Added to, or swapped into, download file names so that stored plugins end with it.
     */
    public static final String APK_SUFFIX = StringDecoder.decode("");

    /**
     * Same as the two-argument form, with no completion runnable.
     */
    public static void assetsFileToSD(Context context) {
        assetsFileToSD(context, null);
    }

    /**
     * 将assets下面的插件复制到插件目录，仅在主进程执行
     * @param context 上下文
     */
    public static void assetsFileToSD(Context context, Runnable runnable) {
        // Work happens on a ThreadUtils worker and the caller returns at once; the runnable is the
        // only completion signal.
        ThreadUtils.execute(()->{
            // This return comes before the try block, so in other processes the finally block
            // never runs and the runnable is not posted.
            if (!isMainProcess(context)) {
                return;
            }
            int count;
            AssetManager assetManager = context.getAssets();
            InputStream inputStream = null;
            FileOutputStream fos = null;
            File partialFile = null;
            try {
                //Return a String array of all the assets at the given path.
                String[] assetNames = assetManager.list(PLUGIN_FILE);
                // Pruning runs before the null check, so a null asset list still clears the plugin
                // folder.
                deleteOldAssertPlugins(context, assetNames);

                if (assetNames == null) {
                    return;
                }
                String dir = getAssertPluginPath(context);
                for (String assetName : assetNames) {
                    // A file that already exists is kept without being compared to its asset, so a
                    // changed asset with the same name is not copied again.
                    File file = new File(dir + File.separator + assetName);

                    if (!file.exists()) {
                        // Remembered so that, if copying throws, the finally block deletes the
                        // half-written file instead of leaving it to be skipped as existing on the
                        // next run.
                        partialFile = file;
                        file.createNewFile();
                        LogUtils.logi(StringDecoder.decode(""), StringDecoder.decode("") + file.getAbsolutePath());
                        inputStream = assetManager.open(PLUGIN_FILE + File.separator + assetName);
                        fos = new FileOutputStream(file);
                        byte[] buffer = new byte[1024];
                        while ((count = inputStream.read(buffer)) != -1) {
                            fos.write(buffer, 0, count);
                        }
                        fos.flush();
                        // Both streams are closed per asset so that each file's handles are
                        // released before the next asset opens.
                        closeSafely(fos);
                        closeSafely(inputStream);
                        // Cleared after a full copy so that the finally block does not delete a
                        // finished file.
                        partialFile = null;
                    } else {
                        LogUtils.logi(StringDecoder.decode(""), StringDecoder.decode("") + file.getAbsolutePath() + StringDecoder.decode(""));
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                closeSafely(fos);
                closeSafely(inputStream);
                if (partialFile != null) {
                    partialFile.delete();
                }
                // Posted after success or failure alike, provided the main-process check passed.
                if (runnable != null) {
                    MainThreadUtils.post(runnable);
                }
            }
        });
    }

    /**
     * Closes a possibly null stream and prints any exception instead of throwing it.
     */
    private static void closeSafely(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 删除旧的插件文件
     */
    private static void deleteOldAssertPlugins(Context context, String[] assetNames) {
        String pluginDir = getAssertPluginPath(context);
        File dir = new File(pluginDir);
        // Nothing is pruned when the folder is missing, unwritable or empty.
        if (!(dir.exists() && dir.isDirectory()) || !dir.canWrite() || dir.list().length <= 0) {
            return;
        }
        File[] files = dir.listFiles();
        // When no assets are listed, every file in the folder is deleted.
        if (assetNames == null || assetNames.length == 0) {
            for (File file : files) {
                file.delete();
            }
            LogUtils.logw(StringDecoder.decode(""), StringDecoder.decode(""));
            return;
        }
        ArrayList<File> delList = new ArrayList<>();
        StringBuilder sb = new StringBuilder();
        for (File file : files) {
            // A file survives if its name matches some asset, or equals one decoded name that is
            // kept regardless of the assets; e.g. assets [a, b] with folder files a and c keep a
            // and delete c.
            boolean isRedundant = true;
            for (String name : assetNames) {
                if (StringDecoder.decode("").equals(file.getName()) || file.getName().equals(name)) {
                    isRedundant = false;
                    break;
                }
            }
            if (isRedundant) {
                delList.add(file);
            }
        }
        // Files are deleted after the scan, and their names are joined into sb for a single log
        // line.
        for (File file : delList) {
            sb.append(file.getName()).append(StringDecoder.decode(""));
            file.delete();
        }
        if (delList.size() > 0) {
            LogUtils.logw(StringDecoder.decode(""), StringDecoder.decode("") + sb.toString());
        } else {
            LogUtils.logi(StringDecoder.decode(""), StringDecoder.decode(""));
        }
    }

    /**
     * 下载插件文件到插件文件夹；本地已有MD5一致的文件时直接回调成功
     * @param context Context
     * @param listBean 插件信息
     * @param callback 下载结果回调
     */
    public static void downloadPluginFile(Context context, PluginListBean listBean, PluginDownloadCallback callback) {
        String downloadUrl = listBean.getUrl();
        String md5 = listBean.getMd5();
        String pkg = listBean.getId();
        // The file name is the URL text after the last slash; a URL ending in a slash gives an
        // empty name and fails at once.
        String fileName = downloadUrl.substring(downloadUrl.lastIndexOf('/') + 1);
        if(TextUtils.isEmpty(fileName)) {
            if(callback != null) {
                callback.onDownloadFailed(StringDecoder.decode(""));
            }
            return;
        }
        // A name lacking one decoded marker gets APK_SUFFIX appended; a name ending in a decoded
        // ending has that text replaced by APK_SUFFIX, and replace swaps every occurrence, not
        // only the ending; any other name is used as is.
        if(fileName.indexOf(StringDecoder.decode("")) == -1) {
            fileName = fileName + APK_SUFFIX;
        }
        else if(fileName.endsWith(StringDecoder.decode(""))) {
            fileName = fileName.replace(StringDecoder.decode(""), APK_SUFFIX);
        }
        String filePathPre = getPluginFilePath(context);
        String filePath = filePathPre + File.separator + fileName;
        File file = new File(filePath);
        // An existing file whose digest matches, ignoring case, is reported with needSave false
        // and nothing is downloaded; a null expected digest or a mismatch deletes the file and
        // downloads again.
        if(file.exists()) {
            LogUtils.logw(StringDecoder.decode(""), StringDecoder.decode("") + file.getName());
            String localMd5 = fileMD5(file);
            if(md5 != null && md5.equalsIgnoreCase(localMd5)) {
                if(callback != null) {
                    LogUtils.logw(StringDecoder.decode(""), StringDecoder.decode("") + file.getName());
                    callback.onDownloadSucceeded(pkg, filePath, false);
                }
                return;
            }
            LogUtils.logw(StringDecoder.decode(""), StringDecoder.decode("") + file.getName());
            file.delete();
        }

        String downloadingPath = filePath + DOWNLOADING_SUFFIX;
        File downloadingFile = new File(downloadingPath);
        // A leftover temporary file from an earlier attempt is removed, if writable, so the task
        // starts from an empty path.
        if(downloadingFile.exists() && downloadingFile.canWrite()){
            downloadingFile.delete();
        }

        // The task writes to the temporary path, so the exists check above never sees a partial
        // download as the final file.
        DownloadTask task = DownloadTaskFactory.create(context, listBean, downloadingPath);
        task.setDownloadListener(new DownloadListener() {
            @Override public void onComplete(String tag, String path) {
                File downloadedFile = new File(path);
                // A null expected digest always fails here, so listBean must carry a digest for
                // any download to succeed; the bad file is deleted and the task tag is passed to
                // onDownloadFailed.
                if (md5 == null || !md5.equalsIgnoreCase(fileMD5(downloadedFile))) {
                    downloadedFile.delete();
                    if(callback != null) {
                        callback.onDownloadFailed(tag);
                    }
                    return;
                }
                // Success reports the renamed path with needSave true, unlike the reuse case
                // above, which passes false.
                String suffixRemovedPath = renameAfterDownloadDone(path);
                LogUtils.logi(StringDecoder.decode(""), StringDecoder.decode("") + suffixRemovedPath);
                if(callback != null) {
                    callback.onDownloadSucceeded(tag, suffixRemovedPath, true);
                }
            }

            @Override public void onError(String tag) {
                if(callback != null) {
                    callback.onDownloadFailed(tag);
                }
            }
        });
        LogUtils.logi(StringDecoder.decode(""), StringDecoder.decode("") + listBean.getUrl());
        task.start();
    }

    /**
     * Strips DOWNLOADING_SUFFIX with a string replace, then renames the file. When the file was
     * writable, the suffix-free path is returned whether or not renameTo succeeded. Otherwise the
     * original path is returned.
     */
    private static String renameAfterDownloadDone(String path) {
        File file = new File(path);
        if(file.exists() && file.canWrite()) {
            String suffixRemovedPath = path.replace(DOWNLOADING_SUFFIX, "");
            File suffixRemovedFile = new File(suffixRemovedPath);
            file.renameTo(suffixRemovedFile);
            file = suffixRemovedFile;
        }
        return file.getAbsolutePath();
    }

    /**
     * Receives the outcome of downloadPluginFile; pluginPath is the final file path, and needSave
     * is true for a fresh download and false for a reused file.
     */
    public interface PluginDownloadCallback {
        void onDownloadSucceeded(String pkg, String pluginPath, boolean needSave);

        void onDownloadFailed(String pkg);
    }

    /**
     * 计算文件MD5
     * @param file File
     * @return md5
     */
    public static String fileMD5(File file) {
        InputStream inputStream = null;
        try {
            byte[] buffer = new byte[8192];
            int len;
            // The algorithm name comes from a decoded constant; any failure, such as an unknown
            // algorithm or an unreadable file, returns an empty string instead of throwing.
            MessageDigest digest = MessageDigest.getInstance(StringDecoder.decode(""));
            inputStream = new FileInputStream(file);
            while ((len = inputStream.read(buffer)) != -1) {
                digest.update(buffer, 0, len);
            }
            byte[] digestBytes = digest.digest();
            StringBuilder sb = new StringBuilder(2 * digestBytes.length);
            for (byte b : digestBytes) {
                // Masking maps negative bytes to 128..255. For bytes below 0x10, which toHexString
                // renders as a single digit, a decoded string is appended first.
                int bt = b & 0xff;
                if (bt < 0x10) {
                    sb.append(StringDecoder.decode(""));
                }
                sb.append(Integer.toHexString(bt));
            }


            return sb.toString();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeSafely(inputStream);
        }
        // An empty result differs from any non-empty expected digest, so read failures count as
        // mismatches in downloadPluginFile.
        return "";
    }

    /**
     * @return 获取app的存储路径
     */
    public static String[] getAppPaths(Context context) {
        // Index 0 holds the external downloads directory, or an empty string when it is
        // unavailable; index 1 always holds internal files storage.
        String[] paths = new String[2];
        File externalFilesDir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (externalFilesDir == null) {
            paths[0] = "";
        } else {
            paths[0] = externalFilesDir.getAbsolutePath();
        }
        paths[1] = context.getFilesDir().getAbsolutePath();
        return paths;
    }

    /**
     * 获取assert插件文件夹路径
     */
    public static String getAssertPluginPath(Context context) {
        String[] appPaths = getAppPaths(context);
        // External storage is used when available; if the folder there is unreadable after mkdir,
        // the internal path is used instead.
        String dirPath = !TextUtils.isEmpty(appPaths[0]) ? appPaths[0] : appPaths[1];
        dirPath = dirPath + File.separator + PLUGIN_ASSERT;
        File dirFile = new File(dirPath);
        if (!dirFile.exists()) {
            dirFile.mkdir();
        }
        if (!dirFile.canRead()) {
            dirPath = appPaths[1] + File.separator + PLUGIN_ASSERT;
            File dir = new File(dirPath);
            if (!dir.exists()) {
                dir.mkdir();
            }
        }
        Log.i(StringDecoder.decode(""), StringDecoder.decode("") + dirPath);
        return dirPath;
    }

    /**
     * 获取插件文件夹路径
     */
    public static String getPluginFilePath(Context context) {
        // Same selection as getAssertPluginPath, but for the PLUGIN_FILE folder used by downloads;
        // it creates the folder as a side effect.
        String[] appPaths = getAppPaths(context);
        String dirPath = !TextUtils.isEmpty(appPaths[0]) ? appPaths[0] : appPaths[1];
        dirPath = dirPath + File.separator + PLUGIN_FILE;
        File dirFile = new File(dirPath);
        if (!dirFile.exists()) {
            dirFile.mkdir();
        }
        if (!dirFile.canRead()) {
            dirPath = appPaths[1] + File.separator + PLUGIN_FILE;
            File dir = new File(dirPath);
            if (!dir.exists()) {
                dir.mkdir();
            }
        }
        LogUtils.logi(StringDecoder.decode(""), StringDecoder.decode("") + dirPath);
        return dirPath;
    }

    static boolean isMainProcess(Context context) {
        // The main process is the one whose process name equals the package name.
        return TextUtils.equals(DeviceUtils.getProcessName(context), context.getPackageName());
    }
}
