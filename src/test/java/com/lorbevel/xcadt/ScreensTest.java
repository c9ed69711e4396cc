/*
 * Checks that each of fifteen activities shows its own layout. Each is started with Robolectric,
 * its content frame must hold exactly one child, and that child's first child must carry the same
 * text as a fresh inflation of the paired layout. Layouts are compared only by that first
 * TextView's text, not view by view.
 */
package com.lorbevel.xcadt;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /**
     * Each row pairs an activity class with the layout id it should show; rows are read as
     * screen[0] and screen[1] with casts, so a row of the wrong shape fails at run time with a
     * ClassCastException rather than at compile time.
     */
    private static final Object[][] SCREENS = {
            {com.lorbevel.xcadt.cards.CardContentActivity.class,
                    R.layout.zdx_com_lorbevel_xcadt_zbkpnb1_activity_ylcsga0},
            {com.lorbevel.xcadt.cards.CardLayoutActivity.class,
                    R.layout.zdx_com_lorbevel_xcadt_zbkpnb1_activity_cfujyb1},
            {com.lorbevel.xcadt.cards.CardViewActivity.class,
                    R.layout.zdx_com_lorbevel_xcadt_zbkpnb1_activity_hkgztc2},
            {com.lorbevel.xcadt.pages.PageContentActivity.class,
                    R.layout.zdx_com_lorbevel_xcadt_jwxvua0_activity_lutdia0},
            {com.lorbevel.xcadt.pages.PageLayoutActivity.class,
                    R.layout.zdx_com_lorbevel_xcadt_jwxvua0_activity_qnfwob1},
            {com.lorbevel.xcadt.pages.PageViewActivity.class,
                    R.layout.zdx_com_lorbevel_xcadt_jwxvua0_activity_vrgric2},
            {com.lorbevel.xcadt.panels.PanelContentActivity.class,
                    R.layout.zdx_com_lorbevel_xcadt_jzwdfe4_activity_gtdria0},
            {com.lorbevel.xcadt.panels.PanelLayoutActivity.class,
                    R.layout.zdx_com_lorbevel_xcadt_jzwdfe4_activity_vicznb1},
            {com.lorbevel.xcadt.panels.PanelViewActivity.class,
                    R.layout.zdx_com_lorbevel_xcadt_jzwdfe4_activity_pxbpxc2},
            {com.lorbevel.xcadt.screens.ScreenContentActivity.class,
                    R.layout.zdx_com_lorbevel_xcadt_aqpkmd3_activity_kcdvya0},
            {com.lorbevel.xcadt.screens.ScreenLayoutActivity.class,
                    R.layout.zdx_com_lorbevel_xcadt_aqpkmd3_activity_cikeib1},
            {com.lorbevel.xcadt.screens.ScreenViewActivity.class,
                    R.layout.zdx_com_lorbevel_xcadt_aqpkmd3_activity_lbkjuc2},
            {com.lorbevel.xcadt.sheets.SheetContentActivity.class,
                    R.layout.zdx_com_lorbevel_xcadt_wxevrc2_activity_qxwhla0},
            {com.lorbevel.xcadt.sheets.SheetLayoutActivity.class,
                    R.layout.zdx_com_lorbevel_xcadt_wxevrc2_activity_admqnb1},
            {com.lorbevel.xcadt.sheets.SheetViewActivity.class,
                    R.layout.zdx_com_lorbevel_xcadt_wxevrc2_activity_olcfkc2}
    };

    @Test
    @SuppressWarnings("unchecked")
    public void eachScreenShowsItsLayout() {
        for (Object[] screen : SCREENS) {
            // setupActivity drives create, start and resume, so the content is in place when it is
            // checked.
            Activity activity = Robolectric.setupActivity((Class<? extends Activity>) screen[0]);
            ViewGroup content = activity.findViewById(android.R.id.content);
            // Inflated with no parent, since only its views and their text are compared.
            View expected = LayoutInflater.from(activity).inflate((Integer) screen[1], null);
            // The class name is the failure message, naming the screen that broke; a count of one
            // means a single layout was set as the content.
            assertEquals(screen[0].toString(), 1, content.getChildCount());
            assertEquals(screen[0].toString(), text(expected), text(content.getChildAt(0)));
        }
    }

    /**
     * Assumes the root is a ViewGroup whose first child is a TextView; any other layout fails with
     * a ClassCastException rather than an assertion.
     */
    private static CharSequence text(View layout) {
        return ((TextView) ((ViewGroup) layout).getChildAt(0)).getText().toString();
    }
}
