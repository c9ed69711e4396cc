/*
 * Opens two screens by handing off to services looked up through ServiceLocator. The idiom answer
 * launch wraps LaunchParams in an Intent extra, while the other passes its arguments straight
 * through.
 */
package com.obraren.sceneadsdk.adcore.utils.common;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

import app.strings.StringDecoder;

import com.obraren.sceneadsdk.base.common.launch.LaunchParams;
import com.obraren.sceneadsdk.base.services.ISupportService;
import com.obraren.sceneadsdk.base.services.ITuiaAdService;
import com.obraren.sceneadsdk.base.services.ServiceLocator;

/**
 * 该类主要是用于页面跳转使用
 */
public class JumpUtils {

    /**
     * 跳转至成语接龙
     *
     */
    public static void launchIdiomAnswer(Context context, @NonNull LaunchParams launchParams) {
        // No component or action is set on this Intent here; it only carries the params extra to
        // supportService.
        Intent intent = new Intent();
        intent.putExtra(StringDecoder.decode(""), launchParams);
        ISupportService supportService = ServiceLocator.getService(ISupportService.class);
        supportService.launchIdiomAnswer(context, intent);
    }

    /**
     * 跳转至推啊
     */
    public static void launchTuia(Context context, String mainId,int mainAdType,LaunchParams launchParams) {
        // The service is looked up again on each call rather than cached.
        ITuiaAdService tuiaAdService = ServiceLocator.getService(ITuiaAdService.class);
        tuiaAdService.launchTuia(context,mainId,mainAdType,launchParams);
    }

}
