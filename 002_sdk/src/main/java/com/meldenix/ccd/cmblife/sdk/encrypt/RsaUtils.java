package com.meldenix.ccd.cmblife.sdk.encrypt;

import com.meldenix.ccd.cmblife.sdk.global.Constants;
import com.meldenix.ccd.cmblife.sdk.global.Utils;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * 该类封装了在移动金融中所使用的RSA加密和签名/验签的功能
 */
public final class RsaUtils {

    /**
     * 签名，使用传入的签名算法进行签名
     *
     * @param signBody          待签名数据
     * @param signKey           私钥
     * @param signatureAlgorithm    签名算法
     * @return  返回数据的签名
     * @throws GeneralSecurityException
     */
    public static byte[] sign(byte[] signBody, byte[] signKey, String signatureAlgorithm) throws GeneralSecurityException {
        // signKey must be a DER PKCS#8 private key.
        PrivateKey key = byte2PrivateKey(signKey); // 秘钥转换
        Signature signature = Signature.getInstance(signatureAlgorithm);
        // 用私钥初始化
        signature.initSign(key);
        // The signature is as long as the key modulus: 256 bytes for a 2048-bit key, which is 344
        // Base64 characters.
        signature.update(signBody);
        return signature.sign();
    }

    /**
     * 签名，使用传入的签名算法进行签名
     *
     * @param signBody      待签名数据
     * @param signKey       私钥
     * @param signatureAlgorithm    签名算法
     * @return  返回base64编码的数据签名
     * @throws GeneralSecurityException
     */
    public static String sign(String signBody, String signKey, String signatureAlgorithm) throws GeneralSecurityException {
        // The verifier must turn the body into bytes with the same charset, or non-ASCII text will
        // not verify.
        byte[] sign = sign(signBody.getBytes(Constants.DEFAULT_CHARSET_ENCODING),
                Utils.base64Decode(signKey), signatureAlgorithm);
        return new String(Utils.base64Encode(sign), Constants.DEFAULT_CHARSET_ENCODING);
    }

    /**
     * 验签，使用传入验签算法进行验签
     *
     * @param verifyBody        验签数据
     * @param verifyKey         公钥
     * @param sign              签名
     * @param verifyAlgorithm   验签算法
     * @return 验签是否成功
     * @throws GeneralSecurityException
     */
    public static boolean verify(byte[] verifyBody, byte[] verifyKey, byte[] sign, String verifyAlgorithm) throws GeneralSecurityException {
        PublicKey key = byte2PublicKey(verifyKey);
        Signature signature = Signature.getInstance(verifyAlgorithm);
        // 用公钥校验
        signature.initVerify(key);
        signature.update(verifyBody);
        // A mismatch returns false. Malformed signature bytes can throw SignatureException
        // instead.
        return signature.verify(sign);
    }

    /**
     * 验签，使用传入验签算法进行验签
     *
     * @param verifyBody    验签数据
     * @param verifyKey     公钥
     * @param sign          签名
     * @param verifyAlgorithm   验签算法
     * @return  验签是否成功
     * @throws GeneralSecurityException
     */
    public static boolean verify(String verifyBody, String verifyKey, String sign, String verifyAlgorithm) throws GeneralSecurityException {
        return verify(verifyBody.getBytes(Constants.DEFAULT_CHARSET_ENCODING),
                Utils.base64Decode(verifyKey),
                Utils.base64Decode(sign),
                verifyAlgorithm);
    }

    /**
     * 使用RSA算法加密数据，加密方式为ECB模式，PKCS1Padding补码方式
     *
     * @param encryptBody   待加密数据
     * @param encryptKey    公钥
     * @return 返回加密后的密文
     * @throws GeneralSecurityException
     */
    public static byte[] encrypt(byte[] encryptBody, byte[] encryptKey) throws GeneralSecurityException {
        // If the padding is PKCS1Padding, as the Javadoc states, input is limited to the modulus
        // length minus 11 bytes: 245 bytes for a 2048-bit key. A 16-byte AES key fits.
        Cipher cipher = Cipher.getInstance(Constants.KEY_ALGORITHM_RSA_PADDING);
        PublicKey key = byte2PublicKey(encryptKey);
        cipher.init(Cipher.ENCRYPT_MODE, key);
        // The ciphertext is as long as the modulus. Random padding makes it differ between calls.
        return cipher.doFinal(encryptBody);
    }

    /**
     * 使用RSA算法加密数据，加密方式为ECB模式，PKCS1Padding补码方式
     *
     * @param encryptBody   待加密数据
     * @param encryptKey    公钥
     * @return  返回base64编码的密文
     * @throws GeneralSecurityException
     */
    public static String encrypt(String encryptBody, String encryptKey) throws GeneralSecurityException {
        byte[] body = encrypt(encryptBody.getBytes(Constants.DEFAULT_CHARSET_ENCODING),
                Utils.base64Decode(encryptKey));
        return new String(Utils.base64Encode(body), Constants.DEFAULT_CHARSET_ENCODING);
    }

    /**
     * 使用RSA算法解密数据，解密方式为ECB模式，PKCS1Padding补码方式
     *
     * @param decryptBody   密文
     * @param decryptKey    私钥
     * @return  返回明文
     * @throws GeneralSecurityException
     */
    public static byte[] decrypt(byte[] decryptBody, byte[] decryptKey) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance(Constants.KEY_ALGORITHM_RSA_PADDING);
        // The cast needs a key that includes CRT fields. Otherwise it throws ClassCastException,
        // which is not a GeneralSecurityException.
        RSAPrivateCrtKey key = (RSAPrivateCrtKey) byte2PrivateKey(decryptKey);
        cipher.init(Cipher.DECRYPT_MODE, key);
        return cipher.doFinal(decryptBody);
    }

    /**
     * 使用RSA算法解密数据，解密方式为ECB模式，PKCS1Padding补码方式
     *
     * @param decryptBody   密文
     * @param decryptKey    私钥
     * @return 返回原文
     * @throws GeneralSecurityException
     */
    public static String decrypt(String decryptBody, String decryptKey) throws GeneralSecurityException {
        byte[] body = decrypt(Utils.base64Decode(decryptBody), Utils.base64Decode(decryptKey));
        return new String(body, Constants.DEFAULT_CHARSET_ENCODING);
    }

    /**
     * 创建公钥
     *
     * @param keybyte   原始密钥
     * @return 公钥
     * @throws GeneralSecurityException
     */
    private static PublicKey byte2PublicKey(byte[] keybyte) throws GeneralSecurityException {
        // The bytes must be a DER X.509 SubjectPublicKeyInfo. Malformed bytes throw
        // InvalidKeySpecException.
        X509EncodedKeySpec x509KeySpec = new X509EncodedKeySpec(keybyte);
        KeyFactory keyFactory = KeyFactory.getInstance(Constants.KEY_ALGORITHM_RSA);
        return keyFactory.generatePublic(x509KeySpec);
    }

    /**
     * 创建私钥
     *
     * @param keybyte   原始密钥
     * @return 私钥
     * @throws GeneralSecurityException
     */
    private static PrivateKey byte2PrivateKey(byte[] keybyte) throws GeneralSecurityException {
        // The bytes must be DER PKCS#8. A bare PKCS#1 RSA private key body throws
        // InvalidKeySpecException.
        PKCS8EncodedKeySpec pkcs8KeySpec = new PKCS8EncodedKeySpec(keybyte);
        KeyFactory keyFactory = KeyFactory.getInstance(Constants.KEY_ALGORITHM_RSA);
        return keyFactory.generatePrivate(pkcs8KeySpec);
    }
}
