// Stand-in for the OneSignal push SDK, which no registry serves: the id under which
// NotificationExtenderService.displayNotification showed a notification.
package com.onesignal;

public class OSNotificationDisplayedResult {

    public int androidNotificationId;
}
