// Stand-in for Google Play Billing's Purchase: the store's purchase JSON with its signature.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {
    private final String originalJson;
    private final String signature;
    private final JSONObject json;

    public Purchase(String originalJson, String signature) throws JSONException {
        this.originalJson = originalJson;
        this.signature = signature;
        this.json = new JSONObject(originalJson);
    }

    /**
     * Reads only purchaseToken; Play Billing's version reads a token key first.
     */
    public String getPurchaseToken() { return json.optString("purchaseToken"); }

    public String getOriginalJson() { return originalJson; }

    public String getSignature() { return signature; }
}
