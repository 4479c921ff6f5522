// Stand-in for the OneSignal push SDK, which no registry serves: hands over this device's ids, a
// user id and a push registration id, both random and made once (the app gives no Context, so
// they are kept in memory).
package com.onesignal;

import java.util.UUID;

public class OneSignal {

    private static String userId;
    private static String registrationId;

    public interface IdsAvailableHandler {
        void idsAvailable(String userId, String registrationId);
    }

    /**
     * Unlike OneSignal, where the user id comes from its server and the registration id from the
     * push service, both ids are made locally.
     */
    public static void idsAvailable(IdsAvailableHandler handler) {
        synchronized (OneSignal.class) {
            if (userId == null) {
                userId = UUID.randomUUID().toString();
                registrationId = UUID.randomUUID().toString().replace("-", "");
            }
        }
        handler.idsAvailable(userId, registrationId);
    }
}
