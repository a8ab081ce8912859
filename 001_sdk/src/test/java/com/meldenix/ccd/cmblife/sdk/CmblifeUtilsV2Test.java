/*
 * Exercises CmblifeUtilsV2 with both algorithm families. A null algorithm argument selects the
 * SM2/SM4 family. An explicit AlgorithmEnum constant selects RSA/AES, or is refused when it does
 * not fit the operation. One SM2 and one RSA key pair are generated once before all tests and
 * shared through static fields, so tests must not alter them. Each test builds its input from
 * params(), which returns a new map on every call, so a test that changes its map cannot affect
 * another. Several results are also checked with SM2Utils or the older CmblifeUtils, which ties V2
 * output to their formats.
 */
package com.meldenix.ccd.cmblife.sdk;

import com.meldenix.ccd.cmblife.sdk.cipher.RsaUtils;
import com.meldenix.ccd.cmblife.sdk.cipher.SM2Utils;
import com.meldenix.ccd.cmblife.sdk.cipher.SM4Utils;
import com.meldenix.ccd.cmblife.sdk.encrypt.AesUtils;
import com.meldenix.ccd.cmblife.sdk.global.Utils;
import com.meldenix.ccd.gct.opensdk.GeneralCrypto;
import com.meldenix.ccd.gct.opensdk.util.CommonUtil;

import java.net.URLDecoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

import static com.meldenix.ccd.cmblife.sdk.global.AlgorithmEnum.ALGORITHM_AES_RSA;
import static com.meldenix.ccd.cmblife.sdk.global.AlgorithmEnum.ALGORITHM_SHA256WithRSA;
import static com.meldenix.ccd.cmblife.sdk.global.AlgorithmEnum.ALGORITHM_SM3WITHSM2;
import static com.meldenix.ccd.cmblife.sdk.global.AlgorithmEnum.ALGORITHM_SM4_SM2;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

public class CmblifeUtilsV2Test {

    /**
     * Hex-form SM2 keys from SM2Utils.genKeyPairStr, read back under the GeneralCrypto key names.
     */
    private static String smPublicKey;
    private static String smPrivateKey;
    /**
     * RSA key strings from RsaUtils.genKeyPair, stored under the literal names publicKey and
     * privateKey.
     */
    private static String rsaPublicKey;
    private static String rsaPrivateKey;

    @BeforeClass
    public static void genKeys() throws Exception {
        Map<String, String> sm2 = SM2Utils.genKeyPairStr();
        smPublicKey = sm2.get(GeneralCrypto.PUBLIC_KEY);
        smPrivateKey = sm2.get(GeneralCrypto.PRIVATE_KEY);
        Map<String, String> rsa = RsaUtils.genKeyPair();
        rsaPublicKey = rsa.get("publicKey");
        rsaPrivateKey = rsa.get("privateKey");
    }

    private static Map<String, Object> params() {
        Map<String, Object> params = new HashMap<>();
        // A value with a space and an ampersand shows the encoding rule: in URLs it becomes
        // m+1%262, while in signed text it stays raw.
        params.put("mid", "m 1&2");
        params.put("aid", "a1");
        return params;
    }

    private static String signOf(String protocol) throws Exception {
        // Takes everything after the first "&sign=" (6 characters) and URL-decodes it, so sign
        // must be the last parameter of the protocol.
        return URLDecoder.decode(protocol.substring(protocol.indexOf("&sign=") + 6), "UTF-8");
    }

    @Test
    public void genProtocolSignsWithSm2ByDefaultOrRsa() throws Exception {
        // The signed text has its keys sorted (aid before mid) and its values left unencoded,
        // unlike the protocol that is returned.
        String unsigned = "cmblife://pay?aid=a1&mid=m 1&2";
        // A null algorithm signs with SM2, which is checked here directly through SM2Utils.verify.
        String protocol = CmblifeUtilsV2.genProtocol("pay", params(), smPrivateKey, null);
        assertTrue(protocol, protocol.startsWith("cmblife://pay?aid=a1&mid=m+1%262&sign="));
        assertTrue(SM2Utils.verify(unsigned, smPublicKey, signOf(protocol)));

        protocol = CmblifeUtilsV2.genProtocol("pay", params(), rsaPrivateKey, ALGORITHM_SHA256WithRSA);
        // The RSA path is verified by the older CmblifeUtils.verify, so both classes must agree on
        // the SHA256WithRSA signature format.
        assertTrue(CmblifeUtils.verify(unsigned, signOf(protocol), rsaPublicKey, "SHA256WithRSA"));
    }

    @Test
    public void encryptThenDecryptWithSm4Sm2ByDefaultOrAesRsa() throws Exception {
        String encrypted = CmblifeUtilsV2.encrypt("报文 body", smPublicKey, null);
        // Decryption must be given the same algorithm as encryption; null on both sides means SM4
        // with SM2.
        assertEquals("报文 body", CmblifeUtilsV2.decrypt(encrypted, smPrivateKey, null));
        encrypted = CmblifeUtilsV2.encrypt("报文 body", rsaPublicKey, ALGORITHM_AES_RSA);
        assertEquals("报文 body", CmblifeUtilsV2.decrypt(encrypted, rsaPrivateKey, ALGORITHM_AES_RSA));
    }

    @Test
    public void encryptPayExtraPrependsTheIv() throws Exception {
        String key = SM4Utils.genSM4KeyString();
        // encryptPayExtra returns base64 of a 16-byte IV followed by the SM4 ciphertext. The hex
        // key string is turned into raw bytes for SM4Utils.
        byte[] all = Utils.base64Decode(CmblifeUtilsV2.encryptPayExtra("extra 参数", key));
        byte[] iv = Arrays.copyOf(all, 16);
        byte[] body = Arrays.copyOfRange(all, 16, all.length);
        assertEquals("extra 参数", Utils.newStringUtf8(SM4Utils.decrypt(body, CommonUtil.hexStringToByteArray(key), iv)));
    }

    @Test
    public void signThenVerifyWithSm2OrRsa() throws Exception {
        String sign = CmblifeUtilsV2.sign("body", smPrivateKey, ALGORITHM_SM3WITHSM2);
        assertTrue(CmblifeUtilsV2.verify("body", sign, smPublicKey, ALGORITHM_SM3WITHSM2));
        // With a null algorithm, verify falls back to SM2 and returns false for a changed message
        // instead of throwing.
        assertFalse(CmblifeUtilsV2.verify("body2", sign, smPublicKey, null));

        sign = CmblifeUtilsV2.sign("body", rsaPrivateKey, ALGORITHM_SHA256WithRSA);
        assertTrue(CmblifeUtilsV2.verify("body", sign, rsaPublicKey, ALGORITHM_SHA256WithRSA));
        assertFalse(CmblifeUtilsV2.verify("body2", sign, rsaPublicKey, ALGORITHM_SHA256WithRSA));
    }

    @Test
    public void verifyForRequestChoosesTheAlgorithmByAlias() throws Exception {
        Map<String, Object> params = params();
        // The cmbKeyAlias value SM2_CMBLIFE makes verifyForRequest check with SM2. The second half
        // of the test has no alias and is checked with RSA.
        params.put("cmbKeyAlias", "SM2_CMBLIFE");
        // The signature is computed while the map still lacks a sign entry; verifyForRequest then
        // finds it under sign.
        params.put("sign", CmblifeUtilsV2.signForResponse(params, smPrivateKey, null));
        assertTrue(CmblifeUtilsV2.verifyForRequest(params, smPublicKey));
        // Changing one signed value after signing must make verification fail.
        params.put("aid", "a2");
        assertFalse(CmblifeUtilsV2.verifyForRequest(params, smPublicKey));

        params = params();
        params.put("sign", CmblifeUtilsV2.signForResponse(params, rsaPrivateKey, ALGORITHM_SHA256WithRSA));
        assertTrue(CmblifeUtilsV2.verifyForRequest(params, rsaPublicKey));
        params.put("aid", "a2");
        assertFalse(CmblifeUtilsV2.verifyForRequest(params, rsaPublicKey));
    }

    @Test
    public void verifyForResponseChoosesTheAlgorithmByAlias() throws Exception {
        Map<String, Object> response = params();
        response.put("cmbKeyAlias", "SM2_CMBLIFE");
        // The test expects a signature made by signForRequest with an empty func name to be
        // accepted by verifyForResponse.
        response.put("sign", CmblifeUtilsV2.signForRequest("", response, smPrivateKey, ALGORITHM_SM3WITHSM2));
        String json = CmblifeUtilsV2.mapToJson(response);
        assertTrue(CmblifeUtilsV2.verifyForResponse(json, smPublicKey));
        // Replacing a1 with a2 in the JSON text alters the aid value after signing.
        assertFalse(CmblifeUtilsV2.verifyForResponse(json.replace("a1", "a2"), smPublicKey));

        response = params();
        response.put("sign", CmblifeUtilsV2.signForResponse(response, rsaPrivateKey, ALGORITHM_SHA256WithRSA));
        json = CmblifeUtilsV2.mapToJson(response);
        assertTrue(CmblifeUtilsV2.verifyForResponse(json, rsaPublicKey));
        assertFalse(CmblifeUtilsV2.verifyForResponse(json.replace("a1", "a2"), rsaPublicKey));
    }

    @Test
    public void signForRequestSignsFuncNameWithJson() throws Exception {
        String sign = CmblifeUtilsV2.signForRequest("query", params(), smPrivateKey, null);
        // The request signature covers funcName + ".json?" + the sorted, unencoded query, here
        // query.json?aid=a1&mid=m 1&2.
        assertTrue(SM2Utils.verify("query.json?aid=a1&mid=m 1&2", smPublicKey, sign));
    }

    @Test
    public void requestBodyJsonDateAndRandom() {
        // The request body sorts its keys and URL-encodes its values.
        assertEquals("aid=a1&mid=m+1%262", CmblifeUtilsV2.genRequestBody(params()));
        // A map of strings survives a JSON round trip unchanged.
        assertEquals(params(), CmblifeUtilsV2.jsonToMap(CmblifeUtilsV2.mapToJson(params())));
        // genDate gives 14 digits, and genRandom gives 32 lowercase hex characters.
        assertTrue(CmblifeUtilsV2.genDate().matches("\\d{14}"));
        assertTrue(CmblifeUtilsV2.genRandom().matches("[0-9a-f]{32}"));
    }

    @Test
    public void stringFormsOfTheCipherHelpers() throws Exception {
        assertEquals("明文", SM2Utils.decrypt(SM2Utils.encrypt("明文", smPublicKey), smPrivateKey));
        assertTrue(SM2Utils.verify("明文", smPublicKey, SM2Utils.sign("明文", smPrivateKey)));
        // A hex SM2 key converted to base64 and back must return the same hex text; CmblifeUtilsV2
        // offers the same reverse conversion.
        String base64Key = SM2Utils.hexStrTransferBase64ForSM2Key(smPublicKey);
        assertEquals(smPublicKey, SM2Utils.base64TransferHexStrForSM2Key(base64Key));
        assertEquals(smPublicKey, CmblifeUtilsV2.base64TransferHexStrForSM2Key(base64Key));

        String key = SM4Utils.genSM4KeyString();
        String iv = SM4Utils.genIvStr();
        assertEquals("明文", SM4Utils.decrypt(SM4Utils.encrypt("明文", key, iv), key, iv));

        String aesKey = AesUtils.genAesKeyString();
        assertEquals("明文", AesUtils.decrypt(AesUtils.encrypt("明文", aesKey), aesKey));
        // Utils.base64Encode returns bytes, so they pass through newStringUtf8 before decoding.
        assertArrayEquals(new byte[]{1, 2}, Utils.base64Decode(Utils.newStringUtf8(Utils.base64Encode(new byte[]{1, 2}))));
    }

    @Test
    public void unsupportedAlgorithmsAndMalformedInputAreRefused() throws Exception {
        // Each call pairs an operation with an algorithm of the wrong kind, such as a signing
        // algorithm for encryption or an encryption algorithm for signing.
        assertThrows(IllegalArgumentException.class, () -> CmblifeUtilsV2.sign("body", smPrivateKey, ALGORITHM_SM4_SM2));
        assertThrows(IllegalArgumentException.class, () -> CmblifeUtilsV2.verify("body", "c2lnbg==", smPublicKey, ALGORITHM_AES_RSA));
        assertThrows(IllegalArgumentException.class, () -> CmblifeUtilsV2.encrypt("body", smPublicKey, ALGORITHM_SM3WITHSM2));
        assertThrows(IllegalArgumentException.class, () -> CmblifeUtilsV2.genProtocol("pay", params(), smPrivateKey, ALGORITHM_SM4_SM2));
        // Cipher text must hold exactly one | separator, so text with none or with two both fails.
        assertThrows(IllegalArgumentException.class, () -> CmblifeUtilsV2.decrypt("no-separator", smPrivateKey, null));
        assertThrows(IllegalArgumentException.class, () -> CmblifeUtilsV2.decrypt("a|b|c", rsaPrivateKey, ALGORITHM_AES_RSA));
        // A map with no sign entry is refused with an exception rather than a false result.
        assertThrows(IllegalArgumentException.class, () -> CmblifeUtilsV2.verifyForRequest(new HashMap<>(), smPublicKey));
    }
}
