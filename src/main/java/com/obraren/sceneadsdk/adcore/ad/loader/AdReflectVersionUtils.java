/*
 * Maps ad source names to AdVersion entries and reports each source's version code and name in two
 * ways. getVersionInfo reads the target values straight from the enum and returns a new object on
 * every call. reflectVersionInfoByAdSource reads the two named static fields from the source's
 * build config class by reflection and caches the result per source, failures included, so
 * reflection runs at most once for each source that has a build config name. Both methods depend
 * on adVersionMap being filled by the static block.
 */
package com.obraren.sceneadsdk.adcore.ad.loader;

import app.strings.StringDecoder;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.obraren.sceneadsdk.base.utils.log.LogUtils;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

/**
 * 获取广告版本号、版本名称的工具类. <br>
 */
public class AdReflectVersionUtils {
    /**
     * 广告版本号和版本名在BuildConfig中的常量名
     */
    public static final String VERSION_CODE_FIELD = StringDecoder.decode("");
    public static final String VERSION_NAME_FIELD = StringDecoder.decode("");

    /**
     * 反射缓存数据
     */
    public static final class VersionInfo {
        public int mVersionCode;
        public String mVersionName;

        public int getVersionCode() {
            return mVersionCode;
        }

        public String getVersionName() {
            return mVersionName;
        }
    }

    /**
     * 版本信息缓存
     */
    public static final Map<String /* AdSourceName */, VersionInfo> versionInfoCache = new HashMap<>();

    /**
     * 返回参数中广告源的版本号和版本名称 <br>
     *
     * @param adSource 广告源名称
     * @return 返回当前广告源的版本号和版本名称
     */
    @NonNull
    public static VersionInfo getVersionInfo(@NonNull String adSource) {
        // An unknown source yields an object with code 0 and name null instead of null.
        final VersionInfo versionInfo = new VersionInfo();
        AdVersion adVersion = adVersionMap.get(adSource);
        if (adVersion == null) return versionInfo;
        versionInfo.mVersionCode = adVersion.getTargetCode();
        versionInfo.mVersionName = adVersion.getTargetName();
        return versionInfo;
    }

    /**
     * 广告源名称对应的版本名
     */
    public static final Map<String, AdVersion> adVersionMap = new HashMap<>();

    static {
        // Filled once at class load; a source name missing here is unknown to both lookup methods.
        adVersionMap.put(StringDecoder.decode(""), AdVersion.CSJ);
        adVersionMap.put(StringDecoder.decode(""), AdVersion.GDT);
        adVersionMap.put(StringDecoder.decode(""), AdVersion.KuaiShou);
        adVersionMap.put(StringDecoder.decode(""), AdVersion.MOBVISTA);
        adVersionMap.put(StringDecoder.decode(""), AdVersion.AdTalk);
        adVersionMap.put(StringDecoder.decode(""), AdVersion.BAIDU);
        adVersionMap.put(StringDecoder.decode(""), AdVersion.HongYi);
        adVersionMap.put(StringDecoder.decode(""), AdVersion.OneWay);
        adVersionMap.put(StringDecoder.decode(""), AdVersion.Plb);
        adVersionMap.put(StringDecoder.decode(""), AdVersion.Sigmob);
        adVersionMap.put(StringDecoder.decode(""), AdVersion.TongWan);
        adVersionMap.put(StringDecoder.decode(""), AdVersion.Tuia);
        adVersionMap.put(StringDecoder.decode(""), AdVersion.TuiaFox);
        adVersionMap.put(StringDecoder.decode(""), AdVersion.Vloveplay);
        adVersionMap.put(StringDecoder.decode(""), AdVersion.WangMai);
        adVersionMap.put(StringDecoder.decode(""), AdVersion.YiXuan);
        adVersionMap.put(StringDecoder.decode(""), AdVersion.MUSTANG);
        adVersionMap.put(StringDecoder.decode(""), AdVersion.CSJMediation);
        adVersionMap.put(StringDecoder.decode(""), AdVersion.TopOn);
        adVersionMap.put(StringDecoder.decode(""), AdVersion.Bingomobi);
        adVersionMap.put(StringDecoder.decode(""), AdVersion.Inmobi);
        adVersionMap.put(StringDecoder.decode(""), AdVersion.MobTech);
        adVersionMap.put(StringDecoder.decode(""), AdVersion.Qiooh);
        adVersionMap.put(StringDecoder.decode(""), AdVersion.OPPO);
        adVersionMap.put(StringDecoder.decode(""), AdVersion.VIVO);
    }

    /**
     * 通过反射得到广告源的版本号和版本名称，并缓存
     *
     * @param adSource 广告源名称
     * @return 版本信息
     */
    public static VersionInfo reflectVersionInfoByAdSource(String adSource) {
        AdVersion adVersion = adVersionMap.get(adSource);
        // Unlike getVersionInfo, an unknown source returns null here.
        if (adVersion == null) return null;

        VersionInfo versionInfo = versionInfoCache.get(adSource);
        // A failed lookup is also cached, with code Integer.MAX_VALUE, so a cache hit can return
        // that fallback without trying reflection again.
        if (versionInfoCache.containsKey(adSource)) {
            return versionInfo;
        }

        final String buildConfigName = adVersion.getBuildConfigName();
        // This early return happens before anything is cached, so a source without a build config
        // name is checked again on every call.
        if (TextUtils.isEmpty(buildConfigName)) return null;

        versionInfo = new VersionInfo();
        try {
            Class<?> clazz = Class.forName(buildConfigName);
            // A missing class or field throws and lands in the catch; setAccessible lets
            // non-public fields be read.
            Field versionCodeField = clazz.getDeclaredField(VERSION_CODE_FIELD);
            Field versionNameField = clazz.getDeclaredField(VERSION_NAME_FIELD);
            versionCodeField.setAccessible(true);
            versionNameField.setAccessible(true);
            // A failed cast or a null code, which cannot be unboxed, also goes to the catch.
            versionInfo.mVersionCode = (Integer) versionCodeField.get(null);
            versionInfo.mVersionName = (String) versionNameField.get(null);
            // The finally block still runs, so a successful read is cached before this returns.
            return versionInfo;
        } catch (Exception e) {
            // 反射失败时版本号置为最大值
            versionInfo.mVersionCode = Integer.MAX_VALUE;
            // The name stays null on this path, because every exception occurs before the name is
            // assigned.
            LogUtils.loge(StringDecoder.decode(""), StringDecoder.decode("") + adSource + StringDecoder.decode("") + e.getMessage());
        } finally {
            // Caches both successful and fallback results under the source name.
            versionInfoCache.put(adSource, versionInfo);
        }
        return versionInfo;
    }

}
