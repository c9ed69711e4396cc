/*
 * Sets up the Universal Image Loader singleton with an unlimited disk cache in a fixed folder, a
 * cache-file naming rule that keeps the image's file name, and a downloader that returns null
 * instead of throwing on network read errors. getDefaultOptions hands out one shared set of
 * display options that caches in both memory and disk. initImageLoader has to run before
 * ImageLoader.getInstance() is used for display.
 */
package com.obraren.sceneadsdk.base.net.imageloader;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.obraren.sceneadsdk.base.common.Constants;
import com.obraren.sceneadsdk.base.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import app.strings.StringDecoder;

public class ImageLoaderUtils {

    /**
     * One immutable options instance, shared by every caller of getDefaultOptions.
     */
    private static final DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .build();

    public static DisplayImageOptions getDefaultOptions() {
        return defaultOptions;
    }

    public static void initImageLoader(Context context) {
        String cachePath = Constants.Paths.IMAGE_CACHE_DIR;

        ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(context)
                .diskCache(new UnlimitedDiskCache(new File(cachePath), null, new HashCodeFileNameGenerator() {
                    @Override
                    public String generate(String imageUri) {
                        // A null or empty URI gets a fixed name rather than a hash.
                        if (imageUri == null || TextUtils.isEmpty(imageUri)) {
                            return StringDecoder.decode("");
                        }
                        // Example: for a URI ending in photo.png, stripping the extension changes
                        // the segment, so the name is the hash plus a separator plus photo.png.
                        // For one ending in photo, nothing changes and the second return applies.
                        Uri uri = Uri.parse(imageUri);
                        String lastPathSegment = uri.getLastPathSegment();
                        if (lastPathSegment != null) {
                            String name = FileUtils.getFileNameWithoutExtension(lastPathSegment);
                            if (name != null && !name.equals(lastPathSegment)) {
                                return super.generate(imageUri) + StringDecoder.decode("") + lastPathSegment;
                            }
                        }
                        return super.generate(imageUri) + StringDecoder.decode("");
                    }
                }))
                .imageDownloader(new BaseImageDownloader(context) {
                    // 网络读取失败时返回null，不向外抛出异常
                    @Override
                    protected InputStream getStreamFromNetwork(String imageUri, Object extra)
                            throws IOException {
                        // Only IOException is turned into null; any other exception still reaches
                        // the loader.
                        try {
                            return super.getStreamFromNetwork(imageUri, extra);
                        } catch (IOException e) {
                            return null;
                        }
                    }
                })
                .build();

        ImageLoader.getInstance().init(configuration);

        // The folder is created on disk after the loader has been initialised with its path.
        FileUtils.createDirectory(cachePath);

    }
}
