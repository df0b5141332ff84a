/*
 * Runs an in-app purchase through the Google Play Billing Library, keeping one static
 * BillingClient, the host activity, the SKU id list and a connection flag that every method
 * shares. init stores the SKU list, builds the client with a purchase listener and connects. On a
 * successful setup it queries INAPP details for that list and opens the purchase screen for the
 * first result. Each completed purchase is posted to BaseChannel.googlepay; on success it is
 * consumed, then the OnPurchaseCallBack is told and a broadcast is sent. Most other methods need
 * init first and reconnect when the flag is false.
 */
package com.sdk.advchannelsdk;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.belvenor.sdk.BaseChannel;
import com.belvenor.sdk.Order;
import com.belvenor.utils.ChannelCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BillingClientManager2 {

    private static final String TAG = BillingClientManager2.class.getName();

    /**
     * Null until init runs; the methods that check it throw IllegalArgumentException while it is
     * null.
     */
    private static BillingClient billingClient;

    /**
     * Replaced on every init and read by the setup callback in connectionService, including on
     * later reconnections.
     */
    private static List<String> skuList;

    /**
     * Host activity that launchBillingFlow opens the Play purchase screen on.
     */
    private static Activity mActivity;

    /**
     * Set true only when setup returns OK and false on disconnect; methods that see false call
     * connectionService again.
     */
    private static boolean mIsServiceConnected;

    /**
     * 初始化并连接服务，连接成功后查询商品并发起购买
     *
     * @param activity 上下文
     * @param skuList  内购商品id
     * @param order    订单信息
     * @param listener 购买流程回调  收到回调后前端收到消息可以提示购买成功
     */
    public static void init(Activity activity, List<String> skuList, Order order, OnPurchaseCallBack listener) {
        // Stored before connecting because the setup callback reads this field rather than the
        // parameter.
        BillingClientManager2.skuList = skuList;
        // A new client is built on each call, and its listener captures this call's order,
        // listener and activity, so every purchase it reports is tied to this order.
        billingClient = BillingClient.newBuilder(activity)
                .setListener(new PurchasesUpdatedListener() {
                    @Override
                    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
                        Log.d(TAG, "onPurchasesUpdated: ");
                        // 支付成功
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {
                            // Each purchase is verified separately, and all of them carry the same
                            // order number from init.
                            for (final Purchase purchase : list) {
                                // 订单信息提交服务器
                                HashMap<String, Object> map = new HashMap<>();
                                map.put("purchasetoken", purchase.getPurchaseToken());
                                map.put("originaljson", purchase.getOriginalJson());
                                map.put("signature", purchase.getSignature());
                                map.put("orderNo", order.getOrderNo());
                                map.put("developerpayload", purchase.getDeveloperPayload());
                                BaseChannel.googlepay(map, new ChannelCallback() {
                                    @Override
                                    public void sucess(String data) {
                                        // 服务器验证成功后调用发起消耗
                                        consumeAsync(purchase, new ConsumeResponseListener() {
                                            @Override
                                            public void onConsumeResponse(BillingResult billingResult, String s) {
                                                // 消耗完成后告知前端 可以提示充值结果了
                                                listener.onPaySuccess();
                                                // 发送广播
                                                Intent intent = new Intent();
                                                intent.setAction("android.wszw.adjust.event");
                                                intent.putExtra("orderNo", order.getOrderNo());
                                                intent.putExtra("amount", order.getAmount());
                                                activity.sendBroadcast(intent);

                                            }
                                        });
                                    }

                                    @Override
                                    public void fail(int code, String msg) {
                                    }
                                });
                            }
                        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
                            // 取消支付回调
                            listener.onUserCancel();
                        } else {
                            // 支付失败回调
                            listener.responseCode(billingResult.getResponseCode());
                        }

                    }
                }).enablePendingPurchases()
                .build();
        // Must be set before connecting, since the setup callback goes on to launchBillingFlow,
        // which needs it.
        mActivity = activity;
        connectionService();
    }

    /**
     * 启动服务连接
     */
    public static void connectionService() {
        if (billingClient == null) {
            throw new IllegalArgumentException("Please call init(); first!");
        }
        // startConnection is asynchronous; its callbacks arrive later, so code after a call to
        // connectionService does not wait for them.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // Any other setup code leaves the flag unchanged and reports nothing to the
                // OnPurchaseCallBack.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    mIsServiceConnected = true;
                    // BillingClient已经准备好，可以查询商品了
                    querySkuDetailsAsync(BillingClient.SkuType.INAPP, new SkuDetailsResponseListener() {
                        @Override
                        public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> list) {
                            // 请求商品SKU信息成功，并在list中拿到结果
                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                // Only the first element is bought; with three ids in skuList and
                                // three details returned, list.get(0) is launched and the rest are
                                // ignored.
                                if (list != null && list.size() > 0) {
                                    // 发起支付
                                    launchBillingFlow(list.get(0));
                                }
                            }
                        }
                    },skuList);
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Clearing the flag makes the next guarded call reconnect.
                mIsServiceConnected = false;

            }
        });
    }

    /**
     * 查询商品列表
     *
     * @param skuType  商品类型  消耗型：BillingClient.SkuType.INAPP   非消耗型：BillingClient.SkuType.SUBS
     * @param listener 查询结果回调
     * @param skuList  商品id数组
     */
    public static void querySkuDetailsAsync(String skuType, SkuDetailsResponseListener listener, List<String> skuList) {
        if (billingClient == null) {
            throw new IllegalArgumentException("querySkuDetailsAsync(); error . Please call init(); first!");
        }
        // The query below is sent right away, without waiting for this reconnection to finish.
        if (!mIsServiceConnected) {
            connectionService();
        }
        SkuDetailsParams params = SkuDetailsParams.newBuilder()
                .setType(skuType)
                .setSkusList(skuList).build();
        billingClient.querySkuDetailsAsync(params, listener);
    }

    /**
     * 发起支付
     *
     * @param skuDetails 商品类
     * @return 返回发起支付的结果
     */
    public static BillingResult launchBillingFlow(SkuDetails skuDetails) {
        // Both are needed: the activity hosts the purchase screen and the client sends the
        // request.
        if (mActivity == null || billingClient == null) {
            throw new IllegalArgumentException("launchBillingFlow(); error . Please call init(); first!");
        }
        if (!mIsServiceConnected) {
            connectionService();
        }
        // 使用skuDetails查询的结果来准备billFlowParams
        BillingFlowParams billFlowParams = BillingFlowParams.newBuilder()
                .setSkuDetails(skuDetails).build();
        // Returns only whether the screen could be launched; the purchase outcome arrives later in
        // the PurchasesUpdatedListener built in init.
        return billingClient.launchBillingFlow(mActivity, billFlowParams);
    }

    /**
     * 当前设备是否支持
     *
     * @param type 功能类型
     * @return 支持返回true
     */

    public static boolean isFeatureSupported(String type) {
        if (billingClient == null) {
            throw new IllegalArgumentException("isFeatureSupported(); error . Please call init(); first!");
        }
        if (!mIsServiceConnected) {
            connectionService();
        }
        // type is one of the BillingClient.FeatureType strings.
        BillingResult billingResult = billingClient.isFeatureSupported(type);
        // Any code other than OK counts as unsupported, and its debug message is logged.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            // 支持
            return true;
        } else {
            // 不支持
            String errorMsg = billingResult.getDebugMessage();
            Log.e(TAG, "isFeatureSupported: isFeatureSupported = false , errorMsg : " + errorMsg);
            return false;
        }
    }

    /**
     * Sends a consume request only for a purchase that is PURCHASED and not yet acknowledged;
     * otherwise nothing is sent and the listener is never called.
     */
    public static void consumeAsync(Purchase purchase, ConsumeResponseListener listener) {
        if (billingClient == null) {
            throw new IllegalArgumentException("consumeAsync(); error . Please call init(); first!");
        }
        if (!mIsServiceConnected) {
            connectionService();
        }
        // 仅在购买状态为PURCHASED且尚未确认该购买实例时才消耗该次购买
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && !purchase.isAcknowledged()) {
            ConsumeParams consumeParams = ConsumeParams.newBuilder()
                    .setPurchaseToken(purchase.getPurchaseToken()).build();
            billingClient.consumeAsync(consumeParams, listener);
        }
    }

    /**
     * 非消耗型商品确认
     *
     * @param purchase 购买对象
     * @param listener 确认回调
     */
    public static void acknowledgePurchase(Purchase purchase, AcknowledgePurchaseResponseListener listener) {
        if (billingClient == null) {
            throw new IllegalArgumentException("acknowledgePurchase(); error . Please call init(); first!");
        }
        if (!mIsServiceConnected) {
            connectionService();
        }
        // 仅在购买状态为已购买且尚未确认该次购买时才需要确认该次购买
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && !purchase.isAcknowledged()) {
            AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams
                    .newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
            billingClient.acknowledgePurchase(acknowledgePurchaseParams, listener);
        }
    }

    /**
     * 查询已购买的商品
     *
     * @param skuType 商品类型，
     * @return 返回购买列表，查询失败时返回null
     */
    public static List<Purchase> queryPurchases(String skuType) {
        if (billingClient == null) {
            throw new IllegalArgumentException("acknowledgePurchase(); error . Please call init(); first!");
        }
        // Synchronous query; unlike the methods above, it does not check the connection flag
        // first.
        Purchase.PurchasesResult queryPurchases = billingClient.queryPurchases(skuType);
        // A non-OK code returns null, which lets the caller tell a failed query apart from an
        // empty purchase list.
        if (queryPurchases.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            return queryPurchases.getPurchasesList();
        }
        return null;

    }

    /**
     * 查询购买历史
     *
     * @param skuType  商品类型
     * @param listener 查询结果回调
     */
    public static void queryPurchaseHistoryAsync(String skuType, PurchaseHistoryResponseListener listener) {
        if (billingClient == null) {
            throw new IllegalArgumentException("acknowledgePurchase(); error . Please call init(); first!");
        }
        List<PurchaseHistoryRecord> purchaseHistoryRecordList = new ArrayList<>();
        // The history records are delivered only to the listener passed in.
        billingClient.queryPurchaseHistoryAsync(skuType, listener);
    }

    /**
     * 处理购买信息
     *
     * @param purchase 购买对象
     * @param listener 确认成功后的回调，可为null
     */
    public static void handlePurchase(Purchase purchase, OnPurchaseCallBack listener) {

        // Pending purchases, and purchases that are already acknowledged, are left alone and
        // produce no callback.
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            if (!purchase.isAcknowledged()) {
                AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams
                        .newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();
                billingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
                    @Override
                    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                        // Success is reported only for an OK result; any other code is dropped
                        // without calling the listener.
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            if (listener != null) {
                                listener.onPaySuccess();
                            }
                        }
                    }
                });
            }
        }
    }
}
