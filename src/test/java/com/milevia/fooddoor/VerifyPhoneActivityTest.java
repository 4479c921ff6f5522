/*
 * Tests of VerifyPhoneActivity's code check. open() starts the activity with a contact, a push
 * token and a login flag, then idles the main looper so the code gets sent.
 * PhoneAuthProvider.lastSentCode returns the code sent to the number with its +91 prefix. enter()
 * types that code, submits it and waits for the next activity. Login "0" leads to RefferalActivity
 * with the contact and token passed on; login "1" signs in and stores the customer in prefs.
 */
package com.milevia.fooddoor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.google.firebase.auth.PhoneAuthProvider;
import com.milevia.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class VerifyPhoneActivityTest extends AppTest {
    @Test
    public void rightCodeForANewNumberOpensTheReferral() {
        VerifyPhoneActivity verify = open("7011000002", "0");
        Intent next = enter(verify, PhoneAuthProvider.lastSentCode("+917011000002"));
        assertEquals(RefferalActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("7011000002", next.getStringExtra("contact"));
        assertEquals("push-id", next.getStringExtra("tokan_id"));
    }

    @Test
    public void rightCodeWithLoginSignsIn() {
        VerifyPhoneActivity verify = open("9876543210", "1");
        Intent next = enter(verify, PhoneAuthProvider.lastSentCode("+919876543210"));
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // Contact 9876543210 is expected to be customer 1 on the server.
        assertEquals("1", prefs().getString("Cust_Id"));
        assertEquals("9876543210", prefs().getString("Cust_Contact"));
        assertEquals("push-id", prefs().getString("Token"));
        assertTrue(prefs().isLogin());
    }

    @Test
    public void asksForTheCodeAndRejectsAWrongOne() {
        VerifyPhoneActivity verify = open("7011000003", "0");
        // A submit while the field is still empty is answered with the wait toast.
        verify.findViewById(R.id.buttonSignIn).performClick();
        assertEquals("Please wait for OTP", ShadowToast.getTextOfLatestToast());
        String sent = PhoneAuthProvider.lastSentCode("+917011000003");
        ((EditText) verify.findViewById(R.id.firstPinView)).setText(sent.equals("000000") ? "111111" : "000000");
        verify.findViewById(R.id.buttonSignIn).performClick();
        // The rejection arrives asynchronously, so the toast is awaited rather than read at once.
        awaitToast("please enter valid code...");
        assertNull(shadowOf(verify).getNextStartedActivity());
    }

    @Test
    public void aCodeTypedBeforeItIsSentAsksToWait() {
        // Only create() runs here, and the looper is not idled as open() does, so the click comes
        // before any code is sent.
        VerifyPhoneActivity verify = Robolectric.buildActivity(VerifyPhoneActivity.class, intent("7011000004", "0")).create().get();
        ((EditText) verify.findViewById(R.id.firstPinView)).setText("123456");
        verify.findViewById(R.id.buttonSignIn).performClick();
        assertEquals("Please wait for OTP", ShadowToast.getTextOfLatestToast());
    }

    private static Intent intent(String contact, String login) {
        return new Intent(context(), VerifyPhoneActivity.class)
                .putExtra("contact", contact).putExtra("tokan_id", "push-id").putExtra("login", login);
    }

    private static VerifyPhoneActivity open(String contact, String login) {
        VerifyPhoneActivity verify = Robolectric.buildActivity(VerifyPhoneActivity.class, intent(contact, login)).setup().get();
        // Idling runs the posted work, so that lastSentCode has a code for the number.
        shadowOf(Looper.getMainLooper()).idle();
        return verify;
    }

    private static Intent enter(VerifyPhoneActivity verify, String code) {
        ((EditText) verify.findViewById(R.id.firstPinView)).setText(code);
        verify.findViewById(R.id.buttonSignIn).performClick();
        await(() -> shadowOf(verify).peekNextStartedActivity() != null);
        return shadowOf(verify).getNextStartedActivity();
    }
}
