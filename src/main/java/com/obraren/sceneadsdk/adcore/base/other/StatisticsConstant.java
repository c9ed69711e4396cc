/*
 * Static string constants used as statistics identifiers. Each value is produced by
 * StringDecoder.decrypt when the class is loaded.
 */
package com.obraren.sceneadsdk.adcore.base.other;

import app.strings.StringDecoder;

public class StatisticsConstant {

    private static final String logTag = StringDecoder.decrypt("");

    //--------普通锁屏--------------------------------------------
    public static final String LockerScreen_Page = StringDecoder.decrypt("");
    /**
     * Constants come in Page, Module and Activity sets, one set per screen type.
     */
    public static final String LockerScreen_Module = StringDecoder.decrypt("");
    public static final String LockerScreen_Activity = StringDecoder.decrypt("");

    //--------全屏广告--------------------------------------------
    public static final String LockerScreen_FullAd_Page = StringDecoder.decrypt("");
    /**
     * Identifiers for the full-screen ad shown on the lock screen.
     */
    public static final String LockerScreen_FullAd_Module = StringDecoder.decrypt("");
    public static final String LockerScreen_FullAd_Activity = StringDecoder.decrypt("");

    //--------外广弹窗--------------------------------------------
    public static final String OutsideAdTablePlaqueActivity_Page = StringDecoder.decrypt("");
    /**
     * Identifiers for the popup ad shown outside the app.
     */
    public static final String OutsideAdTablePlaqueActivity_Module = StringDecoder.decrypt("");
    public static final String OutsideAdTablePlaqueActivity_Activity = StringDecoder.decrypt("");

    /**
     * A single identifier, with no Page or Module partner.
     */
    public static final String BqGameRewardDialog_Activity = StringDecoder.decrypt("");
    /**
     * 普通功能宫格页
     */
    public static final String COMMON_FUNCTIONS_GUIDE_ACTIVITY = StringDecoder.decrypt("");

}
