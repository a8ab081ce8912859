/*
 * Static front door to SM4 encryption, SM2 key pairs, encryption and signatures, and SM3 digests,
 * all working on byte arrays, with hex-string forms for generated IVs, symmetric keys and key
 * pairs. Every call goes through the same three algorithm objects, created once when the class
 * loads. SM4 calls are routed by a CryptoEnum mode, and a null mode falls back to CBC. The SM4 and
 * SM3 helpers report bad input and cipher failures as SMCryptException.
 */
package com.meldenix.ccd.gct.opensdk;

import com.meldenix.ccd.gct.opensdk.internal.CryptoEnum;
import com.meldenix.ccd.gct.opensdk.sm.SMCryptException;
import com.meldenix.ccd.gct.opensdk.sm.algorithm.SM2;
import com.meldenix.ccd.gct.opensdk.sm.algorithm.SM3;
import com.meldenix.ccd.gct.opensdk.sm.algorithm.SM4;
import com.meldenix.ccd.gct.opensdk.util.CommonUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Provide common crypto api.
 *
 */
public class GeneralCrypto {

    /**
     * genAsymmetricKeyStr reads the byte key-pair map with these two keys and writes its hex map
     * with the same keys, so callers can use these constants on either map.
     */
    public static final String PUBLIC_KEY = "publickey";
    public static final String PRIVATE_KEY = "privatekey";

    /**
     * The SM3 and SM4 getInstance calls also add the Bouncy Castle provider to
     * java.security.Security when this class is loaded.
     */
    private static SM2 sm2 = SM2.getInstance();
    private static SM3 sm3 = SM3.getInstance();
    private static SM4 sm4 = SM4.getInstance();

    private GeneralCrypto() {

    }

    /**
     * Use appointed SM4 Mode to encrypt (CBC when mode is null).
     */
    public static byte[] symmetricEncrypt(byte[] plain, byte[] key, byte[] iv, CryptoEnum mode) throws SMCryptException {
        // With the CBC default a 16-byte iv is still required, because SM4 rejects a null or
        // wrong-length iv in every mode except ECB.
        if (mode == null) {
            mode = CryptoEnum.GCT_SM_CBC;
        }
        switch (mode) {
            case GCT_SM_ECB:
                // ECB takes no iv, so the iv argument is ignored on this path and may be null.
                return sm4.sm4EncryptWithECB(key, plain);
            case GCT_SM_CBC:
                return sm4.sm4EncryptWithCBC(key, iv, plain);
            case GCT_SM_CFB:
                return sm4.sm4EncryptWithCFB(key, iv, plain);
            case GCT_SM_OFB:
                return sm4.sm4EncryptWithOFB(key, iv, plain);
            case GCT_SM_CTR:
                // This calls the three-argument CTR overload, so the caller's iv is used rather
                // than SM4's built-in all-zero one.
                return sm4.sm4EncryptWithCTR(key, iv, plain);
            default:
                // None of the five current constants reaches this branch; it makes any constant
                // added later behave as CBC.
                return sm4.sm4EncryptWithCBC(key, iv, plain);
        }
    }

    /**
     * Use appointed SM4 Mode to decrypt (CBC when mode is null).
     */
    public static byte[] symmetricDecrypt(byte[] cipher, byte[] key, byte[] iv, CryptoEnum mode) throws SMCryptException {
        // Decryption succeeds only with the same key, iv and mode used to encrypt; a null mode
        // again means CBC.
        if (mode == null) {
            mode = CryptoEnum.GCT_SM_CBC;
        }
        switch (mode) {
            case GCT_SM_ECB:
                return sm4.sm4DecryptWithECB(key, cipher);
            case GCT_SM_CBC:
                return sm4.sm4DecryptWithCBC(key, iv, cipher);
            case GCT_SM_CFB:
                return sm4.sm4DecryptWithCFB(key, iv, cipher);
            case GCT_SM_OFB:
                return sm4.sm4DecryptWithOFB(key, iv, cipher);
            case GCT_SM_CTR:
                return sm4.sm4DecryptWithCTR(key, iv, cipher);
            default:
                return sm4.sm4DecryptWithCBC(key, iv, cipher);
        }
    }

    /**
     * Generate 16-Byte Random Iv.
     */
    public static byte[] genIv() throws SMCryptException {
        // Sixteen bytes matches the iv length that SM4 accepts for CBC, CFB, OFB and CTR.
        return CommonUtil.randomBytes(16);
    }

    /**
     * Generate 16-Byte Random Iv String(32-Hex format).
     */
    public static String genIvStr() throws SMCryptException {
        byte[] iv = genIv();
        return CommonUtil.byteArrayToHexString(iv);
    }

    /**
     * Generate 128-bit Random SecKey Byte.
     */
    public static byte[] genSymmetricKey() throws SMCryptException {
        // Sixteen bytes is the only key length SM4 accepts; any other length fails with E10410.
        return CommonUtil.randomBytes(16);
    }

    /**
     * Generate 128-bit Random SecKey(32-Hex format).
     */
    public static String genSymmetricKeyStr() throws SMCryptException {
        byte[] secKey = genSymmetricKey();
        return CommonUtil.byteArrayToHexString(secKey);
    }

    /**
     * SM2 Encrypt.
     */
    public static byte[] asymmetricEncrypt(byte[] plain, byte[] publicKey) throws SMCryptException {
        // The arguments are passed to SM2 in reverse order, key first.
        return sm2.asymmetricEncrypt(publicKey, plain);
    }

    /**
     * SM2 Decrypt.
     */
    public static byte[] asymmetricDecrypt(byte[] cipher, byte[] privateKey) throws SMCryptException {
        return sm2.asymmetricDecrypt(privateKey, cipher);
    }

    /**
     * Generate SM2 Key Pair.
     */
    public static Map<String, byte[]> genAsymmetricKey() {
        return sm2.sm2KeyGen();
    }

    /**
     * Generate SM2 Key Pair String.
     */
    public static Map<String, String> genAsymmetricKeyStr() throws SMCryptException {
        Map<String, byte[]> map = genAsymmetricKey();
        // Both halves of the pair are hex-encoded into a new map that uses the same key names.
        String publicKey = CommonUtil.byteArrayToHexString(map.get(PUBLIC_KEY));
        String privateKey = CommonUtil.byteArrayToHexString(map.get(PRIVATE_KEY));

        Map<String, String> result = new HashMap<>();
        result.put(PUBLIC_KEY, publicKey);
        result.put(PRIVATE_KEY, privateKey);

        return result;
    }

    /**
     * SM2 SIGN.
     */
    public static byte[] sign(byte[] msg, byte[] privateKey) throws SMCryptException {
        return sm2.sm2SignWithSM3ASN1(privateKey, msg);
    }

    /**
     * SM2 VERIFY.
     */
    public static int verifySign(byte[] msg, byte[] signature, byte[] publicKey) throws SMCryptException {
        // The int result from SM2 is returned unchanged.
        return sm2.sm2VerifyWithSM3ASN1(publicKey, msg, signature);
    }

    /**
     * SM3 Digest.
     */
    public static byte[] genDigest(byte[] msg) throws SMCryptException {
        // SM3 rejects a null or empty msg and returns a 32-byte digest.
        return sm3.genDigest(msg);
    }
}
