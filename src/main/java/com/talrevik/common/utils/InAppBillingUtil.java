/*
 * Connects to Google Play billing and sends each purchase to the SDK server to be checked.
 * PaymentUtils starts a purchase through launchBillingFlow. The billing client reports back here,
 * and that result goes on to PaymentUtils, which builds the order and calls checkPurchase.
 * checkPurchase stores the order under its purchase token in private preferences and then posts
 * it. The entry is removed once the server answers, whether that answer is success or failure. It
 * stays only when the server cannot be reached, so checkUnConfirmPurchaseData can post it again
 * for that user. init must run first, because it sets the context and the client.
 */
package com.talrevik.common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.talrevik.sdk.api.SDKAPITasks;
import com.talrevik.sdk.center.callback.TalreVikCallBack;

import java.util.List;
import java.util.Map;

/**
 * Google Play 计费：购买交给SDK服务器校验，校验通过后消耗；服务器未答复的购买保存在本地，下次登录再校验
 */
public class InAppBillingUtil implements PurchasesUpdatedListener {
    private static final String FILE_NAME = "talrevik_purchase";
    /**
     * Eager singleton; context and billingClient stay null until init is called.
     */
    private static final InAppBillingUtil instance = new InAppBillingUtil();
    private BillingClient billingClient;
    private Context context;

    private InAppBillingUtil() {
    }

    public static InAppBillingUtil getInstance() {
        return instance;
    }

    public void init(Activity activity) {
        // Keeps the application context rather than the activity, because the singleton lives
        // longer than any one activity.
        context = activity.getApplicationContext();
        billingClient = BillingClient.newBuilder(activity).setListener(this).build();
        // Setup and disconnect are only logged; nothing here retries the connection.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(int responseCode) {
                Log.i("RCSDK", "billing setup: " + responseCode);
            }

            @Override
            public void onBillingServiceDisconnected() {
                Log.w("RCSDK", "billing disconnected");
            }
        });
    }

    int launchBillingFlow(Activity activity, String goodsId) {
        // Returns the client's response code for the launch; the purchase itself arrives later in
        // onPurchasesUpdated.
        return billingClient.launchBillingFlow(activity,
                BillingFlowParams.newBuilder().setSku(goodsId).setType(BillingClient.SkuType.INAPP).build());
    }

    @Override
    public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
        PaymentUtils.getInstance().onPurchasesUpdated(responseCode, purchases);
    }

    /**
     * @param order name and value pairs of the order and the purchase, the user's id first
     */
    void checkPurchase(String[] order, final String purchaseToken, final TalreVikCallBack.PayCallBack callback) {
        final SharedPreferences unconfirmed = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        // Saving before the request keeps the order if the server cannot be reached. The value is
        // the order array written as JSON, keyed by the purchase token.
        unconfirmed.edit().putString(purchaseToken, new Gson().toJson(order)).apply();
        new SDKAPITasks.CheckOrderTask(context) {
            @Override
            public void onSuccess(String msg, JsonObject data) {
                // The server has accepted the purchase, so it is dropped from the store before it
                // is consumed. The consume result is only logged.
                unconfirmed.edit().remove(purchaseToken).apply();
                billingClient.consumeAsync(purchaseToken, new ConsumeResponseListener() {
                    @Override
                    public void onConsumeResponse(int responseCode, String token) {
                        Log.i("RCSDK", "consume " + token + ": " + responseCode);
                    }
                });
                if (callback != null) {
                    callback.paySucess(msg);
                }
            }

            @Override
            public void onFail(String msg) {
                // A null message means the server was not reached (see Task), so the entry stays
                // stored and checkUnConfirmPurchaseData can retry it.
                if (msg == null) {
                    if (callback != null) {
                        callback.payNetWorkError("network error!");
                    }
                    return;
                }
                // The server answered with an error code, so the purchase is dropped from the
                // store and is not checked again.
                unconfirmed.edit().remove(purchaseToken).apply();
                if (callback != null) {
                    callback.payFail(msg);
                }
            }
        }.execute(order);
    }

    public void checkUnConfirmPurchaseData(String userId) {
        SharedPreferences unconfirmed = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        // Goes through every stored token. Each order holds name and value pairs, so index 1 holds
        // the user id: for {"userId","u42","orderId",...}, order[1] is "u42".
        for (Map.Entry<String, ?> entry : unconfirmed.getAll().entrySet()) {
            String[] order = new Gson().fromJson((String) entry.getValue(), String[].class);
            if (userId.equals(order[1])) {
                // Re-posts with no callback, so the result only updates the store, and on success
                // the purchase is also consumed.
                checkPurchase(order, entry.getKey(), null);
            }
        }
    }
}
