/*
 * Fetches several kinds of ad configuration through a ConfigRequester, parses each JSON reply with
 * fastjson into a bean and hands it to the caller's callback or listener. Position config takes
 * the longest path: the reply goes to handlePositionJson, which may swap in a cached bean. It then
 * goes to dispatchPositionConfig and applyBeanToItems, which copy position-level fields onto every
 * ad item before the listener is called. On a network error, handleLoadError falls back to the
 * AdConfigCache entry for the position before reporting failure. One lazily created instance per
 * process holds the application context and the requester.
 */
package com.obraren.sceneadsdk.adcore.ad.controller;

import app.strings.StringDecoder;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obraren.sceneadsdk.adcore.ad.data.AdConfigBean;
import com.obraren.sceneadsdk.adcore.ad.data.HighEcpmPositionConfigBean;
import com.obraren.sceneadsdk.adcore.ad.data.PositionConfigBean;
import com.obraren.sceneadsdk.adcore.ad.listener.IPositionConfigListener;
import com.obraren.sceneadsdk.adcore.ad.loader.cache.AdConfigCache;
import com.obraren.sceneadsdk.adcore.ad.loader.config.AdProdID2PosAdIDBean;
import com.obraren.sceneadsdk.adcore.ad.loader.config.CacheConfigBean;
import com.obraren.sceneadsdk.adcore.ad.loader.config.GlobalConfigBean;
import com.obraren.sceneadsdk.adcore.core.AdSdkConfig;
import com.obraren.sceneadsdk.base.net.StarbabaServerError;
import com.obraren.sceneadsdk.base.net.ResponseCallback;
import com.obraren.sceneadsdk.base.utils.log.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 与服务器交互控制器，获取广告位ID对应的广告和广告信息
 */
public class PositionConfigController {

    private static final String logTag = StringDecoder.decode("");
    /**
     * Volatile so the double-checked locking in getInstance never lets another thread see a
     * half-built instance.
     */
    private static volatile PositionConfigController sInstance;

    private Context mContext;

    private ConfigRequester mRequester;

    private PositionConfigController(Context context) {
        // Only the application context is kept, so the process-wide singleton does not hold on to
        // the caller's context.
        mContext = context.getApplicationContext();
        // 请求器
        mRequester = new ConfigRequester(mContext);
        init();
    }

    private void init() {

    }

    /**
     * The first null check avoids locking once the instance exists, and the second one, inside the
     * lock, stops two racing threads from both constructing it. The context passed on later calls
     * is ignored.
     */
    public static PositionConfigController getInstance(Context context) {
        if (null == sInstance) {
            synchronized (PositionConfigController.class) {
                if (null == sInstance) {
                    sInstance = new PositionConfigController(context);
                }
            }
        }
        return sInstance;
    }

    /**
     * 获取广告配置
     */
    public void requestAdConfig(final ResponseCallback<AdConfigBean> callback) {
        mRequester.requestAdConfig(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                succeedAdConfig(callback, response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                failAdConfig(callback, error);
            }
        });
    }

    /**
     * The whole reply becomes an AdConfigBean, and the parsed result is handed on without a null
     * check.
     */
    private static void succeedAdConfig(final ResponseCallback<AdConfigBean> callback, JSONObject response) {
        String json = response.toString();
        AdConfigBean controlBean = JSON.parseObject(json, AdConfigBean.class);
        callback.onSuccess(controlBean);
    }

    /**
     * Only the error message is forwarded, and it may be null for errors that carry none.
     */
    private static void failAdConfig(final ResponseCallback<AdConfigBean> callback, VolleyError error) {
        String msg = error.getMessage();
        callback.onFail(msg);
    }

    /**
     * 开始请求广告位的广告和信息
     */
    public void requestPositionConfig(final String adProductId, final String adPositionId, final IPositionConfigListener listener) {
        // Only adPositionId goes to the requester; adProductId is captured for the handlers, which
        // stamp it onto the items.
        mRequester.requestPositionConfig(adPositionId, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                handlePositionJson(adPositionId, adProductId, listener, response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handleLoadError(adPositionId, adProductId, listener, error);
            }
        });
    }

    /**
     * Picks the bean to deliver. When the reply sets usePreStg and the cache holds a bean for this
     * position, the cached bean wins; otherwise the fresh reply is used. A null reply leaves both
     * beans null, so the listener gets a failure.
     */
    private void handlePositionJson(String adPositionId, String adProductId, IPositionConfigListener listener, JSONObject jsonObject) {
        PositionConfigBean cacheBean = null;
        PositionConfigBean positionConfigBean = null;
        if (jsonObject != null) {
            positionConfigBean = JSON.parseObject(jsonObject.toString(), PositionConfigBean.class);
            // Marks the bean as coming from the network; handleLoadError sets the same flag to
            // true for cache fallbacks.
            positionConfigBean.setLocalCacheConfig(false);
            if (positionConfigBean.isUsePreStg()) {
                String s = StringDecoder.decode("") + adPositionId;
                LogUtils.logd(StringDecoder.decode(""), s);
                cacheBean = AdConfigCache.getPositionConfig(adPositionId);
                if (cacheBean != null) {
                    if(AdSdkConfig.isDebug()) {
                        String s1 = StringDecoder.decode("") + JSON.toJSONString(cacheBean);
                        LogUtils.logd(StringDecoder.decode(""), s1);
                    }

                }
            }
        }

        // Dispatch happens before caching, and only a reply with usePreStg false is saved. For
        // example, if usePreStg is true and cache holds bean A, then A is delivered and the cache
        // stays A. If usePreStg is false with fresh bean B, then B is delivered and replaces A in
        // the cache.
        dispatchPositionConfig(adProductId, adPositionId, listener, cacheBean != null ? cacheBean : positionConfigBean);
        //将接口请求的数据缓存起来
        if (
                (positionConfigBean != null) &&
                        !positionConfigBean.isUsePreStg()
                ) {
            AdConfigCache.savePositionConfig(adPositionId, positionConfigBean);
        }
    }

    /**
     * A null listener ends the call silently, and a null bean fails with code -1. An empty bean
     * succeeds only when it has a strategy id and fails with -1 otherwise. Any other bean has its
     * items stamped before success is reported.
     */
    private void dispatchPositionConfig(String adProductId, String adPositionId, IPositionConfigListener listener, PositionConfigBean positionConfigBean) {
        if (listener == null) {
            return;
        }
        if (positionConfigBean == null) {
            listener.onGetConfigFail(-1, StringDecoder.decode(""));
            return;
        }
        if (positionConfigBean.isEmpty()) {
            if (!TextUtils.isEmpty(positionConfigBean.getStgId())) {
                listener.onGetConfigSuccess(positionConfigBean);
            } else {
                listener.onGetConfigFail(-1, StringDecoder.decode(""));
            }
            return;
        }
        // Both the normal ad list and the bidding list are stamped, so items from either carry the
        // same position and strategy data.
        applyBeanToItems(adProductId, adPositionId, positionConfigBean, positionConfigBean.getAdConfig());
        applyBeanToItems(adProductId, adPositionId, positionConfigBean, positionConfigBean.getBidConfigs());
        listener.onGetConfigSuccess(positionConfigBean);
    }


    /**
     * Copies the parent's position, strategy, crowd, module, type, limit and mute settings onto
     * each item, overwriting what the item held. A null list is skipped, and the item's own values
     * are not checked.
     */
    private void applyBeanToItems(String adProductId, String adPositionId, PositionConfigBean positionConfigBean, ArrayList<PositionConfigBean.PositionConfigItem> items) {
        if (items == null) {
            return;
        }
        for (PositionConfigBean.PositionConfigItem configItem : items) {
            configItem.setVAdPosId(positionConfigBean.getVAdPosId());
            configItem.setVadPosName(positionConfigBean.getVadPosName());
            configItem.setAdProductID(adProductId);
            configItem.setAdPositionID(adPositionId);

            configItem.setStgId(positionConfigBean.getStgId());
            configItem.setStgName(positionConfigBean.getStgName());
            configItem.setCrowdId(positionConfigBean.getCrowdId());
            configItem.setModuleId(positionConfigBean.getModuleId());
            configItem.setModuleName(positionConfigBean.getModuleName());
            configItem.setCpAdPosId(positionConfigBean.getCpAdPosId());
            configItem.setAdPosName(positionConfigBean.getAdPosName());
            configItem.setAdPositionType(positionConfigBean.getAdPositionType());
            configItem.setAdPositionTypeName(positionConfigBean.getAdPositionTypeName());
            // The parent's show limit is stored on the item under the name max show count.
            configItem.setMaxShowCount(positionConfigBean.getShowLimit());
            configItem.setEcpmLimit(positionConfigBean.getEcpmLimit());
            configItem.setMuted(positionConfigBean.getMuted());
        }
    }

    /**
     * A cached config for the position takes priority over any error. It is flagged as local and
     * passes through the same dispatch as a network reply, so the listener cannot tell them apart
     * except by that flag.
     */
    private void handleLoadError(String adPositionId, String adProductId, IPositionConfigListener listener, VolleyError error) {
        PositionConfigBean positionConfigBean = AdConfigCache.getPositionConfig(adPositionId);
        if (positionConfigBean != null) {
            positionConfigBean.setLocalCacheConfig(true);
            dispatchPositionConfig(adProductId, adPositionId, listener, positionConfigBean);
            return;
        }

        // Default code for errors that are not server errors, such as timeouts or parse errors.
        int errorCode = -1;
        String msg = error.getMessage();
        // Server errors get a prefix on their message and supply their own error code in place of
        // -1.
        if (error instanceof StarbabaServerError) {
            msg = StringDecoder.decode("") + msg;
            errorCode = ((StarbabaServerError) error).getErrorCode();
        } else if (error instanceof ParseError) {
            //把数据解析错误的信息也一起输出
            String stackTrace = "";
            // For parse errors, every stack frame is appended to the message so the listener sees
            // where parsing failed.
            for (StackTraceElement stackTraceElement : error.getStackTrace()) {
                stackTrace += StringDecoder.decode("") + stackTraceElement.toString();
            }
            msg += stackTrace;
        }
        // Null-checked here because this path, unlike the cache branch, does not go through
        // dispatchPositionConfig.
        if (listener != null) {
            listener.onGetConfigFail(errorCode, msg);
        }
    }
    /**
     * Same pattern as the ad config path: parse the full reply into a GlobalConfigBean and pass it
     * to onSuccess unchecked.
     */
    private static void succeedGlobalConfig(final ResponseCallback<GlobalConfigBean> callback, JSONObject response) {
        String json = response.toString();
        GlobalConfigBean controlBean = JSON.parseObject(json, GlobalConfigBean.class);
        callback.onSuccess(controlBean);
    }

    private static void failGlobalConfig(final ResponseCallback<GlobalConfigBean> callback, VolleyError error) {
        String msg = error.getMessage();
        callback.onFail(msg);
    }

    /**
     * 从服务端获取配置
     */
    public void requestGlobalConfig(final ResponseCallback<GlobalConfigBean> callback) {
        mRequester.requestGlobalConfig(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                succeedGlobalConfig(callback, response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                failGlobalConfig(callback, error);
            }
        });
    }

    /**
     * The extra SDK config is parsed into a CacheConfigBean; failures forward only the Volley
     * message.
     */
    private static void succeedExtraConfig(final ResponseCallback<CacheConfigBean> callback, JSONObject response) {
        String json = response.toString();
        CacheConfigBean configBean = JSON.parseObject(json, CacheConfigBean.class);
        callback.onSuccess(configBean);
    }

    private static void failExtraConfig(final ResponseCallback<CacheConfigBean> callback, VolleyError error) {
        String msg = error.getMessage();
        callback.onFail(msg);
    }

    /**
     * 从服务端获取SDK额外配置
     */
    public void requestExtraConfig(final ResponseCallback<CacheConfigBean> callback) {
        mRequester.requestExtraConfig(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                succeedExtraConfig(callback, response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                failExtraConfig(callback, error);
            }
        });
    }

    private static void failHighEcpmConfig(final ResponseCallback<HighEcpmPositionConfigBean> callback, VolleyError error) {
        String msg = error.getMessage();
        callback.onFail(msg);
    }

    /**
     * Each success and error pool item has its pool id copied into cpAdPosId and vAdPosId, and its
     * pool name into adPosName. This must happen first because applyBeanToItems reads those values
     * back from the same item, which acts as the parent bean for its own ad and bid lists.
     */
    private void handleHighEcpmResponse(ResponseCallback<HighEcpmPositionConfigBean> callback, JSONObject jsonObject) {
        String json = jsonObject.toString();
        HighEcpmPositionConfigBean highEcpmPositionConfigBean = JSON.parseObject(json, HighEcpmPositionConfigBean.class);
        if (highEcpmPositionConfigBean != null) {
            List<HighEcpmPositionConfigBean.SuccessPositionConfigItem> successItems = highEcpmPositionConfigBean.successPositionConfigs;

            if (successItems != null) {
                for (HighEcpmPositionConfigBean.SuccessPositionConfigItem item : successItems) {
                    item.setCpAdPosId(item.getAdPoolId());
                    item.setVAdPosId(item.getAdPoolId());

                    item.setAdPosName(item.getAdPoolName());

                    // No product id exists for pool items, so null is stamped; the pool id stands
                    // in for the position id.
                    applyBeanToItems(null, item.getAdPoolId(), item, item.getAdConfig());
                    applyBeanToItems(null, item.getAdPoolId(), item, item.getBidConfigs());
                }
            }

            List<HighEcpmPositionConfigBean.ErrorPositionConfigItem> errorItems = highEcpmPositionConfigBean.errorPositionConfigs;

            if (errorItems != null) {
                for (HighEcpmPositionConfigBean.ErrorPositionConfigItem item : errorItems) {
                    item.setCpAdPosId(item.getAdPoolId());
                    item.setVAdPosId(item.getAdPoolId());

                    item.setAdPosName(item.getAdPoolName());

                    applyBeanToItems(null, item.getAdPoolId(), item, item.getAdConfig());
                    applyBeanToItems(null, item.getAdPoolId(), item, item.getBidConfigs());
                }
            }
        }
        // Reached even when parsing gave null, so callers of requestHighEcpmConfig must handle a
        // null success value.
        callback.onSuccess(highEcpmPositionConfigBean);
    }

    /**
     * 请求高价广告轮训id
     */
    public void requestHighEcpmConfig(final ResponseCallback<HighEcpmPositionConfigBean> callback) {
        mRequester.requestHighEcpmConfig(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                handleHighEcpmResponse(callback, response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                failHighEcpmConfig(callback, error);
            }
        });
    }

    /**
     * The Volley error is discarded and a null message is reported.
     */
    private static void failAdProdIdList(final ResponseCallback<List<AdProdID2PosAdIDBean>> callback, VolleyError error) {
        callback.onFail(null);
    }

    private static void succeedAdProdIdList(final ResponseCallback<List<AdProdID2PosAdIDBean>> callback, JSONObject response) {
        // The mapping must sit in an array under one key of the reply; if that key is missing or
        // not an array, the callback gets onFail(null).
        JSONArray config = response.optJSONArray(StringDecoder.decode(""));
        if (config == null) {
            callback.onFail(null);
        } else {
            String jsonArray = config.toString();
            // Each array element becomes one AdProdID2PosAdIDBean, in the order given by the
            // server.
            List<AdProdID2PosAdIDBean> adProdID2PosAdIDBeans = JSON.parseArray(jsonArray, AdProdID2PosAdIDBean.class);
            callback.onSuccess(adProdID2PosAdIDBeans);
        }
    }

    /**
     * adProductId -> adPositionId 映射关系
     */
    public void requestAdProdIdList(final ResponseCallback<List<AdProdID2PosAdIDBean>> callback) {
        mRequester.requestAdProdIdList(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                succeedAdProdIdList(callback, response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                failAdProdIdList(callback, error);
            }
        });
    }


}
