/*
 * Lists the algorithm choices: two signature algorithms and two encryption pairings, each holding
 * a code string and a Chinese description.
 */
package com.meldenix.ccd.cmblife.sdk.global;

/**
 * <p>加密算法枚举</p>
 *
 */
public enum AlgorithmEnum {


    ALGORITHM_SM3WITHSM2("SM3WithSM2", "国密签名算法"),
    ALGORITHM_SHA256WithRSA("SHA256WithRSA", "国际签名算法"),
    ALGORITHM_SM4_SM2("SM4_SM2", "国密加密算法"),
    ALGORITHM_AES_RSA("AES_RSA", "国际加密算法"),


    ;

    private final String name;
    private final String desc;

    /**
     * Returns the code string, e.g. "SM4_SM2" for ALGORITHM_SM4_SM2.
     */
    public String getName() {
        return name;
    }


    AlgorithmEnum(String name, String desc) {
        this.name = name;
        this.desc = desc;

    }
}
