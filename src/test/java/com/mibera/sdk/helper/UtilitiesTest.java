/*
 * Checks a few small AdHelper helpers: putIfValid filtering, the IAP value read from LocalStore,
 * decodeBitmap on a PNG file, and runOnMainThread, which runs inline on the main thread and posts
 * from any other thread.
 */
package com.mibera.sdk.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.atomic.AtomicInteger;

/** The small helpers: value filtering, stored IAP, main-thread tasks. */
@RunWith(RobolectricTestRunner.class)
public class UtilitiesTest {

    @Test
    public void putIfValidDropsUnknownValues() {
        JSONObject o = new JSONObject();
        AdHelper.putIfValid(o, "a", -1);
        AdHelper.putIfValid(o, "b", "");
        AdHelper.putIfValid(o, "c", null);
        AdHelper.putIfValid(o, "d", -2L);
        AdHelper.putIfValid(o, "e", -1.5f);
        AdHelper.putIfValid(o, "f", 0);
        // The values -1, -2L, "" and null are left out, while -1.5f and 0 are kept.
        assertEquals("{\"e\":-1.5,\"f\":0}", o.toString());
    }

    @Test
    public void iapReadFromStore() {
        // The IAP value is stored as text under c_iap_number and read back as a float; text that
        // doesn't parse gives 0.
        LocalStore.Holder.INSTANCE.prefs().edit().putString("c_iap_number", "2.5").commit();
        assertEquals(2.5f, AdHelper.getIapValue(), 0f);
        LocalStore.Holder.INSTANCE.prefs().edit().putString("c_iap_number", "x").commit();
        assertEquals(0f, AdHelper.getIapValue(), 0f);
    }

    @Test
    public void decodeBitmapReadsAPngFile() throws Exception {
        Bitmap png = Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888);
        png.setPixel(2, 1, Color.RED);
        File file = File.createTempFile("bitmap", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            png.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // A round trip through a real PNG file checks the size and one pixel's colour.
        Bitmap decoded = AdHelper.decodeBitmap(file);
        assertEquals(3, decoded.getWidth());
        assertEquals(Color.RED, decoded.getPixel(2, 1));
    }

    @Test
    public void mainThreadTasksRunInlineOrPosted() throws Exception {
        AtomicInteger runs = new AtomicInteger();
        // On the main thread the task runs before runOnMainThread returns.
        AdHelper.runOnMainThread(runs::incrementAndGet);
        assertEquals("inline on main", 1, runs.get());
        Thread t = new Thread(() -> AdHelper.runOnMainThread(() -> {
            assertTrue(Looper.myLooper() == Looper.getMainLooper());
            runs.incrementAndGet();
        }));
        t.start();
        t.join();
        // From another thread the task is only posted, so after join it still hasn't run.
        assertEquals("posted, not yet run", 1, runs.get());
        // Draining the paused main looper runs the posted task, which asserts it is on the main
        // looper.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, runs.get());
    }
}
