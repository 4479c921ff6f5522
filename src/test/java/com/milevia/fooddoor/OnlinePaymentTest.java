/*
 * Runs the bill summary's online payment path end to end. Each test signs in, sets an email and a
 * delivery address, and fills the cart before building BillSummeryActivity. getRefer applies a
 * referral code, and payOnline taps the online option and hands the payment activity's result back
 * to the bill. The paid case checks that the cart is emptied and that the server holds an ONLINE
 * order with the payment id. The other test covers an unknown referral code, a cancelled payment
 * and a missing email.
 */
package com.milevia.fooddoor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.milevia.AppTest;
import com.milevia.model.OrderData;
import com.milevia.other.Controller;
import com.payumoney.sdkui.ui.utils.PayUmoneyActivity;
import com.payumoney.sdkui.ui.utils.PayUmoneyFlowManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;

public class OnlinePaymentTest extends AppTest {
    @Test
    public void paysOnlineAndPlacesOrder() throws IOException {
        signIn();
        prefs().setString("Email", "asha@mail.example");
        prefs().setString("Delivery_Address", "4 Lake View, Example City");
        cart(1, 2, 2, 1); // 384.00, total 433.00
        BillSummeryActivity a = Robolectric.buildActivity(BillSummeryActivity.class).setup().get();
        a.getRefer("2");
        // The payment id handed to this hook is the one the placed order must carry.
        PayUmoneyFlowManager.answerPaidForTest("7310");
        payOnline(a);
        assertEquals("Payment Successful", message());
        await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok) != null);
        // A successful payment empties the cart held by the Controller.
        assertEquals(0, ((Controller) context()).getProductsArraylistSize());
        OrderData order = null;
        // The new order is found among the upcoming orders by its payment id.
        for (OrderData o : api().getOrder("1", "Upcoming", 0, 100).execute().body().getOrderData()) {
            if (o.getPaymentId() == 7310) order = o;
        }
        // Payment mode, cart amount and total are checked as the server stores them, with the
        // amounts at two decimals.
        assertEquals("ONLINE 384.00 433.00", order.getPayment_Mode() + " " + order.getCart_amount() + " " + order.getTotal());
    }

    @Test
    public void referralAndPaymentErrors() throws IOException {
        signIn();
        prefs().setString("Email", "asha@mail.example");
        prefs().setString("Delivery_Address", "4 Lake View, Example City");
        cart(2, 2);
        // Counting orders before paying lets the last assert show that no order was added.
        int orders = api().getOrder("1", "Upcoming", 0, 100).execute().body().getOrderData().size();
        BillSummeryActivity a = Robolectric.buildActivity(BillSummeryActivity.class).setup().get();
        a.getRefer("999");
        await(() -> "Referral Code not Found.".equals(message()));

        a.getRefer("");
        // No paid answer is set up in this test before paying, and the bill reports the payment as
        // cancelled.
        payOnline(a);
        assertEquals("Payment Cancelled", message());

        // Without an email the hash server answers no hash, and no payment starts.
        prefs().setString("Email", "");
        a.getRefer("");
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_online).performClick();
        awaitToast("Could not generate hash");
        // Without a hash no payment activity is started for a result.
        assertNull(shadowOf(a).getNextStartedActivityForResult());
        assertEquals(orders, api().getOrder("1", "Upcoming", 0, 100).execute().body().getOrderData().size());
    }

    /** Chooses online payment in the payment-choice dialog and answers with the payment screen's result. */
    private static void payOnline(BillSummeryActivity a) {
        // The payment-choice dialog appears once the bill is ready, so the test waits for its
        // online button first.
        await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.btn_online) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_online).performClick();
        await(() -> shadowOf(a).peekNextStartedActivityForResult() != null);
        Intent intent = shadowOf(a).getNextStartedActivityForResult().intent;
        // Only create() runs, and the payment activity's result code and intent are read from its
        // shadow. receiveResult then delivers them to the bill's onActivityResult.
        PayUmoneyActivity pay = Robolectric.buildActivity(PayUmoneyActivity.class, intent).create().get();
        shadowOf(a).receiveResult(intent, shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
    }
}
