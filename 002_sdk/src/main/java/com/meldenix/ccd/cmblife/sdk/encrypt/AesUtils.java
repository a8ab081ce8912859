package com.meldenix.ccd.cmblife.sdk.encrypt;

import com.meldenix.ccd.cmblife.sdk.global.Constants;
import com.meldenix.ccd.cmblife.sdk.global.Utils;

import java.security.GeneralSecurityException;
import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 *  该类封装了在移动金融中所使用的AES加密的功能
 */
public final class AesUtils {

    /**
     * 使用AES算法进行加密，加密算法为ECB模式，PKCS5Padding补码方式
     *
     * @param encryptBody   待加密的主体
     * @param encryptKey    加密密钥，不能为空
     * @return  返回加密后的主体
     * @throws GeneralSecurityException
     */
    public static byte[] encrypt(byte[] encryptBody, byte[] encryptKey) throws GeneralSecurityException {
        // A null iv selects the init path without IvParameterSpec. The mode and padding come from
        // the constant.
        return encrypt(encryptBody, encryptKey, null, Constants.CIPHER_ALGORITHM_AES_ECB);
    }

    /**
     * 使用AES算法进行加密，加密算法为ECB模式，PKCS5Padding补码方式
     *
     * @param encryptBody   待加密的主体
     * @param encryptKey    加密密钥，不能为空
     * @return  返回base64编码后的加密数据
     * @throws GeneralSecurityException
     */
    public static String encrypt(String encryptBody, String encryptKey) throws GeneralSecurityException {
        // The key string is the Base64 of the raw key bytes, the same form genAesKeyString
        // returns.
        byte[] body = encrypt(encryptBody.getBytes(Constants.DEFAULT_CHARSET_ENCODING),
                Utils.base64Decode(encryptKey));
        return new String(Utils.base64Encode(body), Constants.DEFAULT_CHARSET_ENCODING);
    }

    /**
     * 使用AES算法进行解密，解密算法为ECB模式，PKCS5Padding补码方式
     *
     * @param encrypted 待解密的数据
     * @param keyByte   解密密钥，不能为空
     * @return  返回数据的明文
     * @throws GeneralSecurityException
     */
    public static byte[] decrypt(byte[] encrypted, byte[] keyByte) throws GeneralSecurityException {
        return decrypt(encrypted, keyByte, null, Constants.CIPHER_ALGORITHM_AES_ECB);
    }

    /**
     * 使用AES算法进行解密，解密算法为ECB模式，PKCS5Padding补码方式
     *
     * @param body 待解密的数据
     * @param key   解密密钥，不能为空
     * @return  返回数据的明文
     * @throws GeneralSecurityException
     */
    public static String decrypt(String body, String key) throws GeneralSecurityException {
        byte[] decryptBody = decrypt(Utils.base64Decode(body), Utils.base64Decode(key));
        return new String(decryptBody, Constants.DEFAULT_CHARSET_ENCODING);
    }

    /**
     * 生成128位的AES密钥
     *
     * @return  返回base64编码后的密钥
     * @throws GeneralSecurityException
     */
    public static String genAesKeyString() throws GeneralSecurityException {
        return genAesKeyString(Constants.KEY_SIZE_AES_128);
    }

    /**
     * 生成128位的AES密钥，返回密钥明文
     *
     * @return  返回秘钥明文
     * @throws GeneralSecurityException
     */
    public static byte[] genAesKey() throws GeneralSecurityException {
        return genAesKey(Constants.KEY_SIZE_AES_128);
    }

    /**
     * 生成指定长度的AES密钥
     *
     * @param size 给定得AES密钥长度
     * @return  返回base64编码后的密钥
     * @throws GeneralSecurityException
     */
    public static String genAesKeyString(int size) throws GeneralSecurityException {
        return new String(Utils.base64Encode(genAesKey(size)), Constants.DEFAULT_CHARSET_ENCODING);
    }

    /**
     * 生成指定长度的AES密钥
     *
     * @param size 给定得AES密钥长度
     * @return  返回秘钥明文
     * @throws GeneralSecurityException
     */
    public static byte[] genAesKey(int size) throws GeneralSecurityException {
        // 创建密钥
        KeyGenerator kg = KeyGenerator.getInstance(Constants.KEY_ALGORITHM_AES);
        // The size must be one the AES provider accepts (128, 192 or 256). Any other size throws
        // InvalidParameterException, which is unchecked.
        kg.init(size); // 设置密钥长度
        SecretKey secretKey = kg.generateKey();
        // 128 bits gives 16 raw bytes, whose Base64 is 24 characters ending in "==".
        return secretKey.getEncoded();
    }

    /**
     * 密钥转换
     *
     * @param keyByte   原始密钥
     * @return AES密钥
     * @throws GeneralSecurityException
     */
    private static Key byte2AESKey(byte[] keyByte) throws GeneralSecurityException {
        // SecretKeySpec throws IllegalArgumentException on a null or empty array. A wrong key
        // length only fails later, at cipher.init, with InvalidKeyException.
        return new SecretKeySpec(keyByte, Constants.KEY_ALGORITHM_AES);
    }
    /**
     * 加密处理
     *
     * @param encryptBody   待加密数据
     * @param encryptKey    加密密钥
     * @param iv            向量，当加密算法为CBC方式时，需传入该参数
     * @param algorithm     加密算法的算法名称以及补码方式
     * @return 密文
     * @throws GeneralSecurityException
     */
    private static byte[] encrypt(byte[] encryptBody, byte[] encryptKey, byte[] iv, String algorithm) throws GeneralSecurityException {
        Key key = byte2AESKey(encryptKey); // 秘钥转换
        Cipher cipher = Cipher.getInstance(algorithm);
        // The returned bytes hold only ciphertext, so a mode that needs an IV must be given the
        // same iv here and in decrypt.
        if (iv == null) {
            cipher.init(Cipher.ENCRYPT_MODE, key);
        } else {
            // 偏移量
            IvParameterSpec ivSpec = new IvParameterSpec(iv);
            cipher.init(Cipher.ENCRYPT_MODE, key, ivSpec);
        }
        // With PKCS5Padding the output rounds up to the next 16-byte block: 20 bytes in gives 32
        // out, and 16 in gives 32.
        return cipher.doFinal(encryptBody); // 返回密文
    }

    /**
     * 解密处理
     *
     * @param decryptBody   待解密数据
     * @param decryptKey    解密密钥
     * @param iv            向量，当加密算法为CBC方式时需传入该参数
     * @param algorithm     加密算法的算法名称以及补码方式
     * @return 明文
     * @throws GeneralSecurityException
     */
    private static byte[] decrypt(byte[] decryptBody, byte[] decryptKey, byte[] iv, String algorithm) throws GeneralSecurityException {
        Key key = byte2AESKey(decryptKey); // 秘钥转换
        Cipher cipher = Cipher.getInstance(algorithm);
        if (iv == null) {
            cipher.init(Cipher.DECRYPT_MODE, key);
        } else {
            // 偏移量
            IvParameterSpec ivSpec = new IvParameterSpec(iv);
            cipher.init(Cipher.DECRYPT_MODE, key, ivSpec);
        }
        // A wrong key or damaged input usually shows up here as BadPaddingException or
        // IllegalBlockSizeException.
        return cipher.doFinal(decryptBody);
    }
}
