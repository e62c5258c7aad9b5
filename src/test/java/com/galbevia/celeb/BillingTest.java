/*
 * Drives billing through AppActivity's static entry points against Host.billing and checks what
 * reaches the game as native calls. The buy helper sets whether the purchase is paid, launches the
 * flow, closes the purchase screen and returns the arguments of nativeOnPurchaseFinished.
 */
package com.galbevia.celeb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galbevia.celeb.billing.PaymentManager;

import host.Host;
import host.NativeGame;

import org.json.JSONObject;
import org.junit.Test;

import java.util.List;

public class BillingTest extends AppTest {

    private List<Object> buy(String sku, String payload, boolean paid) throws Exception {
        Host.billing.setPaid(paid);
        AppActivity.launchPurchaseFlow(sku, payload);
        Host.billing.finishPurchaseScreen(activity);
        return call("nativeOnPurchaseFinished");
    }

    @Test
    public void purchaseUnpaidPaidAndOwned() throws Exception {
        launch();
        AppActivity.launchPurchaseFlow("gems_100", "p1");
        // nativeStatsCount arguments run counter, value, kingdom, phylum, class, family, genus,
        // data; here the kingdom names the step and the phylum the sku.
        assertEquals(args("purchase", 1, "startPurchaseFlow", "gems_100", "", "", "", null), call("nativeStatsCount"));
        Host.billing.finishPurchaseScreen(activity);
        call("nativeOnPurchaseFailure");
        // A failure puts the IabResult message in the class slot.
        assertEquals(args("purchase", 1, "purchaseFailure", "gems_100", "User canceled.", "", "", null), call("nativeStatsCount"));

        List<Object> bought = buy("gems_100", "p1", true);
        JSONObject json = new JSONObject((String) bought.get(1));
        assertEquals("gems_100", json.getString("productId"));
        // The arguments are the sku, the purchase JSON, its signature, the developer payload and
        // the order id read from that JSON.
        assertEquals(args("gems_100", bought.get(1), bought.get(2), "p1", json.getString("orderId")), bought);
        assertTrue(((String) bought.get(2)).length() > 0);

        NativeGame.clear();
        // gems_100 is still owned, so the service refuses it: the game gets a payment error
        // message and no purchase failure.
        AppActivity.launchPurchaseFlow("gems_100", "p2");
        assertEquals(args("PAYMENT_FAIL_ONLINE_HEADER", "PAYMENT_FAIL_TIP"), call("nativeOnPaymentErrorMessage"));
        assertTrue(NativeGame.calls("nativeOnPurchaseFailure").isEmpty());
    }

    @Test
    public void pendingPurchasesAreVerifiedByTheGame() throws Exception {
        launch();
        AppActivity.queryInventory();
        Host.settle();
        // Nothing is owned yet, so no verification is sent.
        assertTrue(NativeGame.calls("nativeVerifyPurchases").isEmpty());

        List<Object> first = buy("gems_100", "p1", true);
        List<Object> second = buy("coins_50", "p2", true);
        AppActivity.queryInventory();
        String sep = PaymentManager.getInstance().getPurchaseDataSeparator();
        List<Object> verified = call("nativeVerifyPurchases");
        // Each of the five arguments joins the same field of both purchases with the separator,
        // the first purchase's before the second's.
        for (int i = 0; i < 5; i++) {
            assertEquals(first.get(i) + sep + second.get(i), verified.get(i));
        }
    }

    @Test
    public void consumedPurchasesAreNoLongerOwned() throws Exception {
        launch();
        buy("gems_100", "p1", true);
        buy("coins_50", "p2", true);
        buy("vip", "p3", true);
        // Skus reach the entry point as one separator-joined string; vip is left owned.
        AppActivity.consumePurchases("gems_100" + PaymentManager.getInstance().getPurchaseDataSeparator() + "coins_50");
        NativeGame.clear();
        AppActivity.queryInventory();
        assertEquals("vip", call("nativeVerifyPurchases").get(0));
        assertEquals("gems_100", buy("gems_100", "p4", true).get(0));
    }

    @Test
    public void purchasesWorkAfterARestart() throws Exception {
        launch();
        AppActivity.launchPurchaseFlow("gems_100", "p1");
        // Destroyed while the purchase screen is still open; the new launch must still be able to
        // buy the same sku.
        app.pause().stop().destroy();
        launch();
        assertEquals("gems_100", buy("gems_100", "p1", true).get(0));
    }
}
