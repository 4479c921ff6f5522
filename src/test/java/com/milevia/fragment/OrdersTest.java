package com.milevia.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.milevia.AppTest;
import com.milevia.fooddoor.MainActivity;
import com.milevia.fooddoor.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OrdersTest extends AppTest {
    @Test
    public void myOrdersListsTheCustomersOrders() {
        signIn();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_order, 0);
        View row = row(list(activity, UpcomingOrderFragment.class), "2");
        assertEquals("Placed", text(row, R.id.txt_qty));
        assertEquals(Color.parseColor("#FF9678"), ((TextView) row.findViewById(R.id.txt_qty)).getCurrentTextColor());
        assertEquals("Total Amt :₹ 156.00", text(row, R.id.txt_total));
        assertEquals("DateTime :08-Jan-2024 8:45 AM", text(row, R.id.txt_date));
        assertTrue(shown(row.findViewById(R.id.btn_cancel)));
    }

    @Test
    public void pastOrdersHaveNoCancelAndNoOrdersShowTheEmptyView() {
        signIn();
        prefs().setString("Cust_Id", "2");
        View row = row(list(openOrders(), PastOrderFragment.class), "1");
        assertEquals(Color.parseColor("#4b8c00"), ((TextView) row.findViewById(R.id.txt_qty)).getCurrentTextColor());
        assertFalse(shown(row.findViewById(R.id.btn_cancel)));

        prefs().setString("Cust_Id", "99");
        MainActivity activity = openOrders();
        for (Class<?> tab : new Class<?>[]{UpcomingOrderFragment.class, PastOrderFragment.class}) {
            View page = (View) recycler(activity, tab).getParent();
            await(() -> shown(page.findViewById(R.id.empty)));
            assertFalse(shown(page.findViewById(R.id.recycler_list)));
        }
    }

    @Test
    public void scrollingNearTheEndLoadsTheNextPage() throws Exception {
        signIn();
        for (Class<?> tab : new Class<?>[]{UpcomingOrderFragment.class, PastOrderFragment.class}) {
            newCustomerWithOrders(11, tab == PastOrderFragment.class ? "Completed" : "Placed");
            RecyclerView list = list(openOrders(), tab);
            assertEquals(10, list.getAdapter().getItemCount());
            layout(list, 400);
            list.scrollBy(0, 10);
            awaitCalls();
            assertEquals(10, list.getAdapter().getItemCount());
            withServer(erroringServer(), () -> {
                list.scrollBy(0, 100000);
                awaitCalls();
            });
            list.scrollBy(0, -10);
            list.scrollBy(0, 100000); // the failed page is asked again
            await(() -> list.getAdapter().getItemCount() == 11);
        }
    }

    @Test
    public void leavingBeforeTheOrdersArriveCrashesNothing() throws Exception {
        signIn();
        leaveBeforeReplies(() -> {
            ActivityController<MainActivity> main = ordersScreen();
            recycler(main.get(), PastOrderFragment.class);
            return main;
        }, false);
    }

    @Test
    public void cancellingNeedsAReasonThenRemovesTheOrder() throws IOException {
        signIn();
        String custId = newCustomerWithOrders(1, "Placed");
        RecyclerView list = list(openOrders(), UpcomingOrderFragment.class);
        list.getChildAt(0).findViewById(R.id.btn_cancel).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_cancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialog.isShowing());
        assertTrue(post("order/myorder_mobile", "Type=Upcoming&Cust_Id=" + custId).contains("\"Placed\""));

        ((EditText) dialog.findViewById(R.id.edit_reason)).setText("Ordered twice");
        dialog.findViewById(R.id.btn_cancel).performClick();
        awaitToast("Order Canceled successfully");
        assertFalse(dialog.isShowing());
        layout(list, 2000);
        assertEquals(0, list.getChildCount());
    }

    private static MainActivity openOrders() {
        return ordersScreen().get();
    }

    private static ActivityController<MainActivity> ordersScreen() {
        return Robolectric.buildActivity(MainActivity.class,
                new Intent(context(), MainActivity.class).putExtra("op", "order")).setup();
    }

    private static RecyclerView recycler(MainActivity activity, Class<?> tab) {
        await(() -> activity.getSupportFragmentManager().findFragmentById(R.id.framecontainer) != null);
        Fragment orders = activity.getSupportFragmentManager().findFragmentById(R.id.framecontainer);
        await(() -> orders.getChildFragmentManager().getFragments().size() == 2);
        for (Fragment f : orders.getChildFragmentManager().getFragments()) {
            if (tab.isInstance(f)) return f.getView().findViewById(R.id.recycler_list);
        }
        throw new AssertionError(tab);
    }

    /** The tab's list once its first page is in, laid out tall enough to bind the page. */
    private static RecyclerView list(MainActivity activity, Class<?> tab) {
        RecyclerView list = recycler(activity, tab);
        await(() -> list.getAdapter() != null);
        layout(list, 4000);
        return list;
    }

    private static void layout(View view, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, height);
    }

    private static View row(RecyclerView list, String orderId) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (orderId.equals(text(list.getChildAt(i), R.id.txt_order))) return list.getChildAt(i);
        }
        throw new AssertionError("no row for order " + orderId);
    }

    /** Registers a customer through the server, places orders in the status for it, and signs it in. */
    private static String newCustomerWithOrders(int count, String status) throws IOException {
        Matcher id = Pattern.compile("\"Cust_Id\":(\\d+)")
                .matcher(post("app_user/insert", "Mobile_Number=7" + System.nanoTime() % 1000000000L));
        assertTrue(id.find());
        for (int i = 0; i < count; i++) post("order/insertorder_mobile", "Cust_Id=" + id.group(1) + "&Item_Id=7&Total=70&Order_Status=" + status);
        prefs().setString("Cust_Id", id.group(1));
        return id.group(1);
    }
}
