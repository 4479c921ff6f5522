/*
 * A started service that, when created, would post the cart's item count and amount as an
 * in-process broadcast for local receivers.
 */
package com.milevia.other;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

public class CartBroadcastService extends Service {
    /**
     * The action is the class's full name with "Cart" appended, giving
     * "com.milevia.other.CartBroadcastServiceCart".
     */
    public static final String ACTION_CART_BROADCAST = CartBroadcastService.class.getName() + "Cart";
    public static final String EXTRA_AMT = "amt";
    public static final String EXTRA_ITEMS = "item";

    @Override // android.app.Service
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service can only be started.
        return null;
    }

    @Override // android.app.Service
    public void onCreate() {
        super.onCreate();
        // With item 0, the guard in sendBroadcastMessage skips sending, so creation posts no
        // broadcast.
        sendBroadcastMessage(0, 0);
    }

    private void sendBroadcastMessage(int item, int amt) {
        if (item != 0) {
            Intent intent = new Intent(ACTION_CART_BROADCAST);
            intent.putExtra(EXTRA_ITEMS, item);
            intent.putExtra(EXTRA_AMT, amt);
            // LocalBroadcastManager delivers only to receivers registered inside this app's
            // process.
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }
    }
}
