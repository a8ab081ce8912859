/*
 * Provides static helpers that turn a parameter map into a signed protocol string, and that sign
 * or verify request and response parameters with an RSA signature algorithm (SHA256WITHRSA when
 * none is given). Messages are encrypted with a fresh AES key, and that key is encrypted under an
 * RSA public key; decryption reverses these two steps. Every signing and verifying path goes
 * through sign or verify, which reject blank inputs with IllegalArgumentException before calling
 * RsaUtils. The class keeps no state, so its methods can be called in any order.
 */
package com.meldenix.ccd.cmblife.sdk;

import com.meldenix.ccd.cmblife.sdk.cipher.AesUtils;
import com.meldenix.ccd.cmblife.sdk.cipher.RsaUtils;
import com.meldenix.ccd.cmblife.sdk.global.Constants;
import com.meldenix.ccd.cmblife.sdk.global.JsonUtils;
import com.meldenix.ccd.cmblife.sdk.global.StringUtils;
import com.meldenix.ccd.cmblife.sdk.global.URLUtils;

import java.security.GeneralSecurityException;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * @ClassName: CmblifeUtils
 * @Description: 工具类
 */
public final class CmblifeUtils {

    /**
     * @param funcName   接口名称
     * @param paramsMap  参数列表
     * @param signKey    签名私钥
     * @param signAlgorithm 签名算法
     * @return
     * @throws GeneralSecurityException
     * @throws IllegalArgumentException
     */
    public static String genProtocol(String funcName, Map<String, Object> paramsMap, String signKey,
                                     String signAlgorithm)
            throws GeneralSecurityException {

        // These checks run before the map is copied, so a bad argument fails fast; a null
        // paramsMap instead fails at putAll with a NullPointerException.
        if (StringUtils.isBlank(signKey)) {
            throw new IllegalArgumentException("signKey不能为空");
        }

        if (StringUtils.isBlank(funcName)) {
            throw new IllegalArgumentException("funcName不能为空");
        }

        if (StringUtils.isBlank(signAlgorithm)) {
            throw new IllegalArgumentException("签名算法不能为空!");
        }

        // The shallow copy keeps the caller's map from gaining the "sign" entry added below.
        Map<String, Object> tempMap = new HashMap<String, Object>();
        tempMap.putAll(paramsMap);
        // 组装待签名的协议参数串
        String unsignedProtocol = URLUtils.assembleProtocol(funcName, tempMap, false);
        // 对协议参数串进行签名
        String sign = sign(unsignedProtocol, signKey, signAlgorithm);
        // The signature is added only after signing, so it covers every other parameter and never
        // itself; the final string is assembled with the flag set to true rather than false.
        tempMap.put("sign", sign);

        return URLUtils.assembleProtocol(funcName, tempMap, true);
    }

    /**
     * @param funcName  接口名称
     * @param paramsMap 参数列表
     * @param signKey   签名私钥
     * @return
     * @throws GeneralSecurityException
     * @throws IllegalArgumentException
     */
    public static String genProtocol(String funcName, Map<String, Object> paramsMap, String signKey)
            throws GeneralSecurityException {

        // Uses the default signature algorithm constant.
        return genProtocol(funcName, paramsMap, signKey, Constants.SHA256WITHRSA_SIGNATURE_ALGORITHM);
    }

    /**
     * @param encryptBody 待加密内容
     * @param encryptKey  加密公钥
     * @return
     * @throws GeneralSecurityException
     * @throws IllegalArgumentException
     */
    public static String encrypt(String encryptBody, String encryptKey) throws
            GeneralSecurityException {
        if (StringUtils.isBlank(encryptBody)) {
            throw new IllegalArgumentException("报文不能为空!");
        }
        if (StringUtils.isBlank(encryptKey)) {
            throw new IllegalArgumentException("公钥不能为空!");
        }

        // A new AES key is generated on every call, so encrypting the same body twice gives
        // different output.
        byte[] aesKey = AesUtils.genAesKey();
        byte[] aesEncryptedBody = AesUtils.encrypt(encryptBody.getBytes(Constants
                .DEFAULT_CHARSET_ENCODING), aesKey);
        // encryptKey is a Base64 public key; only the short AES key goes through RSA, while the
        // body of any length goes through AES.
        byte[] encryptedAesKey = RsaUtils.encrypt(aesKey, StringUtils.base64Decode(encryptKey));

        // The output is Base64(RSA-encrypted AES key) + "|" + Base64(AES ciphertext); standard
        // Base64 never contains '|', so decrypt can split on it without ambiguity.
        return StringUtils.newStringUtf8(StringUtils.base64Encode(encryptedAesKey))
                + "|"
                + StringUtils.newStringUtf8(StringUtils.base64Encode(aesEncryptedBody));
    }

    /**
     * @param decryptBody 待解密内容
     * @param decryptKey  解密私钥
     * @return
     * @throws GeneralSecurityException
     * @throws IllegalArgumentException
     */
    public static String decrypt(String decryptBody, String decryptKey) throws
            GeneralSecurityException {

        // The regex escapes the pipe; "k|b" gives two parts, while "k|b|c" gives three and "k|"
        // gives one (split drops the trailing empty string), and both of those are rejected. A
        // null decryptBody throws NullPointerException here, because there is no blank check.
        String[] data = decryptBody.split("\\|");

        if (2 != data.length) {
            throw new IllegalArgumentException("加密报文格式错误!");
        }

        // The AES key must be recovered first with the Base64 private key, because the body cannot
        // be decrypted without it.
        byte[] aesKey = RsaUtils.decrypt(
                StringUtils.base64Decode(data[0]),
                StringUtils.base64Decode(decryptKey)
        );
        byte[] body = AesUtils.decrypt(StringUtils.base64Decode(data[1]), aesKey);
        // Uses the same charset constant that encrypt used to get the body's bytes, so a round
        // trip returns the original text.
        return new String(body, Constants.DEFAULT_CHARSET_ENCODING);
    }

    /**
     * 用私钥对数据签名, 返回Base64格式的签名
     */
    public static String sign(String signBody, String signKey, String signAlgorithm) throws
            GeneralSecurityException {
        if (StringUtils.isBlank(signBody)) {
            throw new IllegalArgumentException("待签名数据不能为空!");
        }

        if (StringUtils.isBlank(signKey)) {
            throw new IllegalArgumentException("私钥不能为空!");
        }

        if (StringUtils.isBlank(signAlgorithm)) {
            throw new IllegalArgumentException("签名算法不能为空!");
        }

        // Only the message of an InvalidKeySpecException is kept, with a prefix added; other
        // GeneralSecurityExceptions pass through unchanged.
        try {
            return RsaUtils.sign(signBody, signKey, signAlgorithm);
        } catch (InvalidKeySpecException e) {
            throw new InvalidKeySpecException(
                    "密钥格式不对!" + e.getMessage()
            );
        }
    }

    /**
     * 用公钥校验Base64格式的签名
     */
    public static boolean verify(String verifyBody, String sign, String verifyKey, String
            verifyAlgorithm) throws GeneralSecurityException {
        if (StringUtils.isBlank(verifyBody)) {
            throw new IllegalArgumentException("验签数据不能为空!");
        }
        if (StringUtils.isBlank(sign)) {
            throw new IllegalArgumentException("签名不能为空!");
        }
        if (StringUtils.isBlank(verifyKey)) {
            throw new IllegalArgumentException("公钥不能为空!");
        }
        if (StringUtils.isBlank(verifyAlgorithm)) {
            throw new IllegalArgumentException("验签算法不能为空!");
        }

        // A signature that does not match returns false; a signature that cannot be parsed throws
        // SignatureException and is rethrown below.
        try {
            return RsaUtils.verify(
                    verifyBody,
                    verifyKey,
                    sign,
                    verifyAlgorithm
            );
        } catch (InvalidKeySpecException e) {
            throw new InvalidKeySpecException(
                    "密钥格式不对!" + e.getMessage()
            );
        } catch (SignatureException e) {
            throw new SignatureException(
                    "签名格式不对" + e.getMessage()
            );
        }
    }


    /**
     * The signed text is funcName + ".json" followed by the parameters, assembled with the flag
     * set to false, as genProtocol does before it signs.
     */
    public static String signForRequest(String funcName, Map<String, Object> params, String
            signKey, String signAlgorithm) throws
            GeneralSecurityException {

        return sign(
                URLUtils.assembleUrl(
                        funcName + ".json",
                        params,
                        false
                ),
                signKey,
                signAlgorithm
        );

    }

    public static String signForRequest(String funcName, Map<String, Object> params, String
            signKey) throws
            GeneralSecurityException {

        return signForRequest(funcName, params, signKey, Constants.SHA256WITHRSA_SIGNATURE_ALGORITHM);

    }

    /**
     * An empty prefix means only the parameters are signed; verifyForRequest and verifyForResponse
     * rebuild the same text to check it.
     */
    public static String signForResponse(Map<String, Object> params, String signKey, String
            signAlgorithm) throws
            GeneralSecurityException {
        return sign(
                URLUtils.assembleUrl("", params, false),
                signKey,
                signAlgorithm
        );
    }

    public static String signForResponse(Map<String, Object> params, String signKey) throws
            GeneralSecurityException {
        return signForResponse(params, signKey, Constants.SHA256WITHRSA_SIGNATURE_ALGORITHM);
    }

    public static boolean verifyForRequest(Map<String, Object> params, String verifyKey, String
            verifyAlgorithm)
            throws GeneralSecurityException {

        // Copying before the removal leaves the caller's map unchanged; a missing "sign" key
        // passes null to verify, and a non-String value throws ClassCastException.
        Map<String, Object> verifySignParams = new HashMap<String, Object>(params);
        String sign = (String) verifySignParams.remove("sign");

        return verify(
                URLUtils.assembleUrl("", verifySignParams, false),
                sign,
                verifyKey,
                verifyAlgorithm
        );
    }

    public static boolean verifyForRequest(Map<String, Object> params, String verifyKey)
            throws GeneralSecurityException {
        return verifyForRequest(params, verifyKey, Constants.SHA256WITHRSA_SIGNATURE_ALGORITHM);
    }

    public static boolean verifyForResponse(String response, String verifyKey, String
            verifyAlgorithm)
            throws GeneralSecurityException {
        // The map parsed from the JSON is private to this call, so the removal in the overload
        // below does not affect the caller.
        return verifyForResponse(JsonUtils.jsonToMap(response), verifyKey, verifyAlgorithm);
    }

    public static boolean verifyForResponse(Map<String, Object> verifySignParams, String verifyKey, String
            verifyAlgorithm)
            throws GeneralSecurityException {
        // This overload removes "sign" from the caller's own map, so after the call that map no
        // longer holds the signature.
        String sign = (String) verifySignParams.remove("sign");
        return verify(
                URLUtils.assembleUrl("", verifySignParams, false),
                sign, verifyKey, verifyAlgorithm
        );
    }

    public static boolean verifyForResponse(String response, String verifyKey)
            throws GeneralSecurityException {
        return verifyForResponse(response, verifyKey, Constants.SHA256WITHRSA_SIGNATURE_ALGORITHM);
    }

    public static String genRequestBody(Map<String, Object> params) {
        // A null prefix and the flag set to true build the body with parameters only, unlike the
        // unencoded form that gets signed.
        return URLUtils.assembleUrl(null, params, true);
    }


    public static String genDate() {
        // A new SimpleDateFormat is made on each call because the class is not thread-safe, and
        // sharing one instance across concurrent callers could corrupt the output.
        SimpleDateFormat sdf = new SimpleDateFormat(Constants.DATE_FORMAT);
        Date date = new Date();
        return sdf.format(date);
    }


    public static String genRandom() {
        // The 36-character UUID string loses its four hyphens, which leaves 32 hexadecimal
        // characters.
        return UUID.randomUUID().toString().replace("-", "");
    }


    public static Map<String, Object> jsonToMap(String json) {

        return JsonUtils.jsonToMap(json);

    }

    /**
     * Delegates to JsonUtils, the inverse of jsonToMap above.
     */
    public static String mapToJson(Map<String, Object> params) {

        return JsonUtils.mapToJson(params);

    }

}
