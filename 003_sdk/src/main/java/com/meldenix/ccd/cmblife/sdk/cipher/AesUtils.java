package com.meldenix.ccd.cmblife.sdk.cipher;

import com.meldenix.ccd.cmblife.sdk.global.Constants;
import com.meldenix.ccd.cmblife.sdk.global.StringUtils;

import java.security.GeneralSecurityException;
import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * @ClassName: AesUtils, AES 加解密(ECB 加密方式), 字符串接口的报文输出为Base64形式密文
 * @Description: AES加解密
 */
public final class AesUtils {

    /**
     * 加密(ECB 加密方式)
     *
     * @param encryptBody 待加密内容
     * @param encryptKey 加密AES算法key(密钥)
     *
     * @return 加密后字节数据
     * @throws GeneralSecurityException
     * @throws IllegalArgumentException
     */
    public static byte[] encrypt(
            byte[] encryptBody,
            byte[] encryptKey
    ) throws GeneralSecurityException {

        // Passing null as iv makes the private overload call init without parameters.
        return encrypt(encryptBody, encryptKey, null, Constants.CIPHER_ALGORITHM_AES_ECB);
    }

    /**
     * 加密(ECB 加密方式), 输出为base64格式, 加密AES算法key为Base64格式
     *
     * @param encryptBody 待加密内容
     * @param encryptKey 加密AES算法key(密钥) Base64格式
     *
     * @return Base64格式内容
     * @throws GeneralSecurityException
     * @throws IllegalArgumentException
     */
    public static String encrypt(
            String encryptBody,
            String encryptKey
    ) throws GeneralSecurityException {

        // A null body throws NullPointerException at getBytes. The key must be Base64 text, not
        // raw key bytes.
        byte[] body =  encrypt(
                encryptBody.getBytes(Constants.DEFAULT_CHARSET_ENCODING),
                StringUtils.base64Decode(encryptKey)
        );

        return new String(StringUtils.base64Encode(body), Constants.DEFAULT_CHARSET_ENCODING);
    }

    /**
     * 解密(ECB 加密方式)
     *
     * @param encrypted 加密报文
     * @param keyByte AES算法key(密钥)
     *
     * @return 解密后报文字节数据
     * @throws GeneralSecurityException
     * @throws IllegalArgumentException
     */
    public static byte[] decrypt(
            byte[] encrypted,
            byte[] keyByte
    ) throws GeneralSecurityException {

        return decrypt(encrypted, keyByte, null, Constants.CIPHER_ALGORITHM_AES_ECB);
    }

    /**
     * 解密(ECB 加密方式), 解密AES算法key为Base64格式
     *
     * @param body 加密报文 Base64格式
     * @param key AES算法key(密钥) Base64格式
     *
     * @return 解密后报文原始字符串数据
     * @throws GeneralSecurityException
     * @throws IllegalArgumentException
     */
    public static String decrypt(
            String body,
            String key
    ) throws GeneralSecurityException {

        byte[] decryptBody = decrypt(
                StringUtils.base64Decode(body),
                StringUtils.base64Decode(key)
        );

        return new  String(decryptBody, Constants.DEFAULT_CHARSET_ENCODING);
    }

    /**
     * AES 算法key（密钥）生成(128位key)
     *
     * @return Base64 格式的key
     * @throws GeneralSecurityException
     */
    public static String genAesKeyString() throws GeneralSecurityException {


        return genAesKeyString(Constants.KEY_SIZE_AES_128);
    }

    /**
     * AES 算法key（密钥）生成(128位key)
     *
     * @return
     * @throws GeneralSecurityException
     */
    public static byte[] genAesKey() throws GeneralSecurityException {

        return genAesKey(Constants.KEY_SIZE_AES_128);
    }

    /**
     * AES 算法key（密钥）生成, BASE64格式
     * @param size AES key 的长度
     *
     * @return
     * @throws GeneralSecurityException
     * @throws IllegalArgumentException
     */
    public static String genAesKeyString(int size) throws GeneralSecurityException {

        // The raw key bytes are Base64-encoded, so a 16-byte key becomes 24 characters ending in
        // "==".
        return new String(StringUtils.base64Encode(genAesKey(size)), Constants.DEFAULT_CHARSET_ENCODING);
    }

    /**
     * AES 算法key（密钥）生成
     * @param size AES key 的长度
     *
     * @return key 的字节数据
     * @throws GeneralSecurityException
     */
    public static byte[] genAesKey(int size) throws GeneralSecurityException {

        KeyGenerator kg = KeyGenerator.getInstance(Constants.KEY_ALGORITHM_AES);

        // For AES, KeyGenerator accepts 128, 192 or 256; any other size throws
        // InvalidParameterException at this call.
        kg.init(size);

        SecretKey secretKey = kg.generateKey();

        // The encoded key is size/8 raw bytes; for example, 128 bits gives 16 bytes.
        return secretKey.getEncoded();
    }


    private static Key byte2AESKey(byte[] keyByte) throws GeneralSecurityException {
        // SecretKeySpec accepts any non-empty length and throws IllegalArgumentException on null
        // or empty. An AES cipher only takes 16, 24 or 32 bytes and rejects other lengths with
        // InvalidKeyException at init.
        return new SecretKeySpec(keyByte, Constants.KEY_ALGORITHM_AES);
    }

    /**
     * AES 加密数据(4个参数的)
     * @param encryptBody
     * @param encryptKey
     * @param iv 偏移量
     * @param algorithm
     * @return
     * @throws GeneralSecurityException
     */
    private static byte[] encrypt(
            byte[] encryptBody,
            byte[] encryptKey,
            byte[] iv,
            String algorithm
    ) throws GeneralSecurityException {

        Key key = byte2AESKey(encryptKey);
        // A Cipher holds state and is not thread-safe, so each call gets its own instance. This
        // keeps these static methods usable from several threads.
        Cipher cipher = Cipher.getInstance(algorithm);
        if (null == iv) {
            cipher.init(Cipher.ENCRYPT_MODE, key);
        } else {
            IvParameterSpec ivSpec = new IvParameterSpec(iv);
            cipher.init(Cipher.ENCRYPT_MODE, key, ivSpec);
        }
        return cipher.doFinal(encryptBody);
    }

    /**
     * AES 解密数据(4个参数的)
     * @param decryptBody
     * @param decryptKey
     * @param iv 偏移量
     * @param algorithm
     * @return
     * @throws GeneralSecurityException
     */
    private static byte[] decrypt(byte[] decryptBody, byte[] decryptKey, byte[] iv, String algorithm) throws GeneralSecurityException {
        Key key = byte2AESKey(decryptKey);
        // Decryption must use the same algorithm and iv choice as encrypt did, or doFinal fails or
        // returns different bytes.
        Cipher cipher = Cipher.getInstance(algorithm);
        if (null == iv) {
            cipher.init(Cipher.DECRYPT_MODE, key);
        } else {
            IvParameterSpec ivSpec = new IvParameterSpec(iv);
            cipher.init(Cipher.DECRYPT_MODE, key, ivSpec);
        }
        return cipher.doFinal(decryptBody);
    }
}
