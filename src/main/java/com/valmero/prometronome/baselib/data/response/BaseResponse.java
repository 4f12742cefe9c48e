package com.valmero.prometronome.baselib.data.response;

/**
 * The server's envelope: code 1000 is success, 1002 an invalid account or token.
 */
public class BaseResponse<T> {
    private int code;
    private String message;
    private T data;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }
}
