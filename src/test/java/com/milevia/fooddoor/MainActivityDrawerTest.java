/*
 * Exercises the main screen's navigation drawer: share, rate, logout, and the contact, about and
 * terms pages. start() signs in before building the activity. select() fires a menu item by id,
 * then idles the main looper so posted work such as fragment changes runs before the asserts.
 * logoutYes() goes through the confirmation dialog, whose positive button does the logout. Results
 * are read from the shadow's started-activity queue, toasts, prefs, the Controller's cart and the
 * fragment held in framecontainer.
 */
package com.milevia.fooddoor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;

import com.milevia.AppTest;
import com.milevia.fragment.AboutFragment;
import com.milevia.fragment.ContactFragment;
import com.milevia.fragment.TermFragment;
import com.milevia.model.FruitData;
import com.milevia.other.Controller;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class MainActivityDrawerTest extends AppTest {
    private static MainActivity start() {
        signIn();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static void select(MainActivity a, int item) {
        ((NavigationView) a.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void logoutYes(MainActivity a) {
        select(a, R.id.nav_logout);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Fragment shownPage(MainActivity a) {
        // The page shown is whatever fragment sits in framecontainer at that moment.
        return a.getSupportFragmentManager().findFragmentById(R.id.framecontainer);
    }

    @Test
    public void sharesRatesAndLogsOut() {
        MainActivity a = start();
        select(a, R.id.nav_share);
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Share goes out wrapped in a chooser, and the ACTION_SEND intent it carries is the
        // chooser's EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        // Only the end of the text is checked, which is the store link for this app's package.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)
                .endsWith("https://play.google.com/store/apps/details?id=com.milevia.fooddoor"));

        select(a, R.id.nav_send);
        Intent market = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=com.milevia.fooddoor", market.getDataString());

        // One item with quantity 1 goes into the cart first, so a size of 0 after logout shows
        // that logout emptied it.
        FruitData apple = new FruitData();
        apple.setCart_qty(1);
        ((Controller) context()).setProducts(apple);
        logoutYes(a);
        Intent login = shadowOf(a).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(a.isFinishing());
        assertFalse(prefs().isLogin());
        assertEquals(0, ((Controller) context()).getProductsArraylistSize());
    }

    @Test
    public void rateWithoutMarketAppAndLogoutOfflineShowToasts() {
        MainActivity a = start();
        // With checkActivities on, Robolectric throws when no activity handles an intent. The
        // market intent therefore fails, and the screen falls back to a toast.
        shadowOf((Application) context()).checkActivities(true);
        select(a, R.id.nav_send);
        assertEquals(" unable to find market app", ShadowToast.getTextOfLatestToast());

        // Going offline needs the broadcast and an idle looper so the activity's receiver sees the
        // change before logout.
        shadowOf((ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        context().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        logoutYes(a);
        assertEquals("Internet Connection not available", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());
        // Logging out offline starts nothing and leaves the user signed in.
        assertTrue(prefs().isLogin());
    }

    @Test
    public void showsContactAboutAndTermsPages() {
        MainActivity a = start();
        select(a, R.id.nav_contact);
        assertTrue(shownPage(a) instanceof ContactFragment);
        assertEquals("Contact Us", a.getSupportActionBar().getTitle());
        // Each page also sets its own toolbar title, and this one shows the shop's hours, address,
        // phone and email.
        assertEquals("08:00 AM - 09:00 PM", text(a, R.id.txt_time));
        assertEquals("12 Market Road", text(a, R.id.txt_address));
        assertEquals("+910000000000 \n Example Traders Co.", text(a, R.id.txt_contact1));
        assertEquals("contact@store.example", text(a, R.id.txt_email));

        select(a, R.id.nav_about);
        assertTrue(shownPage(a) instanceof AboutFragment);
        assertEquals("About Us", a.getSupportActionBar().getTitle());
        assertTrue(shown(a.findViewById(R.id.about_text)));

        select(a, R.id.nav_term);
        assertTrue(shownPage(a) instanceof TermFragment);
        assertEquals("Terms & Conditions", a.getSupportActionBar().getTitle());
        assertTrue(shown(a.findViewById(R.id.term_text)));
    }
}
