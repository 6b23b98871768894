/*
 * Builds request parts through AdHelper and reads them back the way the server does, checking URL
 * forms, headers, gzip framing, the bid token and the encrypted request bodies. Encrypted bodies
 * go through open, which derives the AES key from the pid, so each test passes the same pid it put
 * into the request. The bid token is Base64 text that is inflated back to device JSON, and the
 * store values it should carry are written first.
 */
package com.mibera.sdk.helper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.util.Base64;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.zip.Inflater;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** Request URLs, headers and bodies, read back the way the server reads them. */
@RunWith(RobolectricTestRunner.class)
public class PayloadTest {

    /** Server side of Crypto: MD5(pid) key, IV in front, AES/CBC; then gunzip. */
    private static JSONObject open(byte[] body, String pid) throws Exception {
        // MD5 yields 16 bytes, an AES-128 key.
        byte[] key = MessageDigest.getInstance("MD5").digest(pid.getBytes(StandardCharsets.UTF_8));
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // The first 16 bytes of the body are the IV.
        c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(Arrays.copyOf(body, 16)));
        // Everything after the IV is ciphertext, which decrypts to gzip data.
        byte[] zipped = c.doFinal(body, 16, body.length - 16);
        return new JSONObject(new String(AdHelper.gzipDecompress(zipped), StandardCharsets.UTF_8));
    }

    @Test
    public void urlsCarryPlatformAndSdkVersion() {
        // buildSdkUrl adds a /v2 path segment before the query, while buildV3Url puts v=3 into the
        // query.
        assertEquals("https://a.test/x/v2?plat=1&sdkv=6.9.2", AdHelper.buildSdkUrl("https://a.test/x"));
        assertEquals("https://a.test/x?v=3&plat=1&sdkv=6.9.2", AdHelper.buildV3Url("https://a.test/x"));
    }

    @Test
    public void headersTakeStoredUserAgent() {
        // The stored "UserAgent" value is expected to become the user-agent header.
        LocalStore.Holder.INSTANCE.prefs().edit().putString("UserAgent", "UA/1").commit();
        HttpHeaders h = AdHelper.createHeaders();
        assertEquals("UA/1", h.get("user-agent"));
        assertEquals("application/octet-stream", h.get("Content-Type"));
    }

    @Test
    public void gzipRoundTrip() {
        byte[] data = "payload payload payload".getBytes(StandardCharsets.UTF_8);
        byte[] zipped = AdHelper.gzipCompress(data);
        // 0x1f 0x8b is the standard gzip magic number.
        assertEquals((byte) 0x1f, zipped[0]);
        assertEquals((byte) 0x8b, zipped[1]);
        assertArrayEquals(data, AdHelper.gzipDecompress(zipped));
        // Empty input compresses to null, not to an empty gzip stream.
        assertNull(AdHelper.gzipCompress(new byte[0]));
    }

    @Test
    public void bidTokenInflatesToDeviceJson() throws Exception {
        Context app = AdHelper.getApplication();
        // The advertising id and organic flag stored here are expected to appear in the token as
        // did and organic.
        LocalStore.Holder.INSTANCE.prefs().edit().putString("AdvertisingId", "ad-1").putInt("organic", 1).commit();
        // The token decodes from unwrapped Base64 into zlib-deflated bytes; the loop inflates
        // until the stream ends.
        byte[] deflated = Base64.decode(AdHelper.buildBidToken(), Base64.NO_WRAP);
        Inflater inflater = new Inflater();
        inflater.setInput(deflated);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[512];
        while (!inflater.finished()) out.write(buf, 0, inflater.inflate(buf));
        JSONObject token = new JSONObject(out.toString("UTF-8"));
        assertEquals("6.9.2", token.getString("sdkv"));
        assertEquals("ad-1", token.getString("did"));
        assertEquals(2, token.getInt("dtype"));
        assertEquals(AdHelper.getAppsFlyerUid(app), token.getString("afid"));
        assertEquals(DeviceStats.getUid(), token.getString("uid"));
        assertEquals(1, token.getInt("organic"));
        assertTrue(token.has("battery"));
        assertEquals(2, token.getInt("v"));
    }

    @Test
    public void bidRequestBodyDecryptsToJson() throws Exception {
        AdParams p = new AdParams();
        p.pid = "1234";
        p.width = 320;
        // Only width is set, so height is expected to be absent from the body.
        JSONObject json = open(AdHelper.buildBidRequestBody(p, "tok"), "1234");
        assertEquals("1234", json.getString("pid"));
        assertEquals("tok", json.getString("token"));
        assertEquals(320, json.getInt("width"));
        assertFalse(json.has("height"));
        assertEquals(1, json.getInt("plat"));
    }

    @Test
    public void waterfallParamsDecryptToJson() throws Exception {
        // The first element "77" is also the key that open uses to decrypt the body.
        byte[] body = AdHelper.encryptWaterfallParams(new String[]{"77", "0", "250", "ba1", "3", "1.5", "act1"});
        JSONObject json = open(body, "77");
        // The test expects no width key, with height, imprTimes, iap, ba and act read back from
        // the other elements.
        assertFalse(json.has("width"));
        assertEquals("250", json.getString("height"));
        assertEquals(3, json.getInt("imprTimes"));
        assertEquals(1.5, json.getDouble("iap"), 0);
        assertEquals("ba1", json.getString("ba"));
        assertEquals("act1", json.getString("act"));
    }

    @Test
    public void regulationsMapToRegs() throws Exception {
        Regulations r = new Regulations();
        r.coppa = true;
        r.gdpr = true;
        JSONObject json = new JSONObject();
        AdHelper.putRegulations(json, r);
        JSONObject regs = json.getJSONObject("regs");
        assertEquals(1, regs.getInt("coppa"));
        // Expects coppa true to be written as 1 and gdpr true to be written as 0 under regs.ext,
        // with ccpa absent when it is not set.
        assertEquals(0, regs.getJSONObject("ext").getInt("gdpr"));
        assertFalse(regs.getJSONObject("ext").has("ccpa"));
    }
}
