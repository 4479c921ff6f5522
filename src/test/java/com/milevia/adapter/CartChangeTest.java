/*
 * Drives the item rows of the main and search screens through their add popup and plus and minus
 * buttons, checking each row's counter, the Controller's cart and the cart bar's total. Rows exist
 * only after a server reply and a layout pass, so the helpers wait for the tabs or an adapter, lay
 * the window out, then fetch row views by adapter position. Other cases check the price lines, the
 * stock limit, binding under a comma locale, that destroyed screens ignore cart broadcasts, and
 * that the add button stays covered while its row is in the cart.
 */
package com.milevia.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.milevia.AppTest;
import com.milevia.fooddoor.MainActivity;
import com.milevia.fooddoor.R;
import com.milevia.fooddoor.SearchActivity;
import com.milevia.other.CartBroadcastService;
import com.milevia.other.Controller;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.Locale;

public class CartChangeTest extends AppTest {
    @Test
    public void mainScreenRowsChangeTheCartAndItsBar() {
        MainActivity activity = mainScreen();
        // Row 0 is Apple at 162.00; row 7 is Potato, whose 27.00 follows from the bar: 162.00 + 2
        // × 27.00 = 216.00, and a third makes 243.00.
        View apple = row(activity, 0), potato = row(activity, 7);
        Controller cart = (Controller) context();

        add(apple, "1");
        assertEquals("1", text(apple, R.id.counter));
        // A row in the cart shows its counter in place of the add button.
        assertTrue(shown(apple.findViewById(R.id.linear_counter)) && !shown(apple.findViewById(R.id.btn_add)));
        assertBar(activity, "₹ 162.00");
        add(potato, "2");
        assertBar(activity, "₹ 216.00");
        tap(potato, R.id.increase);
        assertEquals("3", text(potato, R.id.counter));
        // The Controller holds the potato at index 1, after the apple.
        assertEquals(3, cart.getProducts(1).getCart_qty());
        assertBar(activity, "₹ 243.00");
        tap(potato, R.id.decrease);
        tap(potato, R.id.decrease);
        assertEquals(1, cart.getProductsArraylistSize());
        // Two taps of minus take the potato out of the cart, leaving only the apple, and its row
        // shows the add button again.
        assertTrue(shown(potato.findViewById(R.id.btn_add)) && !shown(potato.findViewById(R.id.linear_counter)));
        assertBar(activity, "₹ 162.00");
        tap(apple, R.id.decrease);
        assertEquals(0, cart.getProductsArraylistSize());
        // With the cart empty the bar is hidden.
        assertFalse(shown(activity.findViewById(R.id.cart)));
    }

    @Test
    public void searchRowsChangeTheSearchBar() {
        signIn();
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        View apple = appleInSearch(activity);
        assertEquals("Apple", text(apple, R.id.txt_title));

        add(apple, "1");
        // The search bar adds an item count with a plural: 2 × 162.00 = 324.00 gives "2 Items".
        assertBar(activity, "₹ 162.00 | 1 Item");
        tap(apple, R.id.increase);
        assertBar(activity, "₹ 324.00 | 2 Items");
        tap(apple, R.id.decrease);
        tap(apple, R.id.decrease);
        assertTrue(shown(apple.findViewById(R.id.btn_add)));
        assertFalse(shown(activity.findViewById(R.id.cart)));
    }

    @Test
    public void rowsShowPriceLinesAndStopAtTheStock() {
        MainActivity activity = mainScreen();
        View apple = row(activity, 0), grapes = row(activity, 2), mango = row(activity, 3), pineapple = row(activity, 4);
        // Apple sells 10 % below its 180.0 MRP: 180.0 × 0.9 = 162.0, and the MRP line is struck
        // through.
        assertEquals("₹ 162.0/1 kg", text(apple, R.id.autotextview));
        TextView mrp = apple.findViewById(R.id.txt_mrp);
        assertEquals("₹ 180.0/1 kg", mrp.getText().toString());
        assertTrue(shown(mrp) && (mrp.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        assertEquals("10% OFF", text(apple, R.id.txt_offer));
        assertEquals("₹ 90.0/500 gm", text(grapes, R.id.autotextview));
        assertFalse(shown(grapes.findViewById(R.id.txt_mrp)) || shown(grapes.findViewById(R.id.txt_offer)));
        assertEquals("₹ 110.0/750 gm", text(row(activity, 5), R.id.autotextview));
        assertEquals("₹ 20.0/250 gm", text(row(activity, 9), R.id.autotextview));
        assertEquals("₹ 60.0/1 dozen", text(row(activity, 1), R.id.autotextview));

        add(pineapple, "5");
        // Pineapple has 3 in stock, so picking 5 only shows the toast and adds nothing.
        assertEquals("Avalible Stock 3 piece", ShadowToast.getTextOfLatestToast());
        assertFalse(shown(activity.findViewById(R.id.cart)));
        add(pineapple, "2");
        tap(pineapple, R.id.increase);
        // Resetting here makes the next check see the toast from the fourth-unit tap, not the one
        // left from picking 5.
        ShadowToast.reset();
        tap(pineapple, R.id.increase);
        assertEquals("3", text(pineapple, R.id.counter));
        assertEquals("Avalible Stock 3 piece", ShadowToast.getTextOfLatestToast());
        // Three pineapples make 210.00, so each sells at 70.00; the refused tap left the bar
        // unchanged.
        assertBar(activity, "₹ 210.00");
        // Mango cannot be added: its row shows txt_OFT with no add button, and the cart holds only
        // the pineapple.
        assertTrue(shown(mango.findViewById(R.id.txt_OFT)) && !shown(mango.findViewById(R.id.btn_add)));
        assertEquals(1, ((Controller) context()).getProductsArraylistSize());
    }

    @Test
    public void rowsBindWhereTheLocaleWritesADecimalComma() {
        Locale before = Locale.getDefault();
        // Locale.GERMANY writes decimals with a comma; the rows must still bind and show "180.0".
        // finally restores the JVM default for later tests.
        Locale.setDefault(Locale.GERMANY);
        try {
            assertEquals("₹ 180.0/1 kg", text(row(mainScreen(), 0), R.id.txt_mrp));
            assertEquals("₹ 180.0/1 kg", text(appleInSearch(Robolectric.buildActivity(SearchActivity.class).setup().get()), R.id.txt_mrp));
        } finally {
            Locale.setDefault(before);
        }
    }

    @Test
    public void aClosedScreenNoLongerFollowsTheCart() throws IOException {
        signIn();
        cart(2, 1); // Banana 60.00
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        ActivityController<SearchActivity> search = Robolectric.buildActivity(SearchActivity.class).setup();
        main.pause().stop().destroy();
        search.pause().stop().destroy();
        // The broadcast carries qty 3 and total 99.0, unlike the real cart, so a bar that changed
        // would show a screen still listening.
        LocalBroadcastManager.getInstance(context()).sendBroadcast(new Intent(CartBroadcastService.ACTION_CART_BROADCAST)
                .putExtra("qty", 3).putExtra("total", 99.0));
        // LocalBroadcastManager delivers on the main looper, so idling is what would run any
        // receiver still registered.
        shadowOf(Looper.getMainLooper()).idle();
        // Both bars keep the Banana's 60.00 from before they were destroyed.
        assertEquals("₹ 60.00", text(main.get(), R.id.txt_amt));
        assertEquals("₹ 60.00 | 1 Item", text(search.get(), R.id.txt_amt));
    }

    @Test
    public void aRowInTheCartShowsItsCounterOverItsAddButton() {
        // The first main screen adds 2 onions from row 8; a second screen is built to check that a
        // new row binds from the cart.
        add(row(mainScreen(), 8), "2");
        View onion = row(mainScreen(), 8), button = onion.findViewById(R.id.btn_add);
        assertEquals("2", text(onion, R.id.counter));
        // The popup from the add above is kept, to prove later that no new one opens.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        int[] rowAt = new int[2], at = new int[2];
        onion.getLocationInWindow(rowAt);
        button.getLocationInWindow(at);
        // Offsets run from the row's top-left to the button's, moved 1 px in; right and bottom
        // stop inside the far edges, for example a button spanning x 300 to 399 in a row at x 0
        // gives left 301 and right 398.
        int left = at[0] - rowAt[0] + 1, top = at[1] - rowAt[1] + 1;
        int right = left + button.getWidth() - 3, bottom = top + button.getHeight() - 3;
        // The centre and four corners cover the button's area, so a tap reaching the button
        // anywhere would open a popup.
        int[][] taps = {{(left + right) / 2, (top + bottom) / 2}, {left, top}, {right, top}, {right, bottom}, {left, bottom}};
        for (int[] xy : taps) {
            for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
                // Each point gets a DOWN then an UP, a full tap, and the looper runs after each so
                // any click the view posts is performed.
                onion.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, xy[0], xy[1], 0));
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The same popup as before and one product in the cart: no tap reached the covered add
        // button.
        assertSame(popup, shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
        assertEquals(1, ((Controller) context()).getProductsArraylistSize());
    }

    /** The signed-in main screen once the "All" tab shows its first page. */
    private static MainActivity mainScreen() {
        signIn();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits until the tab strip holds 4 tabs, then lays out so the All list can bind.
        await(() -> ((TabLayout) activity.findViewById(R.id.detail_tabs)).getTabCount() == 4);
        layout(activity);
        await(() -> allList(activity).getAdapter() != null);
        return activity;
    }

    /** The search screen's row for the word "apple". */
    private static View appleInSearch(SearchActivity activity) {
        ((EditText) activity.findViewById(R.id.edit_autocomplete)).setText("apple");
        RecyclerView list = activity.findViewById(R.id.recycler_list);
        await(() -> list.getAdapter() != null);
        layout(activity);
        return list.findViewHolderForAdapterPosition(0).itemView;
    }

    private static RecyclerView allList(MainActivity activity) {
        // Fragment 0 is taken as the All tab's page; its view must already exist, as after
        // mainScreen.
        return activity.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.recycler_list);
    }

    private static View row(MainActivity activity, int position) {
        // Layout runs again before each lookup, since taps may rebind rows and only a laid-out row
        // has a view holder.
        layout(activity);
        return allList(activity).findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps the row's add button and picks the quantity from its popup. */
    private static void add(View row, String qty) {
        row.findViewById(R.id.btn_add).performClick();
        ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        int i = 0;
        while (!qty.equals(menu.getAdapter().getItem(i).toString())) i++;
        // The matched position is passed as both position and id, with no view.
        menu.performItemClick(null, i, i);
        // Idling runs whatever the pick posted to the main looper before the caller checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void tap(View row, int id) {
        row.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void assertBar(Activity activity, String text) {
        // Visibility is checked first, so a hidden bar still holding the expected text fails.
        assertTrue(shown(activity.findViewById(R.id.cart)));
        assertEquals(text, text(activity, R.id.txt_amt));
    }
}
