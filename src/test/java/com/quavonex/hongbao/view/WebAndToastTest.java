/*
 * Checks WebActivity and two toast helpers under Robolectric. open builds a WebActivity from the
 * given intent, asserts the up arrow is shown and returns the WebView with id web. The web test
 * expects the url extra to be loaded with JavaScript enabled, and expects no load when the extra
 * is absent. The toast test shows TitledTopToast and then VideoToast and reads their text through
 * the title and message ids from another R class. It expects the HTML tags gone from the shown
 * text and both toasts at Gravity.TOP.
 */
package com.quavonex.hongbao.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.Gravity;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import com.lorbevel.xcadt.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WebAndToastTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private WebView open(Intent intent) {
        WebActivity activity = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        ActionBar bar = activity.getSupportActionBar();
        // The mask tests only the up bit, so other display options set alongside it do not change
        // the result.
        assertTrue((bar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        return activity.findViewById(R.id.web);
    }

    @Test
    public void webActivityLoadsTheUrlItIsGivenAndNothingWithout() {
        WebView web = open(new Intent(app, WebActivity.class)
                .putExtra("url", "https://example.com/help"));
        assertEquals("https://example.com/help", shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());

        // This is a second, fresh activity, so a null last URL means loadUrl was never called on
        // it.
        assertNull(shadowOf(open(new Intent(app, WebActivity.class)))
                .getLastLoadedUrl());
    }

    @Test
    public void toastsShowAtTheTopWithTheirMessageAndTitle() {
        TitledTopToast.show(app, "<b>+10</b> coins", "Reward");
        Toast titled = ShadowToast.getLatestToast();
        assertEquals(Gravity.TOP, titled.getGravity());
        assertEquals("Reward", text(titled, com.kwad.sdk.R.id.title));
        // "<b>+10</b> coins" must read "+10 coins", so the message is expected to be parsed as
        // HTML and its tags dropped.
        assertEquals("+10 coins", text(titled, com.kwad.sdk.R.id.message));

        VideoToast.show(app, "Watch a <i>video</i>");
        Toast video = ShadowToast.getLatestToast();
        assertEquals(Gravity.TOP, video.getGravity());
        assertEquals("Watch a video", text(video, com.kwad.sdk.R.id.message));
        // Two shown toasts means each show call produced exactly one toast.
        assertEquals(2, ShadowToast.shownToastCount());
    }

    /**
     * This expects the toast to carry a custom view that holds a TextView with the given id; a
     * missing view would end in a NullPointerException.
     */
    private static String text(Toast toast, int id) {
        return ((TextView) toast.getView().findViewById(id)).getText().toString();
    }
}
