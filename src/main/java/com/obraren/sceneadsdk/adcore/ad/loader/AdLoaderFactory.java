/*
 * Builds the chain of ad loaders for one ad request and filters out ad configs whose show limits
 * are used up. createLoaderStratifyGroup reads a StratifyRequest. Each bid config becomes a loader
 * in a single best-waiting group, in either its preload or its normal form. Each ordinary config
 * becomes a loader in priority groups linked in list order. buildLoader resolves the ad source and
 * calls createLoader, which tries the channel factory, then the component factory, then falls back
 * to a placeholder. PositionLimitChecker compares show counts from AdCountStore against limits
 * from AdConfigManager before any loader joins a group.
 */
package com.obraren.sceneadsdk.adcore.ad.loader;

import app.strings.StringDecoder;

import android.content.Context;

import com.obraren.sceneadsdk.ChannelLoaderFactory;
import com.obraren.sceneadsdk.ExceptionReporter;
import com.obraren.sceneadsdk.adcore.ad.data.PositionConfigBean;
import com.obraren.sceneadsdk.adcore.ad.data.PositionConfigBean.PositionConfigItem;
import com.obraren.sceneadsdk.adcore.ad.loader.config.AdConfigManager;
import com.obraren.sceneadsdk.adcore.ad.loader.config.GlobalConfigBean;
import com.obraren.sceneadsdk.adcore.ad.source.AdSource;
import com.obraren.sceneadsdk.adcore.ad.source.PlaceholderAdSource;
import com.obraren.sceneadsdk.adcore.core.AdWorker;
import com.obraren.sceneadsdk.adcore.core.AdWorkerParams;
import com.obraren.sceneadsdk.adcore.core.IAdListener;
import com.obraren.sceneadsdk.adcore.core.IAdListener2;
import com.obraren.sceneadsdk.adcore.core.SourceManager;
import com.obraren.sceneadsdk.base.common.text.TaggedTextPair;
import com.obraren.sceneadsdk.base.utils.SeqIdUtils;
import com.obraren.sceneadsdk.base.utils.log.LogUtils;

import java.util.ArrayList;
import java.util.Map;

/**
 * Declares no fields, so each call builds a fresh group structure from its arguments alone.
 */
public class AdLoaderFactory {

    /**
     * 构建单个AdLoader，依次尝试渠道Loader和组件Loader。
     *
     * @param sessionId            会话ID
     * @param context              上下文
     * @param item                 广告配置项
     * @param listener             广告监听器
     * @param params               广告参数
     * @param sceneAdRequest       广告请求参数
     * @param requestConfigTimeCost 配置请求耗时
     * @param position             广告位置
     * @param worker               广告工作器
     * @param cacheExpireTime      缓存过期时间
     * @return 构建好的AdLoader，如果构建失败则返回null
     */
    private static AdLoader buildLoader(String sessionId, Context context, PositionConfigBean.PositionConfigItem item, IAdListener2 listener, AdWorkerParams params, TaggedTextPair sceneAdRequest, long requestConfigTimeCost, String position, AdWorker worker, int cacheExpireTime) {
        final String adPlatform = item.getAdPlatform();
        // A null source means no source is registered for this platform name.
        AdSource adSource = SourceManager.getInstance().getAdSource(adPlatform);

        // With no source, a throwaway PlaceholderAdLoader is built only to supply the statistics
        // bean for the 501 report. The caller gets null and skips the config.
        if (adSource == null) {
            LogUtils.loge(null, StringDecoder.decode("") + adPlatform);
            adSource = new PlaceholderAdSource(adPlatform);
            ExceptionReporter.reportError(new PlaceholderAdLoader(context, adSource, item, listener, params, position).getStatisticsAdBean(), 501, StringDecoder.decode(""));
            return null;
        } else {
            // createLoader ends in a placeholder fallback instead of returning null, so the
            // setters below always have a loader to act on.
            AdLoader loader = AdLoaderFactory.createLoader(context, adSource, item, listener, params, position);
            loader.setSceneAdRequest(sceneAdRequest);
            loader.setRequestConfigTimeCost(requestConfigTimeCost);
            // The same sessionId goes to the worker binding, the loader and its statistics bean,
            // so later reports for this loader carry it.
            loader.setTargetWorker(worker, sessionId);
            loader.setSessionId(sessionId);
            loader.setCacheExpireTime(cacheExpireTime);
            loader.getStatisticsAdBean().setSessionId(sessionId);

            // A placeholder here means neither factory built a real loader for the source. It is
            // reported as 502 and replaced by null, so callers never add such a loader to a group.
            if (loader instanceof PlaceholderAdLoader) {
                ExceptionReporter.reportError(loader.getStatisticsAdBean(), 502, StringDecoder.decode(""));
                return null;
            }

            return loader;
        }
    }

    /**
     * 为指定类型的广告源设置目标主广告ID和随机序号
     */
    private static void setCsjSeqIdToLoaders(NormalBestWaitingGroup group, BestWaitingGroup bestWaitingGroup, String seqId, int currentSeqId, String position) {
        // Only one of the two groups is non-null in practice, because createLoaderStratifyGroup
        // creates the normal group only when preload is false and the preload group only when it
        // is true. The normal group is checked first.
        LogUtils.logd(null, StringDecoder.decode("") + position
                + StringDecoder.decode("") + currentSeqId + StringDecoder.decode("") + seqId);
        AdLoader loader = null;
        if (group != null) {
            loader = group.firstLoader;
        } else if (bestWaitingGroup != null) {
            loader = bestWaitingGroup.firstLoader;
        }
        // Walks the singly linked loader list from firstLoader through getNextLoader. An empty
        // group, or two null groups, leaves loader null and the loop never runs.
        for (; loader != null; loader = loader.getNextLoader()) {
            String sourceType = null;
            // A loader with no source keeps sourceType null, and the equals call on the decoded
            // constant rejects it without throwing.
            if (loader.getSource() != null) {
                sourceType = loader.getSource().getSourceType();
            }

            if (StringDecoder.decode("").equals(sourceType)) {
                // Overwrites any value already on the loader. seqId is the ordinary loop's target
                // ID, which stays null when no ordinary config matched the platform.
                loader.targetCSJPrimeId = seqId;
                loader.randomCsjSeqId = currentSeqId;
            }
        }
    }

    /**
     * 创建广告加载器
     * <p>
     * 根据提供的上下文、广告源、广告配置项、广告监听器和参数，创建并返回一个加载器实例。
     * 首先尝试通过渠道加载器工厂创建加载器，如果渠道加载器工厂未能提供加载器，
     * 则尝试通过广告组件加载器工厂创建加载器。如果上述两种方式都未能创建加载器，
     * 则返回一个占位广告加载器实例。
     *
     * @param context    应用程序上下文，用于访问应用程序级资源和服务
     * @param source     广告源，提供广告加载的逻辑
     * @param adItem     广告配置项，包含广告的具体配置信息
     * @param adListener 广告监听器，用于监听广告加载的结果
     * @param params     广告工作者参数，提供广告加载所需的参数
     * @param positionId 广告位ID，用于标识广告的位置
     * @return 返回创建的广告加载器实例
     */
    public static AdLoader createLoader(Context context, AdSource source, PositionConfigBean.PositionConfigItem adItem, IAdListener adListener, AdWorkerParams params, String positionId) {
        // 首先尝试通过渠道加载器工厂创建加载器
        AdLoader loader = ChannelLoaderFactory.createLoader(context, source, adItem, adListener, params, positionId);
        // The channel factory takes precedence, so the component factory is consulted only when
        // the channel factory returns null.
        if (loader != null) {
            return loader;
        }
        // 如果渠道加载器工厂未能提供加载器，则尝试通过广告组件加载器工厂创建加载器
        loader = AdComponentLoaderFactory.createLoader(context, source, adItem, adListener, params, positionId);
        // A placeholder is returned as the last resort, so callers get a non-null loader even for
        // unknown sources.
        if (loader != null) {
            return loader;
        }
        // 如果上述两种方式都未能创建加载器，则返回一个占位广告加载器实例
        return new PlaceholderAdLoader(context, source, adItem, adListener, params, positionId);
    }

    /**
     * 创建广告加载分层分组实例
     * <p>
     * 该方法的目的是根据输入的请求信息，创建一个包含不同优先级广告加载器的分层分组实例
     * 它首先确定广告的类型和预加载需求，然后基于此信息创建最优搜索组和相应的广告加载器组
     *
     * @param request 广告请求的所有相关参数
     * @return 返回一个广告加载器组，该组根据优先级和预加载需求进行分层
     */
    public static LoaderGroup createLoaderStratifyGroup(StratifyRequest request) {

        final String sessionId = request.sessionId;
        final boolean preload = request.preload;
        final Context context = request.context;
        final PositionConfigBean positionConfigBean = request.positionConfig;

        // 解析广告请求，获取请求所需的基本信息
        final AdWorker worker = request.worker;
        // The worker supplies the position, listener and params shared by every loader and every
        // LoaderParams built below.
        final String position = worker.getPosition();
        final IAdListener2 adListener = worker.getADListener();
        final AdWorkerParams params = worker.getParams();
        final TaggedTextPair sceneAdRequest = request.sceneAdRequest;
        final long requestConfigTimeCost = request.requestConfigTimeCost;
        // One sequence ID per call, shared by every loader on the matched platform in both loops.
        final int seqId = SeqIdUtils.generateSeqId();
        LogUtils.logd(null, StringDecoder.decode("") + position + StringDecoder.decode("") + seqId);

        // 按广告位类型读取缓存过期时间和最大加载数
        final int adPositionType = positionConfigBean.getAdPositionType();
        // cacheExpireTime is applied to every loader and maxLoadCount to every group created in
        // this call.
        final GlobalConfigBean.PositionTypeConfig positionTypeConfig = AdConfigManager.getInstance().getPositionTypeConfig(adPositionType);
        final int cacheExpireTime = positionTypeConfig.cacheExpireTime;
        final int adMaxLoadCount = positionTypeConfig.maxLoadCount;

        // 初始化优先级最优组和headGroup
        PreloadBestWaitingGroup bestWaitingGroup = null;
        PriorityGroup headGroup = null;
        NormalBestWaitingGroup group = null;

        // 初始化广告加载器的上一个优先级
        int lastPriority = -1;
        LoaderGroup currentGroup = null;
        // Holds the ad ID of the first ordinary config on the matched platform. It is copied to
        // the bid loaders after both loops finish.
        String targetCSJPrimeId = null; // 广告加载组中穿山甲场id

        // 获取广告和竞价配置列表
        final ArrayList<PositionConfigItem> adConfigs = positionConfigBean.getAdConfig();
        final ArrayList<PositionConfigItem> bidConfigs = positionConfigBean.getBidConfigs();

        // 根据广告类型创建最优搜索组，处理竞价广告配置
        for (PositionConfigItem adItem : bidConfigs) {
            AdLoader adLoader = buildLoader(sessionId, context, adItem, adListener, params, sceneAdRequest, requestConfigTimeCost, position, worker, cacheExpireTime);
            // buildLoader has already reported the 501 or 502 error, so this branch only logs and
            // moves on.
            if (adLoader == null) {
                final String adPlatform = adItem.getAdPlatform();
                LogUtils.loge(null, StringDecoder.decode("") + adPlatform);
                LogUtils.loge(null, adPlatform + StringDecoder.decode(""));
                continue;
            }

            LogUtils.logi(StringDecoder.decode(""), StringDecoder.decode(""));
            LogUtils.logi(StringDecoder.decode(""), StringDecoder.decode(""));
            final String adId = adItem.getAdId();
            LogUtils.logi(StringDecoder.decode(""), adId);


            // The checker has no state, so a fresh instance per config changes nothing. The three
            // checks run in a fixed order and the first hit decides the filter reason: 1 for the
            // total limit, 2 for the position limit, 3 for the platform limit.
            PositionLimitChecker positionLimitChecker = new PositionLimitChecker();
            if (positionLimitChecker.isTotalLimitReached(adItem)) {
                ExceptionReporter.reportFiltered(adLoader.getStatisticsAdBean(), 1);

                LogUtils.logi(StringDecoder.decode(""), StringDecoder.decode(""));
                LogUtils.logi(StringDecoder.decode(""), StringDecoder.decode(""));
                continue;
            }

            if (positionLimitChecker.isPositionCountExceeded(adItem)) {
                ExceptionReporter.reportFiltered(adLoader.getStatisticsAdBean(), 2);

                LogUtils.logi(StringDecoder.decode(""), StringDecoder.decode(""));
                LogUtils.logi(StringDecoder.decode(""), StringDecoder.decode(""));
                continue;
            }

            if (positionLimitChecker.isPlatformLimitReached(adItem)) {
                ExceptionReporter.reportFiltered(adLoader.getStatisticsAdBean(), 3);

                LogUtils.logi(StringDecoder.decode(""), StringDecoder.decode(""));
                LogUtils.logi(StringDecoder.decode(""), StringDecoder.decode(""));
                continue;
            }

            // 根据加载参数创建或添加到最优搜索组
            LogUtils.logi(StringDecoder.decode(""), StringDecoder.decode(""));
            LogUtils.logi(StringDecoder.decode(""), StringDecoder.decode(""));
            // The limit config is attached before the eCPM check, so it is set even on loaders
            // dropped by that check.
            adLoader.setLimitConfig(positionConfigBean);

            // Bid loaders that cannot compute eCPM are dropped without any error or filter report.
            if (!adLoader.isSupportCalculateECPM()) {
                continue;
            }
            // 创建加载参数并设置加载器到最优搜索组
            LoaderParams loaderParams = new LoaderParams();
            loaderParams.setAdWorker(worker);
            // Every bid loader shares priority 0, because the best-waiting group is not split by
            // priority.
            loaderParams.setPriority(0); // 设置广告源优先级
            loaderParams.setPosition(position); // 提供加载此广告所需的广告位
            loaderParams.setAdListener(adListener); // 提供监听器回传此广告的加载结果
            loaderParams.setContext(context); // 设置上下文
            loaderParams.setAdWorkerParams(params); // 提供广告请求参数
            loaderParams.setStgId(positionConfigBean.getStgId()); // 策略id
            loaderParams.setAdPositionType(adPositionType); // 广告位类型
            loaderParams.setSessionId(sessionId); // sessionId
            // In the bid loop the preload capability is checked after the limit filters. The
            // ordinary loop checks it before them.
            if (preload) {
                // 预加载检查
                if (!adLoader.isSupportPreLoad()) {
                    ExceptionReporter.reportError(adLoader.getStatisticsAdBean(), 508, StringDecoder.decode(""));

                    LogUtils.loge(null, StringDecoder.decode("") + adItem.getAdPlatform());
                    continue;
                }

                // The group is created lazily from the first surviving loader's params. Params
                // built in later iterations hold the same values and are simply discarded.
                if (bestWaitingGroup == null) {
                    bestWaitingGroup = new PreloadBestWaitingGroup(loaderParams);
                    bestWaitingGroup.setMaxLoadCount(adMaxLoadCount);
                }

                bestWaitingGroup.addLoader(adLoader);
                // Records in the loader's statistics whether its group reports itself as
                // best-waiting.
                adLoader.getStatisticsAdBean().setStratifyBestWaiting(bestWaitingGroup.isBestWaiting());
            } else {
                if (group == null) {
                    group = new NormalBestWaitingGroup(loaderParams);
                    group.setMaxLoadCount(adMaxLoadCount);
                }

                group.addLoader(adLoader);
                adLoader.getStatisticsAdBean().setStratifyBestWaiting(group.isBestWaiting());
            }
        }

        // 处理普通广告配置，按优先级分层
        for (PositionConfigItem adItem : adConfigs) {
            Double thirdEcpm = adItem.getThirdEcpm();
            // 填充高价模式下，跳过ecpm不高于当前最低价的广告源
            if (worker.isFillHighEcpmMode() && worker.getLowestEcmp() != null && thirdEcpm != null
                    && worker.getLowestEcmp() >= thirdEcpm) {
                continue;
            }

            AdLoader adLoader = buildLoader(sessionId, context, adItem, adListener, params, sceneAdRequest, requestConfigTimeCost, position, worker, cacheExpireTime);
            if (adLoader == null) {
                LogUtils.loge(null, StringDecoder.decode("") + adItem.getAdPlatform());
                continue;
            }

            // Configs that cannot preload are reported as 508 and skipped before the limit checks
            // run.
            if (preload && !adLoader.isSupportPreLoad()) {
                ExceptionReporter.reportError(adLoader.getStatisticsAdBean(), 508, StringDecoder.decode(""));
                LogUtils.loge(null, StringDecoder.decode("") + adItem.getAdPlatform());
                continue;
            }

            LogUtils.logi(StringDecoder.decode(""), StringDecoder.decode(""));
            LogUtils.logi(StringDecoder.decode(""), StringDecoder.decode(""));
            final String adId = adItem.getAdId();
            LogUtils.logi(StringDecoder.decode(""), adId);

            PositionLimitChecker positionLimitChecker = new PositionLimitChecker();
            if (positionLimitChecker.isTotalLimitReached(adItem)) {
                ExceptionReporter.reportFiltered(adLoader.getStatisticsAdBean(), 1);

                LogUtils.logi(StringDecoder.decode(""), StringDecoder.decode(""));
                LogUtils.logi(StringDecoder.decode(""), StringDecoder.decode(""));
                continue;
            }

            if (positionLimitChecker.isPositionCountExceeded(adItem)) {
                ExceptionReporter.reportFiltered(adLoader.getStatisticsAdBean(), 2);

                LogUtils.logi(StringDecoder.decode(""), StringDecoder.decode(""));
                LogUtils.logi(StringDecoder.decode(""), StringDecoder.decode(""));
                continue;
            }

            if (positionLimitChecker.isPlatformLimitReached(adItem)) {
                ExceptionReporter.reportFiltered(adLoader.getStatisticsAdBean(), 3);

                LogUtils.logi(StringDecoder.decode(""), StringDecoder.decode(""));
                LogUtils.logi(StringDecoder.decode(""), StringDecoder.decode(""));
                continue;
            }

            // The flag is reset so it is true only when the show-count cap below actually applies
            // to this config.
            adLoader.setNeedRecordShowCount(false);
            LogUtils.logi(StringDecoder.decode(""), StringDecoder.decode(""));
            String recordShowCountKey = adItem.getRecordShowCountKey();

            // The cap applies only when all of these hold: the key is non-null, ecpmLimit is not
            // Integer.MAX_VALUE, thirdEcpm is non-null, and thirdEcpm is at least ecpmLimit.
            // Example: ecpmLimit 30, thirdEcpm 45, maxShowCount 3. A stored count of 3 filters the
            // config with reason 4, while a count of 2 keeps it and leaves recording enabled.
            if (recordShowCountKey == null) {
                LogUtils.logi(StringDecoder.decode(""), StringDecoder.decode(""));
            } else {
                LogUtils.logi(StringDecoder.decode(""), StringDecoder.decode("") + recordShowCountKey);
                int ecpmLimit = positionConfigBean.getEcpmLimit();
                LogUtils.logi(StringDecoder.decode(""), StringDecoder.decode("") + ecpmLimit);
                // Integer.MAX_VALUE is treated as "no eCPM limit", so the cap is skipped.
                if (ecpmLimit != Integer.MAX_VALUE) {
                    LogUtils.logi(StringDecoder.decode(""), StringDecoder.decode(""));
                    LogUtils.logi(StringDecoder.decode(""), StringDecoder.decode("") + thirdEcpm);
                    if (thirdEcpm != null) {
                        if (thirdEcpm >= ecpmLimit) {
                            LogUtils.logi(StringDecoder.decode(""), StringDecoder.decode(""));
                            // 贡献率对应的限制量
                            int maxShowCount = adItem.getMaxShowCount();
                            LogUtils.logi(StringDecoder.decode(""), StringDecoder.decode("") + maxShowCount);
                            // 当前广告已经显示次数
                            int showCount = AdCountStore.getInstance().getRecordShowCount(recordShowCountKey);
                            LogUtils.logi(StringDecoder.decode(""), StringDecoder.decode("") + showCount);

                            // The flag is set before the comparison. A filtered loader is
                            // discarded anyway, so the flag only matters for loaders that pass.
                            adLoader.setNeedRecordShowCount(true);
                            if (showCount >= maxShowCount) {
                                // 达到限制量，不添加这个广告源到广告组
                                ExceptionReporter.reportFiltered(adLoader.getStatisticsAdBean(), 4);
                                LogUtils.logi(StringDecoder.decode(""), StringDecoder.decode(""));
                                LogUtils.logi(StringDecoder.decode(""), StringDecoder.decode(""));
                                LogUtils.logi(StringDecoder.decode(""), StringDecoder.decode(""));
                                LogUtils.logi(StringDecoder.decode(""), StringDecoder.decode(""));
                                continue;
                            }

                        } else {
                            LogUtils.logi(StringDecoder.decode(""), StringDecoder.decode(""));
                            LogUtils.logi(StringDecoder.decode(""), StringDecoder.decode(""));

                        }

                    } else {
                        LogUtils.logi(StringDecoder.decode(""), StringDecoder.decode(""));
                    }
                } else {
                    LogUtils.logi(StringDecoder.decode(""), StringDecoder.decode(""));
                }
            }

            // 继续添加该待加载的广告源到广告组
            LogUtils.logi(StringDecoder.decode(""), StringDecoder.decode(""));
            LogUtils.logi(StringDecoder.decode(""), StringDecoder.decode(""));
            LogUtils.logi(StringDecoder.decode(""), StringDecoder.decode(""));

            // 同类型的广告源共用第一个广告ID作为目标主广告ID
            String adPlatform = adItem.getAdPlatform();
            // Every ordinary config on the matched platform shares the first such config's ad ID
            // as its target. Example: ad IDs A, B and C on that platform all get A, plus this
            // call's seqId.
            if (StringDecoder.decode("").equals(adPlatform)) {
                if (targetCSJPrimeId == null) {
                    targetCSJPrimeId = adItem.getAdId();
                    LogUtils.logd(null, StringDecoder.decode("") + position
                            + StringDecoder.decode("") + seqId
                            + StringDecoder.decode("") + targetCSJPrimeId);
                }
                adLoader.targetCSJPrimeId = targetCSJPrimeId;
                adLoader.randomCsjSeqId = seqId;
            }

            adLoader.setLimitConfig(positionConfigBean);

            // A new group opens whenever the priority differs from the previously added config, so
            // grouping depends on list order. Example: priorities 1, 1, 2, 1 give three groups:
            // [1, 1], [2] and [1].
            int priority = adItem.getPriorityS();
            if (lastPriority != priority) {
                LoaderParams loaderParams = new LoaderParams();
                loaderParams.setAdWorker(worker);
                loaderParams.setPriority(priority); // 提供此广告源优先级
                loaderParams.setPosition(position);
                loaderParams.setAdListener(adListener); // 提供监听器回传此广告的加载结果
                loaderParams.setContext(context); // 设置上下文
                loaderParams.setAdWorkerParams(params); // 提供广告请求参数
                loaderParams.setStgId(positionConfigBean.getStgId()); // 策略id
                loaderParams.setSessionId(sessionId);
                loaderParams.setAdPositionType(adPositionType); // 广告位类型

                PriorityGroup newGroup;
                // Each new priority group is linked to whichever best-waiting group matches the
                // mode, if the bid loop created one.
                if (preload) {
                    PriorityPreloadGroup preloadGroup = new PriorityPreloadGroup(loaderParams);
                    if (bestWaitingGroup != null) {
                        preloadGroup.setBestWaitingGroup(bestWaitingGroup);
                    }

                    // The same per-position-type maxLoadCount is applied to every priority group.
                    preloadGroup.setMaxLoadCount(adMaxLoadCount);
                    newGroup = preloadGroup;
                } else {
                    PriorityNormalGroup normalGroup = new PriorityNormalGroup(loaderParams);
                    if (group != null) {
                        normalGroup.setBestWaitingGroup(group);
                    }

                    normalGroup.setMaxLoadCount(adMaxLoadCount);
                    newGroup = normalGroup;
                }

                // 第一个加载组
                if (headGroup == null) {
                    headGroup = newGroup;
                    currentGroup = headGroup;
                } else {
                    // 添加到尾部
                    currentGroup.setNextGroup(newGroup);
                    currentGroup = newGroup;
                }
            }

            currentGroup.addLoader(adLoader);
            // Records in the loader's statistics whether its priority group reports itself as
            // best-waiting.
            adLoader.getStatisticsAdBean().setStratifyBestWaiting(currentGroup.isBestWaiting());
            // Updated only after a loader is added, so configs that were filtered out never open
            // or split a group.
            lastPriority = priority;
        }

        // Runs after the ordinary loop because the target ID is known only then. Bid loaders on
        // the matched platform get the same target and seqId as the ordinary ones.
        setCsjSeqIdToLoaders(group, bestWaitingGroup, targetCSJPrimeId, seqId, position);
        // 根据预加载设置决定返回的组类型
        if (preload) {
            // The return value depends on what was built. If a best-waiting group exists for the
            // mode, that group is returned with the priority chain attached. Otherwise the head
            // priority group is returned, which is null when no loader survived.
            if (bestWaitingGroup != null) {
                if (headGroup != null) {
                    bestWaitingGroup.setPriorityGroup(headGroup);
                }
                return bestWaitingGroup;
            }
        } else {
            if (group != null) {
                if (headGroup != null) {
                    group.setPriorityGroup(headGroup);
                }
                return group;
            }
        }
        return headGroup;
    }

    /**
     * 广告位限制检查器。
     * 该类用于检查广告位是否达到总限制、位置数量限制或平台限制。
     */
    private final static class PositionLimitChecker {

        /**
         * 检查是否达到广告位的总限制。
         * 通过广告配置信息和展示计数，判断当前展示量是否已达到设定的总限制。
         *
         * @param adItem 广告项，包含广告配置信息。
         * @return 如果达到总限制，则返回true；否则返回false。
         */
        public boolean isTotalLimitReached(PositionConfigItem adItem) {
            LogUtils.logi(StringDecoder.decode(""), StringDecoder.decode(""));
            final String adPlatform = adItem.getAdPlatform();
            // The exempt platform is named by a decoded constant, and its configs are never held
            // back by the total limit.
            boolean isExempt = adPlatform.equals(StringDecoder.decode(""));

            if (isExempt) {
                LogUtils.logi(StringDecoder.decode(""), StringDecoder.decode(""));
                return false;
            }

            // 获取广告位限制配置信息。
            GlobalConfigBean.PositionLimitConfig positionLimitConfig = AdConfigManager.getInstance().getPositionLimitConfig();
            if (positionLimitConfig == null) {
                return false;
            }

            // 获取平台特定的限制配置。
            GlobalConfigBean.PositionLimitConfig.PlatformLimitConfig platformLimitConfig = positionLimitConfig.getPlatformLimitConfig();
            if (platformLimitConfig == null) {
                return false;
            }

            int adLimit = platformLimitConfig.totalLimit;
            // 当前广告位没有设置广告总限制
            if (adLimit <= 0) {
                LogUtils.logi(StringDecoder.decode(""), StringDecoder.decode(""));
                return false;
            }

            LogUtils.logi(StringDecoder.decode(""), StringDecoder.decode(""));
            LogUtils.logi(StringDecoder.decode(""), StringDecoder.decode("") + adLimit);
            int totalCount = AdCountStore.getInstance().getTotalShowCount();
            int todayCount = AdCountStore.getInstance().getPlatformShowCount(StringDecoder.decode(""));
            LogUtils.logi(StringDecoder.decode(""), StringDecoder.decode("") + totalCount);
            LogUtils.logi(StringDecoder.decode(""), StringDecoder.decode("") + todayCount);
            // The counted exposure is the total show count minus one platform's count. Example:
            // total 20, that platform 5, limit 15 gives 15, which reaches the limit and returns
            // true.
            int exposureCount = totalCount - todayCount;
            LogUtils.logi(StringDecoder.decode(""), StringDecoder.decode("") + exposureCount);
            // 展示量达到限制，返回true。
            if (exposureCount >= adLimit) {
                LogUtils.logi(StringDecoder.decode(""), StringDecoder.decode(""));
                LogUtils.logi(StringDecoder.decode(""), StringDecoder.decode(""));
                return true;
            }

            LogUtils.logi(StringDecoder.decode(""), StringDecoder.decode(""));
            return false;

        }


        /**
         * 判断位置是否超过数量限制
         * <p>
         * 通过比较当前位置的展示数量与配置中的限制数量，来决定是否允许加载新的广告
         * 如果当前位置的数量达到或超过了配置中的限制数量，则不允许加载新的广告
         *
         * @param adItem 广告项，包含广告的位置信息
         * @return boolean 达到或超过限制时返回true
         */
        public boolean isPositionCountExceeded(PositionConfigItem adItem) {
            LogUtils.logi(StringDecoder.decode(""), StringDecoder.decode(""));

            final String adPlatform = adItem.getAdPlatform();
            // Uses the config item's own position type, not the position config bean's, both to
            // look up the show count and as the key into the per-position limit map.
            final int adPositionType = adItem.getAdPositionType();
            boolean isExempt = adPlatform.equals(StringDecoder.decode(""));
            if (isExempt) {
                LogUtils.logi(StringDecoder.decode(""), StringDecoder.decode(""));
                return false;
            }

            final GlobalConfigBean.PositionLimitConfig positionLimitConfig = AdConfigManager.getInstance().getPositionLimitConfig();
            if (positionLimitConfig == null) {
                return false;
            }

            GlobalConfigBean.PositionLimitConfig.PlatformLimitConfig platformLimitConfig = positionLimitConfig.getPlatformLimitConfig();
            // Returns false when the platform limit config is absent, even though only the
            // position limit map is read after this point.
            if (platformLimitConfig == null) {
                return false;
            }

            // Per-position limits apply only when this switch is on.
            boolean limitPositionEnabled = positionLimitConfig.isPositionLimitEnabled();
            if (!limitPositionEnabled) {
                LogUtils.logi(StringDecoder.decode(""), StringDecoder.decode(""));
                return false;
            }

            LogUtils.logi(StringDecoder.decode(""), StringDecoder.decode(""));

            // 获取的位置的显示数量
            int adCount = AdCountStore.getInstance().getPositionShowCount(adPositionType);

            // adPositionType位置对应广告的广告限制数量
            final Map<Integer, Integer> perPositionLimitConfig = positionLimitConfig.getPositionLimitMap();

            // A missing key, a null value, or a limit of zero or less all mean no limit. Example:
            // limit 4 with 4 shows returns true, and with 3 shows returns false.
            if (perPositionLimitConfig.containsKey(adPositionType)) {
                // 当前位置广告是否对应限制数量
                Integer positionLimit = perPositionLimitConfig.get(adPositionType);
                if (positionLimit == null) {
                    return false;
                }
                LogUtils.logi(StringDecoder.decode(""), StringDecoder.decode("") + adPositionType + StringDecoder.decode("") + positionLimit);
                LogUtils.logi(StringDecoder.decode(""), StringDecoder.decode("") + adPositionType + StringDecoder.decode("") + adCount);
                int countPositionLimitConfig = positionLimit;
                // 当前位置展示量达到限制，返回true
                if (countPositionLimitConfig > 0) {
                    if (adCount >= countPositionLimitConfig) {
                        LogUtils.logi(StringDecoder.decode(""), StringDecoder.decode(""));
                        LogUtils.logi(StringDecoder.decode(""), StringDecoder.decode(""));
                        return true;
                    } else {
                        LogUtils.logi(StringDecoder.decode(""), StringDecoder.decode("") + adPositionType + StringDecoder.decode(""));
                    }
                }
            } else {
                LogUtils.logi(StringDecoder.decode(""), StringDecoder.decode("") + adPositionType + StringDecoder.decode(""));
            }

            return false;
        }

        /**
         * 检查广告平台是否达到限制
         * <p>
         * 本函数用于判断给定的广告项所属的平台是否达到了广告展示的限制
         * 它通过查询配置的广告限制和实际的广告展示数量来进行判断
         *
         * @param adItem 广告项，包含广告的详细信息和所属的平台
         * @return 如果广告平台达到了展示限制，则返回true；否则返回false
         */
        public boolean isPlatformLimitReached(PositionConfigItem adItem) {
            LogUtils.logi(StringDecoder.decode(""), StringDecoder.decode(""));

            // Unlike the other two checks, this one has no exempt platform.
            String adPlatform = adItem.getAdPlatform();
            // 获取平台的全局广告展示限制
            GlobalConfigBean.PositionLimitConfig positionLimitConfig = AdConfigManager.getInstance().getPositionLimitConfig();
            if (positionLimitConfig == null) {
                return false;
            }

            GlobalConfigBean.PositionLimitConfig.PlatformLimitConfig platformLimitConfig = positionLimitConfig.getPlatformLimitConfig();
            if (platformLimitConfig == null) {
                return false;
            }

            // 根据不同的广告平台，取对应的全局限制
            int perPlatformLimitConfig = -1;
            if (adPlatform.equals(StringDecoder.decode(""))) {
                perPlatformLimitConfig = platformLimitConfig.firstPlatformLimit;
            } else if (adPlatform.equals(StringDecoder.decode(""))) {
                perPlatformLimitConfig = platformLimitConfig.secondPlatformLimit;
            } else if (adPlatform.equals(StringDecoder.decode(""))) {
                perPlatformLimitConfig = platformLimitConfig.fourthPlatformLimit;
            } else if (adPlatform.equals(StringDecoder.decode(""))) {
                perPlatformLimitConfig = platformLimitConfig.thirdPlatformLimit;
            }

            // 检查广告展示量是否超过限制
            if (perPlatformLimitConfig > 0) {
                LogUtils.logi(StringDecoder.decode(""), StringDecoder.decode(""));
                LogUtils.logi(StringDecoder.decode(""), StringDecoder.decode("") + adPlatform + StringDecoder.decode("") + perPlatformLimitConfig);
                // 获取当前广告平台的实际展示数量
                int platformShowCount = AdCountStore.getInstance().getPlatformShowCount(adPlatform);
                LogUtils.logi(StringDecoder.decode(""), StringDecoder.decode("") + platformShowCount);

                // Reaching the limit counts as exceeded. Example: limit 10 with a platform show
                // count of 10 returns true, and with 9 returns false.
                if (platformShowCount >= perPlatformLimitConfig) {
                    LogUtils.logi(StringDecoder.decode(""), StringDecoder.decode("") + adPlatform + StringDecoder.decode(""));
                    LogUtils.logi(StringDecoder.decode(""), StringDecoder.decode(""));
                    return true;
                }

                LogUtils.logi(StringDecoder.decode(""), StringDecoder.decode("") + adPlatform + StringDecoder.decode(""));

            } else {
                LogUtils.logi(StringDecoder.decode(""), StringDecoder.decode(""));
            }

            return false;
        }


    }

    /**
     * A plain mutable holder filled by the caller. createLoaderStratifyGroup reads every field,
     * and it dereferences worker and positionConfig without null checks.
     */
    public static final class StratifyRequest {
        public Context context;
        public PositionConfigBean positionConfig;
        /**
         * 广告worker
         */
        public AdWorker worker;
        /**
         * 请求参数
         */
        public TaggedTextPair sceneAdRequest;
        /**
         * Passed unchanged to every built loader through setRequestConfigTimeCost.
         */
        public long requestConfigTimeCost;
        /**
         * Copied to every loader, its statistics bean and each LoaderParams.
         */
        public String sessionId;
        /**
         * Selects preload groups and enforces the preload-support check. When false, the normal
         * groups are used instead.
         */
        public boolean preload;
    }

}
