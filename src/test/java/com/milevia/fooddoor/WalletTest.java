/*
 * Tests of the wallet dialog opened from MainActivity's toolbar. customerWithBalance() registers a
 * fresh customer and posts one order that either credits a referral amount or records a coupon
 * discount, giving the wanted balance. wallet() opens the dialog, waits for the balance alert and
 * reads its points text. The third test checks that the loader closes when the balance request
 * fails.
 */
package com.milevia.fooddoor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.Gson;
import com.milevia.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;

public class WalletTest extends AppTest {
    @Test
    public void showsTheBalanceInPoints() throws IOException {
        signIn();
        prefs().setString("Cust_Id", customerWithBalance(57.28));
        prefs().setString("Point_Value", "2");
        // 57.28 at a point value of 2 is 28.64 points, which is shown rounded to 29.
        assertEquals("29", wallet());
    }

    @Test
    public void negativeBalanceShowsZero() throws IOException {
        signIn();
        prefs().setString("Cust_Id", customerWithBalance(-5));
        // A balance of -5 shows 0 points rather than a negative number.
        assertEquals("0", wallet());
    }

    @Test
    public void aFailedBalanceRequestClosesTheLoader() throws Exception {
        signIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        withServer(erroringServer(), () -> {
            shadowOf(main).clickMenuItem(R.id.action_wallet);
            Dialog loader = ShadowDialog.getLatestDialog();
            awaitCalls();
            assertFalse(loader.isShowing());
        });
    }

    /** Opens the wallet from MainActivity's toolbar and reads the points once the server answers. */
    private static String wallet() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.action_wallet);
        // The loader is the dialog showing right after the click, and it must be closed once the
        // AlertDialog appears.
        Dialog loader = ShadowDialog.getLatestDialog();
        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertFalse(loader.isShowing());
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txt_wallet)).getText().toString();
    }

    /** A new customer on the stub server whose wallet holds the amount (a bonus, or a debit when negative). */
    private static String customerWithBalance(double amount) throws IOException {
        // 7000000000 plus nanoTime mod 10^9 stays a 10-digit number and varies from run to run.
        String mobile = String.valueOf(7000000000L + System.nanoTime() % 1000000000L);
        JsonObject user = new Gson().fromJson(post("app_user/insert", "Cust_Name=Wallet+Test&Mobile_Number=" + mobile), JsonObject.class);
        String id = user.getAsJsonArray("rows").get(0).getAsJsonObject().get("Cust_Id").getAsString();
        // A positive amount goes in as a referral sum to the customer's own id. Otherwise -amount
        // is sent as a discount under coupon code Wallet, for example 5 for -5.
        post("order/insertorder_mobile", "Cust_Id=" + id + "&Item_Id=1&Order_Qty=1"
                + (amount > 0 ? "&Referral_Cust_ID=" + id + "&Referral_Amt_sum=" + amount
                : "&Coupon_Code=Wallet&Discount=" + -amount));
        return id;
    }
}
