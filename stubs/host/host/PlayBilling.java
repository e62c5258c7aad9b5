/*
 * Stand-in for Google Play's in-app billing service and its purchase screen (Google Play can't
 * be had here). Owned purchases are kept in memory. It answers unpaid: the purchase screen comes
 * back cancelled by the user unless a test's own call to setPaid(true) says otherwise; then it
 * records an owned purchase and hands back its JSON and a signature (a SHA-256 digest of the
 * JSON: the stand-in has no Google key). The host binds it for the billing service's intent.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class PlayBilling extends IInAppBillingService.Stub {
    private static final int OK = 0, USER_CANCELED = 1, BILLING_UNAVAILABLE = 3, ITEM_ALREADY_OWNED = 7, ITEM_NOT_OWNED = 8;

    private final Context context;
    private final Map<String, String> owned = new LinkedHashMap<String, String>();
    private boolean paid = false;
    private Intent screen = null;
    private int orders = 0;

    public PlayBilling(Context context) {
        this.context = context;
    }

    /** For a test's own call only: whether the purchase screen is paid. */
    public synchronized void setPaid(boolean paid) {
        this.paid = paid;
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return apiVersion == 3 && "inapp".equals(type) ? OK : BILLING_UNAVAILABLE;
    }

    @Override
    public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Bundle bundle = new Bundle();
        if (owned.containsKey(sku)) {
            bundle.putInt("RESPONSE_CODE", ITEM_ALREADY_OWNED);
            return bundle;
        }
        screen = new Intent("com.android.vending.billing.PURCHASE").setPackage("com.android.vending")
                .putExtra("packageName", packageName).putExtra("sku", sku).putExtra("developerPayload", developerPayload);
        bundle.putInt("RESPONSE_CODE", OK);
        bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, screen, PendingIntent.FLAG_IMMUTABLE));
        return bundle;
    }

    /** The purchase screen the activity started ends, and its result goes to the activity. */
    public void finishPurchaseScreen(Activity activity) throws JSONException {
        int requestCode = shadowOf(activity).getLastIntentSenderRequest().requestCode;
        Intent data = new Intent();
        int resultCode;
        synchronized (this) {
            if (paid) {
                String sku = screen.getStringExtra("sku");
                String json = new JSONObject()
                        .put("orderId", "GPA.3301-0000-" + (++orders))
                        .put("packageName", screen.getStringExtra("packageName"))
                        .put("productId", sku)
                        .put("purchaseTime", System.currentTimeMillis())
                        .put("purchaseState", 0)
                        .put("developerPayload", screen.getStringExtra("developerPayload"))
                        .put("purchaseToken", UUID.randomUUID().toString())
                        .toString();
                owned.put(sku, json);
                data.putExtra("RESPONSE_CODE", OK).putExtra("INAPP_PURCHASE_DATA", json)
                        .putExtra("INAPP_DATA_SIGNATURE", sign(json));
                resultCode = Activity.RESULT_OK;
            } else {
                data.putExtra("RESPONSE_CODE", USER_CANCELED);
                resultCode = Activity.RESULT_CANCELED;
            }
            screen = null;
        }
        shadowOf(activity).callOnActivityResult(requestCode, resultCode, data);
    }

    @Override
    public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        ArrayList<String> skus = new ArrayList<String>(owned.keySet());
        ArrayList<String> data = new ArrayList<String>(owned.values());
        ArrayList<String> signatures = new ArrayList<String>();
        for (String json : data) {
            signatures.add(sign(json));
        }
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", OK);
        bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
        bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return bundle;
    }

    @Override
    public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        for (Iterator<String> it = owned.values().iterator(); it.hasNext(); ) {
            if (it.next().contains("\"purchaseToken\":\"" + purchaseToken + "\"")) {
                it.remove();
                return OK;
            }
        }
        return ITEM_NOT_OWNED;
    }

    private static String sign(String json) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(json.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(digest, Base64.NO_WRAP);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
