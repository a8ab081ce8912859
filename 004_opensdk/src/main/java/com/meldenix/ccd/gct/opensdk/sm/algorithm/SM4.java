/*
 * Encrypts and decrypts with SM4 through the JCE Cipher API using the Bouncy Castle provider, in
 * ECB, CBC, CFB, OFB and CTR modes. Each public method fixes a direction and a mode, then passes
 * to doECBCipher, which takes no iv, or to doCipher, which requires a 16-byte iv. Both check the
 * key, the input and its length before building an "SM4/<mode>/PKCS5Padding" cipher. Any failure
 * inside the JCE is wrapped as E10204 when encrypting and as E10205 when decrypting.
 */
package com.meldenix.ccd.gct.opensdk.sm.algorithm;

import com.meldenix.ccd.gct.opensdk.sm.ErrorCode;
import com.meldenix.ccd.gct.opensdk.sm.SMCryptException;

import java.security.Key;
import java.security.Provider;
import java.security.Security;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class SM4 {

    private static final Provider PROVIDER = new BouncyCastleProvider();

    /**
     * Cipher lookups pass PROVIDER directly, so encryption does not depend on where the provider
     * sits in the global provider list.
     */
    public static SM4 getInstance() {
        Security.addProvider(PROVIDER);
        return new SM4();
    }

    public byte[] sm4EncryptWithECB(byte[] key, byte[] input) throws SMCryptException {
        return doECBCipher(key, input, Cipher.ENCRYPT_MODE);
    }

    public byte[] sm4DecryptWithECB(byte[] key, byte[] input) throws SMCryptException {
        return doECBCipher(key, input, Cipher.DECRYPT_MODE);
    }

    public byte[] sm4EncryptWithCBC(byte[] key, byte[] iv, byte[] input) throws SMCryptException {
        return doCipher(key, iv, input, "CBC", Cipher.ENCRYPT_MODE);
    }

    public byte[] sm4DecryptWithCBC(byte[] key, byte[] iv, byte[] input) throws SMCryptException {
        return doCipher(key, iv, input, "CBC", Cipher.DECRYPT_MODE);
    }

    public byte[] sm4EncryptWithCFB(byte[] key, byte[] iv, byte[] input) throws SMCryptException {
        return doCipher(key, iv, input, "CFB", Cipher.ENCRYPT_MODE);
    }

    public byte[] sm4DecryptWithCFB(byte[] key, byte[] iv, byte[] input) throws SMCryptException {
        return doCipher(key, iv, input, "CFB", Cipher.DECRYPT_MODE);
    }

    public byte[] sm4EncryptWithOFB(byte[] key, byte[] iv, byte[] input) throws SMCryptException {
        return doCipher(key, iv, input, "OFB", Cipher.ENCRYPT_MODE);
    }

    public byte[] sm4DecryptWithOFB(byte[] key, byte[] iv, byte[] input) throws SMCryptException {
        return doCipher(key, iv, input, "OFB", Cipher.DECRYPT_MODE);
    }

    public byte[] sm4EncryptWithCTR(byte[] key, byte[] input) throws SMCryptException {
        // The two-argument CTR overloads use a fresh 16-byte array of zeros as the initial counter
        // block, so both directions agree on it without the caller supplying one.
        byte[] iv = new byte[16];
        return doCipher(key, iv, input, "CTR", Cipher.ENCRYPT_MODE);
    }

    public byte[] sm4DecryptWithCTR(byte[] key, byte[] input) throws SMCryptException {
        byte[] iv = new byte[16];
        return doCipher(key, iv, input, "CTR", Cipher.DECRYPT_MODE);
    }

    public byte[] sm4EncryptWithCTR(byte[] key, byte[] iv, byte[] input) throws SMCryptException {
        return doCipher(key, iv, input, "CTR", Cipher.ENCRYPT_MODE);
    }

    public byte[] sm4DecryptWithCTR(byte[] key, byte[] iv, byte[] input) throws SMCryptException {
        return doCipher(key, iv, input, "CTR", Cipher.DECRYPT_MODE);
    }

    /**
     * The key must be exactly 16 bytes; for example, a 32-byte key fails here with E10410 before
     * any cipher is created.
     */
    public byte[] doECBCipher(byte[] key, byte[] input, int operateMode) throws SMCryptException {
        if (key == null || key.length != 16) {
            throw new SMCryptException(ErrorCode.E10410);
        }
        if (input == null) {
            throw new SMCryptException(ErrorCode.E10400);
        }

        if (operateMode == Cipher.ENCRYPT_MODE) {
            // Encryption accepts any non-empty length because PKCS5Padding pads the input; 20
            // plain bytes become 32 cipher bytes.
            check(input.length > 0, ErrorCode.E10408);
        } else {
            // Padded ciphertext is always a whole number of 16-byte blocks, so decrypting 32 bytes
            // proceeds, while 20 bytes or 0 bytes fails with E10409.
            check(input.length > 0 && input.length % 16 == 0, ErrorCode.E10409);
        }

        Key secretKey = new SecretKeySpec(key, "SM4");
        try {
            Cipher cipher = Cipher.getInstance("SM4/ECB/PKCS5Padding", PROVIDER);
            cipher.init(operateMode, secretKey);
            return cipher.doFinal(input);
        } catch (Exception e) {
            if (operateMode == Cipher.ENCRYPT_MODE) {
                throw new SMCryptException(ErrorCode.E10204, e);
            }
            throw new SMCryptException(ErrorCode.E10205, e);
        }
    }


    /**
     * Checks run in this order: key, null input, null iv, input length, then iv length. A null iv
     * therefore fails with E10411 before any length check, but a wrong-length iv is reported only
     * after the input length passes.
     */
    private byte[] doCipher(byte[] key, byte[] iv, byte[] input, String mode, int operateMode) throws SMCryptException {
        if (key == null || key.length != 16) {
            throw new SMCryptException(ErrorCode.E10410);
        }
        if (input == null) {
            throw new SMCryptException(ErrorCode.E10400);
        }
        if (iv == null) {
            throw new SMCryptException(ErrorCode.E10411);
        }

        if (operateMode == Cipher.ENCRYPT_MODE) {
            if (input.length <= 0) {
                throw new SMCryptException(ErrorCode.E10408);
            }
        } else {
            // The multiple-of-16 rule applies to decryption in CFB, OFB and CTR as well, because
            // those modes are also built with PKCS5Padding here.
            if (input.length <= 0 || input.length % 16 != 0) {
                throw new SMCryptException(ErrorCode.E10409);
            }
        }

        if (iv.length != 16) {
            throw new SMCryptException(ErrorCode.E10411);
        }
        Key secretKey = new SecretKeySpec(key, "SM4");
        IvParameterSpec ivParameterSpec = new IvParameterSpec(iv);
        try {
            // The mode string comes only from this class's own callers: CBC, CFB, OFB or CTR.
            Cipher cipher = Cipher.getInstance("SM4/" + mode + "/PKCS5Padding", PROVIDER);
            cipher.init(operateMode, secretKey, ivParameterSpec);
            return cipher.doFinal(input);
        } catch (Exception e) {
            if (operateMode == Cipher.ENCRYPT_MODE) {
                throw new SMCryptException(ErrorCode.E10204, e);
            }
            throw new SMCryptException(ErrorCode.E10205, e);
        }
    }

    /**
     * Throws an SMCryptException for errorCode when isValid is false; only doECBCipher uses it.
     */
    private void check(boolean isValid, ErrorCode errorCode) throws SMCryptException {
        if (!isValid) {
            throw new SMCryptException(errorCode);
        }
    }
}
