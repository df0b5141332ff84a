/*
 * Carries one order that Gson builds from JSON in payAfterLogin: an amount, the google_tag product
 * id used for billing, and an order number.
 */
package com.belvenor.sdk;

import com.belvenor.utils.BaseResponse;

public class Order extends  BaseResponse {
    private int amount;
    private String google_tag;
    private String orderNo;

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public String getGoogle_tag() {
        return google_tag;
    }

    public void setGoogle_tag(String google_tag) {
        this.google_tag = google_tag;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }
}
