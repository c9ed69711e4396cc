/*
 * Checks how StatisticsUtil adds a TextPair to a launch JSON and to a url, including input it
 * leaves as it is.
 */
package com.obraren.sceneadsdk.statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.obraren.sceneadsdk.base.common.text.TextPair;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StatisticsUtilTest {

    private final TextPair pair = new TextPair("tag", "suffix");

    @Test
    public void insertAdPathToLaunchJsonAddsThePairUnderTheHiddenKeys() throws Exception {
        // Existing fields are kept, and the pair's second value lands in a nested object.
        JSONObject launch = new JSONObject(StatisticsUtil.insertAdPathToLaunchJson("{\"a\":1}", pair));
        assertEquals(1, launch.getInt("a"));
        assertEquals("suffix", launch.getJSONObject("").getString(""));

        // Text that isn't JSON comes back unchanged.
        assertEquals("not json", StatisticsUtil.insertAdPathToLaunchJson("not json", pair));
    }

    @Test
    public void insertAdPathToUrlAppendsThePair() {
        // The pair's two values are appended as query parameters, first then second, after a
        // question mark.
        assertEquals("https://example.com/p?=tag&=suffix",
                StatisticsUtil.insertAdPathToUrl("https://example.com/p", pair));
        // Empty and null urls are returned as they are.
        assertEquals("", StatisticsUtil.insertAdPathToUrl("", pair));
        assertNull(StatisticsUtil.insertAdPathToUrl(null, pair));
    }
}
