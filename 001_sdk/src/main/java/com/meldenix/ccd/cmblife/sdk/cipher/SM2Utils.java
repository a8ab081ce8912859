package com.meldenix.ccd.cmblife.sdk.cipher;

import com.meldenix.ccd.cmblife.sdk.encode.Base64;
import com.meldenix.ccd.cmblife.sdk.global.Constants;
import com.meldenix.ccd.cmblife.sdk.global.StringUtils;
import com.meldenix.ccd.gct.opensdk.GeneralCrypto;
import com.meldenix.ccd.gct.opensdk.sm.SMCryptException;
import com.meldenix.ccd.gct.opensdk.util.CommonUtil;

import java.util.Map;

/**
 * <p>国密SM2算法加签、验签、加密、解密工具类</p>
 */
public class SM2Utils {

    /**
     * <p>对加签体做签名</p>
     *
     * @param signBody   加签体
     * @param privateKey 签名私钥
     * @return 签名结果
     * @throws SMCryptException 抛出异常信息
     */
    public static byte[] sign(final byte[] signBody, final byte[] privateKey)
            throws SMCryptException {
        return GeneralCrypto.sign(signBody, privateKey);
    }

    /**
     * <p>对加签体做签名</p>
     *
     * @param signBody   加签体
     * @param privateKey 签名私钥
     * @return 签名结果
     * @throws SMCryptException 抛出异常信息
     */
    public static String sign(final String signBody, final String privateKey)
            throws SMCryptException {
        // The body is encoded as UTF-8, the key is read as hex and the signature is returned as
        // Base64 text. Another party can verify it only if it signs or verifies the same UTF-8
        // bytes.
        byte[] sign = SM2Utils.sign(signBody.getBytes(Constants.DEFAULT_CHARSET_ENCODING),
                CommonUtil.hexStringToByteArray(privateKey));
        return new String(StringUtils.base64Encode(sign),
                Constants.DEFAULT_CHARSET_ENCODING);
    }

    /**
     * <p>对签名做验签</p>
     *
     * @param verifyBody 加签体
     * @param publicKey  验签公钥
     * @param sign       签名
     * @return true or false
     * @throws SMCryptException 抛出异常信息
     */
    public static boolean verify(final byte[] verifyBody, final byte[] publicKey,
                                 final byte[] sign) throws SMCryptException {
        // A signature passes only when the library returns exactly Constants.VERIFY_TURE (0). Any
        // other return code gives false rather than an exception.
        return Constants.VERIFY_TURE == GeneralCrypto.verifySign(verifyBody, sign, publicKey);
    }

    /**
     * <p>对签名做验签</p>
     *
     * @param verifyBody 加签体
     * @param publicKey  验签公钥
     * @param sign       签名
     * @return true or false
     * @throws SMCryptException 抛出异常信息
     */
    public static boolean verify(final String verifyBody, final String publicKey,
                                 final String sign) throws SMCryptException {
        // This takes the same forms that sign(String, String) produces: a UTF-8 body, a hex public
        // key and a Base64 signature.
        return verify(verifyBody.getBytes(Constants.DEFAULT_CHARSET_ENCODING),
                CommonUtil.hexStringToByteArray(publicKey),
                StringUtils.base64Decode(sign.getBytes(Constants.DEFAULT_CHARSET_ENCODING)));
    }

    /**
     * <p>对内容做加密</p>
     *
     * @param encryptBody 加密内容
     * @param publicKey   加密公钥
     * @return 加密结果
     * @throws SMCryptException 抛出异常信息
     */
    public static byte[] encrypt(final byte[] encryptBody, final byte[] publicKey)
            throws SMCryptException {
        return GeneralCrypto.asymmetricEncrypt(encryptBody, publicKey);
    }

    /**
     * <p>对内容做加密</p>
     *
     * @param encryptBody 加密内容
     * @param publicKey   加密公钥
     * @return 加密结果
     * @throws SMCryptException 抛出异常信息
     */
    public static String encrypt(final String encryptBody, final String publicKey)
            throws SMCryptException {
        // The public key is read as hex, and the ciphertext comes back as Base64 of the raw bytes.
        byte[] body = SM2Utils.encrypt(encryptBody.getBytes(Constants.DEFAULT_CHARSET_ENCODING), CommonUtil.hexStringToByteArray(publicKey));
        return new String(StringUtils.base64Encode(body));
    }

    /**
     * <p>对内容做解密</p>
     *
     * @param decryptBody 解密内容
     * @param privateKey  解密私钥
     * @return 解密结果
     * @throws SMCryptException 抛出异常信息
     */
    public static byte[] decrypt(final byte[] decryptBody, final byte[] privateKey)
            throws SMCryptException {
        return GeneralCrypto.asymmetricDecrypt(decryptBody, privateKey);
    }

    /**
     * <p>对内容做解密</p>
     *
     * @param decryptBody 解密内容
     * @param privateKey  解密私钥
     * @return 解密结果
     * @throws SMCryptException 抛出异常信息
     */
    public static String decrypt(final String decryptBody, final String privateKey)
            throws SMCryptException {
        // The input must be the Base64 text from encrypt(String, String). The decrypted bytes are
        // read back as UTF-8.
        byte[] body = SM2Utils.decrypt(StringUtils.base64Decode(decryptBody), CommonUtil.hexStringToByteArray(privateKey));
        return new String(body, Constants.DEFAULT_CHARSET_ENCODING);
    }


    /**
     * 生成公私钥对，并将密钥字节数组转换为16进制数的hex格式
     *
     * @throws SMCryptException 异常处理
     */
    public static Map<String, String> genKeyPairStr() throws SMCryptException {
        // The keys come back as hex strings, which is the form the String overloads here expect.
        return GeneralCrypto.genAsymmetricKeyStr();
    }

    /**
     * 生成公私钥对，密钥字节数组
     */
    public static Map<String, byte[]> genKeyPair() {
        return GeneralCrypto.genAsymmetricKey();
    }

    /**
     * SM2 base64格式 转hex格式 密钥生成工具方法
     *
     * @param base64Key 本次生成的base64Key密钥
     * @return Hex字符串密钥
     * @throws SMCryptException 异常处理
     */
    public static String base64TransferHexStrForSM2Key(final String base64Key) throws SMCryptException {
        // Only the text form of the key changes; its bytes stay the same, so
        // hexStrTransferBase64ForSM2Key reverses this. For example, "AQI=" decodes to bytes 01 02
        // and becomes their hex.
        byte[] keyBytes = Base64.decodeBase64(base64Key);
        return CommonUtil.byteArrayToHexString(keyBytes);
    }

    /**
     * SM2 hex格式 转 base64格式 密钥生成工具方法
     *
     * @param hexStrKey 本次生成的hexStr密钥
     * @return base64字符串密钥
     * @throws SMCryptException 异常处理
     */
    public static String hexStrTransferBase64ForSM2Key(final String hexStrKey) throws SMCryptException {
        byte[] keyBytes = CommonUtil.hexStringToByteArray(hexStrKey);
        return Base64.encodeBase64String(keyBytes);
    }

}
