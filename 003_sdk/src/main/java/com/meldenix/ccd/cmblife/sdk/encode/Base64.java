/*
 * Static base64 helpers over StringUtils: encoding returns a String, and decoding accepts a String
 * and skips line breaks.
 */
package com.meldenix.ccd.cmblife.sdk.encode;

import com.meldenix.ccd.cmblife.sdk.global.StringUtils;

/**
 * <p>Base64编解码工具类</p>
 */
public final class Base64 {
    /**
     * <p>该工具类，不初始化</p>
     */
    private Base64() {
    }

    /**
     * base64编码, 返回字符串
     */
    public static String encodeBase64String(byte[] bytes) {
        // Base64 output is ASCII, so converting its bytes with UTF-8 gives the same characters.
        return StringUtils.newStringUtf8(StringUtils.base64Encode(bytes));
    }

    /**
     * base64解码
     */
    public static byte[] decodeBase64(String base64String) {
        return StringUtils.base64Decode(base64String);
    }
}
