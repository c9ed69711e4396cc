/*
 * Maps numeric product ids onto main product ids, and swaps the reward-unit and app-name
 * placeholders in display text for real values. The public static *_PRD_ID fields are read but
 * never assigned here, so getMainPrdid returns whatever they hold at call time. getRewardUnit and
 * replaceAppName each compute a value once and cache it in a static field, which every later
 * replace call reuses. Because getRewardUnit reads AdSdkConfig, a non-empty unit computed before
 * the config carries its own unit stays cached.
 */
package com.obraren.sceneadsdk.adcore.utils.common;

import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

import app.strings.StringDecoder;

import com.blankj.utilcode.util.StringUtils;
import com.obraren.sceneadsdk.adcore.core.AdSdkConfig;
import com.obraren.sceneadsdk.base.utils.device.PackageInfoUtils;

/**
 * 功能描述：名称工具类
 */

public class ProductUtils {


    /**
     * Targets for getMainPrdid; if one is never set, a matching id maps to null.
     */
    public static   String QZX_PRD_ID ;
    public static   String FINEVIDEO_PRD_ID;
    public static   String CZWY_PRD_ID ;
    public static   String JDD_PRD_ID ;
    public static   String SDH_PRD_ID ;

    /*****积分单位*/
    public static String sRewardUnit;

    /**
     * Placeholder passed to replaceAll, so it is matched as a regular expression.
     */
    public final static String KEY_REWARD_UNIT = StringDecoder.decode("");

    /**
     * App-name placeholder, also matched by replaceAll as a regular expression.
     */
    public final static String KEY_APP_NAME = StringDecoder.decode("");

    /**
     * Filled on the first replaceAppName call that has a context and text, then reused even for
     * other contexts.
     */
    private static String sAppName;


    /**
     * 将productId转换为定义的主项目
     * 部分productId为子项目，按编号段映射到主项目的productId
     */
    public static String getMainPrdid(String oldPrdId) {
        // Ids that match no range, and blank or non-numeric ids, come back unchanged.
        String newPrdId = oldPrdId;
        if (!StringUtils.isTrimEmpty(oldPrdId)) {
            try {
                int id = Integer.parseInt(oldPrdId);

                // Ranges are inclusive and do not overlap, so branch order does not matter:
                // "14200" maps to QZX_PRD_ID, "-1" or "0" to CZWY_PRD_ID, "15050" to JDD_PRD_ID,
                // and "16000" stays "16000".
                if (14000 <= id && id <= 14499) {
                    newPrdId = QZX_PRD_ID;
                } else if (15100 <= id && id <= 15999) {
                    newPrdId = FINEVIDEO_PRD_ID;
                } else if (-1 <= id && id <= 1499) {
                    newPrdId = CZWY_PRD_ID;
                } else if (15000 <= id && id <= 15099) {
                    newPrdId = JDD_PRD_ID;
                } else if(17400 <= id && id <= 17499){
                    newPrdId = SDH_PRD_ID;
                }

            } catch (Exception e) {
                // A non-numeric id such as "abc" lands here, and the original string is returned.
                e.printStackTrace();
            }
        }

        return newPrdId;
    }


    /**
     * 获取金币名称
     */
    public static String getRewardUnit() {
        // An empty computed unit never counts as cached, so it is worked out again on the next
        // call.
        if (!TextUtils.isEmpty(sRewardUnit)){
            return sRewardUnit;
        }

        String prdId = AdSdkConfig.getPrdid();
        String rewardUnit = StringDecoder.decode("");
        // Missing config params count as no configured unit.
        String rewardUnitFromConfig = AdSdkConfig.getParams() != null ? AdSdkConfig.getParams().getRewardUnit() : "";
        if (!TextUtils.isEmpty(rewardUnitFromConfig)) { // 只有传入了RewardUnit参数并且不为空，才给RewardUnit赋值，否则使用默认值
            rewardUnit = rewardUnitFromConfig;
        } else if (StringDecoder.decode("").equals(prdId)) {
            // The product-specific default applies only when no unit is configured and the prdid
            // matches.
            rewardUnit = StringDecoder.decode("");
        }

        sRewardUnit = rewardUnit;

        return rewardUnit;
    }


    /***
     * 是否属于QZX项目的编号段
     */
    public static boolean isQzx(){
        // Uses the same inclusive 14000–14499 range that getMainPrdid maps to QZX_PRD_ID: "14499"
        // gives true and "14500" gives false.
        boolean isQzx = false;
        try {
            String prd = AdSdkConfig.getPrdid();
            // A null or non-numeric prdid throws NumberFormatException, which is caught below, so
            // the result is false.
            int prdId = Integer.valueOf(prd);
            if (14000 <= prdId && prdId <= 14499) {
                isQzx = true;
            }

        } catch (NumberFormatException e) {
        }

        return isQzx;
    }


    /***
     * 替换应用名称
     */
    public static String replaceAppName(Context context ,String result){
        String app = result;
        // A null context or empty text returns the input as is, and the app-name cache stays
        // untouched.
        if(context == null || TextUtils.isEmpty(result)){
            return app;
        }

        if (TextUtils.isEmpty(sAppName)){
            sAppName = PackageInfoUtils.getAppName(context, context.getPackageName());
        }

        app = result.replaceAll(KEY_APP_NAME, sAppName);
        return app;
    }


    /***
     * 替换奖励单位占位符
     */
    public static void replaceRewardUnit(TextView textView) {
        if (textView == null) {
            return;
        }

        CharSequence charSequence = textView.getText();
        // Only plain String text is rewritten; styled text such as a Spanned is left alone, and
        // setText is not called.
        if(charSequence instanceof String){
            String result = (String) charSequence;
            String rewardUnit = getRewardUnit();
            result = result.replaceAll(KEY_REWARD_UNIT, rewardUnit);
            textView.setText(result);
        }
    }


    /***
     * 替换奖励单位占位符
     */
    public static String replaceRewardUnit(String ad) {
        // Null or empty input returns early, before the reward unit is computed.
        if (TextUtils.isEmpty(ad)) {
            return ad;
        }

        String rewardUnit = getRewardUnit();
        return ad.replaceAll(KEY_REWARD_UNIT, rewardUnit);
    }

}
