/*
 * Fixed catalogue of SM algorithm errors, each pairing a numeric code kept as a string with an
 * English message. The tests compare thrown codes with these numbers, for example 10410 for a bad
 * key.
 */
package com.meldenix.ccd.gct.opensdk.sm;

/**
 * Error codes of the SM algorithms, read by SMCryptException.
 */
public enum ErrorCode {
    E10204("10204", "Encrypt error"),
    E10205("10205", "Decrypt error"),
    E10206("10206", "Sign error"),
    E10400("10400", "Input is null"),
    E10408("10408", "Plain text is empty"),
    E10409("10409", "Cipher text length error"),
    E10410("10410", "Key error"),
    E10411("10411", "Iv error"),
    E10415("10415", "Digest input is empty");

    private final String code;
    private final String message;

    ErrorCode(String code, String message) {
        this.code = code;
        this.message = message;
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
