/*
 * Parses the billing service's purchase JSON once, in the constructor, and keeps the raw text and
 * its signature beside four fields read from it.
 */
package com.galbevia.celeb.billing.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase as Google Play's billing service describes it: its JSON and that JSON's signature.
 */
public class Purchase {
    private final String originalJson;
    private final String signature;
    private final String orderId;
    private final String sku;
    private final String developerPayload;
    private final String token;

    public Purchase(String originalJson, String signature) throws JSONException {
        this.originalJson = originalJson;
        this.signature = signature;
        // Malformed JSON throws JSONException out of the constructor, which IabHelper reports as
        // IABHELPER_BAD_RESPONSE.
        JSONObject o = new JSONObject(originalJson);
        // optString gives an empty string for a missing key, so an absent purchaseToken reaches
        // IabHelper.consume as empty and is rejected there.
        orderId = o.optString("orderId");
        sku = o.optString("productId");
        developerPayload = o.optString("developerPayload");
        token = o.optString("purchaseToken");
    }

    public String getOrderId() { return orderId; }
    public String getSku() { return sku; }
    public String getDeveloperPayload() { return developerPayload; }
    public String getToken() { return token; }
    public String getOriginalJson() { return originalJson; }
    public String getSignature() { return signature; }

    @Override
    public String toString() {
        return "Purchase: " + originalJson;
    }
}
