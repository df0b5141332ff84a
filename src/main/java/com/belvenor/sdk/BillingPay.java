/*
 * Runs a one-product in-app purchase with the Play Billing client. init builds a single static
 * client wired to the purchase listener and opens the connection, and a successful setup
 * immediately calls recharge. recharge asks for the details of product id "1" as an in-app item
 * and starts the purchase screen for the matching entry. The store reports the outcome to the
 * shared listener, which logs the debug message and, on success, each purchase token. recharge
 * reads the static client, so init must have run first.
 */
package com.belvenor.sdk;

import android.app.Activity;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.List;

public class BillingPay {
    /**
     * Log tag used by every log line in this class.
     */
    public static final  String TAG = "BillingPay";

   public static void init(Activity context){
       // The listener set here is the one the store calls once a flow started by launchBillingFlow
       // ends, so every purchase result lands in mPurchasesUpdatedListener.
       mBillingClient = BillingClient.newBuilder(context).setListener(mPurchasesUpdatedListener).enablePendingPurchases().build();
       if (!mBillingClient.isReady()) {
           mBillingClient.startConnection(new BillingClientStateListener() {
               @Override
               public void onBillingSetupFinished(BillingResult billingResult) {
                   if (billingResult != null) {
                       if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK){
                           Log.i(TAG, "onBillingSetupFinished==ok");
                           recharge(context);
                       }else {
                           Log.w(TAG, "onBillingSetupFinished--error==" + billingResult.getDebugMessage() + "====" + billingResult.getResponseCode());
                       }
                   }else {
                       Log.w(TAG, "billingResult ==== null");
                   }

               }
               @Override
               public void onBillingServiceDisconnected() {
                   // No reconnect is attempted here; a later recharge call finds the client not
                   // ready and returns without doing anything.
                   Log.w(TAG, "onBillingServiceDisconnected");
               }
           });
       }else {
           Log.w(TAG, "mBillingClient.isReady()  false");
       }

    }

    private static PurchasesUpdatedListener mPurchasesUpdatedListener = new PurchasesUpdatedListener() {

        @Override
        public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
            //此处处理支付结果
            String debugMessage = billingResult.getDebugMessage();
            Log.e(TAG, "--》"+debugMessage);
            // Results with at least one purchase are logged only when the code is OK. Null or
            // empty lists fall to the switch, whose only branch is the default, so they end after
            // the debug-message log.
            if (purchases != null && purchases.size()>0) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    Log.i(TAG, "购买成功，开始消耗商品");
                    // 获取订单的token(这是最关键的数据)
                    for (Purchase purchase : purchases) {
                        Log.i(TAG, "PurchaseToken->"+purchase.getPurchaseToken());
                    }
                }
            } else {
                switch (billingResult.getResponseCode()) {

                    default:
                        break;
                }
            }
        }
    };

    private static  BillingClient mBillingClient;

    /**
     * 充值
     */
    public static void recharge(Activity activity){
        // When the client is not connected the method returns silently, with no callback and no
        // log.
        if (mBillingClient.isReady()){
            List<String> skuList = new ArrayList<>();
            skuList.add("1");
            SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
            params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
            mBillingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
                @Override
                public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> list) {
                    // The query may return several entries, and only the one whose sku equals "1"
                    // starts a billing flow. An empty list or no match ends with no purchase
                    // screen.
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {
                        for (SkuDetails skuDetails : list) {
                            String sku = skuDetails.getSku();
                            if ("1".equals(sku)) {
                               Log.i(TAG, "sku can buy ");
                               Log.i(TAG, skuDetails.toString());
                            BillingFlowParams flowParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build();
                            // Opens the Play purchase screen over the given activity; its result
                            // arrives in mPurchasesUpdatedListener, not in this callback.
                            mBillingClient.launchBillingFlow(activity, flowParams);
                            }
                        }
                    }else {
                        Log.w(TAG, "goods search fail");
                    }
                }
            });
        }
    }




}
