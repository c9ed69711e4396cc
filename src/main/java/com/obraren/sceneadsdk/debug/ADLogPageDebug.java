/*
 * Builds a debug panel of per-category log switches and keeps the enabled categories in
 * SharedPreferences as a string set of enum names. Each switch toggle rewrites the stored set and
 * then hands the result of getEnabledLogConfigs to LogManager. getEnabledLogConfigs is static, so
 * it can be called without a panel, and it seeds three default categories the first time no set is
 * stored.
 */
package com.obraren.sceneadsdk.debug;

import app.strings.StringDecoder;

import android.app.Activity;
import android.content.Context;

import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.Utils;
import com.obraren.debugtools.DebugToolsManager;
import com.obraren.debugtools.model.DebugModel;
import com.obraren.debugtools.model.subitem.DebugModelItem;
import com.obraren.debugtools.model.subitem.DebugModelItemSwitchFac;
import com.obraren.sceneadsdk.base.log.LogConfigE;
import com.obraren.sceneadsdk.base.log.LogManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ADLogPageDebug {

    private static final String spFileName = StringDecoder.decrypt("");
    private static final String spKeyLogSwitches = StringDecoder.decrypt("");

    /**
     * The activity is not kept; the panel uses the application context from Utils.getApp().
     */
    public ADLogPageDebug(Activity activity) {
    }

    /**
     * Wraps one LogConfigE in a switch item whose initial state comes from LogManager rather than
     * from the stored set.
     */
    private DebugModelItem createLogSwitchItem(LogConfigE logConfigE) {
        return new DebugModelItemSwitchFac().create(new DebugModelItemSwitchFac.DebugModelItemSwitch.ISettingSwitch() {
            @Override

            public boolean defaultValue() {
                // The switch starts on unless LogManager reports this category's value as
                // disabled.
                return !LogManager.getInstance().isLogDisabled(logConfigE.getValue());
            }

            @Override
            public void onChangeValue(Context context, boolean checked) {
                Set<String> sets = SPUtils.getInstance(StringDecoder.decrypt("")).getStringSet(StringDecoder.decrypt(""), null);
                if (sets == null) {
                    sets = new HashSet<>();
                }
                // Edits a fresh copy because the set returned by SharedPreferences should not be
                // modified in place; adding a name already present or removing an absent one
                // leaves it unchanged.
                Set<String> tempSet = new HashSet<>(sets);
                if (checked) {
                    tempSet.add(logConfigE.name());
                } else {
                    tempSet.remove(logConfigE.name());
                }
                // The true flag makes SPUtils commit synchronously, so the getEnabledLogConfigs
                // call right after reads the written set.
                SPUtils.getInstance(StringDecoder.decrypt("")).put(StringDecoder.decrypt(""), tempSet, true);
                LogManager.getInstance().setEnabledConfigs(getEnabledLogConfigs());
            }

            @Override
            public String showTitle() {
                // Shows the enum name on the first line and its description on the second.
                return logConfigE.name() + "\n" + logConfigE.getDesc();
            }

            @Override
            public boolean canClick() {
                return true;
            }
        });
    }

    /**
     * Reads the stored names and maps them back to enum constants; returns an empty array if the
     * stored set is empty.
     */
    public static LogConfigE[] getEnabledLogConfigs() {
        Set<String> sets = SPUtils.getInstance(spFileName).getStringSet(spKeyLogSwitches, null);
        // A missing set means first use: USER_TAG, AD_LOAD and AD_SOURCE are saved as defaults and
        // returned.
        if (sets == null) {
            sets = new HashSet<>();
            // 创建默认开关设置
            sets.add(LogConfigE.USER_TAG.name());
            sets.add(LogConfigE.AD_LOAD.name());
            sets.add(LogConfigE.AD_SOURCE.name());
            SPUtils.getInstance(spFileName).put(spKeyLogSwitches, sets, true);
        }

        List<LogConfigE> list = new ArrayList<>();
        // A name that matches no constant makes valueOf throw and is skipped, so a stored set
        // {AD_LOAD, OLD_NAME} yields just [AD_LOAD]; order follows the set's iteration order.
        for (String key : sets) {
            LogConfigE logConfigE = null;
            try {
                logConfigE = LogConfigE.valueOf(key);
            } catch (IllegalArgumentException e) {
            }
            if (logConfigE != null) {
                list.add(logConfigE);
            }
        }
        return list.toArray(new LogConfigE[0]);
    }

    /**
     * Appends fourteen switches in this fixed order to one root model, registers it with the debug
     * tools manager and shows it.
     */
    void showDebugPanel() {
        DebugModel root = DebugModel.newDebugModel(Utils.getApp(), StringDecoder.decrypt(""))
                .appendItem(createLogSwitchItem(LogConfigE.USER_TAG))
                .appendItem(createLogSwitchItem(LogConfigE.AD_LOAD))
                .appendItem(createLogSwitchItem(LogConfigE.HIGH_ECPM))
                .appendItem(createLogSwitchItem(LogConfigE.AD_SOURCE))
                .appendItem(createLogSwitchItem(LogConfigE.NET_REQUEST))
                .appendItem(createLogSwitchItem(LogConfigE.AD_STATIST_LOG))
                .appendItem(createLogSwitchItem(LogConfigE.AD_STAT_UPLOAD_TAG))
                .appendItem(createLogSwitchItem(LogConfigE.RECORD_AD_SHOW_COUNT))
                .appendItem(createLogSwitchItem(LogConfigE.INNER_SENSORS_DATA))
                .appendItem(createLogSwitchItem(LogConfigE.WIND_CONTROL))
                .appendItem(createLogSwitchItem(LogConfigE.PUSH))
                .appendItem(createLogSwitchItem(LogConfigE.BEHAVIOR))
                .appendItem(createLogSwitchItem(LogConfigE.PLUGIN))
                .appendItem(createLogSwitchItem(LogConfigE.AD_LOADER_INTERCEPT))
                ;

        DebugToolsManager.getInstance(Utils.getApp()).addDebugModel(root).show();
    }
}
