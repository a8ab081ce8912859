package com.meldenix.ccd.cmblife.sdk.cipher;

import com.meldenix.ccd.cmblife.sdk.encode.Base64;
import com.meldenix.ccd.cmblife.sdk.global.Constants;
import com.meldenix.ccd.cmblife.sdk.global.StringUtils;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;

/**
 * @ClassName: RsaUtils  签名(算法由调用方指定), 默认密钥长度2048, RSA/ECB/PKCS1Padding 加解密, 字符串接口输出为base64格式密文
 * @Description: 签名  加解密
 */
public final class RsaUtils {

    /**
     * 签名
     *
     * @param signBody 签名体
     * @param signKey  签名私钥
     * @param signatureAlgorithm 签名算法
     *
     * @return 签名字节数据
     * @throws GeneralSecurityException
     * @throws IllegalArgumentException
     */
    public static byte[] sign(
            byte[] signBody, byte[] signKey, String signatureAlgorithm
    ) throws GeneralSecurityException {

        // signKey must be PKCS#8 bytes, the form genKeyPair returns under "privateKey"; otherwise
        // generatePrivate throws InvalidKeySpecException.
        PrivateKey key = byte2PrivateKey(signKey);
        Signature signature = Signature.getInstance(signatureAlgorithm);
        signature.initSign(key);
        signature.update(signBody);

        // An RSA signature is as long as the modulus: 256 bytes for a 2048-bit key, or 344
        // characters once Base64-encoded.
        return signature.sign();
    }

    /**
     * 签名
     *
     * @param signBody 签名体
     * @param signKey  签名私钥 Base64格式
     * @param signatureAlgorithm 签名算法
     *
     * @return Base64格式的签名
     * @throws GeneralSecurityException
     * @throws IllegalArgumentException
     */
    public static String sign(
            String signBody,
            String signKey,
            String signatureAlgorithm
    ) throws GeneralSecurityException {

        // The body text becomes bytes through the default charset constant. The verifier must
        // encode the same text with the same charset, or verification fails.
        byte[] sign = sign(
                signBody.getBytes(Constants.DEFAULT_CHARSET_ENCODING),
                StringUtils.base64Decode(signKey),
                signatureAlgorithm
        );

        return new String(StringUtils.base64Encode(sign), Constants.DEFAULT_CHARSET_ENCODING);
    }

    /**
     * 用公钥验签(数据如果有变化验签不通过)
     *
     * @param verifyBody 数据体
     * @param verifyKey  公钥
     * @param sign       签名
     *
     * @return
     * @throws GeneralSecurityException
     * @throws IllegalArgumentException
     */
    public static boolean verify(
            byte[] verifyBody,
            byte[] verifyKey,
            byte[] sign,
            String verifyAlgorithm
    ) throws GeneralSecurityException {

        // verifyKey must be X.509-encoded public key bytes, the form genKeyPair returns under
        // "publicKey".
        PublicKey key = byte2PublicKey(verifyKey);
        Signature signature = Signature.getInstance(verifyAlgorithm);
        signature.initVerify(key);
        signature.update(verifyBody);

        // false means the data or signature does not match. A signature of the wrong length or
        // encoding makes verify throw SignatureException instead.
        return signature.verify(sign);
    }

    /**
     * 用公钥验签(数据如果有变化验签不通过)
     *
     * @param verifyBody 数据体
     * @param verifyKey  公钥 Base64格式
     * @param sign       签名 Base64格式
     *
     * @return
     * @throws GeneralSecurityException
     * @throws IllegalArgumentException
     */
    public static boolean verify(
            String verifyBody,
            String verifyKey,
            String sign,
            String verifyAlgorithm
    ) throws GeneralSecurityException {

        return verify(
                verifyBody.getBytes(Constants.DEFAULT_CHARSET_ENCODING),
                StringUtils.base64Decode(verifyKey),
                StringUtils.base64Decode(sign),
                verifyAlgorithm
        );
    }

    /**
     * 加密
     *
     * @param encryptBody 待加密内容
     * @param encryptKey  加密公钥
     *
     * @return
     * @throws GeneralSecurityException
     * @throws IllegalArgumentException
     */
    public static byte[] encrypt(
            byte[] encryptBody,
            byte[] encryptKey
    ) throws GeneralSecurityException {

        // Under PKCS#1 v1.5 padding the input may be at most the modulus bytes minus 11, which is
        // 245 bytes for a 2048-bit key. A 16-byte AES key fits, but longer text makes doFinal
        // throw.
        Cipher cipher = Cipher.getInstance(Constants.KEY_ALGORITHM_RSA_PADDING);
        PublicKey key = byte2PublicKey(encryptKey);
        cipher.init(Cipher.ENCRYPT_MODE, key);

        return cipher.doFinal(encryptBody);
    }

    /**
     * 加密
     *
     * @param encryptBody 待加密内容
     * @param encryptKey  加密公钥
     *
     * @return
     * @throws GeneralSecurityException
     * @throws IllegalArgumentException
     */
    public static String encrypt(
            String encryptBody,
            String encryptKey
    ) throws GeneralSecurityException {

        byte[] body = encrypt(
                encryptBody.getBytes(Constants.DEFAULT_CHARSET_ENCODING),
                StringUtils.base64Decode(encryptKey)
        );

        return new String(StringUtils.base64Encode(body), Constants.DEFAULT_CHARSET_ENCODING);
    }

    /**
     * 解密
     *
     * @param decryptBody 待解密内容
     * @param decryptKey  解密私钥
     *
     * @return
     * @throws GeneralSecurityException
     * @throws IllegalArgumentException
     */
    public static byte[] decrypt(
            byte[] decryptBody,
            byte[] decryptKey
    ) throws GeneralSecurityException {

        Cipher cipher = Cipher.getInstance(Constants.KEY_ALGORITHM_RSA_PADDING);
        // The cast requires a CRT private key; a private key of any other kind throws
        // ClassCastException here.
        RSAPrivateCrtKey key = (RSAPrivateCrtKey) byte2PrivateKey(decryptKey);
        cipher.init(Cipher.DECRYPT_MODE, key);

        return cipher.doFinal(decryptBody);
    }

    /**
     * 解密
     *
     * @param decryptBody 待解密内容
     * @param decryptKey  解密私钥
     *
     * @return
     * @throws GeneralSecurityException
     * @throws IllegalArgumentException
     */
    public static String decrypt(
            String decryptBody,
            String decryptKey
    ) throws GeneralSecurityException {

        byte[] body = decrypt(
                StringUtils.base64Decode(decryptBody),
                StringUtils.base64Decode(decryptKey)
        );

        return new String(body, Constants.DEFAULT_CHARSET_ENCODING);
    }

    /**
     * 生成秘钥对 (长度 2048)
     *
     * @return Map的Key-Value:
     * 1)privateKey=PKCS#8私钥体，用于签名；
     * 2)publicKey=X509公钥体，用于验签.
     * BASE64格式返回！
     * @throws NoSuchAlgorithmException
     */
    public static Map<String, String> genKeyPair() throws NoSuchAlgorithmException {
        return genKeyPair(Constants.KEY_SIZE_RSA_2048);
    }

    /**
     * 生成秘钥对
     *
     * @param len 加密长度
     *
     * @return Map的Key-Value:
     * 1)privateKey=PKCS#8私钥体，用于签名；
     * 2)publicKey=X509公钥体，用于验签.
     * BASE64格式返回！
     * @throws NoSuchAlgorithmException
     */
    public static Map<String, String> genKeyPair(int len) throws NoSuchAlgorithmException {
        KeyPairGenerator keyPairGen = KeyPairGenerator.getInstance(Constants.KEY_ALGORITHM_RSA);

        keyPairGen.initialize(len);
        KeyPair keyPair = keyPairGen.generateKeyPair();
        PublicKey publicKey = keyPair.getPublic();
        PrivateKey privateKey = keyPair.getPrivate();

        Map<String, String> keyPairMap = new HashMap<String, String>();
        // getEncoded gives X.509 for the public key and PKCS#8 for the private key. These are the
        // formats byte2PublicKey and byte2PrivateKey parse, so the strings can be passed back
        // after Base64 decoding.
        keyPairMap.put("publicKey", Base64.encodeBase64String(publicKey.getEncoded()));
        keyPairMap.put("privateKey", Base64.encodeBase64String(privateKey.getEncoded()));

        return keyPairMap;
    }

    /**
     * 由X509编码字节生成公钥
     */
    private static PublicKey byte2PublicKey(byte[] keybyte) throws GeneralSecurityException {

        X509EncodedKeySpec x509KeySpec = new X509EncodedKeySpec(keybyte);
        KeyFactory keyFactory = KeyFactory.getInstance(Constants.KEY_ALGORITHM_RSA);

        return keyFactory.generatePublic(x509KeySpec);
    }

    /**
     * 由PKCS#8编码字节生成私钥
     */
    private static PrivateKey byte2PrivateKey(byte[] keybyte) throws GeneralSecurityException {
        PKCS8EncodedKeySpec pkcs8KeySpec = new PKCS8EncodedKeySpec(keybyte);
        KeyFactory keyFactory = KeyFactory.getInstance(Constants.KEY_ALGORITHM_RSA);
        return keyFactory.generatePrivate(pkcs8KeySpec);
    }
}
