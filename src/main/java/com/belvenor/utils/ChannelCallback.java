package com.belvenor.utils;

/** Answer of a channel SDK call: sucess with the server's data, or fail with its code and message. */
public interface ChannelCallback {
    void sucess(String result);

    void fail(int code, String errMsg);
}
