/*
 * Checked exception that carries a numeric error code and a message, built either from raw values
 * or from an ErrorCode whose code string is parsed into an int.
 */
package com.meldenix.ccd.gct.opensdk.sm;

public class SMCryptException extends Exception {

    /**
     * error code of this Exception
     */
    private final int errorCode;

    /**
     * error message of this Exception
     */
    private final String errorMsg;

    public SMCryptException(int errorCode, String errorMsg) {
        super(errorMsg);
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    public SMCryptException(ErrorCode errorCode) {
        super(errorCode.getMessage());
        // Integer.parseInt throws NumberFormatException if an ErrorCode's code is not a decimal
        // number.
        this.errorCode = Integer.parseInt(errorCode.getCode());
        this.errorMsg = errorCode.getMessage();
    }

    public SMCryptException(ErrorCode errorCode, Exception ex) {
        super(errorCode.getMessage());
        this.errorCode = Integer.parseInt(errorCode.getCode());
        // Only errorMsg gets the cause's message appended, so getErrorMsg says more than
        // getMessage, which keeps the bare ErrorCode text.
        this.errorMsg = errorCode.getMessage() + " case by : " + ex.getMessage();
    }

    public SMCryptException(ErrorCode errorCode, String param) {
        super(errorCode.getMessage());
        this.errorCode = Integer.parseInt(errorCode.getCode());
        this.errorMsg = errorCode.getMessage() + " case by : " + param;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
