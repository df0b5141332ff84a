package com.belvenor.pay;

/** Answer of a channel server request: sucess with the answer's data (JSON text), or fail with its code and msg. */
public interface ReqCallback {
    void sucess(String result);

    void fail(int code, String errMsg);
}
