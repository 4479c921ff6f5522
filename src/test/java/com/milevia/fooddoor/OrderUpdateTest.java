/*
 * Covers editing an upcoming order. UpdateActivity lists the order's lines, plus and minus change
 * quantities within stock, and OrderBillActivity totals the edited order. Before each test the
 * company settings are stored, and a local receiver records the latest cart broadcast, whose qty
 * and total extras give the running cart after each change. open() loads an order and lays out its
 * list, and row() finds a line by product name. placeOrder() creates a fresh customer and order
 * through the server for cases that need specific lines.
 */
package com.milevia.fooddoor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.milevia.AppTest;
import com.milevia.other.CartBroadcastService;
import com.milevia.other.Controller;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OrderUpdateTest extends AppTest {
    /**
     * Holds the last cart broadcast. The array lets the anonymous receiver write to it, and each
     * test instance starts with it empty.
     */
    private final Intent[] totals = new Intent[1];

    @Before
    public void listenForTotals() {
        // The bill's charges and tax depend on these settings, so they are stored before any
        // screen opens.
        storeCompanySettings();
        LocalBroadcastManager.getInstance(context()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                totals[0] = intent;
            }
        }, new IntentFilter(CartBroadcastService.ACTION_CART_BROADCAST));
    }

    @Test
    public void updatedOrderIsTotalledInTheBill() {
        UpdateActivity update = open("1");
        View apple = row(update, "Apple");
        assertEquals("2", text(apple, R.id.counter));
        // 2 × 162.00 = 324.00 for this line, followed by the line's base quantity and unit.
        assertEquals("₹ 324.00 | 1.0 kg", text(apple, R.id.txt_total));
        apple.findViewById(R.id.increase).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("3", text(apple, R.id.counter));
        // Apple goes to 3, so the cart holds 3 + 1 = 4 items and 3 × 162 + 60 = 546.
        assertEquals(4, totals[0].getIntExtra("qty", 0));
        assertEquals(546.0, totals[0].getDoubleExtra("total", 0), 0.001);

        update.findViewById(R.id.txt_order_check).performClick();
        Intent next = shadowOf(update).getNextStartedActivity();
        assertEquals(OrderBillActivity.class.getName(), next.getComponent().getClassName());
        OrderBillActivity bill = Robolectric.buildActivity(OrderBillActivity.class, next).setup().get();
        assertEquals("₹ 546.00", text(bill, R.id.txt_subtotal1));
        assertEquals("+ ₹ 30.00", text(bill, R.id.txt_charges));
        // Tax is 5% of 546.00. 546.00 + 30.00 + 27.30 = 603.30, which is shown rounded to 603.00.
        assertEquals("+ ₹ 27.30", text(bill, R.id.txt_tax));
        assertEquals("₹ 603.00", text(bill, R.id.txt_total_amt));

        bill.onBackPressed();
        Intent back = shadowOf(bill).getNextStartedActivity();
        assertEquals(UpdateActivity.class.getName(), back.getComponent().getClassName());
        // Back from the bill reopens the update screen for the same order id.
        assertEquals("1", back.getStringExtra("Order_id"));
    }

    @Test
    public void counterStopsAtStockAndDropsItemsUnderTheMinimum() throws IOException {
        Controller controller = (Controller) context();
        controller.setCoupon_code("FRESH10");
        // The new order has item 4 at quantity 1 and price 120, and item 8 at quantity 2 and price
        // 27.
        UpdateActivity update = open(placeOrder("Item_Id=4,8&Order_Qty=1,2&Base_Qty=1,1&Base_Unit=kg,kg&Selling_Amount=120,27"));
        row(update, "Mango").findViewById(R.id.increase).performClick();
        // Mango has no stock left, so plus is refused with a toast.
        assertEquals("Avalible Stock 0 kg", ShadowToast.getTextOfLatestToast());

        row(update, "Potato").findViewById(R.id.decrease).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Potato goes down from 2 and leaves the order, so only the single 120.00 line remains,
        // giving qty 1 and total 120.
        assertEquals(1, totals[0].getIntExtra("qty", 0));
        assertEquals(120.0, totals[0].getDoubleExtra("total", 0), 0.001);
        View mango = row(update, "Mango");
        assertEquals(1, ((RecyclerView) update.findViewById(R.id.recycler_list)).getChildCount());
        // Taking away the last line ends the edit. The screen returns to the main screen,
        // finishes, and clears the Controller's coupon code.
        mango.findViewById(R.id.decrease).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(update).getNextStartedActivity().getComponent().getClassName());
        assertTrue(update.isFinishing());
        assertEquals("", controller.getCoupon_code());
    }

    @Test
    public void billTakesTheControllersCouponOffBeforeTax() {
        Controller controller = (Controller) context();
        controller.setCoupon_code("FRESH10");
        controller.setCoupon_value("10");
        controller.setCoupon_value_type("Per");
        // Opening order 1 loads its lines, 384.00 in all, and the bill built next totals them.
        open("1");
        OrderBillActivity bill = Robolectric.buildActivity(OrderBillActivity.class).setup().get();
        assertTrue(shown(bill.findViewById(R.id.coupon)));
        // Type "Per" makes the value a percentage: 10% of 384.00 is 38.40, leaving 345.60. With
        // 30.00 charges and 17.28 tax, the total of 392.88 shows as 393.00.
        assertEquals("- ₹ 38.40", text(bill, R.id.txt_discount));
        assertEquals("₹ 345.60", text(bill, R.id.txt_subtotal2));
        assertEquals("₹ 393.00", text(bill, R.id.txt_total_amt));
        // With a coupon already applied, the coupon field cannot be edited.
        assertFalse(bill.findViewById(R.id.edit_coupon).isEnabled());
    }

    private static UpdateActivity open(String orderId) {
        UpdateActivity update = Robolectric.buildActivity(UpdateActivity.class,
                new Intent(context(), UpdateActivity.class).putExtra("Order_id", orderId)).setup().get();
        RecyclerView list = update.findViewById(R.id.recycler_list);
        // The adapter is set once the order's lines come back, and layout then creates the rows.
        await(() -> list.getAdapter() != null);
        layout(list);
        return update;
    }

    private static View row(UpdateActivity update, String name) {
        RecyclerView list = update.findViewById(R.id.recycler_list);
        // The list is laid out again on each call, since rows may have been removed since the last
        // one.
        layout(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (name.equals(text(list.getChildAt(i), R.id.txt_name))) return list.getChildAt(i);
        }
        throw new AssertionError("no row for " + name);
    }

    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 2000);
    }

    /** Places an order for a new customer through the server and answers its id. */
    private static String placeOrder(String lines) throws IOException {
        // A mobile number built from the clock gives a new customer on each run, so the
        // upcoming-orders lookup below finds only the order just placed.
        String custId = find("Cust_Id", post("app_user/insert", "Mobile_Number=6" + System.nanoTime() % 1000000000L));
        post("order/insertorder_mobile", "Cust_Id=" + custId + "&" + lines);
        return find("Order_Id", post("order/myorder_mobile", "Type=Upcoming&Cust_Id=" + custId));
    }

    private static String find(String key, String json) {
        // Matches the quoted key followed by a colon and digits, and returns the first such
        // number. When nothing matches, assertTrue fails with the whole reply as its message.
        Matcher m = Pattern.compile("\"" + key + "\":(\\d+)").matcher(json);
        assertTrue(json, m.find());
        return m.group(1);
    }
}
