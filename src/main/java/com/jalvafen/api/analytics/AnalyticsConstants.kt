/*
 * Holds process-wide mutable analytics state in one singleton: the current screen and its start
 * time, the form session that collectors append to, device data, collection flags and status, and
 * an error log keyed by string. Other classes read and write these fields directly. For example,
 * BatteryDataCollector appends battery snapshots to formSession, and the DataCollector callbacks
 * update isReadyToCollect and deviceDataCollectionStatus.
 */
package com.jalvafen.api.analytics

import com.jalvafen.api.analytics.model.AnalyticsErrorLog
import com.jalvafen.api.analytics.model.DeviceData
import com.jalvafen.api.analytics.model.FormSession
import java.util.Hashtable

object AnalyticsConstants {

    var screenName: String? = null
    var screenStartTimestamp: Long? = 0L
    var formSessionId: String? = null
    var formSession: FormSession? = null
    var deviceData: DeviceData? = null
    var isActivityPaused: Boolean = false
    var collectionUrl: String? = null
    var merchantId: String? = "0"
    const val TAG = "Analytics"
    var environment: Int? = 0
    const val FOCUS_BY_TAP = "Tapped"
    const val FOCUS_BY_TAB = "Tabbed"
    const val FORM_SUBMIT_BY_ENTER = "Enter"
    const val FORM_SUBMIT_BY_TAP = "Tapped"
    /**
     * Names of View's private listener fields, read by reflection.
     */
    const val LISTENER_TOUCH = "mOnTouchListener"
    const val LISTENER_CLICK = "mOnClickListener"
    const val LISTENER_FOCUS_CHANGE = "mOnFocusChangeListener"
    const val LISTENER_DELEGATE = "mDelegate"
    const val LISTENER_DATE_CHANGE = "mOnDateChangeListener"
    /**
     * Exposes the flag to Java callers as a plain static field, with no getter or setter.
     */
    @JvmField
    var collectDeviceDataForSession: Boolean = false
    var isReadyToCollect: Boolean = false
    var sessionId: String? = null
    var collectAnalyticsScreenLevel = true
    var collectAnalyticsAppLevel = true
    /**
     * When false, collectBatteryInformation returns without recording anything.
     */
    var batteryDataCollectionFlag = true
    /**
     * Starts as NOT_STARTED; the start-collection handler later sets it to COMPLETED or FAILED.
     */
    var deviceDataCollectionStatus: DeviceDataCollector.CollectionStatus? =
        DeviceDataCollector.CollectionStatus.NOT_STARTED
    var analyticsLog: Hashtable<String, AnalyticsErrorLog>? = Hashtable()

}
