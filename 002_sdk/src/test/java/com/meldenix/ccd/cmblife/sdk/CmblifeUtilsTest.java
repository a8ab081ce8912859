/*
 * Checks the older RSA-only CmblifeUtils: query-string building, URL assembly, protocol signing,
 * map signing and hybrid encryption. Keys come from the JDK's 2048-bit RSA generator. The private
 * key is written with the MIME encoder, which breaks lines every 76 characters, so each call using
 * it also shows that the key decoder tolerates line breaks. params() gives a LinkedHashMap with a
 * fixed insertion order (mid, blank, aid) and an empty value. This lets tests tell sorted output
 * from unsorted output and see blank values dropped.
 */
package com.meldenix.ccd.cmblife.sdk;

import com.meldenix.ccd.cmblife.sdk.encrypt.AesUtils;
import com.meldenix.ccd.cmblife.sdk.encrypt.RsaUtils;

import java.net.URLDecoder;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

public class CmblifeUtilsTest {

    private static String publicKey;
    private static String privateKey;

    @BeforeClass
    public static void genKeys() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair keyPair = generator.generateKeyPair();
        publicKey = Base64.getEncoder().encodeToString(keyPair.getPublic().getEncoded());
        privateKey = Base64.getMimeEncoder().encodeToString(keyPair.getPrivate().getEncoded());
    }

    private static Map<String, String> params() {
        // Insertion order is kept so that the unsorted case in the first test has a known result.
        Map<String, String> params = new LinkedHashMap<>();
        params.put("mid", "m 1&2");
        params.put("blank", "");
        params.put("aid", "a1");
        return params;
    }

    @Test
    public void mapToQueryStringSortsEncodesAndSkipsBlanks() {
        // The first flag sorts the keys and the second URL-encodes the values; the empty blank
        // entry is dropped either way.
        assertEquals("aid=a1&mid=m 1&2", CmblifeUtils.mapToQueryString(params(), true, false));
        assertEquals("mid=m+1%262&aid=a1", CmblifeUtils.mapToQueryString(params(), false, true));
        Map<String, String> map = params();
        assertEquals("m+1%262", CmblifeUtils.mapUrlEncode(map).get("mid"));
        // mapUrlEncode changes the given map in place as well as returning it.
        assertEquals("m+1%262", map.get("mid"));
    }

    @Test
    public void assembleJoinsWithQuestionMarkOrAmpersand() {
        assertEquals("http://h/p?a=1", CmblifeUtils.assembleUrl("http://h/p", "a=1"));
        // assembleUrl joins with & when the URL already contains a ?, and with ? otherwise.
        assertEquals("http://h/p?x=0&a=1", CmblifeUtils.assembleUrl("http://h/p?x=0", "a=1"));
        assertEquals("cmblife://pay?aid=a1&mid=m+1%262", CmblifeUtils.assembleProtocol("pay", params(), true));
        // The sign value is URL-encoded, so + becomes %2B, and then appended as &sign=.
        assertEquals("cmblife://pay?x=0&sign=a%2Bb", CmblifeUtils.assembleSign("cmblife://pay?x=0", "a+b"));
        // A blank protocol gives null instead of an exception.
        assertNull(CmblifeUtils.assembleSign(" ", "s"));
    }

    @Test
    public void genProtocolAppendsSignOfTheUnencodedProtocol() throws Exception {
        String protocol = CmblifeUtils.genProtocol("pay", params(), privateKey);
        String prefix = "cmblife://pay?aid=a1&mid=m+1%262&sign=";
        assertTrue(protocol, protocol.startsWith(prefix));
        String sign = URLDecoder.decode(protocol.substring(prefix.length()), "UTF-8");
        // The signature covers the sorted, unencoded protocol, not the encoded URL that carries
        // it.
        assertTrue(CmblifeUtils.verify("cmblife://pay?aid=a1&mid=m 1&2", sign, publicKey));
    }

    @Test
    public void encryptThenDecrypt() throws Exception {
        String encrypted = CmblifeUtils.encrypt("报文 body", publicKey);
        assertEquals("报文 body", CmblifeUtils.decrypt(encrypted, privateKey));
    }

    @Test
    public void signAndVerifyAMap() throws Exception {
        Map<String, String> map = params();
        map.put("sign", CmblifeUtils.sign(params(), privateKey));
        // verify removes the sign entry from the map it is given, so a copy is checked first to
        // keep sign in map for the next call.
        assertTrue(CmblifeUtils.verify(new HashMap<>(map), publicKey));
        assertTrue(CmblifeUtils.verify(map, publicKey));
        // Confirms that the removal happened on the original map.
        assertFalse(map.containsKey("sign"));

        map.put("sign", CmblifeUtils.sign(params(), privateKey));
        map.put("aid", "a2");
        assertFalse(CmblifeUtils.verify(map, publicKey));

        // With a func name, the signed text is funcName?query, with the query sorted, unencoded
        // and without blank values.
        String sign = CmblifeUtils.sign("query.json", params(), privateKey);
        assertTrue(CmblifeUtils.verify("query.json?aid=a1&mid=m 1&2", sign, publicKey));
    }

    @Test
    public void dateRandomAndCipherRoundTrips() throws Exception {
        assertTrue(CmblifeUtils.genDate().matches("\\d{14}"));
        assertTrue(CmblifeUtils.genRandom().matches("[0-9a-f]{32}"));
        String aesKey = AesUtils.genAesKeyString();
        assertEquals("明文", AesUtils.decrypt(AesUtils.encrypt("明文", aesKey), aesKey));
        assertEquals("明文", RsaUtils.decrypt(RsaUtils.encrypt("明文", publicKey), privateKey));
    }

    @Test
    public void blankArgumentsAndMalformedCipherTextAreRefused() throws Exception {
        assertThrows(IllegalArgumentException.class, () -> CmblifeUtils.encrypt(" ", publicKey));
        assertThrows(IllegalArgumentException.class, () -> CmblifeUtils.encrypt("body", null));
        // Blank algorithm names, both "" and " ", are refused.
        assertThrows(IllegalArgumentException.class, () -> CmblifeUtils.sign("body", privateKey, ""));
        assertThrows(IllegalArgumentException.class, () -> CmblifeUtils.verify("body", "c2lnbg==", publicKey, " "));
        assertThrows(IllegalArgumentException.class, () -> CmblifeUtils.genProtocol("", params(), privateKey));
        // Encrypted text must split into exactly two parts at |.
        assertThrows(IllegalArgumentException.class, () -> CmblifeUtils.decrypt("no-separator", privateKey));
        assertThrows(IllegalArgumentException.class, () -> CmblifeUtils.decrypt("a|b|c", privateKey));
    }
}
