/*
 * Starts a purchase for the order the game passes in and turns the billing result into calls on
 * the game's pay callback. initPage keeps the params and the callback for the result to come, then
 * launches the billing flow; a launch error goes straight to onPurchasesUpdated. Each purchase
 * that comes back is packed with the order into name and value pairs and handed to
 * InAppBillingUtil for the server check.
 */
package com.talrevik.common.utils;

import android.app.Activity;
import android.content.Context;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.talrevik.sdk.center.callback.TalreVikCallBack;
import com.talrevik.user.bean.RCPaymentParams;

import java.util.List;

/**
 * 支付：购买订单的商品，购买经SDK服务器校验后回调
 */
public class PaymentUtils {
    private static final PaymentUtils instance = new PaymentUtils();
    private RCPaymentParams params;
    private TalreVikCallBack.PayCallBack payCallBack;

    private PaymentUtils() {
    }

    public static PaymentUtils getInstance() {
        return instance;
    }

    public void initPage(Context context, RCPaymentParams params, TalreVikCallBack.PayCallBack payCallBack) {
        this.params = params;
        this.payCallBack = payCallBack;
        // The context must be an Activity, or the cast throws ClassCastException.
        int responseCode = InAppBillingUtil.getInstance().launchBillingFlow((Activity) context, params.getGoodsId());
        // Only OK waits for the billing listener; any other code is reported at once, for example
        // USER_CANCELED becomes payCancel.
        if (responseCode != BillingClient.BillingResponse.OK) {
            onPurchasesUpdated(responseCode, null);
        }
    }

    void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
        // Results are dropped before any initPage and after release.
        if (payCallBack == null) {
            return;
        }
        if (responseCode == BillingClient.BillingResponse.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                // Fixed layout: names sit at even indexes and values at odd ones, with the user id
                // at index 1, which checkUnConfirmPurchaseData matches on. The amount is turned
                // into a string.
                String[] order = {"userId", UserDataUtil.getInstance().getCurUser().getUserId(),
                        "orderId", params.getOrderId(), "roleId", params.getRoleId(), "zoneId", params.getZoneId(),
                        "goodsId", params.getGoodsId(), "extParams", params.getExtParams(),
                        "amount", String.valueOf(params.getAmount()), "currency", params.getCurrency(),
                        "purchase", purchase.getOriginalJson(), "signature", purchase.getSignature()};
                InAppBillingUtil.getInstance().checkPurchase(order, purchase.getPurchaseToken(), payCallBack);
            }
        } else if (responseCode == BillingClient.BillingResponse.USER_CANCELED) {
            payCallBack.payCancel("user canceled");
        } else {
            payCallBack.payFail("billing response " + responseCode);
        }
    }

    public void release() {
        // Clearing the callback makes any later billing results be ignored.
        params = null;
        payCallBack = null;
    }
}
