/*
 * Hashes a non-empty byte array with Bouncy Castle's SM3Digest and returns the 32-byte result,
 * reporting null or empty input through SMCryptException.
 */
package com.meldenix.ccd.gct.opensdk.sm.algorithm;

import com.meldenix.ccd.gct.opensdk.sm.ErrorCode;
import com.meldenix.ccd.gct.opensdk.sm.SMCryptException;

import java.security.Provider;
import java.security.Security;

import org.bouncycastle.crypto.digests.SM3Digest;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class SM3 {

    private static final Provider PROVIDER = new BouncyCastleProvider();

    public static SM3 getInstance() {
        // Security.addProvider has no effect when a provider with the same name is already
        // installed, so repeated calls do not stack providers.
        Security.addProvider(PROVIDER);
        return new SM3();
    }

    public byte[] genDigest(byte[] msg) throws SMCryptException {
        if (msg == null) {
            throw new SMCryptException(ErrorCode.E10400);
        }
        if (msg.length <= 0) {
            throw new SMCryptException(ErrorCode.E10415);
        }

        // SM3 output is always 32 bytes, so this buffer fits doFinal exactly.
        byte[] dig = new byte[32];
        SM3Digest sm3 = new SM3Digest();
        sm3.update(msg, 0, msg.length);
        sm3.doFinal(dig, 0);
        sm3.reset();

        return dig;
    }
}
