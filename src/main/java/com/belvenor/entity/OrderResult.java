/*
 * Pay outcome read from JSON like the one H5Api builds, for example code 0, a message and orderNo.
 */
package com.belvenor.entity;

public class OrderResult {
    private int code;
    private String msg;
    private String orderNo;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public String getOrderNo() {
        return orderNo;
    }

}
