/*
 * Static helpers for the SM crypto code: secure random bytes, UTF-8 conversion between strings and
 * byte arrays, and hex encoding and decoding. The class holds no state. Every failure, null input
 * included, is raised as SMCryptException with an operation-specific negative code from -9002 to
 * -9006, so callers handle one exception type.
 */
package com.meldenix.ccd.gct.opensdk.util;

import com.meldenix.ccd.gct.opensdk.sm.SMCryptException;

import java.security.SecureRandom;

public class CommonUtil {

    /** 默认字符集编码 **/
    public static final String DEFAULT_CHARSET = "UTF-8";

    private CommonUtil() {
    }

    /**
     * 生成byte数组长度长度的随机数
     */
    public static byte[] randomBytes(int size) throws SMCryptException {
        try {
            // A size of 0 returns an empty array; a negative size fails at allocation and the
            // catch reports it as -9006.
            byte[] buffer = new byte[size];
            SecureRandom random = new SecureRandom();
            random.nextBytes(buffer);
            return buffer;
        } catch (Exception e) {
            throw new SMCryptException(-9006, "Gen randomBytes error");
        }
    }

    /**
     * String转换为UTF-8 byte数组
     */
    public static byte[] getUtf8Bytes(String str) throws SMCryptException {
        if (null == str) {
            throw new SMCryptException(-9003, "UTF-8 String convert byteArray error");
        }
        // Using a charset name means getBytes declares UnsupportedEncodingException, so the catch
        // keeps all errors under -9003.
        try {
            return str.getBytes(DEFAULT_CHARSET);
        } catch (Exception e) {
            throw new SMCryptException(-9003, "UTF-8 String convert byteArray error");
        }
    }

    /**
     * 根据字节数组返回UTF-8 字符串
     */
    public static String getUtf8String(byte[] bytes) throws SMCryptException {
        if (null == bytes) {
            throw new SMCryptException(-9002, "ByteArray convert UTF-8 String error");
        }
        try {
            return new String(bytes, DEFAULT_CHARSET);
        } catch (Exception e) {
            throw new SMCryptException(-9002, "ByteArray convert UTF-8 String error");
        }
    }

    /**
     * 字节数组转换为Hex小写16进制字符串
     */
    public static String byteArrayToHexString(byte[] byteArray) throws SMCryptException {
        StringBuilder result = new StringBuilder();
        if (null == byteArray) {
            throw new SMCryptException(-9004, "ByteArray convert Hex String error");
        }
        for (byte aByteArray : byteArray) {
            // The unsigned shift plus 0xF mask takes the high nibble even for negative bytes, so
            // byte -1 becomes "ff"; forDigit emits lowercase letters.
            result.append(Character.forDigit((aByteArray >>> 4) & 0xF, 16));
            result.append(Character.forDigit((aByteArray & 0xF), 16));
        }
        return result.toString();
    }

    /**
     * Hex字符串(16进制)转换为byte数组
     */
    public static byte[] hexStringToByteArray(String src) throws SMCryptException {
        if (null == src) {
            throw new SMCryptException(-9005, "Hex String convert byteArray error");
        }
        int len = src.length();
        // Each byte needs two hex digits, so odd lengths are rejected before allocation; an empty
        // string yields an empty array.
        if (len % 2 != 0) {
            throw new SMCryptException(-9005, "Hex String convert byteArray error");
        }

        byte[] out = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            int h = hexToBin(src.charAt(i));
            int l = hexToBin(src.charAt(i + 1));
            if (h == -1 || l == -1) {
                throw new SMCryptException(-9005, "Hex String convert byteArray error");
            }
            // For "A7": h=10, l=7, giving 167, which the cast stores as byte -89.
            out[i / 2] = (byte) (h * 16 + l);
        }
        return out;
    }

    /**
     * 返回16进制字符对应的数值,非法字符返回-1
     */
    private static int hexToBin(char ch) {
        // Returns -1 for any non-hex character, and hexStringToByteArray checks for that value.
        if ('0' <= ch && ch <= '9') {
            return ch - '0';
        } else if ('A' <= ch && ch <= 'F') {
            return ch - 'A' + 10;
        } else if ('a' <= ch && ch <= 'f') {
            return ch - 'a' + 10;
        } else {
            return -1;
        }
    }
}
