/*
 * Responds to each received broadcast by building a fresh BatteryDataCollector, which rereads
 * battery state, and recording one battery snapshot.
 */
package com.jalvafen.api.analytics

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class BatteryInfoReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent?) {
        val batteryDataCollector = BatteryDataCollector(context)
        batteryDataCollector.collectBatteryInformation()
    }
}
