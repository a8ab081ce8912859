/*
 * Holds shared constants: JCA algorithm and transformation names, AES and RSA key sizes, the UTF-8
 * charset the SM2 and SM4 helpers use to turn strings into bytes, the protocol prefix
 * URLUtils.assembleProtocol puts before a function name, and small lengths and indices used when
 * trimming query strings.
 */
package com.meldenix.ccd.cmblife.sdk.global;

import java.nio.charset.Charset;

/**
 * <p>常量类</p>
 */
public final class Constants {

    /**
     * RSA密钥算法.
     */
    public static final String KEY_ALGORITHM_RSA_PADDING = "RSA/ECB/PKCS1Padding";

    /**
     * RSA密钥算法(国际).
     */
    public static final String KEY_ALGORITHM_RSA = "RSA";

    /**
     * AES:加密算法,加密模式,填充方式
     */
    public static final String CIPHER_ALGORITHM_AES_ECB = "AES/ECB/PKCS5Padding";

    /**
     * AES:加密
     */
    public static final String KEY_ALGORITHM_AES = "AES";

    /**
     * 签名算法
     */
    public static final String SHA256WITHRSA_SIGNATURE_ALGORITHM = "SHA256WithRSA";

    /**
     * AES密钥宽度
     */
    public static final int KEY_SIZE_AES_128 = 128;

    /**
     * RSA密钥宽度 2048
     */
    public static final int KEY_SIZE_RSA_2048 = 2048;

    /**
     * 产品统一字符集编码
     */
    public static final Charset DEFAULT_CHARSET_ENCODING = Charset.forName("UTF-8");

    /**
     * 针对 app跳转H5 协议前缀
     */
    public static final String CMBLIFE_DEFAULT_PROTOCOL_PREFIX = "cmblife://";

    /**
     * 日期格式
     */
    public static final String DATE_FORMAT = "yyyyMMddHHmmss";

    public static final int TEXT_FORMAT_LENGTH_TWO = 2;


    /**
     * SM2Utils.verify reports a valid signature only when GeneralCrypto.verifySign returns exactly
     * this value.
     */
    public static final int VERIFY_TURE = 0;

    public static final String MESSAGE_SEPARATOR = "|";

    /**
     * 明文key的长度
     */
    public static final int PLAIN_KEY_LENGTH = 16;

    /**
     * URLUtils.mapToQueryString cuts this many characters from the end of the query string, which
     * removes the trailing "&".
     */
    public static final int SPLIT_LENGTH = 1;

    /**
     * 与密文iv等长的明文长度
     */
    public static final int PLAIN_IV_LENGTH = 16;
    /**
     * Start index of the substring that keeps the query string without its trailing "&".
     */
    public static final int READ_START_INDEX = 0;

    public static final String SM2_CMBLIFE = "SM2_CMBLIFE";

}
