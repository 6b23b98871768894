/*
 * Tests the AdHelper calls that recognise store URLs, open the store, and read device facts. Each
 * test first sets device state through Robolectric shadows: a resolvable store activity, the
 * active network and radio type, and the carrier. It then calls AdHelper and checks the result or
 * the shadow's record of started activities.
 */
package com.mibera.sdk.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Store links and intents, and the device facts the SDK reads. */
@RunWith(RobolectricTestRunner.class)
public class StoreLinksTest {
    /**
     * Tests pass this Application as the Context, and its shadow records the activities AdHelper
     * starts.
     */
    private final Application app = AdHelper.getApplication();

    @Test
    public void recognisesStoreUrls() {
        assertTrue(AdHelper.isGooglePlayUrl("market://details?id=com.x"));
        assertTrue(AdHelper.isGooglePlayUrl("https://PLAY.google.com/store/apps/details?id=com.x"));
        assertFalse(AdHelper.isGooglePlayUrl("https://example.test/play.google.com"));
    }

    @Test
    public void plainStoreUrlOpensOnlyInStoreApp() {
        String url = "market://details?id=com.x";
        // With no activity registered for the store package, the call reports false.
        assertFalse("no store app", AdHelper.openGooglePlay(app, url));
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(url)).setPackage("com.android.vending");
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.android.vending";
        info.activityInfo.name = "Store";
        // Registers a store activity for exactly this VIEW intent with the store package, so the
        // second call finds a target.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(view, info);
        assertTrue(AdHelper.openGooglePlay(app, url));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(url, started.getDataString());
        assertEquals("com.android.vending", started.getPackage());
    }

    @Test
    public void encodedIntentLinkStartsBrowsableIntent() {
        // %23 stands for '#', so the URL carries an Intent fragment naming scheme, package and
        // component.
        String url = "intent://details?id=com.x%23Intent&scheme=market&package=com.android.vending"
                + "&component=com.android.vending/.Main&end";
        assertTrue(AdHelper.openGooglePlay(app, url));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals("market://details?id=com.x", started.getDataString());
        assertEquals("com.android.vending", started.getPackage());
        // The component in the link is dropped and BROWSABLE is added, so only the package limits
        // which activity opens the market URI.
        assertNull(started.getComponent());
        assertTrue(started.hasCategory(Intent.CATEGORY_BROWSABLE));
    }

    @Test
    public void networkTypeGroupsRadioGenerations() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        // The NetworkInfo stays the same while the radio type changes, and the result follows the
        // TelephonyManager type alone.
        shadowOf(tm).setNetworkType(TelephonyManager.NETWORK_TYPE_GSM);
        assertEquals(NetworkType.MOBILE_2G.code, AdHelper.getNetworkType());
        shadowOf(tm).setNetworkType(TelephonyManager.NETWORK_TYPE_NR);
        assertEquals(NetworkType.MOBILE_5G.code, AdHelper.getNetworkType());
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals(NetworkType.UNKNOWN.code, AdHelper.getNetworkType());
    }

    @Test
    public void carrierAndInstallIds() {
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setNetworkOperator("26201");
        shadowOf(tm).setNetworkOperatorName("Op");
        // The operator code and the operator name are joined with no separator.
        assertEquals("26201Op", AdHelper.getCarrierName(app));
        String afid = AdHelper.getAppsFlyerUid(app);
        assertNotNull(afid);
        // A second call returns the same id, so the first one is kept.
        assertEquals(afid, AdHelper.getAppsFlyerUid(app));
        // Tests run on the main thread, where this lookup yields null.
        assertNull("main thread", AdHelper.fetchAdvertisingId(app));
    }
}
