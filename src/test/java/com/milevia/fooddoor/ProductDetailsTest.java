/*
 * Robolectric tests of the product detail views, reached in two ways. The first signs in and
 * builds MainActivity, then waits until four category tabs exist and the first fragment's list has
 * an adapter. It taps product images in that list and checks the dialog each one opens. The second
 * starts FruitDetailsActivity directly from intent extras. Rows are found by adapter position, so
 * the list is laid out after each wait and before details() is called.
 */
package com.milevia.fooddoor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.milevia.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class ProductDetailsTest extends AppTest {
    @Test
    public void tappingProductImageOpensDetails() {
        signIn();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The tabs fill in asynchronously, so the fragment list below is only looked up once all
        // four exist.
        await(() -> ((TabLayout) activity.findViewById(R.id.detail_tabs)).getTabCount() == 4);
        layout(activity);
        RecyclerView list = activity.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.recycler_list);
        await(() -> list.getAdapter() != null);
        // A second layout binds row views now that the adapter is set, because
        // findViewHolderForAdapterPosition returns null for a row that was never laid out.
        layout(activity);

        Dialog apple = details(list, 0);
        assertEquals("Apple", text(apple, R.id.txt_name));
        assertEquals("Fruits", text(apple, R.id.txt_category));
        assertEquals("₹ 162.0/1 kg", text(apple, R.id.txt_price));
        // The ll container holds the offer: it is expected to be visible for an item with an offer
        // and hidden for row 4.
        assertTrue(shown(apple.findViewById(R.id.ll)));
        assertEquals("10% OFF", text(apple, R.id.txt_offer));
        assertEquals("Crisp red apples.", text(apple, R.id.txt_desc));
        apple.findViewById(R.id.iv_cancel).performClick();
        assertFalse(apple.isShowing());

        Dialog pineapple = details(list, 4);
        assertEquals("₹ 70.0/piece", text(pineapple, R.id.txt_price));
        // Row 4 carries no offer and no description, so both views must stay hidden.
        assertFalse(shown(pineapple.findViewById(R.id.ll)) || shown(pineapple.findViewById(R.id.txt_desc)));
        // Row 2's price shows a base quantity other than 1 with its unit, here 90.0 per 500 gm.
        assertEquals("₹ 90.0/500 gm", text(details(list, 2), R.id.txt_price));
    }

    @Test
    public void detailsScreenShowsItsExtras() {
        Intent intent = new Intent(context(), FruitDetailsActivity.class).putExtra("Item_Name", "Apple")
                .putExtra("Category_Name", "Fruits").putExtra("Item_Description", "Crisp red apples.")
                .putExtra("Selling_Amount", 162).putExtra("Offer_Name", "10% OFF");
        Activity details = Robolectric.buildActivity(FruitDetailsActivity.class, intent).setup().get();
        assertEquals("Apple", text(details, R.id.txt_name));
        assertEquals("Fruits", text(details, R.id.txt_category));
        assertEquals("Crisp red apples.", text(details, R.id.txt_desc));
        assertEquals("Price : ₹ 162.0", text(details, R.id.txt_price));
        assertEquals("10% OFF", text(details, R.id.txt_offer));

        // Reusing the same intent with an empty offer name checks that the empty-string case hides
        // the offer text.
        intent.putExtra("Offer_Name", "");
        Activity noOffer = Robolectric.buildActivity(FruitDetailsActivity.class, intent).setup().get();
        assertFalse(shown(noOffer.findViewById(R.id.txt_offer)));
    }

    /** Taps the product image of the row and returns the dialog it opens. */
    private static Dialog details(RecyclerView list, int position) {
        // getLatestDialog reports the last dialog created, so this relies on the click opening the
        // dialog synchronously.
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.imageView).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
