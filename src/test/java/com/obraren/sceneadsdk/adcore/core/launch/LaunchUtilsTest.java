/*
 * Tests the launch helpers on the app's context: building a launch JSON, dispatching it, every
 * handler refusing a typed launch, writing type, url and back route into an intent, and the web
 * page loading its intent's url.
 */
package com.obraren.sceneadsdk.adcore.core.launch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;

import com.obraren.sceneadsdk.adcore.core.launch.handlers.MainActivityLaunchHandler;
import com.obraren.sceneadsdk.adcore.core.launch.handlers.ReflectLaunchHandler;
import com.obraren.sceneadsdk.adcore.core.launch.handlers.WebPageLaunchHandler;
import com.obraren.sceneadsdk.adcore.web.CommonWebViewActivity;
import com.quavonex.hongbao.AppActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The hidden strings stay as they are (the resolver hands back its input): every key and type is "".
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchUtilsTest {

    private Application app;

    @Before
    public void startApp() {
        // Starting AppActivity sets the main activity class that a relaunch targets.
        Robolectric.setupActivity(AppActivity.class);
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void makeLaunchPutsTypeThenParamsUnderTheHiddenKey() throws Exception {
        // makeLaunch nests the params as a JSON object, so the url is read back from an inner
        // object.
        JSONObject launch = new JSONObject(LaunchUtils.makeLaunch("web", "{\"url\":\"https://example.com\"}"));
        assertEquals("https://example.com", launch.getJSONObject("").getString("url"));

        // Params that aren't JSON still leave the type readable in the result.
        assertEquals("web", new JSONObject(LaunchUtils.makeLaunch("web", "not json")).getString(""));
    }

    @Test
    public void launchRelaunchesTheMainActivityAndNoHandlerTakesTheJson() {
        // A JSON whose inner flag is true relaunches the main activity, with NEW_TASK because the
        // start comes from the application context rather than an activity.
        LaunchUtils.launch(app, "{\"\":{\"\":true}}");
        Intent relaunch = shadowOf(app).getNextStartedActivity();
        assertEquals(AppActivity.class.getName(), relaunch.getComponent().getClassName());
        assertTrue((relaunch.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // Exactly one activity was started.
        assertNull(shadowOf(app).getNextStartedActivity());

        // A false flag and text that isn't JSON both start nothing and don't throw.
        LaunchUtils.launch(app, "{\"\":{\"\":false}}");
        LaunchUtils.launch(app, "not json");
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void eachHandlerAndTheDispatcherLeaveATypedLaunchAlone() {
        String launch = LaunchUtils.makeLaunch("web", "{\"url\":\"https://example.com\"}");
        // A launch built by makeLaunch is refused by all three handlers, so the dispatcher answers
        // false and starts nothing.
        assertFalse(new MainActivityLaunchHandler().handle(app, launch));
        assertFalse(new ReflectLaunchHandler().handle(app, launch));
        assertFalse(new WebPageLaunchHandler().handle(app, launch));
        assertFalse(LaunchDispatcher.dispatch(app, launch));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void injectLaunchTypeToIntent() {
        Intent typeAndUrl = new Intent();
        LaunchUtils.injectLaunchTypeToIntent(typeAndUrl, "web", "https://example.com");
        assertEquals("https://example.com", typeAndUrl.getStringExtra(""));

        // With an empty url, the type is what ends up in the extra.
        Intent typeOnly = new Intent();
        LaunchUtils.injectLaunchTypeToIntent(typeOnly, "web", "");
        assertEquals("web", typeOnly.getStringExtra(""));

        // An empty type writes nothing, so the intent has no extras bundle at all.
        Intent noType = new Intent();
        LaunchUtils.injectLaunchTypeToIntent(noType, "", "https://example.com");
        assertNull(noType.getExtras());

        // A null intent must not throw.
        LaunchUtils.injectLaunchTypeToIntent(null, "web", "https://example.com");
    }

    @Test
    public void injectBackRouteIntoIntent() throws Exception {
        Intent intent = new Intent();
        // The back route's value is copied into the intent as a string extra.
        LaunchUtils.injectBackRouteIntoIntent(intent, new JSONObject("{\"\":\"home\"}"));
        assertEquals("home", intent.getStringExtra(""));

        Intent noJson = new Intent();
        // A null JSON writes nothing.
        LaunchUtils.injectBackRouteIntoIntent(noJson, null);
        assertNull(noJson.getExtras());

        // A null intent must not throw.
        LaunchUtils.injectBackRouteIntoIntent(null, new JSONObject());
    }

    @Test
    public void commonWebViewLoadsTheUrlOfItsIntent() {
        Intent intent = new Intent(app, CommonWebViewActivity.class)
                .putExtra(CommonWebViewActivity.KEY_URL, "https://example.com/page");
        // setup() runs onCreate with this intent, so the url extra is loaded at creation.
        CommonWebViewActivity activity = Robolectric.buildActivity(CommonWebViewActivity.class, intent).setup().get();
        // The WebView is the content frame's only child, since setContentView put it there.
        WebView web = (WebView) ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("https://example.com/page", shadowOf(web).getLastLoadedUrl());
    }
}
