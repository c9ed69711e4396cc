/*
 * Drives DayRewardDialog on the started app activity. A bean with awards left gets the usable
 * view, whose button sends the launch param through the dispatcher and closes the dialog. None
 * left gets the exhausted view, or with bounced style 1 the bounced one, which also finishes the
 * activity only when the dialog popped up by itself. CustomDialog's loading dialog is checked too.
 */
package com.obraren.sceneadsdk.adcore.ad.reward_download.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.obraren.sceneadsdk.R;
import com.obraren.sceneadsdk.adcore.base.views.DayRewardDialog;
import com.obraren.sceneadsdk.base.beans.AdModuleExcitationBean;
import com.quavonex.hongbao.AppActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

    private AppActivity activity;

    @Before
    public void start() {
        activity = Robolectric.setupActivity(AppActivity.class);
    }

    private DayRewardDialog show(AdModuleExcitationBean bean, boolean autoPop) {
        DayRewardDialog dialog = new DayRewardDialog(activity);
        dialog.show(bean, autoPop);
        // show may post work, so the main looper is idled before isShowing is checked.
        ShadowLooper.idleMainLooper();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private static AdModuleExcitationBean bean(int usable, int bouncedStyle, String launchParam) {
        AdModuleExcitationBean bean = new AdModuleExcitationBean();
        bean.setUsableAwardCount(usable);
        bean.setBouncedStyle(bouncedStyle);
        bean.setLaunchParam(launchParam);
        return bean;
    }

    private static void tap(DayRewardDialog dialog) {
        dialog.getContentView().findViewById(R.id.day_reward_button).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Returns null when the content has no count text, which is how the test tells the exhausted
     * view from the usable one.
     */
    private static String count(DayRewardDialog dialog) {
        TextView count = dialog.getContentView().findViewById(R.id.day_reward_count);
        return count == null ? null : count.getText().toString();
    }

    @Test
    public void usableAwardsShowTheUsableViewWhoseButtonLaunchesAndCloses() {
        DayRewardDialog dialog = show(bean(3, 1, "{\"target\":\"sign\"}"), false);
        assertEquals("3 rewards left today", count(dialog));
        tap(dialog);
        assertFalse(dialog.isShowing());
        // The dispatcher logs each JSON under its tag, so the launch param reaching it shows in
        // Robolectric's log.
        assertTrue(ShadowLog.getLogsForTag("LaunchDispatcher").stream()
                .anyMatch(log -> log.msg.contains("\"target\":\"sign\"")));

        assertEquals("0 rewards left today", count(show(null, false)));
    }

    @Test
    public void noneLeftShowsTheExhaustedOrBouncedViewWhoseButtonCloses() {
        DayRewardDialog exhausted = show(bean(0, 0, null), true);
        assertEquals(null, count(exhausted));
        tap(exhausted);
        assertFalse(exhausted.isShowing());
        // An exhausted view closes only the dialog, even when the dialog popped up by itself.
        assertFalse(activity.isFinishing());

        DayRewardDialog bounced = show(bean(0, 1, null), false);
        tap(bounced);
        assertFalse(bounced.isShowing());
        assertFalse(activity.isFinishing());

        // Bounced style with autoPop true: closing also finishes the page.
        tap(show(bean(0, 1, null), true));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void customDialogShowsItsLayoutAndTheLoadingDialogWhileStarted() {
        CustomDialog dialog = new CustomDialog(activity, R.layout.scenesdk_day_reward_exhausted);
        dialog.show();
        assertNotNull(dialog.getContentView().findViewById(R.id.day_reward_button));

        // While the dialog shows, the loading dialog can be shown and hidden; after dismiss,
        // showLoadingDialog leaves it hidden.
        dialog.showLoadingDialog();
        assertTrue(dialog.isLoadingDialogShow());
        dialog.hideLoadingDialog();
        assertFalse(dialog.isLoadingDialogShow());

        dialog.dismiss();
        dialog.showLoadingDialog();
        assertFalse(dialog.isLoadingDialogShow());
    }
}
