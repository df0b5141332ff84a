/*
 * Runs the Google sign-in and Play in-app purchase steps for this channel, keeping all state in
 * static fields. For sign-in, onThridLogin either sends an existing openid straight on or launches
 * the Google sign-in screen; the host activity must pass the result to onActivityResult, which
 * hands it to handleSignInResult to build the login form. For purchases, payAfterLogin hands one
 * order to BillingClientManager2. InitProduceList follows a separate chain: billing setup, then a
 * product query, then a purchase flow for each SKU returned, then recording and consuming each
 * completed purchase. onResume asks for purchases again, and onDestroy releases the billing
 * manager.
 */
package com.belvenor.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.billing.BillingManager;
import com.belvenor.utils.ChannelCallback;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.Scopes;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.Task;
import com.google.gson.Gson;
import com.sdk.advchannelsdk.BillingClientManager2;
import com.sdk.advchannelsdk.OnPurchaseCallBack;
import com.sdk.advchannelsdk.R;

import java.util.ArrayList;
import java.util.Dictionary;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GooglePlayChannel extends BaseChannel {
    public static final String TAG = GooglePlayChannel.class.getSimpleName();
    /**
     * Passed to startActivityForResult and matched in onActivityResult; any other request code
     * that arrives while a sign-in is pending fails the pending callback.
     */
    public static final int REQUESTCODE = 99;
    /**
     * Created only in InitProduceList; addProduct, BuyProduct and consumeAsync call it without a
     * null check, so InitProduceList must run before them.
     */
    private static BillingManager m_BillingManager;
    /**
     * Set only when the sign-in screen is launched, and cleared after a REQUESTCODE result, so
     * later results are ignored until the next launch.
     */
    private static ChannelCallback callback;
    public static Activity mactivity;
    /**
     * Both must be true before BeginQuestProuect queries products: InitProduceList sets
     * bInitProduct, and the billing setup callback sets bSetupFinis.
     */
    private static boolean bSetupFinis,bInitProduct;
    /**
     * Passed to BillingClientManager2 by payAfterLogin; all three handlers are empty, so purchases
     * on that path cause no action in this class.
     */
    public static OnPurchaseCallBack onPurchaseCallBack = new OnPurchaseCallBack() {
        @Override
        public void onPaySuccess() {
        }

        @Override
        public void onUserCancel() {
        }

        @Override
        public void responseCode(int code) {
        }
    };

    /**
     * Asks for the Drive app-folder scope, an ID token, a server auth code and the email, taking
     * the server_client_id string resource for both token requests; returns null if getClient
     * throws, and onThridLogin treats that as a failed connection.
     */
    public static GoogleSignInClient init(Context context, String WEB_CLIENT_ID){

        GoogleSignInOptions googleSignInOptions;

        googleSignInOptions = new GoogleSignInOptions.Builder(
                GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestScopes(new Scope(Scopes.DRIVE_APPFOLDER))
                .requestIdToken(context.getString(R.string.server_client_id))
                .requestServerAuthCode(context.getString(R.string.server_client_id))
                .requestEmail()
                .build();


        try {
            return GoogleSignIn.getClient(context, googleSignInOptions);
        }catch (Exception e){
            e.printStackTrace();
        }

        return null;
    }
    public static void onThridLogin(Activity activity,  HashMap<String, Object> form, ChannelCallback _callback) {
        // The openid value is cast to String, so a non-String value throws ClassCastException
        // here; a present, non-empty openid skips the sign-in screen entirely.
        if(form.containsKey("openid")&&((String)form.get("openid")).length()>0){
            form.put("openid", form.get("openid"));
            loginbythirdpart(form, _callback);
        }else {
            // Stored before launching because the result comes back later, through
            // onActivityResult.
            mactivity = activity;
            callback=_callback;

            GoogleSignInClient mGoogleSignInClient=init(activity,activity.getResources().getString(R.string.server_client_id));
            if (mGoogleSignInClient!=null){
                Intent signInIntent = mGoogleSignInClient.getSignInIntent();
                activity.startActivityForResult(signInIntent, REQUESTCODE);
            }else{
                _callback.fail(-1,"connect failed");

            }
        }

    }
    /**
     * Must be forwarded from the host activity; without a pending sign-in callback it returns at
     * once.
     */
    public static void onActivityResult(Activity mainActivity, int requestCode, int resultCode, Intent data) {
        if (callback == null) {
            return;
        }
        if (REQUESTCODE == requestCode ) {
            // getSignedInAccountFromIntent wraps the returned intent in a task, which
            // handleSignInResult reads synchronously.
            handleSignInResult(GoogleSignIn.getSignedInAccountFromIntent(data), callback);
            callback = null;
        } else {
            // For a non-matching request code the callback is failed with resultCode but stays
            // set, so a later REQUESTCODE result can still reach it.
            callback.fail(resultCode,"resultCode="+resultCode+"，requestCode="+requestCode);
        }
    }

    /**
     * getResult throws ApiException when sign-in failed; both that and JSON errors are reported as
     * fail(-1), with the status code or exception message in the text.
     */
    public static void handleSignInResult(Task<GoogleSignInAccount> result, ChannelCallback callback) {
        try {
            GoogleSignInAccount account = result.getResult(ApiException.class);

            Log.w(TAG ,account.getId()+"-"+account.getPhotoUrl());

            Gson gson = new Gson();
            // Gson serializes the account reflectively, so the JSON keys are the object's field
            // names.
            String json = gson.toJson(account);
            JSONObject ext = new JSONObject(json);

            // These six keys are dropped from the serialized account so they do not travel in ext.
            ext.remove("zzegu");
            ext.remove("zzegy");
            ext.remove("zzecp");
            ext.remove("zam");
            ext.remove("zai");
            ext.remove("zap");
            // The photo URL is put in under a fixed "photourl" key, so it is present whatever Gson
            // named that field.
            ext.put("photourl", account.getPhotoUrl());
            HashMap<String, Object> form = new HashMap<String, Object>();
            form.put("ext", ext);
            form.put("type", "googleplay");
            loginbythirdpart(form, callback);

        } catch (JSONException e) {
            // JSON error
            e.printStackTrace();
            // 登录出错
            callback.fail(-1,e.getMessage());
        } catch (ApiException e) {
            // The ApiException status code indicates the detailed failure reason.
            // Please refer to the GoogleSignInStatusCodes class reference for more information.
            Log.w(TAG ,"GoogleSignInResult:failed code= " + e.getStatusCode());
            // 登录出错
            callback.fail(-1,"GoogleSignInResult:failed code= " + e.getStatusCode());
        }
    }

    /**
     * Gson maps the info JSON onto Order; only google_tag becomes the product id list, and the
     * whole order goes to BillingClientManager2, whose result reaches onPurchaseCallBack.
     */
    public static void payAfterLogin(Activity activity, String info) {
        Gson gson=new Gson();
        Order order=gson.fromJson(info,Order.class);
        List<String> ProductKeys=new ArrayList<>();
        ProductKeys.add(order.getGoogle_tag());
        BillingClientManager2.init(activity,ProductKeys,order, onPurchaseCallBack);


    }
    /**
     * SKU to product details; addProduct fills it, and BuyProduct can only buy SKUs found here.
     */
    private static Dictionary<String, SkuDetails> ProductList = new Hashtable<String, SkuDetails>();
    /**
     * Purchase token to purchase; onPurchasesUpdated adds entries and onConsumeFinished removes
     * them.
     */
    private static Dictionary<String, Purchase> m_PurchaseListByToken = new Hashtable<String, Purchase>();
    /**
     * SKU to purchase; consumeAsync removes an entry before acting on it, so a second call for the
     * same SKU does nothing.
     */
    private static Dictionary<String, Purchase> m_PurchaseListBySku = new Hashtable<String, Purchase>();

    /**
     * Called from the setup callback; InitProduceList sets bInitProduct before building the
     * manager, so it is already true by the time setup reports.
     */
    private static void BeginQuestProuect() {
        if(!bInitProduct||!bSetupFinis){return;}
        addProduct(ProductKeys, BillingClient.SkuType.INAPP);
    }

    public static List<String> ProductKeys = new ArrayList<String>();
    /**
     * Replaces the product list with the single id appKey and gives key to BillingManager; once
     * setup finishes, this chain goes on to start a purchase of appKey without any further call.
     */
    public static void InitProduceList(Activity activity, String appKey,String key) {
        ProductKeys.clear();
        ProductKeys.add(appKey);
        bInitProduct=true;
        Log.w(TAG ,"InitBilling");
        m_BillingManager = new BillingManager(activity, key, new BillingManager.BillingUpdatesListener() {
            @Override
            public void onBillingClientSetupFinished() {
                bSetupFinis=true;
                Log.i(TAG, "onBillingClientSetupFinished");
                BeginQuestProuect();
            }

            @Override
            public void onConsumeFinished(String token, int result) {
                // Null when onPurchasesUpdated never recorded this token; in that case nothing is
                // removed.
                Purchase purchase = m_PurchaseListByToken.get(token);
                Log.i(TAG, "onConsumeFinished (purchases)=>" + purchase);
                if (purchase != null) {
                    String info = String.format("%s.%s.%s.%s",  Consume, purchase.getSku(), result, purchase.getPurchaseTime());
                    m_PurchaseListByToken.remove(purchase.getPurchaseToken());
                }
                // destroy is called after every consume result, whether or not the token was
                // known.
                if(m_BillingManager!=null)
                    m_BillingManager.destroy();


            }

            @Override
            public void onPurchasesUpdated(List<Purchase> purchases) {
                for (Purchase purchase : purchases) {
                    // A purchase counts if it is PURCHASED or already acknowledged; any other
                    // state is skipped.
                    if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED || purchase.isAcknowledged()) {
                        // 已购买
                        m_PurchaseListByToken.put(purchase.getPurchaseToken(), purchase);
                        m_PurchaseListBySku.put(purchase.getSku(), purchase);

                        // Purchase time is in milliseconds and is divided down to seconds, e.g.
                        // 1234567 becomes 1234, giving "Buy.<sku>.0.1234" for the log.
                        String info = String.format("%s.%s.0.%s", Buy, purchase.getSku(),purchase.getPurchaseTime()/1000);
                        Log.i(TAG, info);
                        // Passing "1" takes the consume branch, so every completed purchase here
                        // is consumed.
                        consumeAsync(purchase.getSku(), "1");
                    }
                }
                Log.i(TAG, "onPurchasesUpdated");
            }

            @Override
            public void onFailedHandle(int code) {
                // For example, code 7 gives "Buy.-1.7.0", which is only logged.
                String info = String.format("%s.-1.%s.0", Buy, code);
                Log.i(TAG, "onFailedHandle code = " + info);
            }
        });
    }

    /**
     * The query runs asynchronously; on OK, each SKU returned is cached and its purchase flow is
     * started at once. A non-OK code is only logged, and a null or empty list does nothing.
     */
    public static void addProduct(List<String> productIds, final String billingType) {
        m_BillingManager.querySkuDetailsAsync(billingType, productIds,
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                            Log.w(TAG, "Unsuccessful query for type: " + billingType + ". Error code: " + billingResult.getResponseCode());
                        } else if (skuDetailsList != null && skuDetailsList.size() > 0) {
                            for (SkuDetails details : skuDetailsList) {
                                Log.i(TAG, "Adding sku: " + details);
                                ProductList.put(details.getSku(), details);
                                BuyProduct(details.getSku());
                            }
                        }
                    }
                });
    }

    /**
     * Needs the details cached by addProduct; an unknown SKU is logged and no purchase starts.
     */
    public static void BuyProduct(String ProductKey) {
        Log.d(TAG ,"BuyProduct:" + ProductKey);
        SkuDetails Product = ProductList.get(ProductKey);
        if (Product != null) {
            m_BillingManager.initiatePurchaseFlow(Product);
        } else {
            Log.w(TAG ,"not found  product in ProductList ,product=> " + ProductKey);
        }
    }

    /**
     * code "1" consumes the purchase, and "0" acknowledges it if it has not been acknowledged yet;
     * any other code drops the entry without acting, and an unknown SKU does nothing.
     */
    public static void consumeAsync(String sku, String code) {
        Log.i(TAG, "consumeAsync product = " + sku + ",type = " + code);
        Purchase purchase = m_PurchaseListBySku.get(sku);
        if (purchase != null) {
            m_PurchaseListBySku.remove(sku);
            // code = 0  一次性商品触发确认流程
            // code = 1  对一次型商品触发消耗性流程
            if (code.equals("1")) {
                // 消耗
                m_BillingManager.consumeAsync(purchase.getPurchaseToken());
            } else if (code.equals("0")) {
                // Already-acknowledged purchases skip the acknowledge request.
                if (!purchase.isAcknowledged()) {
                    Log.i(TAG, "前往确认商品");
                    // 确认购买
                    AcknowledgePurchaseParams acknowledgePurchaseParams =
                            AcknowledgePurchaseParams.newBuilder()
                                    .setPurchaseToken(purchase.getPurchaseToken())
                                    .build();
                    AcknowledgePurchaseResponseListener listener = new AcknowledgePurchaseResponseListener() {
                        @Override
                        public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                            Log.i(TAG, "前往确认商品返回 code = " + billingResult.getResponseCode());
                            // For example, response code 0 gives "Consume.-1.0.-1".
                            String info = String.format("%s.-1.%s.-1", Consume, billingResult.getResponseCode());
                        }
                    };
                    m_BillingManager.acknowledgePurchase(acknowledgePurchaseParams,
                            listener);
                } else {
                    String info = String.format("%s.-1.0.-1", Consume);
                }
            }
        }
    }

    /**
     * Prefixes for the dot-separated status strings built in the billing callbacks.
     */
    private static final String Buy = "Buy";
    private static final String Consume = "Consume";
    private static final String Success = "Success";
    /**
     * Queries purchases again on each resume, but only once InitProduceList has created a manager.
     */
    public static void onResume(Activity activity) {
        BaseChannel.onResume(activity);
        if (m_BillingManager != null) {
            m_BillingManager.OnQueryPurchases();
        }
    }

    /**
     * Releases the billing manager if one exists.
     */
    public static void onDestroy(Activity activity) {
        BaseChannel.onDestroy(activity);
        if (m_BillingManager != null) {
            m_BillingManager.destroy();
        }
    }
}
