/*
 * Checks the phone sign-in screen. A number the server knows is signed in at once, with its
 * profile copied into prefs and the push user id stored as Token. An unknown number moves on to
 * code verification with that id passed along. verify() types a number, taps verify and waits for
 * the started activity, so both paths go through the server. The last test covers the ten-digit
 * check and the offline guard, which reacts to a connectivity broadcast.
 */
package com.milevia.fooddoor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.EditText;

import com.milevia.AppTest;
import com.milevia.network.PrefManager;
import com.onesignal.OneSignal;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class LoginActivityTest extends AppTest {

    @Test
    public void registeredNumberSignsInAndOpensMain() {
        Intent next = verify(login(), "9123456780");
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        PrefManager prefs = prefs();
        assertEquals("2", prefs.getString("Cust_Id"));
        assertEquals("Ravi Kumar", prefs.getString("Cust_Name"));
        assertEquals("9123456780", prefs.getString("Cust_Contact"));
        assertEquals("Male", prefs.getString("Gender"));
        assertEquals("9 Hill Street, Example City", prefs.getString("Delivery_Address"));
        assertEquals("35-45", prefs.getString("Age_Group"));
        // Token holds the push user id read from the push SDK, not a value from the profile.
        assertEquals(pushUserId(), prefs.getString("Token"));
        assertEquals("1", prefs.getString("Refferal"));
        assertTrue(prefs.isLogin());
    }

    @Test
    public void unknownNumberGoesOnToThePhoneCode() {
        Intent next = verify(login(), "7011000001");
        assertEquals(VerifyPhoneActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("7011000001", next.getStringExtra("contact"));
        assertEquals(pushUserId(), next.getStringExtra("tokan_id"));
        // A new number carries login "0", and nothing is marked as signed in yet.
        assertEquals("0", next.getStringExtra("login"));
        assertFalse(prefs().isLogin());
    }

    @Test
    public void rejectsNumbersNotOfTenDigitsAndWorksOnlyOnline() {
        LoginActivity login = login();
        // An empty string and a five-digit number both fail the length check with the same toast.
        for (String number : new String[] {"", "98765"}) {
            ((EditText) login.findViewById(R.id.edit_contact)).setText(number);
            login.findViewById(R.id.btn_verify).performClick();
            assertEquals("Please enter valid contact number.", ShadowToast.getTextOfLatestToast());
        }
        // Clearing the active network is not enough for the screen to notice. The broadcast,
        // delivered by idling the main looper, tells its receiver the device is offline.
        shadowOf((ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        context().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) login.findViewById(R.id.edit_contact)).setText("9876543210");
        login.findViewById(R.id.btn_verify).performClick();
        assertEquals("Internet Connection not available", ShadowToast.getTextOfLatestToast());
        // The offline check runs before any request, so no activity starts.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    private static LoginActivity login() {
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private static Intent verify(LoginActivity login, String number) {
        ((EditText) login.findViewById(R.id.edit_contact)).setText(number);
        login.findViewById(R.id.btn_verify).performClick();
        // Peeking waits without taking the intent, so getNextStartedActivity below still finds it.
        await(() -> shadowOf(login).peekNextStartedActivity() != null);
        return shadowOf(login).getNextStartedActivity();
    }

    private static String pushUserId() {
        // The one-element array lets the callback set a value that the method then returns. If the
        // callback has not run by the time idsAvailable returns, the result is null.
        String[] id = new String[1];
        OneSignal.idsAvailable((userId, registrationId) -> id[0] = userId);
        return id[0];
    }
}
