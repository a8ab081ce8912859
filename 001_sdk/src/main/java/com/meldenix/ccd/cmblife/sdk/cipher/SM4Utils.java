package com.meldenix.ccd.cmblife.sdk.cipher;

import com.meldenix.ccd.cmblife.sdk.global.Constants;
import com.meldenix.ccd.cmblife.sdk.global.StringUtils;
import com.meldenix.ccd.gct.opensdk.GeneralCrypto;
import com.meldenix.ccd.gct.opensdk.internal.CryptoEnum;
import com.meldenix.ccd.gct.opensdk.sm.SMCryptException;
import com.meldenix.ccd.gct.opensdk.util.CommonUtil;

/**
 * <p>国密SM4算法加解密工具类</p>
 */
public class SM4Utils {

    /**
     * <p>SM4加密</p>
     *
     * @param encryptBody 加密内容
     * @param encryptKey  加密key
     * @return 加密结果
     * @throws SMCryptException 抛出异常信息
     */
    public static String encrypt(final String encryptBody, final String encryptKey, final String iv)
            throws SMCryptException {
        // The key and iv are hex strings decoded to bytes. The result is Base64 text, which
        // decrypt(String, String, String) takes back with the same key and iv.
        byte[] body = SM4Utils.encrypt(encryptBody.getBytes(Constants.DEFAULT_CHARSET_ENCODING),
                CommonUtil.hexStringToByteArray(encryptKey),
                CommonUtil.hexStringToByteArray(iv));
        return new String(StringUtils.base64Encode(body), Constants.DEFAULT_CHARSET_ENCODING);
    }

    /**
     * sm4解密
     *
     * @param encryptedBody 待解密的byte数组
     * @param keyByte       密钥
     * @param iv      iv向量
     * @return 解密后的byte数组
     * @throws SMCryptException 抛出异常信息
     */
    public static byte[] decrypt(final byte[] encryptedBody, final byte[] keyByte, final byte[] iv, CryptoEnum cryptoEnum) throws SMCryptException {
        return GeneralCrypto.symmetricDecrypt(encryptedBody, keyByte, iv, cryptoEnum);
    }

    /**
     * sm4解密，cryptoEnum传null
     *
     * @param encryptedBody 待解密的byte数组
     * @param keyByte       密钥
     * @param iv      iv向量
     * @return 解密后的byte数组
     * @throws SMCryptException 抛出异常信息
     */
    public static byte[] decrypt(final byte[] encryptedBody, final byte[] keyByte, final byte[] iv) throws SMCryptException {
        // This passes null as cryptoEnum, just as encrypt(byte[], byte[], byte[]) does. The two
        // short overloads therefore pair with each other.
        return SM4Utils.decrypt(encryptedBody, keyByte, iv, null);
    }


    /**
     * sm4解密
     */
    public static String decrypt(final String body, final String key, final String iv) throws SMCryptException {
        // This expects Base64 ciphertext plus a hex key and iv. The iv must be the one used to
        // encrypt; plaintext bytes are read as UTF-8.
        byte[] decryptBody = SM4Utils.decrypt(StringUtils.base64Decode(body), CommonUtil.hexStringToByteArray(key), CommonUtil.hexStringToByteArray(iv));
        return new String(decryptBody, Constants.DEFAULT_CHARSET_ENCODING);
    }

    /**
     * 产生随机 sm4key
     *
     * @return 返回16进制格式 sm4key
     * @throws SMCryptException 抛出异常信息
     */
    public static String genSM4KeyString() throws SMCryptException {
        // The key comes back as hex, the form the String encrypt and decrypt overloads decode.
        return GeneralCrypto.genSymmetricKeyStr();
    }

    /**
     * 产生随机 sm4key
     *
     * @return 返回字节数组
     * @throws SMCryptException 抛出异常信息
     */
    public static byte[] genSM4Key() throws SMCryptException {
        return GeneralCrypto.genSymmetricKey();
    }

    /**
     * 产生随机 iv
     *
     * @return 字节数组数据
     * @throws SMCryptException 抛出异常信息
     */
    public static byte[] genIv() throws SMCryptException {
        return GeneralCrypto.genIv();
    }

    /**
     * 产生随机 iv
     *
     * @return 16进制格式数据
     * @throws SMCryptException 抛出异常信息
     */
    public static String genIvStr() throws SMCryptException {
        return GeneralCrypto.genIvStr();
    }

    /**
     * cryptoEnum goes straight to GeneralCrypto. The value given to decrypt must match the one
     * used here, or the round trip will not restore the plaintext.
     */
    public static byte[] encrypt(byte[] encryptBody, byte[] encryptKey, byte[] iv, CryptoEnum cryptoEnum) throws SMCryptException {
        return GeneralCrypto.symmetricEncrypt(encryptBody, encryptKey, iv, cryptoEnum);
    }

    public static byte[] encrypt(byte[] encryptBody, byte[] encryptKey, byte[] iv) throws SMCryptException {
        return SM4Utils.encrypt(encryptBody, encryptKey, iv, null);
    }
}
