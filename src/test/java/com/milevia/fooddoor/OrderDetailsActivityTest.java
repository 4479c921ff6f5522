/*
 * Checks the order details screen in two ways: reached from the upcoming orders list, and opened
 * directly with the extras a row supplies. The first test taps order "2" in the list and builds
 * OrderDetailsActivity from the intent that tap started. It then checks the address, date, note,
 * amounts and item lines loaded from the server. The second test uses open() to vary coupon,
 * payment mode and note, and checks which optional rows appear. rows() waits for a list's adapter
 * and lays the list out so its rows exist as child views.
 */
package com.milevia.fooddoor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.milevia.AppTest;
import com.milevia.fragment.UpcomingOrderFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

public class OrderDetailsActivityTest extends AppTest {
    @Test
    public void tappingAnOrderShowsItsDetails() {
        signIn();
        // With op "order" the main screen opens on orders, and the first child fragment there is
        // the upcoming list.
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(context(), MainActivity.class).putExtra("op", "order")).setup().get();
        UpcomingOrderFragment upcoming = (UpcomingOrderFragment) main.getSupportFragmentManager()
                .findFragmentById(R.id.framecontainer).getChildFragmentManager().getFragments().get(0);
        RecyclerView orders = upcoming.getView().findViewById(R.id.recycler_list);
        for (View row : rows(orders)) {
            // Rows are matched by the order number shown in txt_order.
            if (text(row, R.id.txt_order).equals("2")) row.performClick();
        }
        Intent next = shadowOf(main).getNextStartedActivity();
        // Opening the details also finishes the main screen.
        assertTrue(main.isFinishing());

        OrderDetailsActivity details = Robolectric.buildActivity(OrderDetailsActivity.class, next).setup().get();
        assertEquals("Address: 4 Lake View, Example City", text(details, R.id.txt_current));
        assertEquals("Date: 08-Jan-2024 8:45 AM", text(details, R.id.txt_time));
        assertEquals("Preferred Delivery Time : Morning", text(details, R.id.view_note));
        // With no coupon and this payment mode, both optional rows stay hidden.
        assertFalse(shown(details.findViewById(R.id.coupan_layout)));
        assertFalse(shown(details.findViewById(R.id.linear_payment_mode)));
        assertEquals("₹ 120.00", text(details, R.id.txt_cart_amt));
        assertEquals("+ ₹ 30.00", text(details, R.id.txt_charges));
        assertEquals("+ ₹ 6.00", text(details, R.id.txt_tax));
        // 120.00 + 30.00 + 6.00 = 156.00.
        assertEquals("₹ 156.00", text(details, R.id.txt_total_amt));
        View line = rows(details.findViewById(R.id.recycler_list))[0];
        assertEquals("Tomato", text(line, R.id.txt_name));
        // The item line's amount is shown with one decimal, unlike the two-decimal bill amounts
        // above.
        assertEquals("3 Items | ₹ 120.0", text(line, R.id.txt_total));
    }

    @Test
    public void couponOnlinePaymentAndNoteRowsFollowTheOrder() {
        OrderDetailsActivity details = open("FRESH10", "ONLINE", "0");
        assertEquals("Applied Coupon :FRESH10", text(details, R.id.txt_coupan));
        // The discount extra of 12.5 is shown with two decimals and a minus sign.
        assertEquals("- ₹ 12.50", text(details, R.id.txt_discount));
        assertTrue(shown(details.findViewById(R.id.linear_payment_mode)));
        assertEquals("403993715", text(details, R.id.txt_payment_id));
        assertFalse(shown(details.findViewById(R.id.view_note)));
        // A note of "0" or an empty note hides the note row.
        assertFalse(shown(open("", "COD", "").findViewById(R.id.view_note)));
    }

    /** Opens the details with the extras an order row puts in. */
    private static OrderDetailsActivity open(String coupon, String mode, String note) {
        // The amounts fit together: a cart of 125 less a discount of 12.5 gives a subtotal of
        // 112.5, then 30 charges and 5.63 tax lead to a total of 148.
        Intent intent = new Intent(context(), OrderDetailsActivity.class).putExtra("order_id", "1")
                .putExtra("address", "9 Hill Street").putExtra("date_time", "2024-01-05 10:10:00")
                .putExtra("note", note).putExtra("coupon", coupon).putExtra("discount", "12.5")
                .putExtra("subtotal", "112.5").putExtra("d_charges", "30").putExtra("tax", "5.63")
                .putExtra("total", "148").putExtra("cart_amount", "125").putExtra("payment_mode", mode)
                .putExtra("payment_id", "403993715");
        return Robolectric.buildActivity(OrderDetailsActivity.class, intent).setup().get();
    }

    /** The rows once the server's reply is in, laid out tall enough to bind them all. */
    private static View[] rows(RecyclerView list) {
        await(() -> list.getAdapter() != null);
        // A RecyclerView creates child views only for rows that fit, so the 4000-pixel height
        // leaves room for every row. The array follows child order.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        View[] rows = new View[list.getChildCount()];
        for (int i = 0; i < rows.length; i++) rows[i] = list.getChildAt(i);
        return rows;
    }
}
