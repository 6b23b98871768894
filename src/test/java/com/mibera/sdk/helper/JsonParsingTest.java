/*
 * Passes literal server JSON to AdHelper's parsers and checks the resulting models field by field.
 * It also covers defaults for missing keys, blank entries being dropped, inputs that yield null,
 * and an invalid nested adm string making the parse throw.
 */
package com.mibera.sdk.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import com.mibera.sdk.bean.AdBean;
import com.mibera.sdk.bean.BidResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

/** Server JSON into the SDK's models. */
@RunWith(RobolectricTestRunner.class)
public class JsonParsingTest {

    @Test
    public void initConfigWithSlots() {
        // Short keys map to fields: d to duration, ne to netEnabled, api to the endpoint URLs, and
        // pls to slots keyed by their id as a string.
        InitConfig c = AdHelper.parseInitConfig("{\"d\":60,\"ne\":1,\"api\":{\"bid\":\"https://b.test\",\"er\":\"https://e.test\"},"
                + "\"pls\":[{\"id\":5,\"t\":2,\"pt\":3,\"fc\":3,\"fu\":24,\"fi\":30,\"ow\":\"me\"},{\"id\":6}]}");
        assertEquals(60, c.duration);
        assertEquals(1, c.netEnabled);
        assertEquals("https://b.test", c.api.bid);
        assertEquals("https://e.test", c.api.er);
        assertNotNull(c.events);
        assertEquals(2, c.slots.size());
        AdSlot s = c.slots.get("5");
        assertEquals("5", s.slotId);
        assertEquals(2, s.adType);
        assertEquals(3, s.placementType);
        assertEquals(3, s.capLimit);
        // fu is given in hours (24 × 3,600,000 = 86,400,000 ms) and fi in seconds (30 becomes
        // 30,000 ms).
        assertEquals(86_400_000, s.capWindowMs);
        assertEquals(30_000, s.rateIntervalMs);
        assertEquals("me", s.owner);
        // A config without a pls array parses to null as a whole.
        assertNull("no pls", AdHelper.parseInitConfig("{\"d\":1}"));
    }

    @Test
    public void adListKeepsOrderAndDropsBlankUrls() throws Exception {
        // Empty strings in imptrackers and clks are expected to be dropped while the order of the
        // remaining entries is kept.
        List<AdBean> ads = AdHelper.parseAdList(new JSONArray("[{\"ad_id\":\"a1\",\"title\":\"T\",\"rating\":4.5,"
                + "\"is_webview\":true,\"app_id\":\"com.x\",\"imptrackers\":[\"https://i.test\",\"\"],"
                + "\"clks\":[\"\",\"https://c.test\"],\"imgs\":[\"https://p.test\"],"
                + "\"pi\":{\"id\":\"p\",\"hs\":\"h\",\"ot\":2,\"cp\":1},\"mk\":{\"x\":1}},{\"ad_id\":\"a2\"}]"));
        assertEquals(2, ads.size());
        AdBean a = ads.get(0);
        assertEquals("a1", a.adId);
        assertEquals("T", a.title);
        assertEquals(4.5, a.rating, 0);
        assertEquals(true, a.isWebview);
        assertEquals("com.x", a.pkgName);
        assertEquals(Arrays.asList("https://i.test"), a.impTrackers);
        assertEquals(Arrays.asList("https://c.test"), a.clkTrackers);
        assertEquals(Arrays.asList("https://p.test"), a.imgs);
        assertEquals("p", a.piid);
        assertEquals(2, a.piot);
        assertEquals(1, a.mk.json.getInt("x"));
        AdBean b = ads.get(1);
        assertEquals("a2", b.adId);
        // A missing rating defaults to 0, while missing arrays and mk stay null rather than empty.
        assertEquals(0, b.rating, 0);
        assertNull(b.impTrackers);
        assertNull(b.mk);
        // An empty ad array gives null, not an empty list.
        assertNull(AdHelper.parseAdList(new JSONArray()));
    }

    @Test
    public void bidResponseWithSeats() throws Exception {
        // seatbid holds three entries but two are expected, so the null entry is skipped and the
        // empty object is kept with a null bid list. adm is itself a JSON string, split into
        // admType and admPayload.
        BidResponse r = AdHelper.parseBidResponse("{\"id\":\"r1\",\"bidid\":\"b1\",\"cur\":\"USD\",\"seatbid\":["
                + "{\"bid\":[{\"id\":\"x\",\"impid\":\"i\",\"price\":1.25,\"nurl\":\"https://n.test\",\"lurl\":\"https://l.test\","
                + "\"adm\":\"{\\\"type\\\":\\\"native\\\",\\\"payload\\\":\\\"P\\\"}\"}]},{},null]}");
        assertEquals("r1", r.id);
        assertEquals("USD", r.cur);
        assertEquals(2, r.seatBid.size());
        BidResponse.Bid.BidInner b = r.seatBid.get(0).bidInnerList.get(0);
        assertEquals("x", b.id);
        assertEquals("native", b.admType);
        assertEquals("P", b.admPayload);
        assertEquals(1.25, b.price, 0);
        assertEquals("https://l.test", b.lurl);
        assertNull(r.seatBid.get(1).bidInnerList);
        assertNull(AdHelper.parseBidResponse("{\"id\":\"r2\"}").seatBid);
        // An adm that is not JSON makes the whole parse throw JSONException.
        assertThrows(JSONException.class,
                () -> AdHelper.parseBidResponse("{\"seatbid\":[{\"bid\":[{\"adm\":\"not json\"}]}]}"));
    }
}
