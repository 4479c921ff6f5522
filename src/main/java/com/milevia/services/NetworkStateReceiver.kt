/*
 * Tracks connectivity. On each broadcast it reads whether the active network is connected, stores
 * that in a process-wide flag and calls every registered listener's matching method. Listeners sit
 * in a set, so registering one twice has no extra effect.
 */
package com.milevia.services

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager

class NetworkStateReceiver : BroadcastReceiver() {
    private val listeners = HashSet<NetworkStateReceiverListener>()

    override fun onReceive(context: Context, intent: Intent) {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // No active network at all counts as disconnected.
        isConnected = manager.activeNetworkInfo?.isConnected == true
        // Iterating over a copy lets a listener add or remove listeners from inside its callback.
        for (listener in listeners.toList()) {
            if (isConnected) listener.networkAvailable() else listener.networkUnavailable()
        }
    }

    fun addListener(listener: NetworkStateReceiverListener) {
        listeners.add(listener)
    }

    fun removeListener(listener: NetworkStateReceiverListener) {
        listeners.remove(listener)
    }

    interface NetworkStateReceiverListener {
        fun networkAvailable()
        fun networkUnavailable()
    }

    companion object {
        /**
         * Starts true, so code reading it before the first broadcast assumes a connection.
         */
        var isConnected = true
    }
}
