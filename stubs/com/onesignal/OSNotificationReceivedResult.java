// Stand-in for the OneSignal push SDK, which no registry serves: a push as handed to
// NotificationExtenderService.onNotificationProcessing.
package com.onesignal;

/**
 * Only the payload is carried; OneSignal's class also has restoring and isAppInFocus.
 */
public class OSNotificationReceivedResult {

    public OSNotificationPayload payload;
}
