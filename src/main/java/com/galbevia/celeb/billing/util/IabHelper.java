/*
 * Keeps the bound service in a field that the setup callback fills later and that disconnection or
 * dispose clears; launchPurchaseFlow and queryInventory answer IABHELPER_NOT_SET_UP while it is
 * null. Every operation reports through a listener with an IabResult holding either the service's
 * response code or one of the helper's negative codes. A purchase spans two calls:
 * launchPurchaseFlow records the request code and listener, and handleActivityResult uses them for
 * one answer. queryInventory and consume call the service on the calling thread and answer their
 * listener before returning.
 */
package com.galbevia.celeb.billing.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.util.ArrayList;

/**
 * Talks to Google Play's in-app billing service, version 3: binds it, checks that in-app items are
 * supported, starts the purchase screen and reads its result, lists owned purchases and consumes
 * them. Purchases are not verified here: the game verifies their signatures.
 */
public class IabHelper {
    private static final String TAG = "IabHelper";

    public static final int API_VERSION = 3;
    public static final String ITEM_TYPE_INAPP = "inapp";

    /**
     * Service response codes; getResponseCode also counts a missing code as OK.
     */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;

    public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    public static final int IABHELPER_USER_CANCELLED = -1005;
    public static final int IABHELPER_MISSING_TOKEN = -1007;
    public static final int IABHELPER_NOT_SET_UP = -1009;

    public static final String RESPONSE_CODE = "RESPONSE_CODE";
    public static final String RESPONSE_BUY_INTENT = "BUY_INTENT";
    public static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    public static final String RESPONSE_INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE";
    public static final String RESPONSE_INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
    public static final String RESPONSE_INAPP_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";
    /**
     * Present when more owned purchases remain; queryInventory sends it back to fetch the next
     * page.
     */
    public static final String INAPP_CONTINUATION_TOKEN = "INAPP_CONTINUATION_TOKEN";

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    /**
     * The application context, so the binding is not tied to the activity passed to the
     * constructor.
     */
    private final Context context;
    private IInAppBillingService service;
    private ServiceConnection serviceConnection;
    /**
     * -1 until a purchase is launched; used together with purchaseListener to claim a returned
     * result.
     */
    private int purchaseRequestCode = -1;
    /**
     * Set only while a purchase screen is open; handleActivityResult clears it before calling
     * back, so each launch is answered once.
     */
    private OnIabPurchaseFinishedListener purchaseListener;

    public IabHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        // The callbacks arrive later on the main thread, so the listener hears of success or
        // failure from onServiceConnected, except when binding fails outright below.
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                service = IInAppBillingService.Stub.asInterface(binder);
                int response;
                try {
                    // Any answer other than 0, including a remote failure, reaches the listener as
                    // a failed setup, though service stays assigned.
                    response = service.isBillingSupported(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP);
                } catch (RemoteException e) {
                    response = IABHELPER_REMOTE_EXCEPTION;
                }
                listener.onIabSetupFinished(new IabResult(response, response == BILLING_RESPONSE_RESULT_OK
                        ? "Setup successful." : "Error checking for billing v3 support."));
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // Only service is cleared; serviceConnection stays so dispose can still unbind.
                service = null;
            }
        };
        // The package makes the intent explicit, which bindService requires from Android 5.0.
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        intent.setPackage("com.android.vending");
        // bindService returns false when nothing answers the intent, such as on a device without
        // the Play Store; setup then fails at once.
        if (!context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)) {
            serviceConnection = null;
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                    "Billing service unavailable on device."));
        }
    }

    public void dispose() {
        // Unbinding a connection that was never bound throws IllegalArgumentException, so only a
        // bound one is unbound and a second dispose does nothing.
        if (serviceConnection != null) {
            context.unbindService(serviceConnection);
        }
        serviceConnection = null;
        service = null;
        purchaseListener = null;
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData) {
        // Before the service connects, or after it disconnects, the purchase fails at once and no
        // screen opens.
        if (service == null) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_NOT_SET_UP, "IAB helper is not set up."), null);
            return;
        }
        try {
            // extraData is sent as the developer payload, which the purchase JSON carries back.
            Bundle buyIntentBundle = service.getBuyIntent(API_VERSION, context.getPackageName(), sku,
                    ITEM_TYPE_INAPP, extraData);
            int response = getResponseCode(buyIntentBundle);
            // An owned item that was not consumed is refused here, for example with
            // ITEM_ALREADY_OWNED, and the screen never opens.
            if (response != BILLING_RESPONSE_RESULT_OK) {
                listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item"), null);
                return;
            }
            PendingIntent pendingIntent = buyIntentBundle.getParcelable(RESPONSE_BUY_INTENT);
            // Recorded only after the buy intent is obtained, so a refused purchase leaves no
            // pending result to claim.
            purchaseRequestCode = requestCode;
            purchaseListener = listener;
            // The empty Intent adds no fill-in extras, and the three zeros are the flag mask, flag
            // values and extra flags.
            activity.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            // Undoes the assignment above so a later result with the same code is not taken for
            // this failed launch.
            purchaseListener = null;
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent."), null);
        } catch (RemoteException e) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION,
                    "Remote exception while starting purchase flow"), null);
        }
    }

    /**
     * Reads the purchase screen's result. Returns false when the result is not the purchase's.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // A matching code alone is not enough: once the pending purchase is answered or disposed,
        // results are left to the caller.
        if (requestCode != purchaseRequestCode || purchaseListener == null) {
            return false;
        }
        OnIabPurchaseFinishedListener listener = purchaseListener;
        // Cleared before any callback, so a listener that starts a new purchase does not have its
        // new listener wiped out afterwards.
        purchaseListener = null;
        if (data == null) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result"), null);
            return true;
        }
        int response = getResponseCode(data.getExtras());
        String purchaseData = data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA);
        String signature = data.getStringExtra(RESPONSE_INAPP_SIGNATURE);
        // Both codes OK yields a parsed Purchase; RESULT_OK with a service error passes that error
        // on; any other result code, such as RESULT_CANCELED, counts as a user cancel even when
        // the service sent an error.
        if (resultCode == Activity.RESULT_OK && response == BILLING_RESPONSE_RESULT_OK) {
            if (purchaseData == null || signature == null) {
                listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE,
                        "IAB returned null purchaseData or signature"), null);
                return true;
            }
            try {
                // The Purchase is built inside the try, so malformed JSON turns into
                // IABHELPER_BAD_RESPONSE rather than escaping to the caller.
                listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"),
                        new Purchase(purchaseData, signature));
            } catch (JSONException e) {
                listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data."), null);
            }
        } else if (resultCode == Activity.RESULT_OK) {
            listener.onIabPurchaseFinished(new IabResult(response, "Problem purchasing item."), null);
        } else {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
        }
        return true;
    }

    public void queryInventory(QueryInventoryFinishedListener listener) {
        if (service == null) {
            listener.onQueryInventoryFinished(new IabResult(IABHELPER_NOT_SET_UP, "IAB helper is not set up."), null);
            return;
        }
        // Filled across all pages and handed over only after the last, so a failure on any page
        // discards the ones already read.
        Inventory inventory = new Inventory();
        String continuationToken = null;
        try {
            // The first request passes a null token; the loop repeats while the answer carries a
            // non-empty one.
            do {
                Bundle owned = service.getPurchases(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP,
                        continuationToken);
                int response = getResponseCode(owned);
                if (response != BILLING_RESPONSE_RESULT_OK) {
                    listener.onQueryInventoryFinished(new IabResult(response, "Error refreshing inventory."), null);
                    return;
                }
                ArrayList<String> dataList = owned.getStringArrayList(RESPONSE_INAPP_PURCHASE_DATA_LIST);
                ArrayList<String> signatureList = owned.getStringArrayList(RESPONSE_INAPP_SIGNATURE_LIST);
                // The two lists run in parallel: signature i belongs to purchase data i.
                for (int i = 0; i < dataList.size(); i++) {
                    // addPurchase keys by product id, so a repeated id keeps the later entry.
                    inventory.addPurchase(new Purchase(dataList.get(i), signatureList.get(i)));
                }
                continuationToken = owned.getString(INAPP_CONTINUATION_TOKEN);
            } while (continuationToken != null && !continuationToken.isEmpty());
        } catch (RemoteException e) {
            listener.onQueryInventoryFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION,
                    "Remote exception while refreshing inventory."), null);
            return;
        } catch (JSONException e) {
            listener.onQueryInventoryFinished(new IabResult(IABHELPER_BAD_RESPONSE,
                    "Error parsing JSON response while refreshing inventory."), null);
            return;
        }
        listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."),
                inventory);
    }

    public void consume(Purchase purchase, OnConsumeFinishedListener listener) {
        // getToken is empty rather than null when the JSON had no token, hence both checks.
        String token = purchase.getToken();
        if (token == null || token.isEmpty()) {
            listener.onConsumeFinished(purchase, new IabResult(IABHELPER_MISSING_TOKEN,
                    "PurchaseInfo is missing token for sku: " + purchase.getSku()));
            return;
        }
        int response;
        try {
            response = service.consumePurchase(API_VERSION, context.getPackageName(), token);
        } catch (RemoteException e) {
            response = IABHELPER_REMOTE_EXCEPTION;
        }
        Log.d(TAG, "Consumed " + purchase.getSku() + ": response " + response);
        listener.onConsumeFinished(purchase, new IabResult(response, response == BILLING_RESPONSE_RESULT_OK
                ? "Successful consume of sku " + purchase.getSku() : "Error consuming sku " + purchase.getSku()));
    }

    // The service hands the response code as an int, or as a long on some versions.
    private static int getResponseCode(Bundle bundle) {
        // A null bundle or an absent code counts as OK, so callers go on to read the bundle's
        // other keys; a long 7 becomes int 7 through Number.intValue.
        Object o = bundle == null ? null : bundle.get(RESPONSE_CODE);
        if (o == null) {
            return BILLING_RESPONSE_RESULT_OK;
        }
        return ((Number) o).intValue();
    }
}
