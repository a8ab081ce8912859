/*
 * Shared values for AES and RSA cipher and key names and sizes, a SHA-256 RSA signature name, the
 * UTF-8 charset, a protocol prefix and a timestamp pattern.
 */
package com.meldenix.ccd.cmblife.sdk.global;

import java.nio.charset.Charset;

public final class Constants {
    /** AES plainSecretType */
    public static final String CIPHER_ALGORITHM_AES_ECB = "AES/ECB/PKCS5Padding";
    public static final String KEY_ALGORITHM_AES = "AES";
    public static final String SHA256WITHRSA_SIGNATURE_ALGORITHM = "SHA256WithRSA";
    public static final int KEY_SIZE_AES_128 = 128;
    public static final int KEY_SIZE_RSA_2048 = 2048;
    /** RSA plainSecretType */
    public static final String KEY_ALGORITHM_RSA = "RSA";
    public static final String KEY_ALGORITHM_RSA_PADDING = "RSA/ECB/PKCS1Padding";

    public static final Charset DEFAULT_CHARSET_ENCODING = Charset.forName("UTF-8");
    /**
     * URLUtils.assembleProtocol puts this scheme before the function name, so its result always
     * starts with it.
     */
    public static final String CMBLIFE_DEFAULT_PROTOCOL_PREFIX = "cmblife://";
    public static final String DATE_FORMAT = "yyyyMMddHHmmss";
}
