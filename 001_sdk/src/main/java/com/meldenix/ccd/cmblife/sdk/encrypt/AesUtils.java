package com.meldenix.ccd.cmblife.sdk.encrypt;

import com.meldenix.ccd.cmblife.sdk.global.Constants;

import java.security.GeneralSecurityException;

/**
 * <p>Aes加解密算法工具类</p>
 */
@Deprecated
public final class AesUtils {

    /**
     * <p>生成AES的key</p>
     *
     * @return key
     * @throws GeneralSecurityException 抛出异常信息
     */
    public static byte[] genAesKey() throws GeneralSecurityException {
        // This deprecated class only forwards to cipher.AesUtils. Key generation here is fixed at
        // Constants.KEY_SIZE_AES_128, which is 128 bits or 16 bytes.
        return com.meldenix.ccd.cmblife.sdk.cipher.AesUtils.genAesKey(Constants.KEY_SIZE_AES_128);
    }


    /**
     * <p>生成AES的key string </p>
     *
     * @return key String
     * @throws GeneralSecurityException 抛出异常信息
     */
    public static String genAesKeyString() throws GeneralSecurityException {
        return com.meldenix.ccd.cmblife.sdk.cipher.AesUtils.genAesKeyString(Constants.KEY_SIZE_AES_128);
    }

    /**
     * <p>对内容做加密</p>
     *
     * @param encryptBody 加密内容
     * @param encryptKey  加密key
     * @return 加密结果
     * @throws GeneralSecurityException 抛出异常信息
     */
    public static byte[] encrypt(final byte[] encryptBody, final byte[] encryptKey) throws GeneralSecurityException {
        // Behaviour and exceptions are exactly those of cipher.AesUtils. This layer adds no checks
        // of its own.
        return com.meldenix.ccd.cmblife.sdk.cipher.AesUtils.encrypt(encryptBody, encryptKey);
    }

    /**
     * <p>对内容做加密</p>
     *
     * @param encryptBody 加密内容
     * @param encryptKey  加密key
     * @return 加密结果
     * @throws GeneralSecurityException 抛出异常信息
     */
    public static String encrypt(final String encryptBody, final String encryptKey) throws GeneralSecurityException {
        return com.meldenix.ccd.cmblife.sdk.cipher.AesUtils.encrypt(encryptBody, encryptKey);
    }


    /**
     * <p>对内容做解密</p>
     *
     * @param body 解密内容
     * @param key  解密key
     * @return 解密结果
     * @throws GeneralSecurityException 抛出异常信息
     */
    public static String decrypt(final String body, final String key) throws GeneralSecurityException {
        // Only String decryption is offered here. For byte arrays, call cipher.AesUtils directly.
        return com.meldenix.ccd.cmblife.sdk.cipher.AesUtils.decrypt(body, key);
    }

}
