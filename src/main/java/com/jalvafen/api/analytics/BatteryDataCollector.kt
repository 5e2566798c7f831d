/*
 * Captures battery state as a BatterySession and appends it to the shared
 * AnalyticsConstants.formSession. The constructor reads the sticky battery-changed intent once,
 * and the getters decode its extras, so health, level, state and similar values reflect the moment
 * this collector was built. Current, charge counter, charge time and saver mode are queried live
 * from BatteryManager and PowerManager. The companion keeps a single BatteryInfoReceiver for power
 * and battery-level broadcasts, and each broadcast builds a new collector.
 */
package com.jalvafen.api.analytics

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager
import android.os.Build
import android.os.PowerManager
import androidx.annotation.RequiresApi
import com.jalvafen.api.analytics.model.BatterySession
import com.jalvafen.api.analytics.model.FormSession
import com.jalvafen.api.analytics.utils.TimeUtils
import com.jalvafen.api.analytics.utils.Utils

class BatteryDataCollector(var context: Context) {

    /**
     * Passing a null receiver returns the current sticky intent without registering anything; the
     * !! throws if the system has no such intent.
     */
    private var intent: Intent =
        context.registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED), Context.RECEIVER_NOT_EXPORTED)!!
    private val POWER_PROFILE_CLASS = "com.android.internal.os.PowerProfile"
    private var batteryManager: BatteryManager? = this.context.getSystemService(Context.BATTERY_SERVICE) as BatteryManager

    private val batteryHealth: String
        get() {
            // A missing extra gives -1, which falls to the else branch and is reported as UNKNOWN.
            return when (intent.getIntExtra(BatteryManager.EXTRA_HEALTH, -1)) {
                BatteryManager.BATTERY_HEALTH_GOOD -> "GOOD"
                BatteryManager.BATTERY_HEALTH_OVERHEAT -> "OVERHEAT"
                BatteryManager.BATTERY_HEALTH_DEAD -> "DEAD"
                BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE -> "OVER VOLTAGE"
                BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE -> "FAILED"
                BatteryManager.BATTERY_HEALTH_COLD -> "COLD"
                else -> "UNKNOWN"
            }
        }

    private val batteryState: String
        get() {
            return when (intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1)) {
                BatteryManager.BATTERY_STATUS_CHARGING -> "CHARGING"
                BatteryManager.BATTERY_STATUS_DISCHARGING -> "DISCHARGING"
                BatteryManager.BATTERY_STATUS_NOT_CHARGING -> "NOT CHARGING"
                BatteryManager.BATTERY_STATUS_FULL -> "FULL"
                else -> "UNKNOWN"
            }
        }

    private val powerSource: String
        get() {
            return when (intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1)) {
                BatteryManager.BATTERY_PLUGGED_AC -> "AC"
                BatteryManager.BATTERY_PLUGGED_USB -> "USB"
                BatteryManager.BATTERY_PLUGGED_WIRELESS -> "WIRELESS"
                // A value of 0 means nothing is plugged in; a missing extra (-1) becomes UNKNOWN.
                0 -> "DEVICE BATTERY"
                else -> "UNKNOWN"
            }
        }

    private val batteryLevel: Float
        get() {
            val level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1)
            // Divides by 100 rather than by EXTRA_SCALE, which is stored separately in
            // battery_scale: a level of 85 becomes 0.85, and a missing extra (-1) becomes -0.01.
            return level.toFloat() / 100
        }

    private val batteryVoltage: Int
        get() {
            return intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, -1)
        }

    private val batteryTemperature: Float
        get() {
            val temp = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0)
            // The extra is in tenths of a degree Celsius, so 312 becomes 31.2; a missing extra
            // gives 0.0.
            return temp.toFloat() / 10
        }

    private val batteryTechnology: String?
        get() {
            return intent.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY)
        }

    // Reads the design capacity through the hidden PowerProfile class; 0.0 when unavailable.
    private val batteryCapacity: Double
        get() {
            var batteryCapacity = 0.0

            try {
                val powerProfileClass = Class.forName(POWER_PROFILE_CLASS)
                // Builds a PowerProfile instance with the context, then calls getAveragePower
                // reflectively with the "battery.capacity" key.
                val powerProfile = powerProfileClass.getConstructor(Context::class.java).newInstance(context)

                batteryCapacity = powerProfileClass.getMethod("getAveragePower", String::class.java)
                    .invoke(powerProfile, "battery.capacity") as Double
            } catch (e: Exception) {
                // Any failure here is printed and swallowed: a missing class or method, an
                // invocation error or a failed Double cast. The getter then keeps its 0.0 default.
                e.printStackTrace()
            }

            return batteryCapacity
        }

    /**
     * The annotation only documents the API level; the getter is read solely inside the SDK_INT
     * check in collectBatteryInformation.
     */
    @get:RequiresApi(Build.VERSION_CODES.P)
    private val batteryChargeTimeRemaining: Int
        get() {
            // Narrows the platform's Long millisecond value to Int.
            return batteryManager!!.computeChargeTimeRemaining().toInt()
        }

    private val isBatterySaverMode: Boolean
        get() {
            val powerManager = context.getSystemService(Context.POWER_SERVICE) as PowerManager
            return powerManager.isPowerSaveMode
        }

    private val batteryScale: Int
        get() {
            // Defaults to 1 when the intent carries no scale extra.
            return intent.getIntExtra(BatteryManager.EXTRA_SCALE, 1)
        }

    private val batteryCurrent: Int
        get() {
            return batteryManager!!.getIntProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_NOW)
        }

    private val batteryChargeCounter: Int
        get() {
            return batteryManager!!.getIntProperty(BatteryManager.BATTERY_PROPERTY_CHARGE_COUNTER)
        }


    /**
     * Appends one snapshot per call, each with a fresh UUID and the current time. The call does
     * nothing when the collection flag is off, or when the intent reports no battery technology.
     */
    fun collectBatteryInformation() {
        if (AnalyticsConstants.batteryDataCollectionFlag) {
            if (!batteryTechnology.isNullOrEmpty()) {
                // Creates the form session and its battery list on first use, so the later !!
                // dereferences cannot hit null.
                AnalyticsConstants.formSession = AnalyticsConstants.formSession ?: FormSession()
                AnalyticsConstants.formSession!!.battery_sessions =
                    AnalyticsConstants.formSession!!.battery_sessions ?: ArrayList()
                val batterySession = BatterySession()
                batterySession.battery_session_id = Utils.getUUID()
                batterySession.battery_timestamp = TimeUtils.currentTime

                batterySession.battery_health = batteryHealth
                batterySession.battery_level = batteryLevel
                batterySession.battery_source = powerSource
                batterySession.battery_technology = batteryTechnology
                batterySession.battery_temperature_degrees_celsius = batteryTemperature
                batterySession.battery_state = batteryState
                batterySession.battery_voltage_millivolts = batteryVoltage
                batterySession.battery_capacity_milliamp_hour = batteryCapacity
                batterySession.battery_scale = batteryScale

                // Below Android P the charge-time field is not set and keeps the model's default.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    batterySession.battery_charge_time_remaining_ms = batteryChargeTimeRemaining
                }
                batterySession.is_battery_saver_mode = isBatterySaverMode
                batterySession.battery_property_current_now_microamps = batteryCurrent
                batterySession.battery_property_charge_counter_microamp_hour = batteryChargeCounter

                AnalyticsConstants.formSession!!.battery_sessions!!.add(batterySession)

            }
        }
    }

    companion object {

        /**
         * Kept in the companion so that the receiver being unregistered is the same object that
         * was registered.
         */
        var batteryInfoReceiver: BatteryInfoReceiver? = null
        fun registerAllReceivers(context: Context) {

            val intentFilter = IntentFilter()
            intentFilter.addAction(Intent.ACTION_POWER_CONNECTED)
            intentFilter.addAction(Intent.ACTION_POWER_DISCONNECTED)
            intentFilter.addAction(Intent.ACTION_BATTERY_LOW)
            intentFilter.addAction(Intent.ACTION_BATTERY_OKAY)
            context.registerReceiver(getBatteryReceiver(), intentFilter)
        }

        fun unRegisterReceivers(context: Context) {
            // If this instance was never registered, the platform throws IllegalArgumentException.
            context.unregisterReceiver(getBatteryReceiver())
        }

        private fun getBatteryReceiver(): BatteryInfoReceiver {
            // Creates the receiver lazily on the first register or unregister call, then reuses
            // it.
            if (batteryInfoReceiver == null) batteryInfoReceiver = BatteryInfoReceiver()
            return batteryInfoReceiver!!
        }

    }

}
