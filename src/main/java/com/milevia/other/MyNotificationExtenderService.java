/*
 * OneSignal hook run for each incoming push notification. It restyles the notification through a
 * NotificationCompat extender, setting the launcher icon and a green accent, and then posts it
 * itself with displayNotification. Returning true tells OneSignal that the notification was
 * handled, so OneSignal does not also show its default version.
 */
package com.milevia.other;

import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.milevia.fooddoor.R;
import com.onesignal.NotificationExtenderService;
import com.onesignal.OSNotificationDisplayedResult;
import com.onesignal.OSNotificationReceivedResult;

public class MyNotificationExtenderService extends NotificationExtenderService {
    @Override // com.onesignal.NotificationExtenderService
    protected boolean onNotificationProcessing(OSNotificationReceivedResult receivedResult) {
        NotificationExtenderService.OverrideSettings overrideSettings = new NotificationExtenderService.OverrideSettings();
        overrideSettings.extender = new NotificationCompat.Extender() {
            @Override // android.support.v4.app.NotificationCompat.Extender
            public NotificationCompat.Builder extend(NotificationCompat.Builder builder) {
                builder.setSmallIcon(R.mipmap.ic_launcher);
                // The leading FF byte is the alpha channel, so the accent colour is fully opaque.
                return builder.setColor(0xFF5AFFA3);
            }
        };
        // Builds the notification with the extender applied and posts it; the result carries the
        // Android notification id.
        OSNotificationDisplayedResult displayedResult = displayNotification(overrideSettings);
        Log.d("OneSignalExample", "Notification displayed with id: " + displayedResult.androidNotificationId);
        return true;
    }
}
