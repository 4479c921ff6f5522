/*
 * Places cash-on-delivery orders through the bill screen against the stub server and checks what
 * the server stores: the order totals, its lines and the referrer's bonus. A successful order
 * empties the Controller's cart and coupon and, after OK, returns to the main screen with op
 * "add"; a refused or failed one shows a toast and keeps the cart. Each pressPlaceOrder or
 * confirmOrder builds a new bill screen, so it reads the preferences and cart as they stand at
 * that moment.
 */
package com.milevia.fooddoor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import com.milevia.AppTest;
import com.milevia.model.OrderData;
import com.milevia.model.OrderDetailsData;
import com.milevia.model.TransactionData;
import com.milevia.other.Controller;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.List;

public class CashOrderTest extends AppTest {
    @Test
    public void placesCashOrderWithCouponAndReferral() throws IOException {
        signIn();
        prefs().setString("Delivery_Address", "4 Lake View, Example City");
        // A new customer is created on each run to be the referrer, so its first transaction row
        // comes from this order alone.
        String referrer = String.valueOf(api().insertUser("Neha Rao", "9000000615", "Female", "", "", "ANDROID",
                "ACTIVE", "neha@mail.example", "25-35", "").execute().body().getUserData().get(0).getCust_Id());
        // Storing the referrer's id under Refferal makes this order credit them.
        prefs().setString("Refferal", referrer);
        cart(1, 2, 8, 2); // Apple 162.00 x 2, Potato 27.00 x 2
        BillSummeryActivity a = Robolectric.buildActivity(BillSummeryActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.edit_coupon)).setText("FRESH10");
        a.findViewById(R.id.btn_apply).performClick();
        // Waits until the coupon reply has arrived and the button reads CANCEL.
        await(() -> "CANCEL".equals(text(a, R.id.btn_apply)));

        a.findViewById(R.id.btn_place).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Are you sure you want to place order?", ((TextView) confirm.findViewById(android.R.id.message)).getText().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The success dialog is the one with btn_ok; the cart and coupon are already cleared when
        // it shows.
        await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok) != null);
        Controller controller = (Controller) context();
        assertEquals(0, controller.getProductsArraylistSize());
        assertEquals("", controller.getCoupon_code());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        Intent main = shadowOf(a).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("add", main.getStringExtra("op"));
        assertTrue(a.isFinishing());

        // The referrer earns Referral_Per 2 % of the subtotal 340.20; its narration names the order.
        TransactionData bonus = api().transaction(referrer).execute().body().getRows().get(0);
        // 2 % of 340.20 is 6.804, stored as 6.80.
        assertEquals(6.80, bonus.getAmount(), 0.001);
        // The narration ends with the order id, which is then found among customer 1's upcoming
        // orders.
        int orderId = Integer.parseInt(bonus.getNarration().replace("Referral bonus for order #", ""));
        OrderData order = null;
        for (OrderData o : api().getOrder("1", "Upcoming", 0, 100).execute().body().getOrderData()) {
            if (o.getOrder_Id() == orderId) order = o;
        }
        // Cart 2 × 162.00 + 2 × 27.00 = 378.00; FRESH10 takes 37.80, leaving 340.20; tax 5 % =
        // 17.01; total 340.20 + 17.01 + 30.00 = 387.21, stored as 387.00.
        assertEquals("COD|Placed|2|378.00|37.80|340.20|17.01|30.00|387.00|FRESH10|Per|10|Morning|4 Lake View, Example City",
                String.join("|", order.getPayment_Mode(), order.getOrder_Status(), order.getNo_Of_Items(),
                        order.getCart_amount(), order.getDiscount(), order.getSub_Total(), order.getTax(),
                        order.getDelivery_Fee(), order.getTotal(), order.getCoupon_Code(), order.getValue_Type(),
                        order.getValue(), order.getNote(), order.getDelivery_Address()));
        List<OrderDetailsData> lines = api().orderDetails(String.valueOf(orderId)).execute().body().getOrderData();
        // Apple's 180.0 MRP less 10 % (18.0) sells at 162.0, × 2 = 324.0, and its referral amount
        // is 2 % of the unit price, 162.0 × 0.02 = 3.24; Potato gives 27.0 × 0.02 = 0.54.
        assertEquals("1 2 kg 1.0 180.0 10.0 18.0 162.0 324.0 2.0 3.24|8 2 kg 1.0 30.0 10.0 3.0 27.0 54.0 2.0 0.54",
                line(lines.get(0)) + "|" + line(lines.get(1)));
    }

    @Test
    public void refusesOrdersItCannotTake() throws IOException {
        signIn();
        cart(7, 2); // Tomato 40.00 x 2
        pressPlaceOrder();
        // No Delivery_Address is stored yet, so the address check refuses first.
        assertEquals("Please enter your delivery address.", ShadowToast.getTextOfLatestToast());
        prefs().setString("Delivery_Address", "4 Lake View, Example City");
        pressPlaceOrder();
        // Tomato 2 × 40.00 = 80.00 is below Mini_Order_Value 100.
        assertEquals("Minimum cart amount should be Rs.  100", ShadowToast.getTextOfLatestToast());
        // cart() adds to the existing cart: 80.00 + 60.00 = 140.00 passes the minimum, so the
        // INACTIVE Status is what refuses the order.
        cart(2, 1); // Banana 60.00
        prefs().setString("Status", "INACTIVE");
        pressPlaceOrder();
        assertEquals("we cannot accept order now please try after some time. ", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aRefusedOrFailedOrderSaysSoAndKeepsTheCart() throws Exception {
        signIn();
        prefs().setString("Delivery_Address", "4 Lake View, Example City");
        cart(1, 2);
        // Customer 99 is unknown to the server, which answers "User not found".
        prefs().setString("Cust_Id", "99");
        confirmOrder();
        awaitToast("User not found");
        assertEquals(1, ((Controller) context()).getProductsArraylistSize());

        // Customer 1 is put back so that only the 404 server makes the second order fail.
        prefs().setString("Cust_Id", "1");
        withServer(erroringServer(), () -> {
            Dialog loader = confirmOrder();
            awaitToast("HTTP 404 Not Found");
            // The loader is dismissed once the call fails.
            assertFalse(loader.isShowing());
        });
        assertEquals(1, ((Controller) context()).getProductsArraylistSize());
    }

    /** Places the order and confirms it; returns the loader shown while it is sent. */
    private static Dialog confirmOrder() {
        BillSummeryActivity a = Robolectric.buildActivity(BillSummeryActivity.class).setup().get();
        a.findViewById(R.id.btn_place).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After the confirm click the latest dialog is the loader shown while the order is sent.
        return ShadowDialog.getLatestDialog();
    }

    private static void pressPlaceOrder() {
        BillSummeryActivity a = Robolectric.buildActivity(BillSummeryActivity.class).setup().get();
        a.findViewById(R.id.btn_place).performClick();
    }

    private static String line(OrderDetailsData l) {
        return l.getItem_Id() + " " + l.getOrder_Qty() + " " + l.getBase_Unit() + " " + l.getBase_Qty() + " " + l.getMRP()
                + " " + l.getDisc_Per() + " " + l.getDisc_Amount() + " " + l.getSelling_Amount() + " " + l.getNet_Amount()
                + " " + l.getReferral_per() + " " + l.getReferral_Amount();
    }
}
