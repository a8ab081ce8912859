package com.meldenix.ccd.cmblife.sdk.global;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Base64;

/**
 * 该类封装了字符串判空、url编码以及base64编解码的功能
 */
public final class Utils {

    /**
     * 判断字符串是否为空白
     *
     * @param str   待判断的字符串
     * @return 为null、空串或仅含空白字符时返回true
     */
    public static boolean isBlank(String str) {
        // trim() strips every character up to U+0020, so a string made only of spaces or control
        // characters counts as blank.
        return str == null || str.trim().isEmpty();
    }

    /**
     * 判断字符串是否不为空白
     *
     * @param str   待判断的字符串
     * @return 不为空白时返回true
     */
    public static boolean isNotBlank(String str) {
        return !isBlank(str);
    }

    /**
     * 使用UTF-8对字符串进行url encode
     *
     * @param str   待编码的字符串
     * @return 编码后的字符串
     */
    public static String urlEncode(String str) {
        try {
            // Form encoding: a space becomes "+" and "&" becomes "%26".
            return URLEncoder.encode(str, Constants.DEFAULT_ENCODING);
        } catch (UnsupportedEncodingException e) {
            // This is reached only if Constants.DEFAULT_ENCODING names a charset the JVM lacks. It
            // is rethrown unchecked so callers need no throws clause.
            throw new IllegalStateException(e);
        }
    }

    /**
     * base64编码
     *
     * @param bytes 待编码的数据
     * @return 编码后的数据
     */
    public static byte[] base64Encode(byte[] bytes) {
        return Base64.getEncoder().encode(bytes);
    }

    /**
     * base64解码，忽略其中的换行(如从PEM文件中粘贴的密钥)
     *
     * @param str   base64字符串
     * @return 解码后的数据
     */
    public static byte[] base64Decode(String str) {
        // The MIME decoder skips line breaks and other characters outside the base64 alphabet. The
        // encoder above writes no line breaks.
        return Base64.getMimeDecoder().decode(str);
    }

    /**
     * 将字节数组按UTF-8转换为字符串
     *
     * @param bytes 字节数组
     * @return 字符串
     */
    public static String newStringUtf8(byte[] bytes) {
        return new String(bytes, Constants.DEFAULT_CHARSET_ENCODING);
    }
}
