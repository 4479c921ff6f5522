/*
 * Tests of RefferalActivity, which open() starts with a contact number and a push token in its
 * extras. A listed code typed and submitted registers the customer, stores its id, contact and
 * referral in prefs, and starts MainActivity. Any other text gives a toast without leaving the
 * screen. Calling getRefer directly lets the server judge the code. next() waits for the
 * asynchronous registration to start an activity before reading it.
 */
package com.milevia.fooddoor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import com.milevia.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class RefferalActivityTest extends AppTest {
    @Test
    public void listedCodeRegistersAndOpensMain() {
        RefferalActivity referral = open("7011000004");
        ((EditText) referral.findViewById(R.id.edit_refferal)).setText("2");
        referral.findViewById(R.id.refferal_buttonSignIn).performClick();
        assertEquals(MainActivity.class.getName(), next(referral).getComponent().getClassName());
        // The server assigns the new Cust_Id, so only a lower bound is checked; its exact value
        // depends on how many customers exist by then.
        assertTrue(Integer.parseInt(prefs().getString("Cust_Id")) >= 3);
        assertEquals("7011000004", prefs().getString("Cust_Contact"));
        assertEquals("2", prefs().getString("Refferal"));
        assertTrue(prefs().isLogin());
    }

    @Test
    public void otherTextIsAnInvalidCode() {
        RefferalActivity referral = open("7011000005");
        // Zero, an out-of-range number, a leading zero, a leading space and an empty string are
        // all rejected. The toast count rises by exactly one per click.
        String[] codes = {"0", "31", "05", " 5", ""};
        for (int i = 0; i < codes.length; i++) {
            ((EditText) referral.findViewById(R.id.edit_refferal)).setText(codes[i]);
            referral.findViewById(R.id.refferal_buttonSignIn).performClick();
            assertEquals(i + 1, ShadowToast.shownToastCount());
            assertEquals("Invalid referral code", ShadowToast.getTextOfLatestToast());
        }
        assertNull(shadowOf(referral).getNextStartedActivity());
    }

    @Test
    public void serverChecksTheCodeBeforeRegistering() {
        RefferalActivity referral = open("7011000006");
        // Calling getRefer directly skips the local check, so the server's reply decides. For 999
        // it shows an alert and no activity starts.
        referral.getRefer("999");
        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Please Enter Valid Referral Code.", ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertNull(shadowOf(referral).getNextStartedActivity());
        // After the alert is dismissed, the same screen can still register with a valid code.
        referral.getRefer("2");
        assertEquals(MainActivity.class.getName(), next(referral).getComponent().getClassName());
        assertNotEquals("", prefs().getString("Cust_Id"));
        assertEquals("7011000006", prefs().getString("Cust_Contact"));
    }

    private static RefferalActivity open(String contact) {
        Intent intent = new Intent(context(), RefferalActivity.class).putExtra("contact", contact).putExtra("tokan_id", "push-id");
        return Robolectric.buildActivity(RefferalActivity.class, intent).setup().get();
    }

    private static Intent next(RefferalActivity referral) {
        // Peeking leaves the intent queued, so the get that follows still returns it.
        await(() -> shadowOf(referral).peekNextStartedActivity() != null);
        return shadowOf(referral).getNextStartedActivity();
    }
}
