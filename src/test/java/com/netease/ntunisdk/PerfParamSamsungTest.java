/*
 * Robolectric tests of how perfParam.get reshapes a performance event for a method id. For
 * ordinary method ids, only listed keys are kept, scene becomes sceneId through a fixed map,
 * threadId becomes tid, and a true apply becomes 1. performanceCallback keeps every key and only
 * renames temperature. The get helper parses event text, so each test reads as JSON in, JSON out.
 */
package com.netease.ntunisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PerfParamSamsungTest {

    private final PerfParamSamsung perfParam = new PerfParamSamsung();

    private JSONObject get(String methodId, String event) throws Exception {
        return perfParam.get(methodId, new JSONObject(event));
    }

    @Test
    public void keepsOnlyWhitelistedKeysAndMapsThem() throws Exception {
        // Eight keys go in and six come out: scene 3 becomes sceneId 2, threadId 77 becomes tid,
        // and the boolean apply true becomes 1.
        JSONObject out = get("sceneChange", "{\"id\":5,\"scene\":3,\"threadId\":77,\"apply\":true,"
                + "\"fps\":60,\"player\":\"p\",\"methodId\":\"sceneChange\",\"other\":1}");
        assertEquals(2, out.getInt("sceneId"));
        assertEquals(77, out.getInt("tid"));
        assertEquals(1, out.getInt("apply"));
        assertEquals(6, out.length());
    }

    @Test
    public void sceneMapAndUnlistedScene() throws Exception {
        // Each pair is a scene and its expected sceneId; both 0 and 11 map to 1.
        int[][] expected = {{0, 1}, {11, 1}, {5, 2}, {13, 4}, {21, 3}};
        for (int[] pair : expected) {
            assertEquals(pair[1], get("m", "{\"id\":1,\"scene\":" + pair[0] + "}").getInt("sceneId"));
        }
        // Scene 9 is not in the map, so neither the old key nor the new one remains.
        JSONObject unlisted = get("m", "{\"id\":1,\"scene\":9}");
        assertFalse(unlisted.has("sceneId"));
        assertFalse(unlisted.has("scene"));
        // A sceneId already in the event wins over the 1 that scene 0 would give.
        assertEquals(4, get("m", "{\"id\":1,\"scene\":0,\"sceneId\":4}").getInt("sceneId"));
    }

    @Test
    public void applyTextBecomesOneAndNumbersStay() throws Exception {
        // Only true, whether boolean or the text "true", becomes 1; the number 0 and the boolean
        // false pass through unchanged.
        assertEquals(1, get("m", "{\"id\":1,\"apply\":\"true\"}").get("apply"));
        assertEquals(0, get("m", "{\"id\":1,\"apply\":0}").get("apply"));
        assertEquals(false, get("m", "{\"id\":1,\"apply\":false}").get("apply"));
    }

    @Test
    public void performanceCallbackKeepsEveryKeyAndMapsTemperature() throws Exception {
        // performanceCallback is not filtered: cpu and methodId stay, and temperature is only
        // renamed.
        JSONObject out = get("performanceCallback", "{\"id\":1,\"temperature\":3,\"methodId\":\"x\",\"cpu\":9}");
        assertEquals(3, out.getInt("temperatureLevel"));
        assertFalse(out.has("temperature"));
        assertEquals(9, out.getInt("cpu"));
        assertEquals("x", out.getString("methodId"));
    }

    @Test
    public void idIsAddedToBothObjects() throws Exception {
        // The event has no id. get writes one into the caller's object as well as into the result,
        // and a null event gives an empty object.
        JSONObject event = new JSONObject("{\"fps\":30}");
        JSONObject out = perfParam.get("m", event);
        assertTrue(event.has("id"));
        assertEquals(event.getInt("id"), out.getInt("id"));
        assertEquals(0, perfParam.get("m", null).length());
    }
}
