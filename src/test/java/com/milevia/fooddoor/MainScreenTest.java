/*
 * Covers the main screen's content: the cart bar and its total, the category tabs with one
 * fragment per tab, and the welcome line. It also checks how the back key steps through the
 * drawer, the back stack and the exit dialog. The cart is filled through the Controller before the
 * activity is built. Tabs and profile come from the server, so the tests wait for them before
 * asserting. A second activity opened with op "cart" shows the different back behaviour of that
 * mode.
 */
package com.milevia.fooddoor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.milevia.AppTest;
import com.milevia.fragment.AllFragment;
import com.milevia.fragment.ListFragment;
import com.milevia.model.FruitData;
import com.milevia.other.Controller;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

public class MainScreenTest extends AppTest {
    @Test
    public void showsCategoryTabsWelcomeAndCartTotal() {
        signIn();
        // A stale name in prefs shows that the welcome text is later taken from the server
        // profile, not from this value.
        prefs().setString("Cust_Name", "Old Name");
        // Each pair is a selling price and a quantity, and the quantity is cast to int for
        // setCart_qty.
        for (double[] line : new double[][]{{162.0, 2}, {60.0, 1}}) {
            FruitData product = new FruitData();
            product.setSelling_Amount(line[0]);
            product.setCart_qty((int) line[1]);
            ((Controller) context()).setProducts(product);
        }
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(shown(activity.findViewById(R.id.cart)));
        // 162.00 × 2 + 60.00 × 1 = 384.00, shown with two decimals.
        assertEquals("₹ 384.00", text(activity, R.id.txt_amt));

        TabLayout tabs = activity.findViewById(R.id.detail_tabs);
        await(() -> tabs.getTabCount() == 4);
        View decor = activity.getWindow().getDecorView();
        // Measuring and laying out the window lets the pager create its page fragments, so
        // getFragments holds one per tab in tab order.
        decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 480, 800);
        // The first tab, All, gets type "1", and each other tab gets its name joined by an
        // underscore to a number.
        String[] names = {"All", "Fruits", "Vegetables", "Dairy"}, types = {"1", "Fruits_2", "Vegetables_3", "Dairy_4"};
        for (int i = 0; i < 4; i++) {
            assertEquals(names[i], tabs.getTabAt(i).getText().toString());
            Fragment page = activity.getSupportFragmentManager().getFragments().get(i);
            assertEquals(i == 0 ? AllFragment.class : ListFragment.class, page.getClass());
            assertEquals(types[i], page.getArguments().getString("type"));
        }

        // Email arriving in prefs shows that the profile request has returned. The one-second idle
        // then lets the welcome text update.
        await(() -> "asha@mail.example".equals(prefs().getString("Email")));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("Welcome! Asha Verma", text(activity, R.id.textView));
    }

    @Test
    public void emptyCartHidesBarAndBackKeyStepsBack() {
        signIn();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertFalse(shown(activity.findViewById(R.id.cart)));

        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        activity.onBackPressed();
        // Back with the drawer open closes the drawer rather than leaving the page.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        drawer.computeScroll(); // the closing slide moves on as the drawer is drawn
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));

        NavigationView nav = activity.findViewById(R.id.nav_view);
        // Two pages are pushed, about and then contact, so the back stack holds two entries.
        nav.getMenu().performIdentifierAction(R.id.nav_about, 0);
        nav.getMenu().performIdentifierAction(R.id.nav_contact, 0);
        // Each back press pops one entry, leaving 1 and then 0. The idles let the fragment manager
        // finish each pop before the count is read.
        for (int left = 1; left >= 0; left--) {
            shadowOf(Looper.getMainLooper()).idle();
            activity.onBackPressed();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(left, activity.getSupportFragmentManager().getBackStackEntryCount());
        }
        // With the stack empty, the title goes back to the home title.
        assertEquals("Fresh Basket", activity.getSupportActionBar().getTitle().toString());

        // Back on the home page asks before leaving. The negative button must dismiss the dialog
        // and keep the activity open.
        activity.onBackPressed();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ask.isShowing() || activity.isFinishing());

        Intent cartMode = new Intent(context(), MainActivity.class).putExtra("op", "cart");
        MainActivity inCart = Robolectric.buildActivity(MainActivity.class, cartMode).setup().get();
        // In cart mode, back does not ask. It starts an activity with op "add" and finishes this
        // one.
        inCart.onBackPressed();
        assertEquals("add", shadowOf(inCart).getNextStartedActivity().getStringExtra("op"));
        assertTrue(inCart.isFinishing());
    }
}
