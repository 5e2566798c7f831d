/*
 * Each test launches the example through the harness, which waits for the device data post, then
 * drives the app as a user or the system would and waits for the form_data payload that should
 * follow. The tests expect a screen session to open with a payload carrying battery_sessions and
 * to close on pause with one carrying ms_screen_total_time, and interactions to arrive in named
 * session lists inside form_data. Settings are changed before launch or between taps, relying on
 * the harness resetting them before each test.
 */
package com.jalvafen.api.example

import android.content.Context
import android.content.Intent
import android.hardware.Sensor
import android.hardware.SensorManager
import android.view.View
import android.widget.EditText
import android.widget.Spinner
import androidx.recyclerview.widget.RecyclerView
import com.jalvafen.api.analytics.AnalyticsCollector
import com.jalvafen.api.analytics.SensorData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSensor

/** One test a job of the SDK, each through the example app and the payloads that reach the stand-in. */
class JobsTest : ExampleHarness() {
    /**
     * Used both to ask whether the SDK has a receiver registered and, in the battery test, to
     * trigger a battery reading.
     */
    private val powerConnected = Intent(Intent.ACTION_POWER_CONNECTED)

    @Test
    fun appIntegrationOpensAndClosesScreenSessions() {
        val sensors = shadowOf(app.getSystemService(Context.SENSOR_SERVICE) as SensorManager)
        // The accelerometer is added before launch so a sensor listener can be registered, which
        // is checked after the screen starts.
        sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER))
        val controller = launch()
        val start = awaitForm("battery_sessions")
        assertEquals("ExampleActivity", start["screen_name"].asString)
        for (key in listOf("screen_start_timestamp", "screen_orientation_sessions", "is_rooted", "is_gyroscope",
                "is_accelerometer", "is_magnetometer", "is_device_motion")) assertTrue(key, start.has(key))
        assertTrue(shadowOf(app).hasReceiverForIntent(powerConnected))
        assertTrue(sensors.hasListener(SensorData.sensorData))
        // Pausing closes the screen session; stopping then is expected to remove both the receiver
        // and the sensor listener.
        controller.pause()
        val stop = awaitForm("ms_screen_total_time")
        assertEquals("Tapped", stop["submission_type"].asString)
        assertEquals(start["screen_start_timestamp"], stop["screen_start_timestamp"])
        assertTrue(stop.has("submission_timestamp") && stop.has("screen_stop_timestamp"))
        controller.stop()
        assertFalse(shadowOf(app).hasReceiverForIntent(powerConnected))
        assertFalse(sensors.hasListener(SensorData.sensorData))
    }

    @Test
    fun screenInteractionsArriveAsSessions() {
        val activity = launch().get()
        fun view(id: Int) = activity.findViewById<View>(id)
        tap(view(R.id.button))
        val button = awaitSession("button_sessions")
        assertEquals("Send", button["button_title"].asString)
        assertEquals(R.id.button.toString(), button["element_id"].asString)
        // 3.0 is the harness tap's default x.
        assertEquals(3.0, button["x_coordinate"].asDouble, 0.0)
        tap(view(R.id.checked_text))
        val checked = awaitSession("text_sessions") { it["text_title"].asString == "Terms" }
        // The tap toggles the checked text, and later the radio button, from false to true.
        assertEquals(listOf(false, true), listOf(checked["initial_state"].asBoolean, checked["current_state"].asBoolean))
        tap(view(R.id.image))
        assertEquals("Logo", awaitSession("image_sessions")["image_view_description"].asString)
        tap(view(R.id.radio_two))
        val radio = awaitSession("compound_button_sessions") { it["view_type"].asString == "RadioButton" }
        assertEquals(listOf(false, true), listOf(radio["initial_state"].asBoolean, radio["current_state"].asBoolean))
        tap(view(R.id.seek_bar))
        assertEquals("SeekBar", awaitSession("progressbar_sessions")["view_type"].asString)
        tap(view(R.id.spinner))
        // A tap alone picks no item, so the selection is made in code and a session with index 2
        // is awaited.
        activity.findViewById<Spinner>(R.id.spinner).setSelection(2)
        awaitSession("spinner_sessions") { it["selected_item_index"].asInt == 2 }
        tap(view(R.id.root), x = 300f)
        assertEquals(300.0, awaitSession("touch_location_coordinates")["x"].asDouble, 0.0)
        // Row 1 of the recycler reads Green, and rows are expected to arrive as text sessions.
        tap(activity.findViewById<RecyclerView>(R.id.recycler).getChildAt(1))
        awaitSession("text_sessions") { it["text_title"].asString == "Green" }
    }

    @Test
    fun textInputIsTimedAndSubmittedOnFocusLoss() {
        val activity = launch().get()
        val edit = activity.findViewById<EditText>(R.id.edit)
        tap(edit)
        "abc".forEach { edit.append(it.toString()) }
        edit.text.delete(2, 3)
        // Moving focus away ends the input session and sends it.
        activity.findViewById<View>(R.id.auto_complete).requestFocus()
        val input = awaitSession("input_sessions")
        assertEquals("Tapped", input["focus_method"].asString)
        assertEquals(2, input["input_length"].asInt)
        assertEquals(4, input["number_of_keys_tapped"].asInt)
        assertEquals(3, input["epoch_input_keys"].asJsonArray.size())
        assertEquals(3, input["ms_difference_between_characters"].asJsonArray.size())
        assertEquals(1, input["epoch_deletions"].asJsonArray.size())
    }

    @Test
    fun fragmentScreensAreTracked() {
        val controller = launch(fragment = true)
        assertEquals("ExampleFragment", awaitForm("battery_sessions")["screen_name"].asString)
        tap(controller.get().findViewById(R.id.image))
        awaitSession("image_sessions")
        controller.pause()
        assertEquals("ExampleFragment", awaitForm("ms_screen_total_time")["screen_name"].asString)
    }

    @Test
    fun loginEventsAreCounted() {
        val controller = launch()
        AnalyticsCollector.trackLoginEvent(false)
        AnalyticsCollector.trackLoginEvent(true)
        controller.pause()
        val logins = awaitForm("login_sessions")["login_sessions"].asJsonArray.map { it.asJsonObject }
        // Attempts are counted in call order, 1 then 2, each with the success flag it was given.
        assertEquals(listOf(1, 2), logins.map { it["login_attempts"].asInt })
        assertEquals(listOf(false, true), logins.map { it["login_success"].asBoolean })
    }

    @Test
    fun settingsTurnCollectionOff() {
        AnalyticsCollector.collectBatteryInfo(false)
        AnalyticsCollector.collectAnalyticsForScreen(false)
        val controller = launch()
        controller.pause()
        // With screen analytics off, pausing sends no form within half a second.
        assertTrue(received(500).none { it.has("form_data") })
        controller.resume()
        // Battery collection off leaves battery_sessions out of the resumed screen's form.
        assertFalse(awaitForm("screen_start_timestamp").has("battery_sessions"))
        val button = controller.get().findViewById<View>(R.id.button)
        AnalyticsCollector.collectAnalytics(false)
        tap(button)
        AnalyticsCollector.collectAnalytics(true)
        // Neither the tap with analytics off nor the one after setting environment 42 is expected
        // to produce a button session.
        AnalyticsCollector.setEnvironment(42)
        tap(button)
        assertTrue(received(500).none { it.getAsJsonObject("form_data")?.has("button_sessions") == true })
    }

    @Test
    fun batteryBroadcastsAddBatterySessions() {
        AnalyticsCollector.collectBatteryInfo(false)
        val controller = launch()
        // Battery collection is off during launch and on again before the broadcast.
        AnalyticsCollector.collectBatteryInfo(true)
        app.sendBroadcast(powerConnected)
        received()
        controller.pause()
        val battery = awaitSession("battery_sessions")
        // The harness's sticky intent gives level 80 of scale 100, i.e. 0.8, and temperature 312
        // in tenths of a degree, i.e. 31.2.
        assertEquals(0.8, battery["battery_level"].asDouble, 0.001)
        assertEquals("CHARGING", battery["battery_state"].asString)
        assertEquals("USB", battery["battery_source"].asString)
        assertEquals("Li-ion", battery["battery_technology"].asString)
        assertEquals(31.2, battery["battery_temperature_degrees_celsius"].asDouble, 0.001)
    }
}
