/*
 * Checks the bill screen's arithmetic and its coupon and wallet buttons against the stub server,
 * using the company settings signIn stores: tax at GST_Per 5 % of the discounted subtotal and a
 * delivery charge of 30.00. A coupon reply arrives asynchronously, so apply waits on the loader,
 * and the wallet balance is read from the server so the expectations follow whatever it holds.
 * Redeeming the wallet locks the coupon and still shows when the screen is opened again.
 */
package com.milevia.fooddoor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.EditText;

import com.milevia.AppTest;
import com.milevia.other.Controller;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.text.DecimalFormat;

public class BillSummeryActivityTest extends AppTest {
    @Test
    public void showsBillAndAppliesPercentCoupon() throws IOException {
        signIn();
        cart(1, 2, 2, 1); // Apple 162.00 x 2, Banana 60.00 x 1
        double wallet = wallet();
        BillSummeryActivity a = Robolectric.buildActivity(BillSummeryActivity.class).setup().get();
        // Cart 2 × 162.00 + 60.00 = 384.00; tax 5 % of 384.00 = 19.20; total 384.00 + 19.20 +
        // 30.00 = 433.20.
        assertBill(a, "₹ 384.00", "₹ 384.00", "+ ₹ 19.20", "₹ 433.00"); // 433.20 rounds down
        assertEquals("+ ₹ 30.00", text(a, R.id.txt_charges));
        await(() -> !text(a, R.id.edit_wallet).isEmpty());
        assertEquals(points(wallet), text(a, R.id.edit_wallet));

        apply(a, "FRESH10");
        // FRESH10 takes 10 %: 384.00 − 38.40 = 345.60, tax 17.28, total 345.60 + 17.28 + 30.00 =
        // 392.88.
        assertBill(a, "₹ 384.00", "₹ 345.60", "+ ₹ 17.28", "₹ 393.00"); // 392.88 rounds up
        assertEquals("- ₹ 38.40", text(a, R.id.txt_discount));
        assertEquals("CANCEL", text(a, R.id.btn_apply));
        assertFalse(a.findViewById(R.id.btn_redeem).isEnabled());

        // The apply button now reads CANCEL, so this click removes the coupon and brings the first
        // bill back.
        a.findViewById(R.id.btn_apply).performClick();
        assertBill(a, "₹ 384.00", "₹ 384.00", "+ ₹ 19.20", "₹ 433.00");
        assertTrue(a.findViewById(R.id.btn_redeem).isEnabled());
    }

    @Test
    public void couponAndWalletRules() throws IOException {
        signIn();
        cart(1, 2, 2, 1);
        double wallet = wallet();
        BillSummeryActivity a = Robolectric.buildActivity(BillSummeryActivity.class).setup().get();
        await(() -> !text(a, R.id.edit_wallet).isEmpty());
        apply(a, "");
        assertEquals("Please enter coupon code", message());
        apply(a, "NOSUCH");
        assertEquals("You enter invalid coupon - NOSUCH", message());
        apply(a, "FLAT50");
        // FLAT50 takes 50.00: 384.00 − 50.00 = 334.00, tax 16.70, total 334.00 + 16.70 + 30.00 =
        // 380.70, shown as 381.00.
        assertBill(a, "₹ 384.00", "₹ 334.00", "+ ₹ 16.70", "₹ 381.00");
        assertEquals("- ₹ 50.00", text(a, R.id.txt_discount));
        // This click cancels FLAT50, so the wallet can be redeemed.
        a.findViewById(R.id.btn_apply).performClick();

        // The wallet comes off the subtotal (the seed wallet is below this cart) and locks the coupon.
        a.findViewById(R.id.btn_redeem).performClick();
        DecimalFormat money = new DecimalFormat("0.00");
        assertEquals("₹ " + money.format(384 - wallet), text(a, R.id.txt_subtotal2));
        assertEquals("- ₹ " + money.format(wallet), text(a, R.id.txt_discount));
        assertEquals("₹ 0.0", text(a, R.id.edit_wallet));
        assertFalse(a.findViewById(R.id.btn_apply).isEnabled() || a.findViewById(R.id.edit_coupon).isEnabled());
        // The Controller records the redeem under the coupon code "Wallet".
        assertEquals("Wallet", ((Controller) context()).getCoupon_code());
        a.findViewById(R.id.btn_redeem).performClick();
        assertBill(a, "₹ 384.00", "₹ 384.00", "+ ₹ 19.20", "₹ 433.00");
        // After a cancel the text has two spaces before the bracket; replace folds them to one to
        // match points().
        assertEquals(points(wallet), text(a, R.id.edit_wallet).replace("  (", " ("));
        assertTrue(a.findViewById(R.id.btn_apply).isEnabled());

        // A cart below the wallet and below a flat coupon: the wallet is taken up to the cart amount.
        ((Controller) context()).removeAllProducts();
        cart(10, 1); // Green Chilli 20.00
        BillSummeryActivity b = Robolectric.buildActivity(BillSummeryActivity.class).setup().get();
        await(() -> !text(b, R.id.edit_wallet).isEmpty());
        apply(b, "FLAT50");
        // FLAT50 is more than the 20.00 cart, so it is refused and the button stays APPLY.
        assertEquals("Your total amount is too low", message());
        assertEquals("APPLY", text(b, R.id.btn_apply));
        b.findViewById(R.id.btn_redeem).performClick();
        // The wallet covers the whole 20.00: subtotal 0.00, no tax, and the total is the 30.00
        // delivery charge alone.
        assertBill(b, "₹ 20.00", "₹ 0.00", "+ ₹ 0.00", "₹ 30.00");
        assertEquals("- ₹ 20.00", text(b, R.id.txt_discount));
        assertEquals(points(wallet - 20), text(b, R.id.edit_wallet));

        // The address row and its icon open the location screen.
        for (int row : new int[]{R.id.txt_address, R.id.img2}) {
            b.findViewById(row).performClick();
            // getNextStartedActivity takes each started intent off the queue, so each click is
            // checked on its own.
            assertEquals(LocationActivity.class.getName(), shadowOf(b).getNextStartedActivity().getComponent().getClassName());
        }
        assertTrue(b.isFinishing());
        // Back from the location screen, the redeemed wallet is still taken off.
        BillSummeryActivity c = Robolectric.buildActivity(BillSummeryActivity.class).setup().get();
        assertBill(c, "₹ 20.00", "₹ 0.00", "+ ₹ 0.00", "₹ 30.00");
        assertEquals("- ₹ 20.00", text(c, R.id.txt_discount));
        assertEquals("CANCEL", text(c, R.id.btn_redeem));
    }

    private static void assertBill(BillSummeryActivity a, String cart, String subtotal, String tax, String total) {
        assertEquals(cart, text(a, R.id.txt_subtotal1));
        assertEquals(subtotal, text(a, R.id.txt_subtotal2));
        assertEquals(tax, text(a, R.id.txt_tax));
        assertEquals(total, text(a, R.id.txt_total_amt));
    }

    /** Types a coupon code, presses APPLY and waits for the server's answer. */
    private static void apply(BillSummeryActivity a, String code) {
        ((EditText) a.findViewById(R.id.edit_coupon)).setText(code);
        a.findViewById(R.id.btn_apply).performClick();
        Dialog loader = ShadowDialog.getLatestDialog();
        // Ends when the loader hides, or when the latest dialog carries a message, which covers a
        // message dialog shown in place of a loader.
        await(() -> !loader.isShowing() || loader.findViewById(android.R.id.message) != null);
    }

    /** The wallet as shown: points (Point_Value 1) and rupees. */
    private static String points(double rupees) {
        // Points use "0" and rupees "0.00", for example 125.4 gives "125 (₹ 125.40)".
        return new DecimalFormat("0").format(rupees) + " (₹ " + new DecimalFormat("0.00").format(rupees) + ")";
    }

    private static double wallet() throws IOException {
        // Read live for customer 1 rather than fixed, so the checks hold for whatever balance the
        // shared server has.
        return api().getBalance("1").execute().body().getWalletData().get(0).getWalletBalance();
    }
}
