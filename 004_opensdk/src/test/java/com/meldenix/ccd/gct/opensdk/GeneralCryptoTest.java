/*
 * Checks GeneralCrypto's SM4, SM2 and SM3 operations and CommonUtil's hex helpers. It covers round
 * trips in every SM4 mode, fixed expected outputs for SM4 ECB and SM3, and the byte layout of SM2
 * keys, ciphertexts and signatures. It also checks the numeric codes of SMCryptException for bad
 * input. The SM2 ciphertext is decrypted with a bare Bouncy Castle engine as well, which ties
 * GeneralCrypto's output to the C1C3C2 layout.
 */
package com.meldenix.ccd.gct.opensdk;

import com.meldenix.ccd.gct.opensdk.internal.CryptoEnum;
import com.meldenix.ccd.gct.opensdk.sm.SMCryptException;
import com.meldenix.ccd.gct.opensdk.util.CommonUtil;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;

import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.crypto.engines.SM2Engine;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.junit.Test;
import org.junit.function.ThrowingRunnable;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;

public class GeneralCryptoTest {

    /**
     * This is 38 UTF-8 bytes, since each of the two Chinese characters takes 3. That is more than
     * two 16-byte blocks and not a multiple of 16.
     */
    private static final byte[] PLAIN = "国密 SM4 text, longer than one block".getBytes(StandardCharsets.UTF_8);

    @Test
    public void sm4RoundTripsInEveryModeAndCbcWhenNull() throws Exception {
        byte[] key = GeneralCrypto.genSymmetricKey();
        byte[] iv = GeneralCrypto.genIv();
        for (CryptoEnum mode : CryptoEnum.values()) {
            byte[] cipher = GeneralCrypto.symmetricEncrypt(PLAIN, key, iv, mode);
            // Every mode must give a whole number of 16-byte blocks, so the 38 bytes come out
            // padded.
            assertEquals(mode.name(), 0, cipher.length % 16);
            // The ciphertext must not start with the plaintext unchanged.
            assertFalse(Arrays.equals(PLAIN, Arrays.copyOf(cipher, PLAIN.length)));
            assertArrayEquals(mode.name(), PLAIN, GeneralCrypto.symmetricDecrypt(cipher, key, iv, mode));
        }
        byte[] cipher = GeneralCrypto.symmetricEncrypt(PLAIN, key, iv, null);
        // A null mode gives byte for byte the CBC result for the same key and IV.
        assertArrayEquals(GeneralCrypto.symmetricEncrypt(PLAIN, key, iv, CryptoEnum.GCT_SM_CBC), cipher);
        assertArrayEquals(PLAIN, GeneralCrypto.symmetricDecrypt(cipher, key, iv, null));
    }

    @Test
    public void sm4EcbMatchesTheStandardExample() throws Exception {
        byte[] block = CommonUtil.hexStringToByteArray("0123456789abcdeffedcba9876543210");
        // ECB needs no IV, so null is passed; the key and the single input block are the same 16
        // bytes.
        byte[] cipher = GeneralCrypto.symmetricEncrypt(block, block, null, CryptoEnum.GCT_SM_ECB);
        // Only the first 16 bytes are compared, because the output may also hold a padding block.
        assertEquals("681edf34d206965e86b3e94f536e4246",
                CommonUtil.byteArrayToHexString(Arrays.copyOf(cipher, 16)));
    }

    @Test
    public void keyAndIvAreSixteenRandomBytes() throws Exception {
        assertEquals(16, GeneralCrypto.genSymmetricKey().length);
        assertEquals(16, GeneralCrypto.genIv().length);
        // 16 key bytes written as hex make 32 characters.
        assertEquals(32, GeneralCrypto.genSymmetricKeyStr().length());
        // The two IV strings differ, showing that each call draws fresh random bytes.
        assertNotEquals(GeneralCrypto.genIvStr(), GeneralCrypto.genIvStr());
    }

    @Test
    public void sm2KeyPairHasUncompressedPointAndScalar() throws Exception {
        Map<String, String> keys = GeneralCrypto.genAsymmetricKeyStr();
        // 130 hex characters are the 65-byte uncompressed point, whose first byte is 04; 64
        // characters are the 32-byte scalar.
        assertEquals(130, keys.get(GeneralCrypto.PUBLIC_KEY).length());
        assertEquals("04", keys.get(GeneralCrypto.PUBLIC_KEY).substring(0, 2));
        assertEquals(64, keys.get(GeneralCrypto.PRIVATE_KEY).length());
    }

    @Test
    public void sm2EncryptsInC1C3C2Order() throws Exception {
        Map<String, byte[]> keys = GeneralCrypto.genAsymmetricKey();
        byte[] cipher = GeneralCrypto.asymmetricEncrypt(PLAIN, keys.get(GeneralCrypto.PUBLIC_KEY));
        // The length is the 65-byte C1 plus the 32-byte C3 plus the 38-byte body, 135 bytes in
        // all.
        assertEquals(65 + 32 + PLAIN.length, cipher.length);
        assertArrayEquals(PLAIN, GeneralCrypto.asymmetricDecrypt(cipher, keys.get(GeneralCrypto.PRIVATE_KEY)));

        SM2Engine engine = new SM2Engine(SM2Engine.Mode.C1C3C2);
        engine.init(false, new ECPrivateKeyParameters(new BigInteger(1, keys.get(GeneralCrypto.PRIVATE_KEY)),
                new ECDomainParameters(GMNamedCurves.getByName("sm2p256v1"))));
        // A plain engine in C1C3C2 mode decrypts the output, so nothing is added around the raw
        // SM2 ciphertext.
        assertArrayEquals(PLAIN, engine.processBlock(cipher, 0, cipher.length));
    }

    @Test
    public void sm2SignatureVerifiesOnlyForItsMessage() throws Exception {
        Map<String, byte[]> keys = GeneralCrypto.genAsymmetricKey();
        byte[] publicKey = keys.get(GeneralCrypto.PUBLIC_KEY);
        byte[] sign = GeneralCrypto.sign(PLAIN, keys.get(GeneralCrypto.PRIVATE_KEY));
        // 0x30 is the DER SEQUENCE tag that opens an encoded signature.
        assertEquals(0x30, sign[0]);
        // verifySign returns 0 on a match and a non-zero value for another message or a garbled
        // signature, without throwing.
        assertEquals(0, GeneralCrypto.verifySign(PLAIN, sign, publicKey));
        assertNotEquals(0, GeneralCrypto.verifySign(Arrays.copyOf(PLAIN, 3), sign, publicKey));
        assertNotEquals(0, GeneralCrypto.verifySign(PLAIN, new byte[]{1, 2, 3}, publicKey));
    }

    @Test
    public void sm3DigestMatchesTheStandardExample() throws Exception {
        // The SM3 digest of the UTF-8 bytes of abc is compared with a fixed lowercase hex value.
        assertEquals("66c7f0f462eeedd9d1f2d46bdc10e4e24167c4875cf2f7a2297da02b8f4ba8e0",
                CommonUtil.byteArrayToHexString(GeneralCrypto.genDigest(CommonUtil.getUtf8Bytes("abc"))));
    }

    @Test
    public void hexRoundTrips() throws Exception {
        byte[] bytes = {0, 1, 0x7f, (byte) 0x80, (byte) 0xab, (byte) 0xff};
        // Output is lowercase, and bytes of 0x80 and above print without a sign.
        assertEquals("00017f80abff", CommonUtil.byteArrayToHexString(bytes));
        // Parsing accepts both upper and lower case.
        assertArrayEquals(bytes, CommonUtil.hexStringToByteArray("00017F80abFF"));
    }

    @Test
    public void badInputIsRefusedWithItsCode() throws Exception {
        byte[] key = GeneralCrypto.genSymmetricKey();
        byte[] iv = GeneralCrypto.genIv();
        // A 15-byte key gives 10410; a null mode means CBC.
        assertEquals(10410, codeOf(() -> GeneralCrypto.symmetricEncrypt(PLAIN, new byte[15], iv, null)));
        // 20 cipher bytes are not a whole number of blocks, which gives 10409 in both CBC and ECB.
        assertEquals(10409, codeOf(() -> GeneralCrypto.symmetricDecrypt(new byte[20], key, iv, null)));
        assertEquals(10409, codeOf(() -> GeneralCrypto.symmetricDecrypt(new byte[20], key, null, CryptoEnum.GCT_SM_ECB)));
        // A 31-byte private key fails the length check and gives 10410.
        assertEquals(10410, codeOf(() -> GeneralCrypto.sign(PLAIN, new byte[31])));
        assertEquals(10410, codeOf(() -> GeneralCrypto.asymmetricEncrypt(PLAIN, new byte[65])));
        byte[] privateKey = GeneralCrypto.genAsymmetricKey().get(GeneralCrypto.PRIVATE_KEY);
        // Malformed ciphertext fails decryption with 10205.
        assertEquals(10205, codeOf(() -> GeneralCrypto.asymmetricDecrypt(new byte[100], privateKey)));
        // An odd length and non-hex characters both give -9005.
        assertEquals(-9005, codeOf(() -> CommonUtil.hexStringToByteArray("abc")));
        assertEquals(-9005, codeOf(() -> CommonUtil.hexStringToByteArray("0x12")));
    }

    private static int codeOf(ThrowingRunnable call) {
        // Returns the code of the expected SMCryptException; assertThrows fails the test if
        // nothing or another type is thrown.
        return assertThrows(SMCryptException.class, call).getErrorCode();
    }
}
