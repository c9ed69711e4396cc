/*
 * Checks AppActivity under Robolectric: after setup the splash, feed and banner containers from
 * the AdContainerManager singleton are attached to the window, and StepLogger holds the initView
 * step line. Each test builds a fresh activity before it moves the shadow clock on. tapTop clicks
 * view_top a set number of times with a fixed clock gap after each click. Four taps 100 ms apart
 * must start ReportRecordActivity, whose list then ends with the initView step, while six taps 200
 * ms apart must start nothing.
 */
package com.quavonex.hongbao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.lorbevel.xcadt.R;
import com.quavonex.hongbao.utils.StepLogger;
import com.quavonex.hongbao.view.AdContainerManager;
import com.quavonex.hongbao.view.ReportRecordActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {

    private AppActivity activity;

    @Before
    public void start() {
        activity = Robolectric.setupActivity(AppActivity.class);
        // taps of an earlier test lie far back
        ShadowSystemClock.advanceBy(Duration.ofSeconds(10));
    }

    /**
     * Each click is followed by a clock step, so with taps 4 and gap 100 the clicks fall at t,
     * t+100, t+200 and t+300, and the clock ends at t+400.
     */
    private void tapTop(int taps, long gapMillis) {
        View top = activity.findViewById(R.id.view_top);
        for (int i = 0; i < taps; i++) {
            top.performClick();
            ShadowSystemClock.advanceBy(Duration.ofMillis(gapMillis));
        }
    }

    @Test
    public void startAttachesTheThreeContainersAndLogsTheStep() {
        AdContainerManager manager = AdContainerManager.getInstance();
        assertTrue(manager.getSplashContainer().isAttachedToWindow());
        assertTrue(manager.getFeedContainer().isAttachedToWindow());
        assertTrue(manager.getBannerContainer().isAttachedToWindow());
        assertTrue(StepLogger.getLines().contains("run step: initView"));
    }

    @Test
    public void fourQuickTapsOpenTheReportRecordListingTheStep() {
        tapTop(4, 100);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ReportRecordActivity.class.getName(), next.getComponent().getClassName());

        ReportRecordActivity records = Robolectric.buildActivity(ReportRecordActivity.class, next).setup().get();
        // The list is taken as the first child of the content frame, so this expects
        // ReportRecordActivity to set a ListView directly as its content view.
        ListView list = (ListView) ((android.view.ViewGroup) records.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(list.getCount() > 0);
        // The last row is expected to be the initView step, which setting up AppActivity logged.
        assertEquals("run step: initView", list.getItemAtPosition(list.getCount() - 1));
    }

    @Test
    public void slowTapsOpenNothing() {
        // Here the six clicks span 1000 ms from first to last, and no activity may be started, so
        // getNextStartedActivity returns null.
        tapTop(6, 200);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
