package com.xiaomi.mitv.osspay.sdk.exception;

/** A pay request that could not be carried out, with its error code. */
public class PayException extends Exception {

    private final int code;

    public PayException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
