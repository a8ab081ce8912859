/*
 * Names the five SM4 block-cipher modes that GeneralCrypto selects between, with each mode
 * carrying a numeric value from 1 to 5.
 */
package com.meldenix.ccd.gct.opensdk.internal;

/**
 * SM4 Mode.
 */
public enum CryptoEnum {
    GCT_SM_ECB(1),
    GCT_SM_CBC(2),
    GCT_SM_CFB(3),
    GCT_SM_OFB(4),
    GCT_SM_CTR(5);

    private int value;

    CryptoEnum(int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }
}
