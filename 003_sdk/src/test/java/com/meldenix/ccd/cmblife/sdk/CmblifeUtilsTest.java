/*
 * Checks CmblifeUtils with Map<String, Object> parameters, RSA keys and SHA256WithRSA signatures.
 * It covers protocol signing, hybrid encryption, request and response signing, and the class's own
 * JSON and request-body helpers. The key pair is generated once and shared. params() returns a new
 * HashMap with a whitespace-only blank value, which must be left out of every signed or encoded
 * output.
 */
package com.meldenix.ccd.cmblife.sdk;

import com.meldenix.ccd.cmblife.sdk.cipher.AesUtils;
import com.meldenix.ccd.cmblife.sdk.cipher.RsaUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

public class CmblifeUtilsTest {

    private static String publicKey;
    private static String privateKey;

    @BeforeClass
    public static void genKeys() throws Exception {
        Map<String, String> keys = RsaUtils.genKeyPair();
        publicKey = keys.get("publicKey");
        privateKey = keys.get("privateKey");
    }

    private static Map<String, Object> params() {
        Map<String, Object> params = new HashMap<>();
        params.put("mid", "m 1&2");
        params.put("aid", "a1");
        params.put("blank", " ");
        return params;
    }

    @Test
    public void genProtocolSignsTheUnencodedProtocol() throws Exception {
        Map<String, Object> params = params();
        String protocol = CmblifeUtils.genProtocol("pay", params, privateKey);
        // genProtocol must leave the caller's map unchanged.
        assertEquals(params(), params);
        assertTrue(protocol, protocol.startsWith("cmblife://pay?aid=a1&mid=m+1%262&sign="));

        // 6 is the length of &sign=. The signature is URL-decoded before it is checked against the
        // sorted, unencoded protocol.
        String sign = java.net.URLDecoder.decode(protocol.substring(protocol.indexOf("&sign=") + 6), "UTF-8");
        assertTrue(CmblifeUtils.verify("cmblife://pay?aid=a1&mid=m 1&2", sign, publicKey, "SHA256WithRSA"));
    }

    @Test
    public void encryptThenDecrypt() throws Exception {
        String encrypted = CmblifeUtils.encrypt("报文 body", publicKey);
        // The result has two parts separated by |; split takes a regex, so the pipe is escaped.
        assertEquals(2, encrypted.split("\\|").length);
        // Breaking the key into 64-character lines mimics a PEM body and checks that decrypt
        // accepts it.
        String pemKey = privateKey.replaceAll("(.{64})", "$1\n");
        assertEquals("报文 body", CmblifeUtils.decrypt(encrypted, pemKey));
    }

    @Test
    public void requestSignCoversFuncNameAndSortedParams() throws Exception {
        String sign = CmblifeUtils.signForRequest("query", params(), privateKey);
        assertTrue(CmblifeUtils.verify("query.json?aid=a1&mid=m 1&2", sign, publicKey, "SHA256WithRSA"));

        Map<String, Object> params = params();
        // Signs a fresh map that has no sign entry, then checks a map that carries one, so
        // verifyForRequest must leave sign out of the signed text.
        params.put("sign", CmblifeUtils.signForResponse(params(), privateKey));
        assertTrue(CmblifeUtils.verifyForRequest(params, publicKey));
        params.put("aid", "a2");
        assertFalse(CmblifeUtils.verifyForRequest(params, publicKey));
    }

    @Test
    public void verifyForResponseReadsTheSignedJson() throws Exception {
        Map<String, Object> response = new HashMap<>();
        response.put("respCode", "1000");
        // A Long value makes the signed text depend on how numbers are written in the JSON.
        response.put("count", 3L);
        response.put("sign", CmblifeUtils.signForResponse(response, privateKey));
        String json = CmblifeUtils.mapToJson(response);
        assertTrue(CmblifeUtils.verifyForResponse(json, publicKey));
        // Changing respCode in the JSON after signing must make verification fail.
        assertFalse(CmblifeUtils.verifyForResponse(json.replace("1000", "1001"), publicKey));
    }

    @Test
    public void jsonAndRequestBodyHelpers() {
        Map<String, Object> inner = new LinkedHashMap<>();
        inner.put("n", 2L);
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("b", "x y");
        map.put("a", Arrays.asList(1L, 1.5, "s"));
        map.put("c", inner);
        map.put("d", null);
        String json = CmblifeUtils.mapToJson(map);
        // Insertion order is kept: 1L prints as 1, 1.5 as a decimal, nested maps inline, and null
        // as null.
        assertEquals("{\"b\":\"x y\",\"a\":[1,1.5,\"s\"],\"c\":{\"n\":2},\"d\":null}", json);
        Map<String, Object> back = CmblifeUtils.jsonToMap(json);
        // Equality with the original map means whole numbers come back as Long and decimals as
        // Double.
        assertEquals(map, back);
        // The null entry keeps its key rather than being dropped.
        assertTrue(back.containsKey("d"));

        // Keys are sorted and the null d entry is dropped. The list and the map are written as
        // JSON before URL encoding.
        assertEquals("a=%5B1%2C1.5%2C%22s%22%5D&b=x+y&c=%7B%22n%22%3A2%7D", CmblifeUtils.genRequestBody(map));
        assertTrue(CmblifeUtils.genDate().matches("\\d{14}"));
        assertTrue(CmblifeUtils.genRandom().matches("[0-9a-f]{32}"));
    }

    @Test
    public void cipherRoundTrips() throws Exception {
        String aesKey = AesUtils.genAesKeyString();
        assertEquals("明文", AesUtils.decrypt(AesUtils.encrypt("明文", aesKey), aesKey));
        assertEquals("明文", RsaUtils.decrypt(RsaUtils.encrypt("明文", publicKey), privateKey));
        String sign = RsaUtils.sign("明文", privateKey, "SHA256WithRSA");
        // verify takes the data, public key, signature and algorithm in that order.
        assertTrue(RsaUtils.verify("明文", publicKey, sign, "SHA256WithRSA"));
    }

    @Test
    public void blankArgumentsAndMalformedCipherTextAreRefused() throws Exception {
        Map<String, Object> params = params();
        assertThrows(IllegalArgumentException.class, () -> CmblifeUtils.encrypt(" ", publicKey));
        assertThrows(IllegalArgumentException.class, () -> CmblifeUtils.encrypt("body", ""));
        assertThrows(IllegalArgumentException.class, () -> CmblifeUtils.genProtocol(null, params, privateKey));
        assertThrows(IllegalArgumentException.class, () -> CmblifeUtils.genProtocol("pay", params, " "));
        // An empty map has nothing to sign and is refused.
        assertThrows(IllegalArgumentException.class, () -> CmblifeUtils.signForResponse(new HashMap<>(), privateKey));
        assertThrows(IllegalArgumentException.class, () -> CmblifeUtils.decrypt("no-separator", privateKey));
        assertThrows(IllegalArgumentException.class, () -> CmblifeUtils.decrypt("a|b|c", privateKey));
    }
}
