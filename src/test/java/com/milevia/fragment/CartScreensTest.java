/*
 * Tests of the cart, both in MainActivity's cart fragment and in CartActivity. Each test fills the
 * shared Controller with FruitData entries built by item(), then opens a screen and works its
 * rows. The plus and minus buttons change the Controller quantities and the total, and dropping
 * below an item's minimum removes it. An emptied cart clears the coupon and returns to
 * MainActivity. Checkout starts BillSummeryActivity unless a profile is still needed. list() and
 * layout() idle the looper and lay the list out 2000 high so that every row is bound before
 * getChildAt reads it.
 */
package com.milevia.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.milevia.AppTest;
import com.milevia.fooddoor.BillSummeryActivity;
import com.milevia.fooddoor.CartActivity;
import com.milevia.fooddoor.MainActivity;
import com.milevia.fooddoor.R;
import com.milevia.model.FruitData;
import com.milevia.other.Controller;

import org.junit.Test;
import org.robolectric.Robolectric;

public class CartScreensTest extends AppTest {
    @Test
    public void cartFragmentChangesQuantitiesAndChecksOut() {
        signIn();
        Controller controller = (Controller) context();
        // Banana is 2 at 60.0 with minimum 1; Potato is 2 at 27.0 with minimum 2.
        controller.setProducts(item(2, "Banana", 60.0, 2, 1));
        controller.setProducts(item(8, "Potato", 27.0, 2, 2));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With items in the cart, this first click opens the cart fragment; the same button checks
        // out later.
        main.findViewById(R.id.txt_check).performClick();
        RecyclerView list = list(main);
        assertEquals(2, list.getChildCount());
        assertEquals("Banana", text(list, 0, R.id.txt_name));
        // The row total is quantity times price, 2 × 60.0 = 120.00, followed by the base quantity
        // and unit.
        assertEquals("₹ 120.00 | 1 dozen", text(list, 0, R.id.txt_total));
        assertEquals("2", text(list, 1, R.id.counter));

        list.getChildAt(0).findViewById(R.id.increase).performClick();
        // Idling lets the posted refresh run before the total is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, controller.getProducts(0).getCart_qty());
        // 3 bananas at 60.0 plus 2 potatoes at 27.0 give 180 + 54 = 234.00.
        assertEquals("₹ 234.00", text(main, R.id.txt_amt));
        // The rows are laid out again after the change so that the row views read below are
        // current.
        layout(list);
        list.getChildAt(0).findViewById(R.id.decrease).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, controller.getProducts(0).getCart_qty());
        // 2 × 60.0 + 2 × 27.0 = 174.00.
        assertEquals("₹ 174.00", text(main, R.id.txt_amt));

        main.findViewById(R.id.txt_check).performClick();
        assertEquals(BillSummeryActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void checkOutAsksForTheProfileOnlyWhenNameAndEmailAreEmpty() {
        signIn();
        prefs().setString("Cust_Id", "999"); // unknown to the server, so no profile reply fills the name
        prefs().setString("Cust_Name", "");
        ((Controller) context()).setProducts(item(2, "Banana", 60.0, 2, 1));
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(context(), MainActivity.class).putExtra("op", "cart")).setup().get();
        main.findViewById(R.id.txt_check).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ProfileFragment profile = (ProfileFragment) main.getSupportFragmentManager().findFragmentById(R.id.framecontainer);
        // The profile screen opens in place with type "payment", and checkout does not leave
        // MainActivity.
        assertEquals("payment", profile.getArguments().getString("type"));
        assertFalse(main.isFinishing());

        // Clears the queue of started activities so the next check sees only what the coming click
        // starts.
        shadowOf(main).clearNextStartedActivities();
        // An email alone, with the name still empty, is enough for checkout to go on.
        prefs().setString("Email", "asha@mail.example");
        main.findViewById(R.id.txt_check).performClick();
        assertEquals(BillSummeryActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void droppingBelowTheMinimumRemovesAndAnEmptyCartGoesHome() {
        signIn();
        Controller controller = (Controller) context();
        controller.setProducts(item(2, "Banana", 60.0, 1, 1));
        controller.setProducts(item(8, "Potato", 27.0, 2, 2));
        controller.setCoupon_code("FRESH10");
        controller.setCoupon_amt("10");
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(context(), MainActivity.class).putExtra("op", "cart")).setup().get();
        RecyclerView list = list(main);
        // Potato at its minimum of 2 drops to 1, below the minimum, so its row is removed; the
        // coupon stays while the cart still has items.
        list.getChildAt(1).findViewById(R.id.decrease).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        layout(list);
        assertEquals(1, controller.getProductsArraylistSize());
        assertEquals(1, list.getChildCount());
        assertEquals("FRESH10", controller.getCoupon_code());
        assertNull(shadowOf(main).getNextStartedActivity());

        // Banana at 1 with minimum 1 goes to 0 and empties the cart. The coupon code and amount
        // are reset to empty strings, and a plain MainActivity with no op starts, all checked
        // without idling.
        list.getChildAt(0).findViewById(R.id.decrease).performClick();
        assertEquals(0, controller.getProductsArraylistSize());
        assertEquals("", controller.getCoupon_code());
        assertEquals("", controller.getCoupon_amt());
        Intent home = shadowOf(main).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertNull(home.getStringExtra("op"));
        assertTrue(main.isFinishing());
    }

    @Test
    public void cartActivityListsTheCartAndGoesToTheBill() {
        signIn();
        ((Controller) context()).setProducts(item(8, "Potato", 27.0, 4, 2));
        CartActivity cart = Robolectric.buildActivity(CartActivity.class).setup().get();
        RecyclerView list = cart.findViewById(R.id.recycler_list);
        layout(list);
        assertEquals("Potato", text(list, 0, R.id.txt_name));
        // 4 potatoes at 27.0 = 108.00.
        assertEquals("₹ 108.00 | 1 kg", text(list, 0, R.id.txt_total));
        cart.findViewById(R.id.txt_cart_check).performClick();
        assertEquals(BillSummeryActivity.class.getName(), shadowOf(cart).getNextStartedActivity().getComponent().getClassName());
        // Unlike the cart fragment, CartActivity stays open after starting the bill.
        assertFalse(cart.isFinishing());
    }

    /** A cart entry as the product rows put it in the Controller. */
    private static FruitData item(int id, String name, double price, int qty, int min) {
        FruitData item = new FruitData();
        item.setItem_Id(id);
        item.setItem_Name(name);
        item.setBase_Qty("1");
        // Item 2 is sold by the dozen and any other item by the kg, matching the expected row
        // texts.
        item.setBase_Unit(id == 2 ? "dozen" : "kg");
        item.setMRP(price);
        item.setSelling_Amount(price);
        item.setMin_Order_Qty(min);
        item.setAvailable_Stock(40.0);
        item.setCart_qty(qty);
        return item;
    }

    private static RecyclerView list(MainActivity main) {
        // Idling first lets the fragment transaction commit so framecontainer holds the cart
        // fragment.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = main.getSupportFragmentManager().findFragmentById(R.id.framecontainer)
                .getView().findViewById(R.id.recycler_list);
        layout(list);
        return list;
    }

    private static void layout(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 320, 2000);
    }

    private static String text(RecyclerView list, int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }
}
