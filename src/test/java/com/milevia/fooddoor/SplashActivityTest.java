/*
 * Tests of SplashActivity. On start it loads the store settings and saves them into prefs. It then
 * starts LoginActivity when signed out, or MainActivity with op "new" when signed in. With the
 * server unreachable it shows a toast and stays open. Each test passes the screen it reaches to
 * print(), which walks the visible view tree through texts() and appends the latest toast.
 */
package com.milevia.fooddoor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.milevia.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.ServerSocket;

/** The launcher; run alone it prints the screen each start reaches. */
public class SplashActivityTest extends AppTest {
    @Test
    public void storesSettingsAndOpensLoginWhenSignedOut() {
        Intent next = start();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("12 Market Road, Example City", prefs().getString("Address"));
        assertEquals("30.0", prefs().getString("Delivery_Charge_Amt"));
        assertEquals("100", prefs().getString("Mini_Order_Value"));
        assertEquals("1", prefs().getString("Point_Value"));
        print(Robolectric.buildActivity(LoginActivity.class, next).setup().get());
    }

    @Test
    public void opensMainWithCategoryTabsWhenSignedIn() {
        signIn();
        Intent next = start();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("new", next.getStringExtra("op"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        TabLayout tabs = main.findViewById(R.id.detail_tabs);
        await(() -> tabs.getTabCount() > 0);
        // Only the second tab's title is checked, and it must be the Fruits category.
        assertEquals("Fruits", tabs.getTabAt(1).getText().toString());
        print(main);
    }

    @Test
    public void staysWithToastWhenServerIsDown() throws Exception {
        int port;
        // Binding to port 0 takes a free loopback port, and closing the socket straight away
        // leaves nothing listening there, so requests to it are refused.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = socket.getLocalPort();
        }
        withServer("http://127.0.0.1:" + port + "/", () -> {
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            awaitToast("Could not load the store settings");
            assertNull(shadowOf(splash).getNextStartedActivity());
            assertFalse(splash.isFinishing());
            print(splash);
        });
    }

    private static Intent start() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The next activity starts only after the settings reply arrives, so it is awaited;
        // peeking keeps it queued for the get below.
        await(() -> shadowOf(splash).peekNextStartedActivity() != null);
        return shadowOf(splash).getNextStartedActivity();
    }

    /** Prints the activity's title, the texts it shows (a hint for an empty field) and the latest toast. */
    private static void print(Activity activity) {
        // This is null when no toast has been shown, and then the toast part is dropped.
        String toast = ShadowToast.getTextOfLatestToast();
        System.out.println(activity.getClass().getSimpleName() + " \"" + activity.getTitle() + "\":"
                + texts(activity.getWindow().getDecorView()) + (toast == null ? "" : " toast: " + toast));
    }

    private static String texts(View view) {
        // A hidden view is skipped together with all its children, since isShown is false whenever
        // the view or any ancestor is not visible.
        if (!view.isShown()) return "";
        if (view instanceof TextView) {
            TextView field = (TextView) view;
            // An empty field prints its hint instead of its text. A TextView is a leaf here: its
            // children, if any, are never visited.
            CharSequence text = field.length() > 0 ? field.getText() : field.getHint();
            return text == null ? "" : " [" + text + "]";
        }
        StringBuilder texts = new StringBuilder();
        // For a plain View the loop condition fails at once, so it yields an empty string.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts.toString();
    }
}
