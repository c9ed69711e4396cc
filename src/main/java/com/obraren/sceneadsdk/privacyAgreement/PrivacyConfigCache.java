/*
 * Reads a JSON array of privacy config entries from a bundled asset on a background task, finds
 * the first entry whose categoryIn equals the given category, and stores a string formatted from
 * its categoryOut and content in an MMKV store. Restricted mode or an empty category returns
 * before any task is queued, and the caller gets nothing back.
 */
package com.obraren.sceneadsdk.privacyAgreement;

import app.strings.StringDecoder;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.blankj.utilcode.util.ResourceUtils;
import com.obraren.sceneadsdk.adcore.utils.common.MMKVUtils;
import com.obraren.sceneadsdk.base.utils.thread.TaskExecutor;
import com.obraren.sceneadsdk.deviceActivate.DeviceActivateManager;
import com.obraren.sceneadsdk.privacyAgreement.bean.PrivacyConfigBean;

import java.util.List;

public class PrivacyConfigCache {

    public static void cachePrivacyConfig(String category){

        if (DeviceActivateManager.getInstance().isRestrictedMode()){
            return;
        }

        if (TextUtils.isEmpty(category)){
            return;
        }

        TaskExecutor.execute(() -> {

            String privacyConfigFile = StringDecoder.decode("");
            String result = ResourceUtils.readAssets2String(privacyConfigFile);
            // A null read ends the task with nothing stored.
            if (result == null){
                return;
            }

            try {
                List<PrivacyConfigBean> list = JSON.parseArray(result, PrivacyConfigBean.class);
                for (PrivacyConfigBean privacyConfigBean : list) {

                    if (privacyConfigBean == null){
                        continue;
                    }

                    // Only the first matching entry is written, because the return below ends the
                    // loop, so later entries with the same categoryIn are ignored.
                    if (!category.equals(privacyConfigBean.categoryIn)){
                        continue;
                    }

                    String configFormat = StringDecoder.decode("");
                    String config = String.format(configFormat,
                            privacyConfigBean.categoryOut, privacyConfigBean.content);
                    MMKVUtils.mmkvWithID(StringDecoder.decode("")).encode(StringDecoder.decode(""), config);
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }
}
