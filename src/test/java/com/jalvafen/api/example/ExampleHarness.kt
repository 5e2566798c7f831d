package com.jalvafen.api.example

import android.content.Intent
import android.os.BatteryManager
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.jalvafen.api.analytics.AnalyticsConstants
import com.jalvafen.api.analytics.DeviceDataCollector
import com.jalvafen.api.analytics.SensorData
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import stubs.CollectorServer

/**
 * Runs the example app under Robolectric against the collection server's stand-in: the state the
 * SDK keeps in its objects is reset, the sticky battery intent that a device always has is sent.
 */
@RunWith(RobolectricTestRunner::class)
abstract class ExampleHarness {
    lateinit var server: CollectorServer
    val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun startExample() {
        // Port 0 lets the server pick a free port.
        server = CollectorServer.start(0)
        // The property reaches ExampleActivity.onCreate. The direct set covers tests that never
        // launch it.
        System.setProperty(ExampleActivity.COLLECTION_URL, server.url())
        AnalyticsConstants.collectionUrl = server.url()
        // This SDK state lives in objects that outlive one test in the same JVM, so it is reset
        // before each test.
        AnalyticsConstants.apply {
            isReadyToCollect = false
            formSession = null
            deviceData = null
            sessionId = null
            merchantId = "0"
            collectAnalyticsAppLevel = true
            collectAnalyticsScreenLevel = true
            batteryDataCollectionFlag = true
            isActivityPaused = false
            deviceDataCollectionStatus = DeviceDataCollector.CollectionStatus.NOT_STARTED
        }
        SensorData.sensorData = null
        // Sticky, so a receiver registered later gets it at once. Level 80 of scale 100 gives 0.8,
        // and a temperature of 312 tenths gives 31.2.
        @Suppress("DEPRECATION")
        app.sendStickyBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED)
            .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100)
            .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING)
            .putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_USB)
            .putExtra(BatteryManager.EXTRA_TECHNOLOGY, "Li-ion").putExtra(BatteryManager.EXTRA_TEMPERATURE, 312))
    }

    @After
    fun stopServer() = server.stop()

    /** Creates, starts and resumes the example, and waits for its device data. */
    fun launch(fragment: Boolean = false, beforeResume: (ExampleActivity) -> Unit = {}): ActivityController<ExampleActivity> {
        val intent = Intent(app, ExampleActivity::class.java).putExtra(ExampleActivity.FRAGMENT, fragment)
        // Stops before resume so beforeResume can add listeners before the resumed screen is set
        // up.
        val controller = Robolectric.buildActivity(ExampleActivity::class.java, intent).create().start()
        beforeResume(controller.get())
        controller.postCreate(null).resume().visible()
        // launch returns only after the device data payload arrived.
        await { it.has("device_data") }
        return controller
    }

    /** A finger down on the view at (x, 4) and, after holdMs, up again. */
    fun tap(view: View, holdMs: Long = 0, x: Float = 3f) {
        val time = SystemClock.uptimeMillis()
        // Both events share the down time, and the up event is stamped holdMs later. The sleep
        // makes real time pass as well.
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, 4f, 0))
        if (holdMs > 0) Thread.sleep(holdMs)
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + holdMs, MotionEvent.ACTION_UP, x, 4f, 0))
    }

    /** What the stand-in received, after letting the main thread run for settleMs. */
    fun received(settleMs: Long = 0): List<JsonObject> {
        val end = System.currentTimeMillis() + settleMs
        // Idles at least once, even with settleMs 0.
        do idle() while (System.currentTimeMillis() < end)
        // Everything received since the server started, not only new payloads.
        return server.received().map { JsonParser.parseString(it).asJsonObject }
    }

    /** Waits, at most ten seconds, for a payload that matches. */
    fun await(matches: (JsonObject) -> Boolean): JsonObject {
        val end = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < end) {
            // The latest payload that matches.
            received().lastOrNull(matches)?.let { return it }
            idle()
        }
        throw AssertionError("no such payload in ${server.received()}")
    }

    /** Waits for a form_data payload that holds the given key. */
    fun awaitForm(key: String) = await { it.getAsJsonObject("form_data")?.has(key) == true }.getAsJsonObject("form_data")

    /** Waits for a session that matches in the given list of a form_data payload. */
    fun awaitSession(list: String, matches: (JsonObject) -> Boolean = { true }): JsonObject {
        fun sessions(payload: JsonObject) =
            payload.getAsJsonObject("form_data")?.getAsJsonArray(list)?.map { it.asJsonObject }.orEmpty()
        // Waits for a payload holding a matching session and returns the last match in it.
        return sessions(await { payload -> sessions(payload).any(matches) }).last(matches)
    }

    private fun idle() {
        shadowOf(Looper.getMainLooper()).idle()
        // Lets the collection and network threads make progress between idles.
        Thread.sleep(20)
    }
}
