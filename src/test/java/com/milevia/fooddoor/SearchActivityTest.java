/*
 * Tests of SearchActivity's typed search, its result paging and its cart bar. The first test seeds
 * the Controller cart with two bananas and reaches search from MainActivity's menu. It narrows the
 * results as letters are added and checks that an out-of-date reply cannot overwrite newer
 * results. It then clears the query and checks out to MainActivity's cart. The second test shrinks
 * the page size and scrolls to the end twice. Against an erroring server the failed load must
 * close its loader; against the normal server the next page is appended.
 */
package com.milevia.fooddoor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.milevia.AppTest;
import com.milevia.model.FruitData;
import com.milevia.other.Controller;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class SearchActivityTest extends AppTest {
    @Test
    public void searchesAsTypedAndGoesToTheCart() {
        signIn();
        FruitData banana = new FruitData();
        banana.setItem_Id(2);
        banana.setItem_Name("Banana");
        banana.setOffer_Name("NO OFFER");
        banana.setBase_Qty("1");
        banana.setBase_Unit("dozen");
        banana.setMRP(60.0);
        banana.setSelling_Amount(60.0);
        banana.setAvailable_Stock(40.0);
        banana.setCart_qty(2);
        ((Controller) context()).setProducts(banana);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.action_search);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), next.getComponent().getClassName());

        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, next).setup().get();
        EditText field = search.findViewById(R.id.edit_autocomplete);
        RecyclerView list = search.findViewById(R.id.recycler_list);
        View clear = search.findViewById(R.id.close_search);
        field.setText("gr");
        // Results arrive asynchronously, so counts are awaited rather than read at once: "gr"
        // matches 3 products and "gra" matches 1.
        await(() -> count(list) == 3);
        field.append("a");
        await(() -> count(list) == 1);
        search.loadFruits("gr"); // a late reply to the query typed before
        // Once the stale reply has been handled, the list must still hold the single "gra" match.
        awaitCalls();
        assertEquals(1, count(list));
        layout(list, 2000);
        assertEquals("Grapes", ((TextView) list.getChildAt(0).findViewById(R.id.txt_title)).getText().toString());
        assertEquals(2, ((GridLayoutManager) list.getLayoutManager()).getSpanCount());
        field.append("z");
        // No product matches "graz", so the list is hidden rather than shown empty.
        await(() -> !shown(list));

        assertTrue(shown(clear));
        clear.performClick();
        assertEquals("", field.getText().toString());
        assertFalse(shown(clear));
        // An empty query lists every product, 12 in all, and makes the list visible again.
        await(() -> shown(list) && count(list) == 12);

        assertTrue(shown(search.findViewById(R.id.cart)));
        // 2 bananas at 60.0 make 120.00, shown together with the item count.
        assertEquals("₹ 120.00 | 2 Items", text(search, R.id.txt_amt));
        search.findViewById(R.id.txt_search_check).performClick();
        Intent cart = shadowOf(search).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), cart.getComponent().getClassName());
        assertEquals("cart", cart.getStringExtra("op"));
        // The search screen finishes itself on checkout, leaving MainActivity opened with the cart
        // op.
        assertTrue(search.isFinishing());
    }

    @Test
    public void scrollingDownLoadsTheNextPage() throws Exception {
        storeCompanySettings();
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        // a page smaller than the seed's matches, so a next page exists
        search.setEnd(4);
        RecyclerView list = search.findViewById(R.id.recycler_list);
        ((EditText) search.findViewById(R.id.edit_autocomplete)).setText("e");
        await(() -> count(list) == 4);
        assertNull(ShadowDialog.getLatestDialog());
        // Laying the list out only 300 high leaves room to scroll, and reaching the end by
        // scrolling is what requests the next page.
        layout(list, 300);
        withServer(erroringServer(), () -> {
            list.scrollBy(0, 200);
            awaitCalls();
            // The page request against the erroring server fails, and its loader must already be
            // closed by then.
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        });
        // Scrolling back up and then down again fires a fresh end-of-list load, whose loader shows
        // at once while the request runs.
        list.scrollBy(0, -10);
        list.scrollBy(0, 200);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The next page adds 3 rows to the first 4, giving 7.
        await(() -> count(list) == 7);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        layout(list, 2000);
        assertEquals("Paneer", ((TextView) list.getChildAt(6).findViewById(R.id.txt_title)).getText().toString());
    }

    private static int count(RecyclerView list) {
        // -1 stands for a list with no adapter yet, which no awaited count matches.
        return list.getAdapter() == null ? -1 : list.getAdapter().getItemCount();
    }

    /**
     * Lays the list out 320 wide at the given height so its rows are bound and getChildAt returns
     * them.
     */
    private static void layout(RecyclerView list, int height) {
        list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 320, height);
    }
}
