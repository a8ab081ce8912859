/*
 * Deprecated pass-through to StringUtils: each method hands its argument unchanged to the
 * StringUtils method of the same name and returns that result, so behaviour on null or malformed
 * input is whatever StringUtils does.
 */
package com.meldenix.ccd.cmblife.sdk.global;

/**
 * 功能描述：工具类
 * 该类已过期，请使用 com.meldenix.ccd.cmblife.sdk.global.StringUtils 进行处理相关功能
 *
 */
@Deprecated
public class Utils {

    /**
     * base64位编码
     */
    public static byte[] base64Encode(final byte[] bytes) {
        return StringUtils.base64Encode(bytes);
    }

    /**
     * base64位编码
     */
    public static byte[] base64Encode(final String string) {
        return StringUtils.base64Encode(string);
    }

    /**
     * base64位解码
     */
    public static byte[] base64Decode(final byte[] bytes) {
        return StringUtils.base64Decode(bytes);
    }

    /**
     * base64位解码
     */
    public static byte[] base64Decode(final String string) {
        return StringUtils.base64Decode(string);
    }

    /**
     * 把字节数组转换成字符串
     */
    public static String newStringUtf8(final byte[] bytes) {
        return StringUtils.newStringUtf8(bytes);
    }
}
