/*
 * Checks the event records that AdHelper's report methods queue in the EventTracker singleton. The
 * queue is drained before each test, so each test sees only its own events. Each test makes its
 * report calls in order, drains once, and then checks eid, pid, the bid flag and duration fields
 * by position.
 */
package com.mibera.sdk.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.mibera.sdk.utils.error.AdTimingError;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The report* calls: event codes and fields as kept by the tracker. */
@RunWith(RobolectricTestRunner.class)
public class EventsTest {
    private final AdSlot slot = new AdSlot();

    @Before
    public void setUp() {
        // "9" is the pid that the queued events are expected to carry.
        slot.slotId = "9";
        EventTracker.Holder.INSTANCE.drain();
    }

    @Test
    public void showLifecycle() throws Exception {
        AdHelper.reportAdStart(slot, true);
        assertTrue(slot.showStartTime > 0);
        // Setting the start back 5 seconds makes the reported dur come out as 5, in seconds.
        slot.showStartTime = System.currentTimeMillis() - 5_000;
        AdHelper.reportAdDismiss(slot, false);
        AdHelper.reportAdEnd(slot, false);
        // reportAdEnd clears showStartTime, so the repeated end call below produces an event
        // without dur.
        assertEquals(0, slot.showStartTime);
        AdHelper.reportAdEnd(slot, false);
        AdHelper.reportEventWithBid(305, "9", true);

        List<JSONObject> ev = EventTracker.Holder.INSTANCE.drain();
        assertEquals(5, ev.size());
        assertEquals(302, ev.get(0).getInt("eid"));
        assertEquals("9", ev.get(0).getString("pid"));
        // The boolean bid argument is written as 1 or 0.
        assertEquals(1, ev.get(0).getInt("bid"));
        assertEquals(304, ev.get(1).getInt("eid"));
        assertEquals(5, ev.get(1).getInt("dur"));
        assertEquals(0, ev.get(1).getInt("bid"));
        assertEquals(301, ev.get(2).getInt("eid"));
        assertEquals(5, ev.get(2).getInt("dur"));
        assertFalse("duration sent once", ev.get(3).has("dur"));
        assertEquals(305, ev.get(4).getInt("eid"));
        assertEquals(1, ev.get(4).getInt("bid"));
    }

    @Test
    public void failureCarriesErrorAndDuration() throws Exception {
        // Started 2 seconds ago; the failure event names its field "duration", not "dur", and the
        // call also clears the start time.
        slot.showStartTime = System.currentTimeMillis() - 2_000;
        AdHelper.reportAdFailed(slot, true, new AdTimingError(5, "no fill"));
        AdHelper.reportEventWithError(401, null, new AdTimingError(6, "bad"));

        List<JSONObject> ev = EventTracker.Holder.INSTANCE.drain();
        JSONObject failed = ev.get(0);
        assertEquals(303, failed.getInt("eid"));
        assertEquals(5, failed.getInt("code"));
        assertEquals("no fill", failed.getString("msg"));
        assertEquals(2, failed.getInt("duration"));
        assertEquals(0, slot.showStartTime);
        assertEquals(401, ev.get(1).getInt("eid"));
        assertEquals(6, ev.get(1).getInt("code"));
        // A null slot id leaves pid out of the event.
        assertFalse(ev.get(1).has("pid"));
    }
}
