/*
 * Tests the pay path from the page's callPay, through the billing listener, to the SDK server's
 * check of the order. A purchase is simulated by passing a Purchase straight to InAppBillingUtil's
 * onPurchasesUpdated. Outcomes come back through lastCall as action 7 when paid or 8 when failed,
 * and the server's orders map shows what it stored.
 */
package com.branoro.mafiaru;

import static org.junit.Assert.assertEquals;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.talrevik.common.utils.InAppBillingUtil;
import com.talrevik.sdk.activity.LoginUserActivity;

import org.junit.Test;

import java.util.List;

/** Payment through the billing stand-in and the SDK server's check. */
public class PaymentTest extends GameTestBase {
    /**
     * Pay request template in which %s is the order id, so each call uses its own order.
     */
    private static final String PAY = "{\"roleId\":\"r1\",\"zoneId\":\"z1\",\"orderId\":\"%s\",\"goodsId\":\"gems_100\","
            + "\"extParams\":\"x\",\"amount\":99,\"currency\":\"RUB\"}";

    /** The store hands a purchase to the billing listener, as a paid flow would. */
    private static void storeSells(String goodsId, String purchaseToken) throws Exception {
        // The Purchase is built from JSON carrying only productId and purchaseToken, with a fixed
        // signature text.
        Purchase purchase = new Purchase("{\"productId\":\"" + goodsId + "\",\"purchaseToken\":\"" + purchaseToken + "\"}", "signature");
        InAppBillingUtil.getInstance().onPurchasesUpdated(BillingClient.BillingResponse.OK, List.of(purchase));
    }

    @Test
    public void payWithTheUnpaidStoreFails() throws Exception {
        loggedIn("ivan");
        game.callPay(String.format(PAY, "o1"));
        // With no purchase supplied, the pay request fails with action 8.
        assertEquals(8, lastAction());
    }

    @Test
    public void purchaseCheckedByTheServerReachesTheGame() throws Exception {
        loggedIn("ivan");
        game.callPay(String.format(PAY, "o1"));
        storeSells("gems_100", "t1");
        await(() -> lastAction() == 7);
        assertEquals("order o1 paid", lastCall().get("data").getAsString());
        // The server stores the amount as text, so the 99 from the request reads back as "99.0".
        assertEquals("99.0", server.orders.get("o1").get("amount"));
        game.callPay(String.format(PAY, "o2"));
        // The 0 marker means the wait below can only end on a new 8, not on the earlier 7.
        game.clientToJs(0);
        // A purchase of gems_500 is handed over while the pending order o2 is for gems_100, so the
        // check refuses it.
        storeSells("gems_500", "t2");
        await(() -> lastAction() == 8);
        assertEquals("the purchase is not of goods gems_100", lastCall().get("data").getAsString());
    }

    @Test
    public void purchaseThatWasNotCheckedIsCheckedAtTheNextLogin() throws Exception {
        loggedIn("ivan");
        game.callPay(String.format(PAY, "o3"));
        // With the server down, the check fails with action 8 and the purchase stays unchecked.
        // After a restart, the next login with the cached user checks it again, and the order then
        // appears on the server.
        server.stop();
        game.clientToJs(0);
        storeSells("gems_100", "t3");
        await(() -> lastAction() == 8);
        server.start();
        game.onBackPressed();
        startGame();
        LoginUserActivity screen = next();
        screen.findViewById(R.id.talrevik_login).performClick();
        await(() -> server.orders.containsKey("o3"));
    }

    @Test
    public void payBeforeLoginDoesNothing() throws Exception {
        startGame();
        // next() opens the login screen, which is left without logging in.
        next();
        game.clientToJs(0);
        game.callPay(String.format(PAY, "o4"));
        // Before login, callPay sends nothing to the page, so the 0 set just before is still the
        // last action.
        assertEquals(0, lastAction());
    }
}
