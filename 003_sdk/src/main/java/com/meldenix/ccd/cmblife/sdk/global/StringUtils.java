/*
 * Static helpers for blank checks, UTF-8 form URL encoding and base64. Encoding uses the basic
 * alphabet, while decoding uses the MIME decoder.
 */
package com.meldenix.ccd.cmblife.sdk.global;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * <p>字符串、URL编码与Base64编解码工具类</p>
 */
public final class StringUtils {
    /**
     * <p>该工具类，不初始化</p>
     */
    private StringUtils() {
    }

    /**
     * 是否为null、空串或只含空白字符
     */
    public static boolean isBlank(String str) {
        // trim only removes characters up to U+0020, so a string made of other Unicode spaces is
        // not blank.
        return str == null || str.trim().isEmpty();
    }

    /**
     * 是否不为空白
     */
    public static boolean isNotBlank(String str) {
        return !isBlank(str);
    }

    /**
     * 以UTF-8做url encode
     */
    public static String urlEncode(String str) {
        try {
            // This is form encoding: a space becomes + and & becomes %26, so m 1&2 gives m+1%262.
            return URLEncoder.encode(str, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this branch is not expected to run.
            throw new IllegalStateException(e);
        }
    }

    /**
     * base64位编码
     */
    public static byte[] base64Encode(byte[] bytes) {
        return java.util.Base64.getEncoder().encode(bytes);
    }

    /**
     * base64位编码, 字符串按UTF-8取字节
     */
    public static byte[] base64Encode(String string) {
        return base64Encode(string.getBytes(Constants.DEFAULT_CHARSET_ENCODING));
    }

    /**
     * base64位解码, 忽略换行(如从PEM文件中粘贴的密钥)
     */
    public static byte[] base64Decode(byte[] bytes) {
        // The MIME decoder ignores characters outside the base64 alphabet, such as the line breaks
        // of a PEM key split into 64-character lines.
        return java.util.Base64.getMimeDecoder().decode(bytes);
    }

    /**
     * base64位解码, 忽略换行(如从PEM文件中粘贴的密钥)
     */
    public static byte[] base64Decode(String string) {
        return base64Decode(string.getBytes(Constants.DEFAULT_CHARSET_ENCODING));
    }

    /**
     * 把字节数组按UTF-8转换成字符串
     */
    public static String newStringUtf8(byte[] bytes) {
        return new String(bytes, Constants.DEFAULT_CHARSET_ENCODING);
    }
}
