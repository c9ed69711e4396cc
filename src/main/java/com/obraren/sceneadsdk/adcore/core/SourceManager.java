/*
 * Builds and holds one process-wide map of ad source objects, filled once from the SDK parameters
 * when the singleton is created. For each candidate source, `initSources` checks that its ids are
 * non-empty and creates the source through the loader factory, storing a placeholder when creation
 * fails. Names of sources that loaded are recorded in upper case, the loaded types are reported to
 * statistics, and a preload may follow. Later, `checkDynamicIds` adds sources from the remote
 * configuration whose keys are not yet recorded. `buildInstance` must run before `getInstance`,
 * which throws otherwise.
 */
package com.obraren.sceneadsdk.adcore.core;

import app.strings.StringDecoder;

import android.text.TextUtils;

import com.obraren.sceneadsdk.adcore.ad.loader.AdComponentLoaderFactory;
import com.obraren.sceneadsdk.adcore.ad.loader.AdReflectVersionUtils;
import com.obraren.sceneadsdk.adcore.ad.loader.config.AdSourceIDConfig;
import com.obraren.sceneadsdk.adcore.ad.source.AdSource;
import com.obraren.sceneadsdk.adcore.ad.source.PlaceholderAdSource;
import com.obraren.sceneadsdk.adcore.ad.source.ProtocolAdSource;
import com.obraren.sceneadsdk.base.utils.log.LogUtils;
import com.obraren.sceneadsdk.config.AdSourceConfigManager;
import com.obraren.sceneadsdk.deviceActivate.DeviceActivateManager;
import com.obraren.sceneadsdk.statistics.StatisticsManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * SDK全部广告源管理类
 */
public class SourceManager {

    /**
     * Volatile so the double-checked locking in `buildInstance` never hands another thread a
     * reference before construction has finished.
     */
    private static volatile SourceManager instance;

    /**
     * 广告源集合
     */
    private Map<String, AdSource> adSourceMap;

    /**
     * Static map from source name to class; `checkDynamicIds` uses it to choose between
     * class-based loading and factory loading, and `loadRegisteredSource` throws when a name has
     * no entry.
     */
    private static final Map<String, Class<? extends AdSource>> sourceClassMap = new HashMap<>();

    /**
     * Ids that `preload` looks up in `adSourceMap`; an id with no matching source is simply
     * skipped there.
     */
    private final String[] preloadSourceIds = {StringDecoder.decode("")};

    /**
     * Read by `initSources` during construction to supply each source's app ids and keys.
     */
    private SceneAdParams params;
    /**
     * 是否已执行预加载
     */
    private boolean preloaded = false;

    /**
     * 记录本地已经加载成功的ADSourceCode
     */
    private Set<String> loadedSourceNames;

    /**
     * `loadedSourceNames` must exist before `initSources`, because every load path adds to it;
     * `preloaded` is already false here because field initializers run before the constructor
     * body.
     */
    private SourceManager(SceneAdParams params) {
        this.params = params;
        loadedSourceNames = new HashSet<>();
        initSources();
    }

    /**
     * Creates the source through its no-argument constructor, skipping the id and version checks;
     * a failed creation is printed and ignored. The map key is the instance's own `getSourceType`,
     * while the upper-cased `publisherAdName` goes into the loaded-name set.
     */
    private void registerSource(String publisherAdName, Class<? extends AdSource> source) {
        AdSource adSource = null;
        try {
            adSource = source.newInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (adSource != null) {
            adSourceMap.put(adSource.getSourceType(), adSource);
            loadedSourceNames.add(publisherAdName.toUpperCase());
        }
    }

    /**
     * 从生厂商的广告源类map中，通过反射生成对应的广告源并加载到广告源集合中
     *
     * @param generatedAdName 调用sdk方的广告源编号
     * @param appIds          appId或者appKey
     * @throws IllegalArgumentException 无对应广告源类
     */
    private void loadRegisteredSource(String generatedAdName, String... appIds) {
        AdSource adSource = null;
        // An unknown name is a caller error and stops the whole load with
        // `IllegalArgumentException`.
        Class<? extends AdSource> adSourceClz = sourceClassMap.get(generatedAdName);
        if (adSourceClz == null) {
            throw new IllegalArgumentException(StringDecoder.decode(""));
        }
        // With no ids at all, `hasEmptyParam` returns false, so creation still goes ahead; ids
        // ("a", "") only log a warning and create nothing.
        if (!hasEmptyParam(appIds)) {
            try {
                adSource = adSourceClz.newInstance();
            } catch (Exception e) {
                e.printStackTrace();
                LogUtils.logw(null, adSourceClz.getSimpleName() + StringDecoder.decode(""));
            }
            if (adSource != null) {
                // Keyed by the instance's `getSourceType`, unlike `loadAdSource`, which keys by
                // the requested name.
                adSourceMap.put(adSource.getSourceType(), adSource);
                loadedSourceNames.add(generatedAdName.toUpperCase());
                LogUtils.logi(null, StringDecoder.decode("") + adSource.getClass().getSimpleName());
            }

        } else {
            LogUtils.logw(null, StringDecoder.decode("") + adSourceClz.getSimpleName() + StringDecoder.decode(""));
        }
    }

    /**
     * Only the first call's params are used; once the instance exists, later params are ignored
     * without notice.
     */
    public static SourceManager buildInstance(SceneAdParams params) {
        if (instance == null) {
            synchronized (SourceManager.class) {
                if (instance == null) {
                    instance = new SourceManager(params);
                }
            }
        }

        return instance;
    }

    /**
     * 判断广告源配置参数是否安全、合规，符合要求就进行广告源加载
     *
     * @param sourceType    已知的广告源的类型
     * @param needCheckArgs 需要校验的广告源配置参数
     */
    private void addSourceIfValid(List<String> currentLegalSourceTypes, String sourceType, String... needCheckArgs) {
        // Only sources that pass `tryLoadSource` are added to the list that `initSources` reports
        // to statistics.
        if (tryLoadSource(sourceType, needCheckArgs)) {
            currentLegalSourceTypes.add(sourceType);
        }
    }

    /**
     * 判断是否需要预加载
     *
     * @return true预加载，false不执行预加载
     */
    private boolean shouldPreload() {
        // Without an ad config there is nothing to decide on, so no preload happens.
        if (AdSdkConfig.getAdConfig() == null) {
            return false;
        }
        // With inner attribution, preloading happens only while the device is not yet activated;
        // otherwise it happens unless the user is forced to be a natural user.
        if (AdSdkConfig.getAdConfig().isEnableInnerAttribution()) {
            return !DeviceActivateManager.getInstance().isActivated();
        } else {
            return !AdSdkConfig.getAdConfig().isForceNatureUser();
        }
    }

    /**
     * 判断特定广告源版本信息是否和sdk内配置的一致,调试模式下不一致就抛出异常
     *
     * @param generatedAdName 对应广告请求key
     */
    private boolean checkVersionConflict(String generatedAdName) {
        // Outside debug mode no comparison is made and the method returns true.
        if (AdSdkConfig.isDebugMode()) {
            //反射保护
            AdReflectVersionUtils.VersionInfo versionInfo = AdReflectVersionUtils.reflectVersionInfoByAdSource(generatedAdName);
            AdReflectVersionUtils.VersionInfo projectVersionInfo = AdReflectVersionUtils.getVersionInfo(generatedAdName);
            // A missing reflected version skips the check; e.g. a reflected code of 100 against a
            // project code of 120 throws, while 120 against 120 passes.
            if (versionInfo != null && (versionInfo.getVersionCode() < projectVersionInfo.getVersionCode())) {
                throw new RuntimeException(StringDecoder.decode("") + generatedAdName + StringDecoder.decode("")
                        + projectVersionInfo.getVersionName());
            }
        }
        // A conflict surfaces only as the exception above, so the method returns true whenever it
        // returns.
        return true;
    }

    /**
     * 填入的appId，appKey中是否有空值
     *
     * @param appIds appId，appKey
     * @return 有空值 true,否则false
     */
    private boolean hasEmptyParam(String... appIds) {
        // A null or empty array counts as having no empty value, so a source that needs no ids
        // passes; ("id", "") returns true at the second element.
        if (appIds == null || appIds.length == 0) {
            return false;
        } else {
            for (String appId : appIds) {
                if (TextUtils.isEmpty(appId)) {
                    return true;
                }
            }
            return false;
        }
    }

    private void initSources() {

        // Reuses an existing map by clearing it, so a repeated run starts from an empty registry.
        if (adSourceMap == null) {
            adSourceMap = new HashMap<>();
        } else {
            adSourceMap.clear();
        }

        // Collects the types that loaded through `addSourceIfValid`; the self-registered protocol
        // source is never added to it.
        List<String> currentLegalAdComponentContainStatisticsSources = new ArrayList<>();

        // 根据提供的key和id以及所有广告源的版本状态，决定是否允许以该广告源去请求广告
        addSourceIfValid(currentLegalAdComponentContainStatisticsSources , StringDecoder.decode(""), params.getGdtAppId());
        addSourceIfValid(currentLegalAdComponentContainStatisticsSources , StringDecoder.decode(""), params.getCsjAppId());
        addSourceIfValid(currentLegalAdComponentContainStatisticsSources , StringDecoder.decode(""), params.getCsjMediationAppId());
        addSourceIfValid(currentLegalAdComponentContainStatisticsSources , StringDecoder.decode(""), params.getMobvistaAppId(), params.getMobvistaAppKey());
        addSourceIfValid(currentLegalAdComponentContainStatisticsSources , StringDecoder.decode(""), params.getTongWanAppKey());
        addSourceIfValid(currentLegalAdComponentContainStatisticsSources , StringDecoder.decode(""), params.getAdTalkAppKey());
        addSourceIfValid(currentLegalAdComponentContainStatisticsSources , StringDecoder.decode(""), params.getKuaiShouAppId());
        addSourceIfValid(currentLegalAdComponentContainStatisticsSources , StringDecoder.decode(""), params.getSigmobAppId(), params.getSigmobAppKey());
        addSourceIfValid(currentLegalAdComponentContainStatisticsSources , StringDecoder.decode(""), params.getPlbAppKey());
        addSourceIfValid(currentLegalAdComponentContainStatisticsSources , StringDecoder.decode(""), params.getVloveplayerAppId(), params.getVloveplayerApiKey());
        addSourceIfValid(currentLegalAdComponentContainStatisticsSources , StringDecoder.decode(""), params.getHongYiAppId());
        addSourceIfValid(currentLegalAdComponentContainStatisticsSources , StringDecoder.decode(""), params.getMercuryMediaId(), params.getMercuryMediaKey());
        addSourceIfValid(currentLegalAdComponentContainStatisticsSources , StringDecoder.decode(""), params.getOneWayAppId());
        addSourceIfValid(currentLegalAdComponentContainStatisticsSources , StringDecoder.decode(""), params.getTuiaAppKey());
        addSourceIfValid(currentLegalAdComponentContainStatisticsSources , StringDecoder.decode(""), params.getBaiduAppId());
        addSourceIfValid(currentLegalAdComponentContainStatisticsSources , StringDecoder.decode(""), params.getWangMaiAppKey(), params.getWangMaiApptoken());
        addSourceIfValid(currentLegalAdComponentContainStatisticsSources , StringDecoder.decode(""), params.getKleinAppId());
        addSourceIfValid(currentLegalAdComponentContainStatisticsSources , StringDecoder.decode(""), params.getMustangAppId());
        addSourceIfValid(currentLegalAdComponentContainStatisticsSources , StringDecoder.decode(""), params.getInmobiAppId());
        addSourceIfValid(currentLegalAdComponentContainStatisticsSources , StringDecoder.decode(""), params.getBingomobiAppId());
        addSourceIfValid(currentLegalAdComponentContainStatisticsSources , StringDecoder.decode(""), params.getIqiyiAppId());
        // The value checked here is a fixed decoded string rather than a params field, so the
        // result does not depend on the caller's settings.
        addSourceIfValid(currentLegalAdComponentContainStatisticsSources , StringDecoder.decode(""), StringDecoder.decode(""));
        addSourceIfValid(currentLegalAdComponentContainStatisticsSources , StringDecoder.decode(""), params.getUmAppKey(), params.getUmAppSecret());
        // 自管理广告源无需校验，这里手动注册
        registerSource(StringDecoder.decode(""), ProtocolAdSource.class);

        addSourceIfValid(currentLegalAdComponentContainStatisticsSources , StringDecoder.decode(""), params.getMobTechAppKey(), params.getMobTechAppSecret());
        addSourceIfValid(currentLegalAdComponentContainStatisticsSources , StringDecoder.decode(""), params.getOppoAppId());
        addSourceIfValid(currentLegalAdComponentContainStatisticsSources , StringDecoder.decode(""), params.getVivoAppId());
        addSourceIfValid(currentLegalAdComponentContainStatisticsSources , StringDecoder.decode(""), StringDecoder.decode(""));
        addSourceIfValid(currentLegalAdComponentContainStatisticsSources , StringDecoder.decode(""), StringDecoder.decode(""));
        // Statistics run once, after every attempt, so the reported list is complete.
        StatisticsManager.getIns(AdSdkConfig.getContext())
                .doAdComponentContainStatistics(currentLegalAdComponentContainStatisticsSources);
        // Preload comes last because it looks up sources in the map that the calls above have just
        // filled.
        if (shouldPreload()) {
            //预加载
            preload();
        }

    }

    /**
     * 获取广告源管理器实例对象
     *
     * @return 广告源实例	单例
     */
    public static SourceManager getInstance() {
        // Calling this before `buildInstance` is a usage error and throws.
        if (instance == null) {
            throw new RuntimeException(StringDecoder.decode(""));
        }
        return instance;
    }

    /**
     * 尝试生成目标广告源，放至本地广告源集合
     *
     * @param generatedAdName 调用sdk方的广告源编号
     * @return true 加载成功，否则false
     */
    private boolean loadAdSource(String generatedAdName) {
        AdSource targetAdSource = generateTargetAdSource(generatedAdName);
        // Even a placeholder is stored under the name, so a later lookup finds an entry, but the
        // method returns false for it.
        adSourceMap.put(generatedAdName, targetAdSource);
        return (!(targetAdSource instanceof PlaceholderAdSource));
    }

    /**
     * 参数合规情况下，尝试加载广告源
     *
     * @param generatedAdName 调用sdk方的广告源编号
     * @param idElements      需要校验的id 系列
     * @return true 加载成功，否则false
     */
    private boolean tryLoadSource(String generatedAdName, String... idElements) {
        // Any empty id prevents the attempt entirely, so neither the map nor the loaded-name set
        // changes.
        if (!hasEmptyParam(idElements)) {
            boolean addSource = loadAdSource(generatedAdName);
            if (addSource) {
                if (!checkVersionConflict(generatedAdName)) {
                    return false;
                }
                // The name is recorded in upper case only after a real, non-placeholder source has
                // loaded and the version check has passed.
                loadedSourceNames.add(generatedAdName.toUpperCase());

            }
            return addSource;
        }
        return false;
    }

    /**
     * 从线上拉取的动态配置中查找本地尚未加载的广告源
     * 并替换本地配置
     */
    public void checkDynamicIds() {
        // Keys are compared directly against `loadedSourceNames`, which holds upper-case names, so
        // a key matches only in that same form.
        Map<String, AdSourceIDConfig> map = AdSourceConfigManager.getInstance().getConfigMap();

        for (String key : map.keySet()) {
            AdSourceIDConfig source = map.get(key);
            if (!loadedSourceNames.contains(key) && source != null) {
                List<String> ids = new ArrayList<>();
                // Non-empty appId, appKey and appSecret are added in that order; appId "x", appKey
                // "" and appSecret "y" give ["x", "y"], and all-empty values give an empty array,
                // which `hasEmptyParam` accepts.
                if (!TextUtils.isEmpty(source.appId)) {
                    ids.add(source.appId);
                }
                if (!TextUtils.isEmpty(source.appKey)) {
                    ids.add(source.appKey);
                }
                if (!TextUtils.isEmpty(source.appSecret)) {
                    ids.add(source.appSecret);
                }
                String[] idSequences = ids.toArray(new String[0]);

                if (AdSdkConfig.isDebugMode()) {
                    String msg = StringDecoder.decode("") + key + " " + source.toString();
                    LogUtils.logd(StringDecoder.decode(""), msg);
                    String msg2 = StringDecoder.decode("") + key + " " + Arrays.toString(idSequences);
                    LogUtils.logd(StringDecoder.decode(""), msg2);
                }

                // The class lookup uses the config key, while the load uses `source.platform`;
                // `loadRegisteredSource` throws if the platform has no class entry.
                if (sourceClassMap.containsKey(key)) {
                    LogUtils.logd(StringDecoder.decode(""), StringDecoder.decode(""));
                    loadRegisteredSource(source.platform, idSequences);
                } else {
                    LogUtils.logd(StringDecoder.decode(""), StringDecoder.decode(""));
                    // The result is ignored; a failed factory creation still leaves a placeholder
                    // under the platform name.
                    tryLoadSource(source.platform, idSequences);
                }

            } else {
                // Reached for keys already loaded or with a null config entry, and only logged.
                String msg = StringDecoder.decode("") + key + StringDecoder.decode("");
                LogUtils.logd(StringDecoder.decode(""), msg);
            }
        }
    }

    /**
     * 生成目标广告源 如果反射创建失败，返回默认广告源
     *
     * @param generatedAdName 待加载广告源类型
     * @return 目标广告源
     */
    public AdSource generateTargetAdSource(String generatedAdName) {
        // When the factory returns null, a `PlaceholderAdSource` carrying the name stands in, so
        // callers get an object rather than null for any name they attempted.
        AdSource adSource = AdComponentLoaderFactory.tryCreateAdSource(generatedAdName);
        if (adSource != null) {
            String msg = StringDecoder.decode("") + generatedAdName;
            LogUtils.logi(StringDecoder.decode(""), msg);
        } else {
            String msg = StringDecoder.decode("") + generatedAdName +
                    StringDecoder.decode("") + generatedAdName +
                    StringDecoder.decode("") + generatedAdName +
                    StringDecoder.decode("");
            LogUtils.loge(StringDecoder.decode(""), msg);
            adSource = new PlaceholderAdSource(generatedAdName);
        }
        return adSource;
    }

    public AdSource getAdSource(String adSourceId) {
        // Returns null for ids that were never attempted and a placeholder for ids whose creation
        // failed.
        return adSourceMap.get(adSourceId);
    }

    public List<AdSource> getAdSourceList() {
        // Returns a new list, so changes callers make to it do not alter the registry.
        return new ArrayList<>(adSourceMap.values());
    }

    /**
     * 个性化推荐关闭处理
     *
     * @param isEnable 是否开启个性化推荐
     */
    public void personalEnable(boolean isEnable) {
        // Logs a warning and returns when the map has not been created yet.
        if (adSourceMap == null) {
            LogUtils.logw(null, StringDecoder.decode(""));
            return;
        }
        // Forwarded to every stored source, placeholders included.
        for (AdSource adSource : adSourceMap.values()) {
            adSource.personalEnable(isEnable);
        }
    }

    public void preload() {
        // One-shot: after a completed run, later calls return immediately.
        if (preloaded) {
            return;
        }

        for (String sourceId : preloadSourceIds) {
            AdSource adSource = getAdSource(sourceId);
            // Sources that are missing or already ready need no init.
            if (adSource != null && !adSource.isReady()) {
                //双重检查加锁，避免已经在初始化的时候多次执行初始化
                synchronized (sourceId) {
                    // Checked again inside the lock because another thread may have finished init
                    // while this one waited.
                    if (!adSource.isReady()) {
                        adSource.init(AdSdkConfig.getContext(), AdSdkConfig.getAdConfig());
                    }
                }
            }
        }

        // Set even when some ids had no source, so sources added later by `checkDynamicIds` are
        // not preloaded by further calls.
        preloaded = true;
    }
}
