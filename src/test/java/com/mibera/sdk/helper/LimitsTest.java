/*
 * Checks AdHelper's minimum-interval and frequency-cap checks against timestamps and counts
 * written straight into LocalStore's SharedPreferences, under keys built by TextUtil.joinKey. The
 * values are written with commit, so they are stored synchronously before each check reads them.
 * The rate check is also expected to queue a tracker event when it blocks.
 */
package com.mibera.sdk.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Show limits kept in the store: minimum interval and frequency cap. */
@RunWith(RobolectricTestRunner.class)
public class LimitsTest {
    private final SharedPreferences prefs = LocalStore.Holder.INSTANCE.prefs();

    private static AdSlot slot(String json) throws Exception {
        // Wraps the single slot object in an array and takes the one parsed slot.
        return AdHelper.parseSlotConfigs(new org.json.JSONArray("[" + json + "]")).values().iterator().next();
    }

    @Test
    public void rateLimitBlocksWithinInterval() throws Exception {
        AdSlot s = slot("{\"id\":7,\"fi\":30}");
        EventTracker.Holder.INSTANCE.drain();
        long now = System.currentTimeMillis();
        // The last show was 10 s ago and fi 30 requires 30 s, so the check blocks and queues event
        // 402 with the slot's pid.
        prefs.edit().putLong(TextUtil.joinKey("Rate", "7"), now - 10_000).commit();
        assertTrue(AdHelper.isRateLimited(s));
        List<JSONObject> events = EventTracker.Holder.INSTANCE.drain();
        assertEquals(1, events.size());
        assertEquals(402, events.get(0).getInt("eid"));
        assertEquals("7", events.get(0).getString("pid"));

        // 40 s is past the 30 s interval, so no block and no event.
        prefs.edit().putLong(TextUtil.joinKey("Rate", "7"), now - 40_000).commit();
        assertFalse(AdHelper.isRateLimited(s));
        assertTrue(EventTracker.Holder.INSTANCE.drain().isEmpty());
    }

    @Test
    public void frequencyCapBlocksUntilWindowEnds() throws Exception {
        AdSlot s = slot("{\"id\":8,\"fc\":3,\"fu\":1}");
        String timeKey = TextUtil.joinKey("CAPTime", "8");
        String countKey = TextUtil.joinKey("CAP", "8");
        long now = System.currentTimeMillis();
        // fu 1 gives a 3,600,000 ms window that started a minute ago; a count of 2 is still under
        // fc 3.
        prefs.edit().putLong(timeKey, now - 60_000).putInt(countKey, 2).commit();
        assertFalse("under the cap", AdHelper.isFrequencyCapped(s));
        prefs.edit().putInt(countKey, 3).commit();
        assertTrue(AdHelper.isFrequencyCapped(s));

        // 3,700,000 ms exceeds the one-hour window, so the cap lifts and both stored keys are
        // expected to be removed.
        prefs.edit().putLong(timeKey, now - 3_700_000).commit();
        assertFalse(AdHelper.isFrequencyCapped(s));
        assertNull(LocalStore.Holder.INSTANCE.get(timeKey, long.class));
        assertNull(LocalStore.Holder.INSTANCE.get(countKey, int.class));
    }
}
