/*
 * Drives the address screen under Robolectric, opened by open() with a fixed coupon extra and an
 * orderbill flag that picks where saving leads. One test fills every field and checks that saving
 * joins them with a comma and a space into Delivery_Address, both in prefs and on the server
 * profile, then opens BillSummeryActivity carrying the coupon. The other test fills the fields one
 * at a time. It checks that save rejects the first empty or malformed field in a fixed order
 * before it moves on to the next.
 */
package com.milevia.fooddoor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.milevia.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LocationActivityTest extends AppTest {
    /**
     * With orderbill "0", saving leads to the bill summary, and with "1" it leads to the order
     * bill. The coupon goes in as coupan_code and, as the first test shows, comes out as
     * coupanCode.
     */
    private static LocationActivity open(String orderbill) {
        Intent intent = new Intent(context(), LocationActivity.class)
                .putExtra("coupan_code", "FRESH10").putExtra("orderbill", orderbill);
        return Robolectric.buildActivity(LocationActivity.class, intent).setup().get();
    }

    @Test
    public void savesAddressAndReturnsToBillSummary() throws Exception {
        signIn();
        prefs().setString("Delivery_Address", "4 Lake View, Example City");
        LocationActivity a = open("0");
        // An address already stored in prefs is shown prefilled.
        assertEquals("4 Lake View, Example City", text(a, R.id.edit_address));
        type(a, R.id.edit_apt, "12");
        type(a, R.id.edit_society, "Green Park");
        type(a, R.id.edit_location, "Main Road");
        type(a, R.id.edit_city, "Pune");
        type(a, R.id.edit_landmark, "City Mall");
        type(a, R.id.edit_pincode, "411001");
        a.findViewById(R.id.btn_save).performClick();

        // Saving goes through the server, so the test waits for the activity to finish before it
        // reads what was started.
        await(() -> a.isFinishing());
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(BillSummeryActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("FRESH10", next.getStringExtra("coupanCode"));
        String address = "12, Green Park, Main Road, Pune, City Mall, 411001";
        assertEquals(address, prefs().getString("Delivery_Address"));
        // The profile of customer "1", read back from the server, must hold the same joined
        // string.
        assertEquals(address, api().getProfile("1").execute()
                .body().getUserData().get(0).getDelivery_Address());
    }

    @Test
    public void eachEmptyOrMalformedFieldStopsInOrder() {
        signIn();
        LocationActivity a = open("1");
        // With orderbill "1", the stored-address field and its select label stay hidden.
        assertFalse(shown(a.findViewById(R.id.edit_address)) || shown(a.findViewById(R.id.txt_select)));
        clickShows(a, R.id.btn_save, "Please enter flat/house number.");
        type(a, R.id.edit_apt, "12");
        clickShows(a, R.id.btn_save, "Please enter society name.");
        // Each field is first left empty, then given a bad character such as #, /, ! or -, or a
        // space inside the pincode. Each case must show that field's message and stop before any
        // later field is checked.
        type(a, R.id.edit_society, "#Green");
        clickShows(a, R.id.btn_save, "Please enter society name.");
        type(a, R.id.edit_society, "Green Park");
        clickShows(a, R.id.btn_save, "Please enter street/location.");
        type(a, R.id.edit_location, "Main/Road");
        clickShows(a, R.id.btn_save, "Please enter street/location.");
        type(a, R.id.edit_location, "Main Road");
        clickShows(a, R.id.btn_save, "Please enter city.");
        type(a, R.id.edit_city, "Pune!");
        clickShows(a, R.id.btn_save, "Please enter city.");
        type(a, R.id.edit_city, "Pune");
        clickShows(a, R.id.btn_save, "Please enter landmark.");
        type(a, R.id.edit_landmark, "Near-Mall");
        clickShows(a, R.id.btn_save, "Please enter landmark.");
        type(a, R.id.edit_landmark, "City Mall");
        clickShows(a, R.id.btn_save, "Please enter pincode.");
        type(a, R.id.edit_pincode, "41 001");
        clickShows(a, R.id.btn_save, "Please enter pincode.");
        // Until all six fields pass, nothing starts and the saved address stays empty.
        assertNull(shadowOf(a).getNextStartedActivity());
        assertEquals("", prefs().getString("Delivery_Address"));

        type(a, R.id.edit_pincode, "411001");
        a.findViewById(R.id.btn_save).performClick();
        await(() -> a.isFinishing());
        assertEquals(OrderBillActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
