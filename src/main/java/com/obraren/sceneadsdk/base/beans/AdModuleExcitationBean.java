package com.obraren.sceneadsdk.base.beans;

/**
 * The day's reward: how many awards are left, the style to show none left in, and where the award leads.
 */
public class AdModuleExcitationBean {

    private int usableAwardCount;
    private int bouncedStyle;
    private String launchParam;

    public int getUsableAwardCount() {
        return usableAwardCount;
    }

    public void setUsableAwardCount(int usableAwardCount) {
        this.usableAwardCount = usableAwardCount;
    }

    public int getBouncedStyle() {
        return bouncedStyle;
    }

    public void setBouncedStyle(int bouncedStyle) {
        this.bouncedStyle = bouncedStyle;
    }

    public String getLaunchParam() {
        return launchParam;
    }

    public void setLaunchParam(String launchParam) {
        this.launchParam = launchParam;
    }
}
