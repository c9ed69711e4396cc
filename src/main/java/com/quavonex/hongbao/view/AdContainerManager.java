/*
 * Singleton that inflates activity_app into a given container and hands out its splash, feed and
 * banner ad FrameLayouts. initView must run before the getters, which return null until then or
 * when the container was null. It also turns four quick taps on the top view into a shortcut to
 * ReportRecordActivity.
 */
package com.quavonex.hongbao.view;

import android.content.Intent;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.lorbevel.xcadt.R;
import com.quavonex.hongbao.AppActivity;
import com.quavonex.hongbao.utils.StepLogger;

public class AdContainerManager {
    /**
     * Times of the last four taps, oldest first; the initial zeros keep three taps from
     * triggering.
     */
    long[] clickTimes = new long[4];

    private static AdContainerManager instance;

    private FrameLayout splashContainer;
    private FrameLayout feedContainer;
    private FrameLayout bannerContainer;
    private View topView;

    private AdContainerManager() {

    }

    /**
     * Created lazily on the first call.
     */
    public static AdContainerManager getInstance() {
        if (instance == null)
            instance = new AdContainerManager();
        return instance;
    }

    // Four taps within 500 ms open the report record screen
    private void onTopClick(View v) {
        // Shifts the window left, dropping the oldest tap. Example: taps at 1000, 1100, 1250 and
        // 1400 ms give 1400 - 1000 = 400, which is within 500, so the screen opens.
        System.arraycopy(clickTimes, 1, clickTimes, 0, clickTimes.length - 1);
        clickTimes[clickTimes.length - 1] = SystemClock.uptimeMillis();
        long takeTime = SystemClock.uptimeMillis() - clickTimes[0];
        if (takeTime <= 500) {
            Intent intent = new Intent(AppActivity.instance, ReportRecordActivity.class);
            AppActivity.instance.startActivity(intent);
        }
    }

    public FrameLayout getBannerContainer() {
        return bannerContainer;
    }

    public FrameLayout getFeedContainer() {
        return feedContainer;
    }


    public FrameLayout getSplashContainer() {
        return splashContainer;
    }

    /**
     * Needs AppActivity.instance with view_top in its layout; the tap listener is attached even
     * when adContainer is null.
     */
    public void initView(FrameLayout adContainer) {
        topView = AppActivity.instance.findViewById(R.id.view_top);
        if(null != adContainer) {
            // Inflated with no parent, then added, so the view gets the container's default layout
            // params.
            View actView = LayoutInflater.from(AppActivity.instance).inflate(R.layout.activity_app, null);
            adContainer.addView(actView);
            splashContainer = actView.findViewById(R.id.fl_ad_container_splash);
            feedContainer = actView.findViewById(R.id.fl_ad_container_feed);
            bannerContainer = actView.findViewById(R.id.fl_ad_container_banner);
        }
        topView.setOnClickListener(this::onTopClick);
        StepLogger.log("run step: initView");
    }
}
