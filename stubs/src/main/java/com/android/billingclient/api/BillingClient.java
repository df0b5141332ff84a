// Stand-in for Google Play Billing's BillingClient (Play Billing 2.x/3.x calls): plays the Play Store on this device.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.UnaryOperator;

import org.json.JSONException;
import org.json.JSONObject;

public class BillingClient {
    private static final String TAG = "BillingClient";
    public static final String ACTION_PURCHASE = "com.android.vending.billing.PURCHASE";

    // What the store sells (a test sets it; by default nothing) and the buyer's purchases.
    private static final Set<String> forSale = new HashSet<>();
    private static UnaryOperator<String> signer;
    private static final Map<String, Owned> owned = new LinkedHashMap<>();
    private static final List<Owned> history = new ArrayList<>();
    private static int orders;

    private final Context context;
    private final PurchasesUpdatedListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean ready;

    private static class Owned {
        String type;
        JSONObject json;
        String signature;
    }

    /** Test hook: from now on sell these SKUs, each purchase's JSON signed by signer, to a buyer who owns nothing yet. sell(null) sells nothing. */
    public static void sell(UnaryOperator<String> purchaseSigner, String... skus) {
        forSale.clear();
        owned.clear();
        history.clear();
        signer = purchaseSigner;
        if (purchaseSigner != null) {
            forSale.addAll(Arrays.asList(skus));
        }
    }

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(BillingClientStateListener stateListener) {
        handler.post(() -> {
            ready = true;
            stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, ""));
        });
    }

    public void endConnection() {
        ready = false;
    }

    public BillingResult isFeatureSupported(String feature) {
        if (!ready) {
            return disconnected();
        }
        // in-app products and subscriptions are sold alike here; nothing else is
        if (FeatureType.SUBSCRIPTIONS.equals(feature)) {
            return new BillingResult(BillingResponseCode.OK, "");
        }
        return new BillingResult(BillingResponseCode.FEATURE_NOT_SUPPORTED, "Feature not supported: " + feature);
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        if (!ready) {
            handler.post(() -> responseListener.onSkuDetailsResponse(disconnected(), null));
            return;
        }
        List<SkuDetails> details = new ArrayList<>();
        try {
            for (String sku : params.getSkusList()) {
                JSONObject json = new JSONObject();
                json.put("productId", sku);
                json.put("type", params.getSkuType());
                json.put("title", sku + " (" + context.getPackageName() + ")");
                details.add(new SkuDetails(json.toString()));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        handler.post(() -> responseListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK, ""), details));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) {
            return disconnected();
        }
        SkuDetails skuDetails = params.getSkuDetails();
        if (skuDetails == null) {
            return new BillingResult(BillingResponseCode.DEVELOPER_ERROR, "SkuDetails must be set");
        }
        String sku = skuDetails.getSku();
        Intent intent = new Intent(ACTION_PURCHASE);
        intent.setPackage("com.android.vending");
        intent.putExtra("sku", sku);
        intent.putExtra("type", skuDetails.getType());
        intent.putExtra("packageName", activity.getPackageName());
        activity.startActivity(intent);
        handler.post(() -> finishFlow(activity.getPackageName(), sku, skuDetails.getType()));
        return new BillingResult(BillingResponseCode.OK, "");
    }

    private void finishFlow(String packageName, String sku, String type) {
        if (!forSale.contains(sku)) {
            Log.i(TAG, "purchase flow of " + sku + " ended unpaid");
            listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED, "The purchase of " + sku + " was not paid"), null);
            return;
        }
        for (Owned o : owned.values()) {
            if (sku.equals(o.json.optString("productId"))) {
                listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.ITEM_ALREADY_OWNED, "Item already owned: " + sku), null);
                return;
            }
        }
        Owned o = new Owned();
        o.type = type;
        o.json = new JSONObject();
        try {
            o.json.put("orderId", "GPA." + (++orders) + "-" + sku);
            o.json.put("packageName", packageName);
            o.json.put("productId", sku);
            o.json.put("purchaseTime", System.currentTimeMillis());
            o.json.put("purchaseState", Purchase.PurchaseState.PURCHASED);
            o.json.put("purchaseToken", UUID.randomUUID().toString());
            o.json.put("developerPayload", "");
            o.json.put("acknowledged", false);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        o.signature = signer.apply(o.json.toString());
        owned.put(o.json.optString("purchaseToken"), o);
        history.add(0, o);
        List<Purchase> purchases = new ArrayList<>();
        purchases.add(toPurchase(o));
        listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK, ""), purchases);
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        String token = params.getPurchaseToken();
        BillingResult result;
        if (!ready) {
            result = disconnected();
        } else if (owned.remove(token) != null) {
            result = new BillingResult(BillingResponseCode.OK, "");
        } else {
            result = new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "Item not owned: " + token);
        }
        handler.post(() -> responseListener.onConsumeResponse(result, token));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
        Owned o = owned.get(params.getPurchaseToken());
        BillingResult result;
        if (!ready) {
            result = disconnected();
        } else if (o == null) {
            result = new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "Item not owned: " + params.getPurchaseToken());
        } else {
            try {
                o.json.put("acknowledged", true);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            o.signature = signer.apply(o.json.toString());
            result = new BillingResult(BillingResponseCode.OK, "");
        }
        handler.post(() -> responseListener.onAcknowledgePurchaseResponse(result));
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        if (!ready) {
            return new Purchase.PurchasesResult(disconnected(), null);
        }
        List<Purchase> purchases = new ArrayList<>();
        for (Owned o : owned.values()) {
            if (o.type.equals(skuType)) {
                purchases.add(toPurchase(o));
            }
        }
        return new Purchase.PurchasesResult(new BillingResult(BillingResponseCode.OK, ""), purchases);
    }

    public void queryPurchaseHistoryAsync(String skuType, PurchaseHistoryResponseListener responseListener) {
        if (!ready) {
            handler.post(() -> responseListener.onPurchaseHistoryResponse(disconnected(), null));
            return;
        }
        List<PurchaseHistoryRecord> records = new ArrayList<>();
        try {
            for (Owned o : history) {
                if (o.type.equals(skuType)) {
                    records.add(new PurchaseHistoryRecord(o.json.toString(), o.signature));
                }
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        handler.post(() -> responseListener.onPurchaseHistoryResponse(new BillingResult(BillingResponseCode.OK, ""), records));
    }

    private static Purchase toPurchase(Owned o) {
        try {
            return new Purchase(o.json.toString(), o.signature);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static BillingResult disconnected() {
        return new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "Billing service is not connected");
    }

    public static class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            if (listener == null) {
                throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            }
            return new BillingClient(context, listener);
        }
    }

    public static final class BillingResponseCode {
        public static final int FEATURE_NOT_SUPPORTED = -2;
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int DEVELOPER_ERROR = 5;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
    }

    public static final class FeatureType {
        public static final String SUBSCRIPTIONS = "subscriptions";
    }
}
