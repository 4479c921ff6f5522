// Stand-in for the OneSignal push SDK, which no registry serves: what a push carries.
package com.onesignal;

import org.json.JSONObject;

/**
 * Only title, body and additionalData exist here; OneSignal's payload also has the notification
 * id, icons, sound and buttons.
 */
public class OSNotificationPayload {

    public String title;
    public String body;
    public JSONObject additionalData;
}
