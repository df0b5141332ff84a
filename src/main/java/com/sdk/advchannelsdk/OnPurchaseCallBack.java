/*
 * Receives the three purchase outcomes that BillingClientManager2 reports.
 */
package com.sdk.advchannelsdk;

public interface OnPurchaseCallBack {
    //支付取消
    void onUserCancel();
    //支付成功
    void onPaySuccess();
    //支付失败
    void responseCode(int code);
}
