/*
 * Holds the SDK's process-wide setup in statics: init must run first (the app's main activity
 * calls it in onCreate), storing the Application and a singleton that carries the main activity
 * class. Until then getInstance and getApplication return null. launch hands a launch JSON on to
 * LaunchUtils.
 */
package com.obraren.sceneadsdk.adcore.core;

import android.app.Application;
import android.content.Context;

import com.obraren.sceneadsdk.adcore.core.launch.LaunchUtils;

/**
 * The SDK's config: the host application and its main activity, set by the app at its start.
 */
public class AdSdkConfig {

    private static AdSdkConfig instance;
    private static Application application;
    private static String launchSource;

    private final Class<?> mainActivityClass;

    private AdSdkConfig(Class<?> mainActivityClass) {
        this.mainActivityClass = mainActivityClass;
    }

    public static void init(Application app, Class<?> mainActivityClass) {
        application = app;
        // Each call replaces the singleton, so the latest init wins.
        instance = new AdSdkConfig(mainActivityClass);
    }

    public static AdSdkConfig getInstance() {
        return instance;
    }

    public static Application getApplication() {
        return application;
    }

    public Class<?> getMainActivityClass() {
        return mainActivityClass;
    }

    public static void setLaunchSource(String source) {
        launchSource = source;
    }

    public static void launch(Context context, String launchJson) {
        LaunchUtils.launch(context, launchJson);
    }
}
