package com.milevia.fragment;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.milevia.AppTest;
import com.milevia.fooddoor.MainActivity;
import com.milevia.fooddoor.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class TransactionFragmentTest extends AppTest {
    @Test
    public void transactionsShowPointsAndDates() {
        signIn();
        prefs().setString("Cust_Id", "2");
        prefs().setString("Point_Value", "10");
        RecyclerView list = open().get().findViewById(R.id.transaction_recycler);
        await(() -> list.getAdapter() != null);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);

        View credit = row(list, "Welcome bonus");
        assertEquals("(+5.0)", text(credit, R.id.row_transaction_amount));
        assertEquals(Color.parseColor("#2E7D32"), ((TextView) credit.findViewById(R.id.row_transaction_amount)).getCurrentTextColor());
        assertEquals("03 Jan 24  11:00 AM", text(credit, R.id.row_transaction_time));
        View debit = row(list, "Wallet amount used for order #1");
        assertEquals("(-2.0)", text(debit, R.id.row_transaction_amount));
        assertEquals(Color.parseColor("#D32F2F"), ((TextView) debit.findViewById(R.id.row_transaction_amount)).getCurrentTextColor());
    }

    @Test
    public void noTransactionsSaysDataNotAvailable() {
        signIn();
        prefs().setString("Cust_Id", "99");
        open();
        awaitToast("Data Not Available");
    }

    @Test
    public void leavingBeforeTheTransactionsArriveCrashesNothing() throws Exception {
        signIn();
        leaveBeforeReplies(TransactionFragmentTest::open, true);
    }

    private static ActivityController<MainActivity> open() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        ((NavigationView) main.get().findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_transcation, 0);
        await(() -> main.get().findViewById(R.id.transaction_recycler) != null);
        return main;
    }

    private static View row(RecyclerView list, String narration) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (narration.equals(text(list.getChildAt(i), R.id.row_transaction_narration))) return list.getChildAt(i);
        }
        throw new AssertionError("no row for " + narration);
    }
}
