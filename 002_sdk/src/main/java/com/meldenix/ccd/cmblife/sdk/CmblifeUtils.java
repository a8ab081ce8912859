package com.meldenix.ccd.cmblife.sdk;

import com.meldenix.ccd.cmblife.sdk.encrypt.AesUtils;
import com.meldenix.ccd.cmblife.sdk.encrypt.RsaUtils;
import com.meldenix.ccd.cmblife.sdk.global.Constants;
import com.meldenix.ccd.cmblife.sdk.global.Utils;

import java.security.GeneralSecurityException;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

/**
 * 该类封装了移动金融中所使用的包括协议拼装、加密和签名验证的功能
 */
public final class CmblifeUtils {

    /**
     * map转queryString，可以选择是否根据ascii码进行排序，可以选择是否对内容进行url encode
     *
     * @param map           待拆分的map
     * @param isSort        是否将map进行ASCII码排序，如果进行排序，会将传入的map拷贝到TreeMap再进行操作，不会修改传入的map
     * @param isUrlEncode   是否将拆分后的kV进行url encode
     * @return 返回一个不含问号的queryString
     */
    public static String mapToQueryString(Map<String, String> map, boolean isSort, boolean isUrlEncode) {
        // With isSort false the string follows the caller's map iteration order, so a signature
        // over it matches only if the other side iterates in the same order.
        Map<String,String> tempMap;
        if (isSort) { // 如果进行排序，则将传入的map拷贝到TreeMap再进行操作
            // TreeMap orders keys by String.compareTo, which is ASCII order for ASCII keys: "B"
            // comes before "a". A null key makes putAll throw NullPointerException.
            tempMap = new TreeMap<String, String>();
            tempMap.putAll(map);
        }else
        {
            tempMap = map;
        }
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : tempMap.entrySet()) { // 拆分
            String k = entry.getKey();
            String v = entry.getValue();
            // A blank value drops the whole pair, key included, so {a=1, b=""} gives "a=1". Signer
            // and verifier must drop the same pairs.
            if (Utils.isBlank(v)) { // 不拼接空串
                continue;
            }
            if (isUrlEncode) {
                v = Utils.urlEncode(v);
            }
            // The value is tested again after encoding, and only a non-blank result is appended.
            if (Utils.isNotBlank(v)) { // 处理后仍然不为空，则拼接
                sb.append(k).append("=").append(v).append("&");
            }
        }
        String queryString = sb.toString();
        // Every pair is appended with a trailing "&", so only that one character is cut. An empty
        // map, or one with only blank values, returns "".
        if (queryString.length() > 1) { // 去掉附加在末尾的&符
            queryString = queryString.substring(0, queryString.length() - 1);
        }
        return queryString;
    }

    /**
     * 对 Map values 进行 Urlencode 处理,处理后会修改原始的 map
     * @param map 待处理的 Map
     * @return Urlencode 处理后的 Map
     */
    public static Map<String, String> mapUrlEncode(Map<String, String> map){
        // Unlike mapToQueryString, blank values are not skipped here. The caller's map instance is
        // changed and then returned.
        for (Map.Entry<String,String> entry : map.entrySet()) {
            map.put(entry.getKey(), Utils.urlEncode(entry.getValue()));
        }
        return map;
    }

    /**
     * 在指定的前缀后面附加queryString，若前缀中不含问号，则以问号为前缀拼接queryString，若含有问号，则以与号(&)为前缀拼接queryString
     *
     * @param prefix        协议前缀
     * @param queryString   queryString
     * @return 返回一个粘上了queryString的URL
     */
    public static String assembleUrl(String prefix, String queryString) {
        if (Utils.isBlank(prefix)) { // 可容错，前缀如果为空则仅输出queryString
            return queryString;
        }
        return prefix + (prefix.contains("?") ? "&" : "?") + queryString;
    }

    /**
     * 拼装成URL，参数为map。<br>
     * 若前缀中含有问号则以与号(&)拼接，若不含问号则以问号(?)拼接
     *
     * @param prefix     协议前缀，为空时仅输出queryString
     * @param paramsMap  待拼接的map
     * @param isUrlEncode 是否将参数urlencode
     * @return  返回拼装好的URL
     */
    public static String assembleUrl(String prefix, Map<String, String> paramsMap, boolean isUrlEncode) {
        // The map is always sorted here, so equal maps give the same string whatever their
        // insertion order.
        return assembleUrl(prefix, mapToQueryString(paramsMap, true, isUrlEncode));
    }

    /**
     * 拼装成URL，URL前缀为“cmblife://<功能名>”的形式
     *
     * @param funcName      功能名
     * @param queryString   queryString
     * @return 返回一个协议
     */
    public static String assembleProtocol(String funcName, String queryString) {
        return assembleUrl(Constants.CMBLIFE_DEFAULT_PROCOTOL_PREFIX + funcName, queryString);
    }

    /**
     * 拼装成URL，仅仅是将map转换为“cmblife://<功能名>?key=value”的形式
     *
     * @param funcName      功能名
     * @param paramsMap     待拼接的map
     * @param isUrlEncode   是否对参数进行urlencode
     * @return  返回拼装好的URL
     */
    public static String assembleProtocol(String funcName, Map<String, String> paramsMap, boolean isUrlEncode) {
        return assembleUrl(Constants.CMBLIFE_DEFAULT_PROCOTOL_PREFIX + funcName, paramsMap, isUrlEncode);
    }

    /**
     * 拼装成URL，仅仅是将sign拼接到protocol上，并进行urlencode
     *
     * @param protocol  协议部分，为空时返回null
     * @param sign      签名，会先进行urlEncode
     * @return  返回拼装好的URL
     */
    public static String assembleSign(String protocol, String sign) {
        // A blank protocol returns null instead of throwing, so callers must handle null.
        if (Utils.isBlank(protocol)) {
            return null;
        }
        // Only the sign value is encoded. The protocol is appended exactly as passed.
        return protocol + (protocol.contains("?") ? "&" : "?") + "sign=" + Utils.urlEncode(sign);
    }

    /**
     * 拼装签名协议。<br>
     * 先将参数转换为protocol，使用RSA算法对protocol签名，再加上签名后的protocol拼接成URL
     *
     * @param funcName      功能名，不能为空
     * @param paramsMap     参数map
     * @param signKey       私钥，不能为空
     * @param signAlgorithm 签名算法，不能为空
     * @return 带签名的协议
     * @throws GeneralSecurityException
     */
    public static String genProtocol(String funcName, Map<String, String> paramsMap, String signKey, String signAlgorithm) throws GeneralSecurityException {
        if (Utils.isBlank(signKey)) {
            throw new IllegalArgumentException("signKey不能为空");
        }
        if (Utils.isBlank(funcName)) {
            throw new IllegalArgumentException("funcName不能为空");
        }
        if (Utils.isBlank(signAlgorithm)) {
            throw new IllegalArgumentException("签名算法不能为空!");
        }
        Map<String, String> tempMap = new HashMap<String, String>();
        // The copy keeps the caller's map unchanged. A null paramsMap makes putAll throw
        // NullPointerException.
        tempMap.putAll(paramsMap);
        // The signature covers the prefix plus the sorted, unencoded parameters. The URL carries
        // encoded values, so a verifier has to decode them and rebuild this exact string.
        String signProtocol = assembleProtocol(funcName, tempMap, false); // 先拼装出未编码的protocol
        String sign = sign(signProtocol, signKey, signAlgorithm); // 对protocol签名
        // "sign" is appended last, outside the sorted order, and is not part of the signed string.
        return assembleSign(assembleProtocol(funcName, tempMap, true), sign); // 带签名的protocol
    }
    /**
     * 拼装签名协议。<br>
     * 先将参数转换为protocol，使用SHA256WithRSA算法进行签名，再加上签名后的protocol拼接成URL
     *
     * @param funcName  功能名
     * @param paramsMap 参数map
     * @param signKey   私钥，不能为空
     * @return 带签名的协议
     * @throws GeneralSecurityException
     */
    public static String genProtocol(String funcName, Map<String, String> paramsMap, String signKey) throws GeneralSecurityException {
        return genProtocol(funcName, paramsMap, signKey, Constants.SHA256WITHRSA_SIGNATURE_ALGORITHM);
    }
    /**
     * 使用AES算法加密报文，并使用RSA公钥加密AES密钥
     *
     * @param encryptBody   待加密的主体
     * @param encryptKey    公钥，不能为空
     * @return 返回“RSA加密的AES密钥的base64值|AES加密报文的base64值”
     * @throws GeneralSecurityException
     */
    public static String encrypt(String encryptBody, String encryptKey) throws GeneralSecurityException {
        if (Utils.isBlank(encryptBody)) {
            throw new IllegalArgumentException("报文不能为空!");
        }
        if (Utils.isBlank(encryptKey)) {
            throw new IllegalArgumentException("公钥不能为空!");
        }

        //---------------AES-------------------
        byte[] aesKey = AesUtils.genAesKey(); // 生成AES加密秘钥
        // decrypt turns the bytes back into text with the same DEFAULT_CHARSET_ENCODING. Changing
        // the charset on one side only corrupts non-ASCII text.
        byte[] aesEncryptedBody = AesUtils.encrypt(encryptBody.getBytes(Constants.DEFAULT_CHARSET_ENCODING), aesKey);

        //----------------RSA-------------------
        byte[] encryptedAesKey = RsaUtils.encrypt(aesKey, Utils.base64Decode(encryptKey)); // 使用RSA公钥对AES进行加密

        // ---------------拼接密文字符串--------------------
        StringBuilder encryptedBody = new StringBuilder();
        // RSA加密aes秘钥的base64值
        encryptedBody.append(Utils.newStringUtf8(Utils.base64Encode(encryptedAesKey)));
        // Base64 output never contains "|", so decrypt can split on it and get exactly two parts.
        encryptedBody.append("|");
        // AES加密body的base64值
        encryptedBody.append(Utils.newStringUtf8(Utils.base64Encode(aesEncryptedBody)));
        return encryptedBody.toString();
    }

    /**
     * 解密。<br>
     * 先用RSA私钥解密对应的AES密钥，然后使用AES密钥对密文进行解密
     *
     * @param decryptBody   待解密的密文
     * @param decryptKey    私钥
     * @return  返回明文
     * @throws GeneralSecurityException
     */
    public static String decrypt(String decryptBody, String decryptKey) throws GeneralSecurityException {
        // split takes a regex, hence the escaped pipe. Trailing empty parts are dropped, so "abc|"
        // gives one element and is rejected. There is no blank check here, and a null body throws
        // NullPointerException.
        String[] data = decryptBody.split("\\|");
        if (2 != data.length) {
            throw new IllegalArgumentException("加密报文格式错误!");
        }
        //---------------RSA----------------
        byte[] aesKey = RsaUtils.decrypt(Utils.base64Decode(data[0]), Utils.base64Decode(decryptKey));

        //---------------AES----------------
        byte[] body = AesUtils.decrypt(Utils.base64Decode(data[1]), aesKey);
        return new String(body, Constants.DEFAULT_CHARSET_ENCODING);
    }

    /**
     * 使用传入的签名算法进行签名
     *
     * @param signBody      待签名数据
     * @param signKey       不能为空
     * @param signAlgorithm 签名算法，不能为空
     * @return 返回base64编码的签名
     * @throws GeneralSecurityException
     */
    public static String sign(String signBody, String signKey, String signAlgorithm) throws GeneralSecurityException {
        if (Utils.isBlank(signBody)) {
            throw new IllegalArgumentException("待签名数据不能为空!");
        }
        if (Utils.isBlank(signKey)) {
            throw new IllegalArgumentException("私钥不能为空!");
        }
        if (Utils.isBlank(signAlgorithm)) {
            throw new IllegalArgumentException("签名算法不能为空!");
        }

        try {
            return RsaUtils.sign(signBody, signKey, signAlgorithm);
        } catch (InvalidKeySpecException e) {
            // The new exception keeps only the message text of e. Other GeneralSecurityExceptions
            // pass through unchanged.
            throw new InvalidKeySpecException("密钥格式不对!" + e.getMessage());
        }
    }

    /**
     * 使用SHA256WithRSA算法进行签名
     *
     * @param signBody  待签名数据
     * @param signKey   不能为空
     * @return 返回base64编码的签名
     * @throws GeneralSecurityException
     */
    public static String sign(String signBody, String signKey) throws GeneralSecurityException {
        return sign(signBody, signKey, Constants.SHA256WITHRSA_SIGNATURE_ALGORITHM);
    }

    /**
     * 将参数进行拼装进行签名，拼装时排序，不进行url编码
     *
     * @param paramsMap     待签名数据的paramsMap
     * @param signKey       不能为空
     * @param signAlgorithm 签名算法，不能为空
     * @return 返回base64编码的签名
     * @throws GeneralSecurityException
     */
    public static String sign(Map<String, String> paramsMap, String signKey, String signAlgorithm) throws GeneralSecurityException {
        // A "sign" entry in the map is signed like any other key. verify(Map, ...) removes it
        // before checking, so it must not be present when signing.
        String params = mapToQueryString(paramsMap, true, false);
        return sign(params, signKey, signAlgorithm);
    }

    /**
     * 使用SHA256WithRSA算法对参数拼装后签名，拼装时排序，不进行url编码
     *
     * @param paramsMap  待签名数据的paramsMap
     * @param signKey    不能为空
     * @return 返回base64编码的签名
     * @throws GeneralSecurityException
     */
    public static String sign(Map<String, String> paramsMap, String signKey) throws GeneralSecurityException {
        return sign(paramsMap, signKey, Constants.SHA256WITHRSA_SIGNATURE_ALGORITHM);
    }

    /**
     * 将参数拼装到前缀后形成URL之后再进行签名，拼装过程中排序，不进行url编码；
     * 前缀中不含问号时以问号连接参数，含问号时以&连接参数<br>
     * <b>该方法不适用于参数需要进行urlencode的场景</b>
     *
     * @param prefix        URL前缀，为空时仅对参数串签名
     * @param paramsMap     待签名数据的paramsMap
     * @param signAlgorithm 签名算法，不能为空
     * @param signKey       不能为空
     * @return 返回base64编码的签名
     * @throws GeneralSecurityException
     */
    public static String sign(String prefix, Map<String, String> paramsMap, String signKey, String signAlgorithm) throws GeneralSecurityException {
        // The prefix is part of the signed string, so the verifier must rebuild the same prefix,
        // including whether "?" or "&" joined it.
        String url = assembleUrl(prefix, paramsMap, false);
        return sign(url, signKey, signAlgorithm);
    }

    /**
     * 将参数拼装到前缀后形成URL之后再使用SHA256WithRSA算法进行签名，拼装过程中排序，不进行url编码；
     * 前缀中不含问号时以问号连接参数，含问号时以&连接参数<br>
     * <b>该方法不适用于参数需要进行urlencode的场景</b>
     *
     * @param prefix    URL前缀，为空时仅对参数串签名
     * @param paramsMap 待签名数据的paramsMap
     * @param signKey   不能为空
     * @return 返回base64编码的签名
     * @throws GeneralSecurityException
     */
    public static String sign(String prefix, Map<String, String> paramsMap, String signKey) throws GeneralSecurityException {
        String url = assembleUrl(prefix, paramsMap, false);
        return sign(url, signKey, Constants.SHA256WITHRSA_SIGNATURE_ALGORITHM);
    }
    /**
     * 验签，使用传入的算法进行验签
     *
     * @param verifyBody        待验签数据
     * @param sign              签名
     * @param verifyKey         公钥，不能为空
     * @param verifyAlgorithm   验签算法
     * @return 验签是否成功
     * @throws GeneralSecurityException
     */
    public static boolean verify(String verifyBody, String sign, String verifyKey, String verifyAlgorithm) throws GeneralSecurityException {
        if (Utils.isBlank(verifyBody)) {
            throw new IllegalArgumentException("验签数据不能为空!");
        }
        if (Utils.isBlank(sign)) {
            throw new IllegalArgumentException("签名不能为空!");
        }
        if (Utils.isBlank(verifyKey)) {
            throw new IllegalArgumentException("公钥不能为空!");
        }
        if (Utils.isBlank(verifyAlgorithm)) {
            throw new IllegalArgumentException("验签算法不能为空!");
        }
        try {
            // RsaUtils.verify takes the key before the signature, which is the reverse of this
            // method's parameter order.
            return RsaUtils.verify(verifyBody, verifyKey, sign, verifyAlgorithm);
        } catch (InvalidKeySpecException e) {
            throw new InvalidKeySpecException("密钥格式不对!" + e.getMessage());
        } catch (SignatureException e) {
            throw new SignatureException("签名格式不对" + e.getMessage());
        }
    }


    /**
     * 验签， 使用SHA256WithRSA算法进行验签
     *
     * @param verifyBody 待验签数据
     * @param sign       签名
     * @param verifyKey  公钥，不能为空
     * @return 验签是否成功
     * @throws GeneralSecurityException
     */
    public static boolean verify(String verifyBody, String sign, String verifyKey) throws GeneralSecurityException {
        return verify(verifyBody, sign, verifyKey, Constants.SHA256WITHRSA_SIGNATURE_ALGORITHM);
    }

    /**
     * 对参数拼装后进行验签，拼装时排序，不进行url解码<br>
     * <b>由于对sign签名时排除了sign参数，故验签时验签方法也会从传入的map中移除sign参数</b>
     *
     * @param paramsMap     带验签数据的paramsMap
     * @param verifyKey     公钥，不能为空
     * @param verifyAlgorithm 验签算法
     * @return 验签是否成功
     * @throws GeneralSecurityException
     */
    public static boolean verify(Map<String, String> paramsMap, String verifyKey, String verifyAlgorithm) throws GeneralSecurityException {
        String sign = paramsMap.get("sign");
        // The entry is removed from the caller's map, so a second call on the same map finds no
        // sign.
        paramsMap.remove("sign"); // 由于对sign签名时排除了sign参数，故验签时也把sign剔除
        // Values are compared as they are in the map, not URL-decoded, so the map must already
        // hold decoded values.
        String params = mapToQueryString(paramsMap, true, false);
        return verify(params, sign, verifyKey, verifyAlgorithm);
    }

    /**
     * 对参数拼装后进行验签，拼装时排序，不进行url解码，进行验签时使用SHA256WithRSA算法<br>
     * <b>由于对sign签名时排除了sign参数，故验签时验签方法也会从传入的map中移除sign参数</b>
     *
     * @param paramsMap 带验签数据的paramsMap
     * @param verifyKey 公钥，不能为空
     * @return 验签是否成功
     * @throws GeneralSecurityException
     */
    public static boolean verify(Map<String, String> paramsMap, String verifyKey) throws GeneralSecurityException {
        return verify(paramsMap, verifyKey, Constants.SHA256WITHRSA_SIGNATURE_ALGORITHM);
    }
    /**
     * 生成当前时间，格式为yyyyMMddHHmmss
     * @return 一串字符串
     */
    public static String genDate(){
        // A new formatter is made per call because SimpleDateFormat is not thread-safe. The time
        // uses the JVM default time zone.
        SimpleDateFormat sdf =new SimpleDateFormat(Constants.DATE_FORMAT);
        Date date =new Date();
        return sdf.format(date);
    }

    /**
     * 生成32位的随机串
     * @return 一串字符串
     */
    public static String genRandom(){
        // A UUID string has 36 characters; removing its 4 hyphens leaves 32 lowercase hex digits.
        // Of its 128 bits, 122 are random.
        return UUID.randomUUID().toString().replace("-","");
    }

}
