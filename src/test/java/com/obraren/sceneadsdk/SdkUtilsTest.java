/*
 * Exercises the SDK's helpers under Robolectric after starting the app's main activity: date
 * formatting, the network label and availability, stores that keep values across new instances,
 * main-thread scheduling and cancelling, and a toast whose handler has been hooked.
 */
package com.obraren.sceneadsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.obraren.sceneadsdk.base.utils.network.NetworkUtils2;
import com.obraren.sceneadsdk.base.utils.thread.ThreadUtils;
import com.obraren.sceneadsdk.base.utils.toast.ToastHandlerHook;
import com.obraren.sceneadsdk.sensorsdata.format.DateFormatUtil;
import com.obraren.sceneadsdk.sensorsdata.format.NetworkTypeLabel;
import com.obraren.sceneadsdk.sensorsdata.storage.SensorsFlagStore;
import com.obraren.sceneadsdk.sensorsdata.storage.SensorsJsonStore;
import com.obraren.sceneadsdk.sensorsdata.storage.SensorsStringStore;
import com.obraren.sceneadsdk.sensorsdata.storage.SensorsTimeCache;
import com.quavonex.hongbao.AppActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SdkUtilsTest {

    private AppActivity activity;

    @Before
    public void start() {
        // Starting AppActivity runs its onCreate, so AdSdkConfig holds the application before each
        // test.
        activity = Robolectric.setupActivity(AppActivity.class);
    }

    @Test
    public void formatDateWithAPatternAndWithAnEmptyOne() {
        // 1_690_000_000_000 ms after the epoch falls in 2023 in any time zone, so the year pattern
        // gives "2023".
        assertEquals("2023", DateFormatUtil.formatDate(1_690_000_000_000L, "yyyy"));
        // the default pattern is a hidden string, which stays empty
        assertEquals("", DateFormatUtil.formatDate(1_690_000_000_000L, ""));
    }

    @Test
    public void networkLabelAndAvailability() {
        // labels are hidden strings, as they stand: Robolectric's network is mobile 2G, then wifi
        assertEquals("H3U=", NetworkTypeLabel.getNetworkTypeLabel(activity));
        // Replacing the shadow's active network info changes what NetworkTypeLabel reads on its
        // next call.
        ConnectivityManager connectivity = activity.getSystemService(ConnectivityManager.class);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals("ent2eg==", NetworkTypeLabel.getNetworkTypeLabel(activity));
        // A null context gives false rather than throwing.
        assertFalse(NetworkUtils2.isNetworkAvailable(null));
        // the connectivity service's name is a hidden string: no service answers to it
        assertFalse(NetworkUtils2.isNetworkAvailable(activity));
    }

    @Test
    public void storesKeepTheirValuesAcrossInstances() throws Exception {
        // Each store is made anew for the read, so the value must come from persistent storage,
        // not from an instance field.
        new SensorsFlagStore().setFlag(false);
        assertFalse(new SensorsFlagStore().isFlag());
        new SensorsStringStore().setStoredString("stored");
        assertEquals("stored", new SensorsStringStore().getStoredString());
        new SensorsJsonStore().saveJson(new JSONObject().put("k", 7));
        assertEquals(7, new SensorsJsonStore().loadJson().getInt("k"));

        // The timestamp is shared, but a second instance writing 5 ms later is ignored and the
        // first value stays; once the stored time is moved 31 s back, the same write is taken.
        SensorsTimeCache cache = new SensorsTimeCache();
        long now = System.currentTimeMillis();
        cache.setLastTimestamp(now);
        new SensorsTimeCache().setLastTimestamp(now + 5);
        assertEquals(now, cache.getLastTimestamp());

        cache.setLastTimestamp(now - 31_000);
        new SensorsTimeCache().setLastTimestamp(now + 5);
        assertEquals(now + 5, cache.getLastTimestamp());
    }

    @Test
    public void threadUtilsRunsAndDelaysOnTheMainLooperAndCancels() {
        List<String> ran = new ArrayList<>();
        // With false, runOnMainOrPost runs at once on this main thread while runOnMain posts, so
        // only "now" is in the list before the looper idles.
        ThreadUtils.runOnMainOrPost(() -> ran.add("now"), false);
        ThreadUtils.runOnMain(() -> ran.add("posted"));
        ThreadUtils.postMainDelayed(() -> ran.add("delayed"), 1000);
        Runnable cancelled = () -> ran.add("cancelled");
        ThreadUtils.postMainDelayed(cancelled, 1000);
        Runnable removed = () -> ran.add("removed");
        ThreadUtils.postMainDelayed(removed, 1000);
        assertEquals(List.of("now"), ran);

        // Idling runs only the tasks already due; the 1000 ms tasks still wait.
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("now", "posted"), ran);
        // Both cancel paths remove their runnable, so after one second passes only the delayed
        // task has run.
        ThreadUtils.cancelRunnable(cancelled);
        ThreadUtils.removeMainCallbacks(removed);
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(List.of("now", "posted", "delayed"), ran);
    }

    @Test
    public void aHookedToastStillShows() {
        // The hook must leave the toast working: after hookHandler, show still reaches
        // ShadowToast.
        Toast toast = Toast.makeText(RuntimeEnvironment.getApplication(), "hello", Toast.LENGTH_SHORT);
        ToastHandlerHook.hookHandler(toast);
        toast.show();
        assertTrue(ShadowToast.showedToast("hello"));
    }
}
