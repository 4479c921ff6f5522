package com.milevia.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;

import com.milevia.AppTest;
import com.milevia.fooddoor.BillSummeryActivity;
import com.milevia.fooddoor.MainActivity;
import com.milevia.fooddoor.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ProfileFragmentTest extends AppTest {
    /** Starts MainActivity and waits for its profile refresh from the server to land in the prefs. */
    private static MainActivity start(Intent intent) {
        MainActivity a = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        await(() -> !prefs().getString("Email").isEmpty());
        return a;
    }

    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The signed-in main screen with the profile opened from the drawer. */
    private static MainActivity profileFromDrawer() {
        signIn();
        MainActivity a = start(new Intent(context(), MainActivity.class));
        ((NavigationView) a.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_profile, 0);
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    @Test
    public void updatesProfileFromDrawer() throws Exception {
        MainActivity a = profileFromDrawer();
        assertEquals("9876543210", text(a, R.id.edit_contact));
        assertEquals("Asha Verma", text(a, R.id.edit_name));
        assertEquals("25-35", text(a, R.id.edit_age));
        assertEquals("Female", text(a, R.id.edit_gender));
        assertEquals("asha@mail.example", text(a, R.id.edit_email));
        assertEquals("You referred by: No referral", text(a, R.id.contact_refferal));
        assertEquals("Update Profile", text(a, R.id.btn_submit));

        type(a, R.id.edit_name, "Asha Rao");
        a.findViewById(R.id.btn_submit).performClick();
        confirm();
        await(() -> a.isFinishing());
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("new", next.getStringExtra("op"));
        assertEquals("Profile update successfully", ShadowToast.getTextOfLatestToast());
        assertEquals("Asha Rao", prefs().getString("Cust_Name"));
        assertEquals("Asha Rao", api().getProfile("1").execute()
                .body().getUserData().get(0).getCust_Name());
    }

    @Test
    public void aRefusedUpdateClosesTheLoader() {
        MainActivity a = profileFromDrawer();
        prefs().setString("Cust_Id", "99");
        a.findViewById(R.id.btn_submit).performClick();
        confirm();
        Dialog loader = ShadowDialog.getLatestDialog();
        awaitCalls();
        assertFalse(loader.isShowing() || a.isFinishing());
    }

    @Test
    public void checkoutWithoutProfileChecksFieldsInOrderThenGoesToBill() {
        signIn();
        MainActivity a = start(new Intent(context(), MainActivity.class).putExtra("op", "cart"));
        prefs().setString("Cust_Name", "");
        prefs().setString("Email", "");
        prefs().setString("Refferal", "2");
        a.findViewById(R.id.txt_check).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Proceed to Payment", text(a, R.id.btn_submit));
        assertEquals("You referred by: 2", text(a, R.id.contact_refferal));

        clickShows(a, R.id.btn_submit, "Please enter shop name.");
        type(a, R.id.edit_name, "Asha#");
        clickShows(a, R.id.btn_submit, "Please enter shop name.");
        type(a, R.id.edit_name, "Asha Verma");
        clickShows(a, R.id.btn_submit, "Please enter your email.");
        type(a, R.id.edit_email, "asha@mail.example");
        type(a, R.id.edit_age, "");
        clickShows(a, R.id.btn_submit, "Please enter your GST No.");
        type(a, R.id.edit_age, "25-35");
        type(a, R.id.edit_gender, "");
        clickShows(a, R.id.btn_submit, "Please enter your owner name.");
        assertFalse(ShadowDialog.getLatestDialog() instanceof AlertDialog);

        type(a, R.id.edit_gender, "Female");
        a.findViewById(R.id.btn_submit).performClick();
        confirm();
        await(() -> a.isFinishing());
        assertEquals(BillSummeryActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertEquals("asha@mail.example", prefs().getString("Email"));
        assertEquals("Asha Verma", prefs().getString("Cust_Name"));
    }
}
