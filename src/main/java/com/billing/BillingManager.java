/*
 * Wraps one Google Play Billing client for an Activity and reports through a
 * BillingUpdatesListener. The constructor connects at once; every later request goes through
 * executeServiceRequest, which runs it now when the client is ready or reconnects first. Purchases
 * from both the purchase flow and OnQueryPurchases pass through verified, so the listener only
 * sees purchases whose signature checks against the given public key. Failures from connecting,
 * launching, updating or querying arrive as onFailedHandle with the billing response code, while
 * SKU queries and acknowledgements answer their own listeners.
 */
package com.billing;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

/**
 * Google Play 内购：连接、查询商品、购买、消耗；购买须通过应用许可公钥的签名校验
 */
public class BillingManager implements PurchasesUpdatedListener {
    private static final String TAG = "BillingManager";

    /**
     * Codes passed here are BillingClient.BillingResponseCode values; onPurchasesUpdated may get
     * an empty list when no purchase passes verification.
     */
    public interface BillingUpdatesListener {
        void onBillingClientSetupFinished();

        void onConsumeFinished(String token, int result);

        void onPurchasesUpdated(List<Purchase> purchases);

        void onFailedHandle(int code);
    }

    private final Activity mActivity;
    private final String mBase64PublicKey;
    private final BillingUpdatesListener mBillingUpdatesListener;
    private BillingClient mBillingClient;

    public BillingManager(Activity activity, String base64PublicKey, BillingUpdatesListener updatesListener) {
        mActivity = activity;
        mBase64PublicKey = base64PublicKey;
        mBillingUpdatesListener = updatesListener;
        // The billing library requires enablePendingPurchases before build; setListener(this)
        // routes every purchase result to onPurchasesUpdated below.
        mBillingClient = BillingClient.newBuilder(activity).setListener(this).enablePendingPurchases().build();
        // Connecting starts here, so constructing the manager is enough to get
        // onBillingClientSetupFinished or onFailedHandle.
        startServiceConnection(mBillingUpdatesListener::onBillingClientSetupFinished);
    }

    /**
     * The runnable runs only after an OK setup; any other code skips it and goes to
     * onFailedHandle, so a waiting request is dropped, not retried.
     */
    private void startServiceConnection(Runnable executeOnSuccess) {
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                Log.i(TAG, "onBillingSetupFinished code = " + billingResult.getResponseCode());
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    executeOnSuccess.run();
                } else {
                    mBillingUpdatesListener.onFailedHandle(billingResult.getResponseCode());
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // A disconnect is only logged; the next request reconnects because isReady is then
                // false.
                Log.w(TAG, "onBillingServiceDisconnected");
            }
        });
    }

    // 未连接（或已 destroy）时先重新连接再执行
    private void executeServiceRequest(Runnable request) {
        // If the fresh connection fails, the request never runs and only onFailedHandle is heard.
        if (mBillingClient.isReady()) {
            request.run();
        } else {
            startServiceConnection(request);
        }
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // OK with a null list counts as failure; USER_CANCELED and every other non-OK code also go
        // to onFailedHandle.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            mBillingUpdatesListener.onPurchasesUpdated(verified(purchases));
        } else {
            Log.w(TAG, "onPurchasesUpdated code = " + billingResult.getResponseCode() + " " + billingResult.getDebugMessage());
            mBillingUpdatesListener.onFailedHandle(billingResult.getResponseCode());
        }
    }

    public void querySkuDetailsAsync(String itemType, List<String> skuList, SkuDetailsResponseListener listener) {
        SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(skuList).setType(itemType).build();
        // The result goes straight to the given listener, not to BillingUpdatesListener.
        executeServiceRequest(() -> mBillingClient.querySkuDetailsAsync(params, listener));
    }

    public void initiatePurchaseFlow(SkuDetails skuDetails) {
        // skuDetails must be one returned by querySkuDetailsAsync.
        BillingFlowParams params = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build();
        executeServiceRequest(() -> {
            BillingResult result = mBillingClient.launchBillingFlow(mActivity, params);
            // OK only means the purchase screen opened; the outcome arrives later through
            // onPurchasesUpdated.
            if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                mBillingUpdatesListener.onFailedHandle(result.getResponseCode());
            }
        });
    }

    public void consumeAsync(String purchaseToken) {
        ConsumeParams params = ConsumeParams.newBuilder().setPurchaseToken(purchaseToken).build();
        // The consumed token comes back with the code, so the owner can match it to the purchase
        // it asked to consume.
        executeServiceRequest(() -> mBillingClient.consumeAsync(params, (billingResult, token) ->
                mBillingUpdatesListener.onConsumeFinished(token, billingResult.getResponseCode())));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        executeServiceRequest(() -> mBillingClient.acknowledgePurchase(params, listener));
    }

    /** 查询已拥有（未消耗）的商品，经 onPurchasesUpdated 回报 */
    public void OnQueryPurchases() {
        executeServiceRequest(() -> {
            // Only INAPP purchases are read; queryPurchases returns its result directly, so it is
            // handled inside the runnable.
            Purchase.PurchasesResult result = mBillingClient.queryPurchases(BillingClient.SkuType.INAPP);
            if (result.getResponseCode() == BillingClient.BillingResponseCode.OK && result.getPurchasesList() != null) {
                mBillingUpdatesListener.onPurchasesUpdated(verified(result.getPurchasesList()));
            } else {
                mBillingUpdatesListener.onFailedHandle(result.getResponseCode());
            }
        });
    }

    public void destroy() {
        Log.d(TAG, "Destroying the manager.");
        // After this, any request reconnects through executeServiceRequest, so destroy does not
        // block later calls.
        if (mBillingClient.isReady()) {
            mBillingClient.endConnection();
        }
    }

    /**
     * Keeps input order and drops, with a log line, each purchase that fails verifyPurchase; an
     * empty input gives an empty list.
     */
    private List<Purchase> verified(List<Purchase> purchases) {
        List<Purchase> list = new ArrayList<>();
        for (Purchase purchase : purchases) {
            if (verifyPurchase(mBase64PublicKey, purchase.getOriginalJson(), purchase.getSignature())) {
                list.add(purchase);
            } else {
                Log.w(TAG, "Purchase signature not valid, skipped: " + purchase);
            }
        }
        return list;
    }

    /** SHA1withRSA 签名校验，公钥为 base64 的 X.509；公钥为空时一律不通过 */
    public static boolean verifyPurchase(String base64PublicKey, String signedData, String signature) {
        // Any empty argument returns false before any key work starts.
        if (TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature)) {
            return false;
        }
        try {
            PublicKey key = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT)));
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(key);
            // The signature covers the exact UTF-8 bytes of getOriginalJson, so that text must not
            // be reparsed or reformatted before checking.
            sig.update(signedData.getBytes("UTF-8"));
            // verify returns false for a wrong signature and throws SignatureException for a
            // malformed one, which the catch also turns into false.
            return sig.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            Log.w(TAG, "verifyPurchase: " + e);
            return false;
        }
    }
}
