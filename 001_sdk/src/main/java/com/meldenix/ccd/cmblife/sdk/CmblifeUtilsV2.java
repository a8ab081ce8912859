/*
 * Signs, verifies, encrypts and decrypts messages for a request/response protocol, choosing
 * between SM-family algorithms and RSA-based ones. Each public entry point checks its inputs,
 * replaces a null AlgorithmEnum with an SM default, and then dispatches. RSA and AES variants go
 * to CmblifeUtils, SM3withSM2 and SM4+SM2 are done here with SM2Utils and SM4Utils, and any other
 * enum constant throws IllegalArgumentException. The protocol helpers turn a parameter map into a
 * canonical string with URLUtils before signing, and the verifiers strip the "sign" entry first.
 * Everything is static and stateless, so no call order is required.
 */
package com.meldenix.ccd.cmblife.sdk;

import com.meldenix.ccd.cmblife.sdk.cipher.SM2Utils;
import com.meldenix.ccd.cmblife.sdk.cipher.SM4Utils;
import com.meldenix.ccd.cmblife.sdk.encode.Base64;
import com.meldenix.ccd.cmblife.sdk.global.AlgorithmEnum;
import com.meldenix.ccd.cmblife.sdk.global.Constants;
import com.meldenix.ccd.cmblife.sdk.global.JsonUtils;
import com.meldenix.ccd.cmblife.sdk.global.StringUtils;
import com.meldenix.ccd.cmblife.sdk.global.URLUtils;
import com.meldenix.ccd.gct.opensdk.sm.SMCryptException;
import com.meldenix.ccd.gct.opensdk.util.CommonUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import static com.meldenix.ccd.cmblife.sdk.global.AlgorithmEnum.ALGORITHM_AES_RSA;
import static com.meldenix.ccd.cmblife.sdk.global.AlgorithmEnum.ALGORITHM_SHA256WithRSA;
import static com.meldenix.ccd.cmblife.sdk.global.AlgorithmEnum.ALGORITHM_SM3WITHSM2;
import static com.meldenix.ccd.cmblife.sdk.global.AlgorithmEnum.ALGORITHM_SM4_SM2;

/**
 * All members are static, so callers use the class directly without creating instances.
 */
public final class CmblifeUtilsV2 {

    /**
     * 算法封装后生成报文接口
     */
    public static String genProtocol(String funcName, Map<String, Object> paramsMap, String signKey, AlgorithmEnum algorithmEnum) throws GeneralSecurityException, SMCryptException {
        if (StringUtils.isBlank(signKey)) {
            throw new IllegalArgumentException("signKey不能为空");
        }
        if (StringUtils.isBlank(funcName)) {
            throw new IllegalArgumentException("funcName不能为空");
        }
        // A null algorithm means SM3withSM2, so callers who omit it get an SM2 signature, not RSA.
        if (null == algorithmEnum) {
            algorithmEnum = ALGORITHM_SM3WITHSM2;
        }
        // Only the two signature enums are accepted, so passing an encryption enum such as
        // ALGORITHM_SM4_SM2 falls through to the exception.
        if (ALGORITHM_SHA256WithRSA.equals(algorithmEnum)) {
            // The RSA path hands CmblifeUtils the enum's name string rather than the enum itself.
            return CmblifeUtils.genProtocol(funcName, paramsMap, signKey, algorithmEnum.getName());
        } else if (ALGORITHM_SM3WITHSM2.equals(algorithmEnum)) {
            return genProtocol(funcName, paramsMap, signKey);
        } else {
            throw new IllegalArgumentException("暂不支持该算法");
        }
    }

    /**
     * SM3withSM2生成报文接口
     */
    private static String genProtocol(String funcName, Map<String, Object> paramsMap, String signKey) throws SMCryptException {
        if (StringUtils.isBlank(signKey)) {
            throw new IllegalArgumentException("signKey不能为空");
        }
        if (StringUtils.isBlank(funcName)) {
            throw new IllegalArgumentException("funcName不能为空");
        }
        // The params are copied before "sign" is added, so the caller's map is left unchanged; a
        // null paramsMap makes putAll throw NullPointerException.
        Map<String, Object> tempMap = new HashMap<>();
        tempMap.putAll(paramsMap);
        // The signature is computed over the form built with flag false. The returned protocol is
        // built again from the same entries plus "sign", with flag true.
        String unsignedProtocol = URLUtils.assembleProtocol(funcName, tempMap, false);
        String sign = sign(unsignedProtocol, signKey);
        tempMap.put("sign", sign);
        return URLUtils.assembleProtocol(funcName, tempMap, true);
    }

    /**
     * 加密接口
     */
    public static String encrypt(String encryptBody, String encryptKey, AlgorithmEnum algorithmEnum) throws GeneralSecurityException, IOException, SMCryptException {
        if (StringUtils.isBlank(encryptBody)) {
            throw new IllegalArgumentException("报文不能为空!");
        }
        if (StringUtils.isBlank(encryptKey)) {
            throw new IllegalArgumentException("公钥不能为空!");
        }
        if (null == algorithmEnum) {
            algorithmEnum = ALGORITHM_SM4_SM2;
        }
        if (ALGORITHM_AES_RSA.equals(algorithmEnum)) {
            return CmblifeUtils.encrypt(encryptBody, encryptKey);
        } else if (ALGORITHM_SM4_SM2.equals(algorithmEnum)) {
            return encrypt(encryptBody, encryptKey);
        } else {
            throw new IllegalArgumentException("暂不支持该算法");
        }
    }

    /**
     * SM4 + SM2 加密算法
     */
    private static String encrypt(String encryptBody, String encryptKey) throws IOException, SMCryptException {
        // A fresh SM4 key and IV are made on every call, so encrypting the same body twice gives
        // different ciphertexts.
        byte[] randomKey = SM4Utils.genSM4Key();
        byte[] randomIv = SM4Utils.genIv();
        // 对报体进行sm4加密
        byte[] encryptedBody = SM4Utils.encrypt(encryptBody.getBytes(Constants.DEFAULT_CHARSET_ENCODING), randomKey, randomIv);
        // 对密钥和向量进行base64编码处理
        String keyAndIv = StringUtils.newStringUtf8(StringUtils.base64Encode(assemblingByteArray(randomKey, randomIv)));
        // 对密钥和向量进行sm2加密
        String encryptedKeyAndIv = SM2Utils.encrypt(keyAndIv, encryptKey);

        // The result is SM2-encrypted base64(key + separator + iv), then the separator, then the
        // base64 SM4 ciphertext. The private decrypt splits on a literal '|' and needs exactly two
        // parts, so a round trip only works if MESSAGE_SEPARATOR is that character.
        return encryptedKeyAndIv + Constants.MESSAGE_SEPARATOR + new String(StringUtils.base64Encode(encryptedBody), Constants.DEFAULT_CHARSET_ENCODING);
    }

    /**
     * 支付中转传参额外参数sm4加密方法
     */
    public static String encryptPayExtra(String extra, String encryptKey) throws IOException, SMCryptException {
        // Unlike encrypt, the SM4 key here is the caller's hex string, used directly, and there
        // are no blank checks; a null extra throws NullPointerException.
        byte[] key = CommonUtil.hexStringToByteArray(encryptKey);
        byte[] randomIv = SM4Utils.genIv();
        byte[] encryptedBody = SM4Utils.encrypt(extra.getBytes(Constants.DEFAULT_CHARSET_ENCODING), key, randomIv);
        // There is no separator between IV and ciphertext, so whoever decrypts must split the
        // decoded bytes by the known IV length.
        byte[] encryptedByteArray = assemblingByteArrayWithoutSplit(randomIv, encryptedBody);
        return new String(StringUtils.base64Encode(encryptedByteArray), Constants.DEFAULT_CHARSET_ENCODING);
    }

    /**
     * Returns iv followed by body, in that order.
     */
    private static byte[] assemblingByteArrayWithoutSplit(byte[] iv,
                                                          byte[] body) throws IOException {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        os.write(iv);
        os.write(body);
        return os.toByteArray();
    }

    // 组装密钥和向量
    private static byte[] assemblingByteArray(byte[] key, byte[] iv) throws IOException {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        os.write(key);
        // The separator uses getBytes() with the platform default charset. Decrypt skips exactly
        // SPLIT_LENGTH bytes, so the two lengths must be the same.
        os.write(Constants.MESSAGE_SEPARATOR.getBytes());
        os.write(iv);
        return os.toByteArray();
    }

    /**
     * 解密接口
     */
    public static String decrypt(String decryptBody, String decryptKey, AlgorithmEnum algorithmEnum) throws GeneralSecurityException, SMCryptException {
        if (StringUtils.isBlank(decryptBody)) {
            throw new IllegalArgumentException("报文不能为空!");
        }
        if (StringUtils.isBlank(decryptKey)) {
            throw new IllegalArgumentException("公钥不能为空!");
        }
        if (null == algorithmEnum) {
            algorithmEnum = ALGORITHM_SM4_SM2;
        }
        if (ALGORITHM_AES_RSA.equals(algorithmEnum)) {
            return CmblifeUtils.decrypt(decryptBody, decryptKey);
        } else if (ALGORITHM_SM4_SM2.equals(algorithmEnum)) {
            return decrypt(decryptBody, decryptKey);
        } else {
            throw new IllegalArgumentException("暂不支持该算法");
        }
    }

    /**
     * SM4 + SM2 解密算法
     */
    private static String decrypt(String decryptBody, String decryptKey) throws SMCryptException {
        if (StringUtils.isBlank(decryptBody)) {
            throw new IllegalArgumentException("密文为空");
        }
        if (StringUtils.isBlank(decryptKey)) {
            throw new IllegalArgumentException("密钥为空");
        }
        // 密钥|密文
        String[] data = decryptBody.split("\\|");
        // String.split drops trailing empty parts, so input like "abc|" gives one element and is
        // rejected here, as is any input with a second '|'.
        if (Constants.TEXT_FORMAT_LENGTH_TWO != data.length) {
            throw new IllegalArgumentException("加密报文格式错误");
        }
        String keyAndIvStr = data[0];
        String encryptedBody = data[1];
        // The first part is SM2-decrypted with decryptKey, which yields the base64 text that
        // encrypt built from key, separator and IV.
        String keyAndIv = SM2Utils.decrypt(keyAndIvStr, decryptKey);
        // base64解码密钥和向量
        byte[] keyAndIvByteArray = StringUtils.base64Decode(keyAndIv);
        // These buffer sizes must match what assemblingByteArray wrote: PLAIN_KEY_LENGTH key
        // bytes, SPLIT_LENGTH separator bytes, then PLAIN_IV_LENGTH IV bytes.
        byte[] plainKey = new byte[Constants.PLAIN_KEY_LENGTH];
        byte[] splitAxis = new byte[Constants.SPLIT_LENGTH];
        byte[] plainIv = new byte[Constants.PLAIN_IV_LENGTH];
        ByteArrayInputStream in = new ByteArrayInputStream(keyAndIvByteArray);
        in.read(plainKey, Constants.READ_START_INDEX, Constants.PLAIN_KEY_LENGTH);
        // This read only moves past the separator; splitAxis is never used afterwards.
        in.read(splitAxis, Constants.READ_START_INDEX, Constants.SPLIT_LENGTH);
        in.read(plainIv, Constants.READ_START_INDEX, Constants.PLAIN_IV_LENGTH);

        // The second part is base64-decoded and SM4-decrypted with the key and IV recovered above.
        byte[] decrypt = SM4Utils.decrypt(StringUtils.base64Decode(encryptedBody), plainKey, plainIv, null);
        // The plaintext is decoded as UTF-8, while encrypt turns the body into bytes with
        // DEFAULT_CHARSET_ENCODING.
        return StringUtils.newStringUtf8(decrypt);
    }

    /**
     * 签名接口
     */
    public static String sign(String signBody, String signKey, AlgorithmEnum algorithmEnum) throws GeneralSecurityException, SMCryptException {
        if (StringUtils.isBlank(signBody)) {
            throw new IllegalArgumentException("待签名数据不能为空!");
        }
        if (StringUtils.isBlank(signKey)) {
            throw new IllegalArgumentException("私钥不能为空!");
        }
        if (null == algorithmEnum) {
            algorithmEnum = ALGORITHM_SM3WITHSM2;
        }
        // SHA256WithRSA goes to CmblifeUtils with its name string. Any enum other than the two
        // signature ones throws.
        if (ALGORITHM_SHA256WithRSA.equals(algorithmEnum)) {
            return CmblifeUtils.sign(signBody, signKey, algorithmEnum.getName());
        } else if (ALGORITHM_SM3WITHSM2.equals(algorithmEnum)) {
            return sign(signBody, signKey);
        } else {
            throw new IllegalArgumentException("暂不支持该算法");
        }
    }

    /**
     * 数字签名算法 SM3withSM2
     */
    private static String sign(String signBody, String signKey) throws SMCryptException {
        // Goes straight to SM2Utils; the blank checks were already done by the public overload
        // that calls this.
        return SM2Utils.sign(signBody, signKey);
    }

    /**
     * 验签接口
     */
    public static boolean verify(String verifyBody, String sign, String verifyKey, AlgorithmEnum verifyAlgorithm) throws GeneralSecurityException, SMCryptException {
        if (StringUtils.isBlank(verifyBody)) {
            throw new IllegalArgumentException("验签数据不能为空!");
        }
        if (StringUtils.isBlank(sign)) {
            throw new IllegalArgumentException("签名不能为空!");
        }
        if (StringUtils.isBlank(verifyKey)) {
            throw new IllegalArgumentException("公钥不能为空!");
        }
        if (null == verifyAlgorithm) {
            verifyAlgorithm = ALGORITHM_SM3WITHSM2;
        }
        if (ALGORITHM_SHA256WithRSA.equals(verifyAlgorithm)) {
            return CmblifeUtils.verify(verifyBody, sign, verifyKey, verifyAlgorithm.getName());
        } else if (ALGORITHM_SM3WITHSM2.equals(verifyAlgorithm)) {
            return verify(verifyBody, sign, verifyKey);
        } else {
            throw new IllegalArgumentException("暂不支持该算法");
        }
    }

    /**
     * 数字验签算法 SM3withSM2
     */
    private static boolean verify(String verifyBody, String sign, String verifyKey) throws SMCryptException {
        // SM2Utils.verify takes (body, key, sign), while this method receives (body, sign, key),
        // so the order is changed on purpose.
        return SM2Utils.verify(verifyBody, verifyKey, sign);
    }

    /**
     * 签名接口（针对接口对接协议相关，生成签名数据）
     * funcName 接口方法名称
     * params 待签名对象对应的参数map（无sign参数）
     * signKey 签名密钥
     * signAlgorithm 签名算法
     */
    public static String signForRequest(String funcName, Map<String, Object> params, String signKey, AlgorithmEnum signAlgorithm) throws GeneralSecurityException, SMCryptException {
        // ".json" is appended when missing, so "user.query" becomes "user.query.json". A name that
        // already contains ".json" anywhere, or a blank name, is left as it is.
        if (StringUtils.isNotBlank(funcName) && !funcName.contains(".json")) {
            funcName = funcName + ".json";
        }
        // The string that gets signed is the funcName plus the params, assembled with flag false;
        // the params must not include "sign".
        return sign(URLUtils.assembleUrl(funcName, params, false), signKey, signAlgorithm);
    }

    /**
     * 签名接口（针对接口对接协议相关，生成签名数据）
     * params 待签名对象对应的参数map（无sign参数）
     * signKey 签名密钥
     * signAlgorithm 签名算法
     */
    public static String signForResponse(Map<String, Object> params, String signKey, AlgorithmEnum signAlgorithm) throws GeneralSecurityException, SMCryptException {
        // Responses are signed without a function name, so only the params make up the signed
        // string.
        return sign(URLUtils.assembleUrl("", params, false), signKey, signAlgorithm);
    }

    /**
     * 此接口为接口协议验签接口。请求报文签名数据算法签名有效
     * params 待验签对象对应的参数map（含sign参数）
     * verifyKey 验签公钥
     * verifyAlgorithm 验签算法
     */
    public static boolean verifyForRequest(Map<String, Object> params, String verifyKey, AlgorithmEnum verifyAlgorithm) throws GeneralSecurityException, SMCryptException {
        // The copy keeps the caller's map intact when "sign" is removed. A non-String "sign" value
        // throws ClassCastException.
        Map<String, Object> verifySignParams = new HashMap<>(params);
        String sign = (String) verifySignParams.remove("sign");
        return verify(URLUtils.assembleUrl("", verifySignParams, false), sign, verifyKey, verifyAlgorithm);
    }

    /**
     * 请求协议验签接口
     */
    public static boolean verifyForRequest(Map<String, Object> params, String verifyKey) throws GeneralSecurityException, SMCryptException {
        // A null or empty map is rejected here, before the alias is looked up.
        if (null == params || 0 == params.size()) {
            throw new IllegalArgumentException("参数不能为空");
        }
        String cmbKeyAlias = (String) params.get("cmbKeyAlias");
        // SM3withSM2 is used only when cmbKeyAlias equals SM2_CMBLIFE. A missing or different
        // alias sends the request to the RSA path in CmblifeUtils; calling equals on the constant
        // keeps a null alias safe.
        if (Constants.SM2_CMBLIFE.equals(cmbKeyAlias)) {
            return verifyForRequest(params, verifyKey, ALGORITHM_SM3WITHSM2);
        } else {
            return CmblifeUtils.verifyForRequest(params, verifyKey);
        }
    }

    /**
     * 此接口为接口协议验签接口。响应报文签名数据算法签名有效
     * response 待验签response
     * verifyKey 验签公钥
     * verifyAlgorithm 验签算法
     */
    public static boolean verifyForResponse(String response, String verifyKey, AlgorithmEnum verifyAlgorithm) throws GeneralSecurityException, SMCryptException {
        // The JSON is parsed into a new map, so the remove of "sign" in the map overload only
        // touches that map.
        Map<String, Object> verifySignParams = JsonUtils.jsonToMap(response);
        return verifyForResponse(verifySignParams, verifyKey, verifyAlgorithm);
    }

    /**
     * 此接口为接口协议验签接口。响应报文签名数据算法签名有效
     * response 待验签response
     * verifyKey 验签公钥
     * verifyAlgorithm 验签算法
     */
    public static boolean verifyForResponse(Map<String, Object> response, String verifyKey, AlgorithmEnum verifyAlgorithm) throws GeneralSecurityException, SMCryptException {
        // Unlike verifyForRequest, this removes "sign" from the map passed in, so a caller's map
        // loses its signature entry.
        String sign = (String) response.remove("sign");
        return verify(URLUtils.assembleUrl("", response, false), sign, verifyKey, verifyAlgorithm);
    }

    /**
     * 请求响应验签接口
     */
    public static boolean verifyForResponse(String response, String verifyKey) throws GeneralSecurityException, SMCryptException {
        if (StringUtils.isBlank(response)) {
            throw new IllegalArgumentException("参数不能为空");
        }
        // Parsing goes through the same JsonUtils.jsonToMap as the public jsonToMap helper.
        Map<String, Object> verifySignParams = JsonUtils.jsonToMap(response);
        return verifyForResponse(verifySignParams, verifyKey);
    }

    /**
     * 请求响应验签接口
     */
    private static boolean verifyForResponse(Map<String, Object> response, String verifyKey) throws GeneralSecurityException, SMCryptException {
        String cmbKeyAlias = (String) response.get("cmbKeyAlias");
        // The same alias rule as for requests applies: SM2_CMBLIFE means SM3withSM2, and anything
        // else, including no alias, means SHA256WithRSA through CmblifeUtils.
        if (Constants.SM2_CMBLIFE.equals(cmbKeyAlias)) {
            return verifyForResponse(response, verifyKey, ALGORITHM_SM3WITHSM2);
        } else {
            return CmblifeUtils.verifyForResponse(response, verifyKey, ALGORITHM_SHA256WithRSA.getName());
        }

    }

    /**
     * 把请求map转换为请求所需的requestBody
     */
    public static String genRequestBody(Map<String, Object> params) {
        // A null funcName and flag true build the form used as the request body, not the one used
        // for signing.
        return URLUtils.assembleUrl(null, params, true);
    }

    /**
     * 获取当前时间（yyyyMMddHHmmss）
     */
    public static String genDate() {
        // A new SimpleDateFormat is made on each call because instances are not thread-safe.
        // Formatting uses the JVM default time zone.
        SimpleDateFormat sdf = new SimpleDateFormat(Constants.DATE_FORMAT);
        Date date = new Date();
        return sdf.format(date);
    }

    /**
     * 生成长度32随机流水号
     */
    public static String genRandom() {
        // A UUID string is 36 characters with 4 hyphens; removing the hyphens leaves 32 hex
        // characters.
        return UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * json 转 map
     */
    public static Map<String, Object> jsonToMap(String json) {
        return JsonUtils.jsonToMap(json);
    }

    /**
     * map 转 json
     */
    public static String mapToJson(Map<String, Object> params) {
        return JsonUtils.mapToJson(params);
    }

    /**
     * base64 转 hexstring
     */
    @Deprecated
    public static String base64TransferHexStrForSM2Key(String base64Key) throws SMCryptException {
        // The base64 key is decoded to raw bytes and written back out as a hex string.
        byte[] keyBytes = Base64.decodeBase64(base64Key);
        return CommonUtil.byteArrayToHexString(keyBytes);
    }

    /**
     * hexstring 转 base64
     */
    @Deprecated
    public static String hexStrTransferBase64ForSM2Key(String hexStrKey) throws SMCryptException {
        // This is the reverse of base64TransferHexStrForSM2Key: hex text becomes bytes, then
        // base64.
        byte[] keyBytes = CommonUtil.hexStringToByteArray(hexStrKey);
        return Base64.encodeBase64String(keyBytes);
    }

}
