package com.milevia.other;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.milevia.AppTest;
import com.milevia.fooddoor.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MyNotificationExtenderServiceTest extends AppTest {
    @Test
    public void showsThePushWithTheAppIconAndColour() {
        Intent push = new Intent(context(), MyNotificationExtenderService.class)
                .putExtra("title", "Order update").putExtra("body", "Your order is on its way");
        Robolectric.buildService(MyNotificationExtenderService.class, push).create().startCommand(0, 1);
        NotificationManager manager = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(manager).size());
        Notification shown = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Order update", shadowOf(shown).getContentTitle().toString());
        assertEquals("Your order is on its way", shadowOf(shown).getContentText().toString());
        assertEquals(R.mipmap.ic_launcher, shown.getSmallIcon().getResId());
        assertEquals(0xFF5AFFA3, shown.color);
    }
}
