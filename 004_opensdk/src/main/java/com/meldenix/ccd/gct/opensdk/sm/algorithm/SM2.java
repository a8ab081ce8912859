/*
 * Wraps Bouncy Castle's lightweight SM2 API on the sm2p256v1 curve for key generation, encryption,
 * decryption, signing and verification. Keys travel as raw bytes: the public key is the 65-byte
 * uncompressed point and the private key is a 32-byte scalar. toPublicKey and toPrivateKey convert
 * them back to Bouncy Castle parameters before every operation. The curve and domain are built
 * once in static fields and shared by all instances, while each call makes its own engine or
 * signer. Failures surface as SMCryptException carrying an ErrorCode.
 */
package com.meldenix.ccd.gct.opensdk.sm.algorithm;

import com.meldenix.ccd.gct.opensdk.GeneralCrypto;
import com.meldenix.ccd.gct.opensdk.sm.ErrorCode;
import com.meldenix.ccd.gct.opensdk.sm.SMCryptException;

import java.math.BigInteger;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.util.HashMap;
import java.util.Map;

import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.AsymmetricCipherKeyPair;
import org.bouncycastle.crypto.CipherParameters;
import org.bouncycastle.crypto.engines.SM2Engine;
import org.bouncycastle.crypto.generators.ECKeyPairGenerator;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECKeyGenerationParameters;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.signers.SM2Signer;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.util.BigIntegers;

public class SM2 {

    private static final Provider PROVIDER = new BouncyCastleProvider();

    /**
     * The named curve is looked up once; DOMAIN below wraps the same parameters for key generation
     * and key conversion.
     */
    private static final X9ECParameters CURVE = GMNamedCurves.getByName("sm2p256v1");

    private static final ECDomainParameters DOMAIN = new ECDomainParameters(CURVE);

    public static SM2 getInstance() {
        // Security.addProvider does nothing and returns -1 when a provider of the same name is
        // already installed, so repeated calls register it only once.
        Security.addProvider(PROVIDER);
        return new SM2();
    }

    public Map<String, byte[]> sm2KeyGen() {
        ECKeyPairGenerator generator = new ECKeyPairGenerator();
        generator.init(new ECKeyGenerationParameters(DOMAIN, new SecureRandom()));
        AsymmetricCipherKeyPair keyPair = generator.generateKeyPair();
        ECPublicKeyParameters publicKey = (ECPublicKeyParameters) keyPair.getPublic();
        ECPrivateKeyParameters privateKey = (ECPrivateKeyParameters) keyPair.getPrivate();

        Map<String, byte[]> result = new HashMap<>();
        // false selects the uncompressed encoding: 0x04 followed by X and Y, 65 bytes in all.
        result.put(GeneralCrypto.PUBLIC_KEY, publicKey.getQ().getEncoded(false));
        // Left-pads the scalar to exactly 32 bytes, matching the length toPrivateKey demands even
        // when d has leading zero bytes.
        result.put(GeneralCrypto.PRIVATE_KEY, BigIntegers.asUnsignedByteArray(32, privateKey.getD()));
        return result;
    }

    public byte[] asymmetricEncrypt(byte[] publicKey, byte[] plain) throws SMCryptException {
        // The key is converted before the input checks, so a bad key reports E10410 even when
        // plain is null.
        ECPublicKeyParameters key = toPublicKey(publicKey);
        if (plain == null) {
            throw new SMCryptException(ErrorCode.E10400);
        }
        // Empty plaintext is refused with E10408 rather than passed to the engine.
        if (plain.length <= 0) {
            throw new SMCryptException(ErrorCode.E10408);
        }
        return doCipher(true, key, plain);
    }

    public byte[] asymmetricDecrypt(byte[] privateKey, byte[] cipher) throws SMCryptException {
        ECPrivateKeyParameters key = toPrivateKey(privateKey);
        if (cipher == null) {
            throw new SMCryptException(ErrorCode.E10400);
        }
        // There is no length check here; empty or malformed ciphertext fails inside the engine and
        // comes back as E10205.
        return doCipher(false, key, cipher);
    }

    public byte[] sm2SignWithSM3ASN1(byte[] privateKey, byte[] msg) throws SMCryptException {
        ECPrivateKeyParameters key = toPrivateKey(privateKey);
        if (msg == null) {
            throw new SMCryptException(ErrorCode.E10400);
        }
        try {
            SM2Signer signer = new SM2Signer();
            signer.init(true, key);
            signer.update(msg, 0, msg.length);
            // With no user ID given, the signer uses its default ID with SM3. It returns the DER
            // encoding of r and s, which starts with 0x30.
            return signer.generateSignature();
        } catch (Exception e) {
            throw new SMCryptException(ErrorCode.E10206, e);
        }
    }

    /**
     * Returns 0 when the signature matches, 1 when it does not.
     */
    public int sm2VerifyWithSM3ASN1(byte[] publicKey, byte[] msg, byte[] signature) throws SMCryptException {
        ECPublicKeyParameters key = toPublicKey(publicKey);
        if (msg == null || signature == null) {
            throw new SMCryptException(ErrorCode.E10400);
        }
        SM2Signer signer = new SM2Signer();
        signer.init(false, key);
        signer.update(msg, 0, msg.length);
        // Only a completed check maps to 0 or 1; a bad key or null input throws before this point.
        return signer.verifySignature(signature) ? 0 : 1;
    }

    private byte[] doCipher(boolean forEncryption, CipherParameters key, byte[] input) throws SMCryptException {
        try {
            // C1C3C2 lays out the ciphertext as the 65-byte point C1, then the 32-byte SM3 hash
            // C3, then C2 with the same length as the input. For example, 38 plaintext bytes give
            // 135 bytes.
            SM2Engine engine = new SM2Engine(SM2Engine.Mode.C1C3C2);
            engine.init(forEncryption, key);
            return engine.processBlock(input, 0, input.length);
        } catch (Exception e) {
            // The direction flag picks the error code: E10204 for encryption and E10205 for
            // decryption.
            if (forEncryption) {
                throw new SMCryptException(ErrorCode.E10204, e);
            }
            throw new SMCryptException(ErrorCode.E10205, e);
        }
    }

    private ECPublicKeyParameters toPublicKey(byte[] publicKey) throws SMCryptException {
        if (publicKey == null) {
            throw new SMCryptException(ErrorCode.E10410);
        }
        try {
            // decodePoint checks the encoding against the curve and throws on bytes that are not a
            // valid point; that failure becomes E10410.
            return new ECPublicKeyParameters(CURVE.getCurve().decodePoint(publicKey), DOMAIN);
        } catch (Exception e) {
            throw new SMCryptException(ErrorCode.E10410, e);
        }
    }

    private ECPrivateKeyParameters toPrivateKey(byte[] privateKey) throws SMCryptException {
        // Exactly 32 bytes are required, so 31 or 33 bytes are refused before any conversion.
        if (privateKey == null || privateKey.length != 32) {
            throw new SMCryptException(ErrorCode.E10410);
        }
        try {
            // Signum 1 reads the bytes as an unsigned big-endian number, so a leading byte of 0x80
            // or more does not make d negative.
            return new ECPrivateKeyParameters(new BigInteger(1, privateKey), DOMAIN);
        } catch (Exception e) {
            throw new SMCryptException(ErrorCode.E10410, e);
        }
    }
}
