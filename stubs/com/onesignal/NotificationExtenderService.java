// Stand-in for the OneSignal push SDK, which no registry serves: the service a push is delivered
// to. Its start intent carries the push (extras "title", "body" and, optionally, "custom": a JSON
// object string of additional data); onStartCommand hands it to onNotificationProcessing and, if
// that returns false without having displayed it, shows it with default settings.
package com.onesignal;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Random;

public abstract class NotificationExtenderService extends Service {

    private static final String CHANNEL_ID = "fcm_fallback_notification_channel";

    private OSNotificationReceivedResult currentResult;
    private OSNotificationDisplayedResult displayedResult;

    /**
     * Only the extender is carried; OneSignal's OverrideSettings also lets the caller choose
     * androidNotificationId, whereas this stub always draws it at random.
     */
    public static class OverrideSettings {

        public NotificationCompat.Extender extender;
    }

    protected abstract boolean onNotificationProcessing(OSNotificationReceivedResult receivedResult);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        OSNotificationPayload payload = new OSNotificationPayload();
        payload.title = intent.getStringExtra("title");
        payload.body = intent.getStringExtra("body");
        String custom = intent.getStringExtra("custom");
        if (custom != null) {
            try {
                payload.additionalData = new JSONObject(custom);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        currentResult = new OSNotificationReceivedResult();
        currentResult.payload = payload;
        displayedResult = null;
        // onNotificationProcessing runs here on the main thread, inside onStartCommand, unlike
        // OneSignal, where it runs on a background thread, so slow work in an override blocks the
        // UI in this stub.
        if (!onNotificationProcessing(currentResult) && displayedResult == null) {
            displayNotification(new OverrideSettings());
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    protected final OSNotificationDisplayedResult displayNotification(OverrideSettings overrideSettings) {
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(
                    new NotificationChannel(CHANNEL_ID, "Miscellaneous", NotificationManager.IMPORTANCE_DEFAULT));
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setContentTitle(currentResult.payload.title)
                .setContentText(currentResult.payload.body)
                .setSmallIcon(getApplicationInfo().icon)
                .setAutoCancel(true);
        if (overrideSettings.extender != null) {
            builder = overrideSettings.extender.extend(builder);
        }
        displayedResult = new OSNotificationDisplayedResult();
        displayedResult.androidNotificationId = new Random().nextInt();
        manager.notify(displayedResult.androidNotificationId, builder.build());
        return displayedResult;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
