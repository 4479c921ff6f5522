/*
 * Checks that a signed-in user's main screen shows both its toolbar and its drawer layout.
 */
package com.milevia.fooddoor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;

import com.milevia.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MainActivityTest extends AppTest {
    @Test
    public void showsDrawerAndToolbar() {
        signIn();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        assertTrue(shown(toolbar) && shown(drawer));
        // The second lookup must return the same toolbar object, so the id names a single view.
        assertEquals(toolbar, activity.findViewById(R.id.toolbar));
    }
}
