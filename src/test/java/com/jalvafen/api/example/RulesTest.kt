/*
 * Checks the finer rules behind the jobs: how taps mix with the app's own listeners, long presses,
 * pasted and autocompleted input, hardware keys, recycled rows, spinner touches across a resume,
 * motion flags and how posts are batched. Most tests set something up, many through launch's
 * beforeResume callback so it is in place before the screen resumes, then act and wait for the
 * expected session or form. Each test relies on the harness resetting the SDK's state and starting
 * a fresh server first.
 */
package com.jalvafen.api.example

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorManager
import android.os.SystemClock
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.AutoCompleteTextView
import android.widget.EditText
import android.widget.Spinner
import androidx.recyclerview.widget.RecyclerView
import com.android.volley.NetworkDispatcher
import com.google.android.material.chip.Chip
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowSensor

/** The rules and branches that the jobs rest on. */
class RulesTest : ExampleHarness() {

    @Test
    fun pressesAndTouchListeners() {
        var appTouches = 0
        var appClicks = 0
        val activity = launch { activity ->
            for (id in listOf(R.id.image, R.id.button)) activity.findViewById<View>(id).setOnTouchListener { _, _ -> appTouches++; false }
            activity.findViewById<View>(R.id.button).setOnClickListener { appClicks++ }
        }.get()
        val button = activity.findViewById<View>(R.id.button)
        tap(button)
        tap(activity.findViewById(R.id.image))
        val image = awaitSession("image_sessions")
        assertTrue(image.has("screen_x_coordinate") && !image.has("x_coordinate"))
        // Two taps, each a down and an up, reach the app's touch listeners four times, while the
        // app's click listener runs once.
        assertEquals(4, appTouches)
        assertEquals(1, appClicks)
        // A button that has the app's own touch listener is expected to give no button session.
        assertTrue(received().none { it.getAsJsonObject("form_data")?.has("button_sessions") == true })

        val chip = activity.findViewById<Chip>(R.id.chip)
        // A chip that can't be checked is expected to report no initial_state.
        chip.isCheckable = false
        tap(chip)
        assertFalse(awaitSession("compound_button_sessions") { it["view_type"].asString == "Chip" }.has("initial_state"))
    }

    @Test
    fun longPressIsOver2000Ms() {
        val button = launch().get().findViewById<View>(R.id.button)
        // Held 2100 ms, past the 2000 ms limit; the plain tap after it is not a long press.
        tap(button, holdMs = 2100)
        assertTrue(awaitSession("button_sessions")["is_long_pressed"].asBoolean)
        tap(button)
        awaitSession("button_sessions") { !it["is_long_pressed"].asBoolean }
    }

    @Test
    fun textInputRules() {
        val activity = launch().get()
        val edit = activity.findViewById<EditText>(R.id.edit)
        val autoComplete = activity.findViewById<AutoCompleteTextView>(R.id.auto_complete)
        tap(edit)
        (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).setPrimaryClip(ClipData.newPlainText("", "Ada"))
        edit.append("Ada")
        tap(activity.findViewById(R.id.button))
        val form = await { it.getAsJsonObject("form_data")?.has("button_sessions") == true }.getAsJsonObject("form_data")
        assertTrue(form["input_sessions"].asJsonArray[0].asJsonObject["is_pasted"].asBoolean)

        autoComplete.requestFocus()
        autoComplete.showDropDown()
        received()
        autoComplete.listSelection = 1
        received()
        autoComplete.performCompletion()
        edit.requestFocus()
        val picked = awaitSession("input_sessions") { it["view_type"].asString == "AutoCompleteTextView" }
        // Focus reached without a tap is expected as Tabbed rather than Tapped, and the picked
        // suggestion's index 1 is recorded.
        assertEquals("Tabbed", picked["focus_method"].asString)
        assertEquals(1, picked["autofilled_item_indices"].asJsonArray[0].asInt)
    }

    @Test
    @Config(qualifiers = "+qwerty")
    fun hardwareKeyboardSpaceIsTyped() {
        // The qwerty qualifier gives a hardware keyboard, and space must reach the field as a
        // typed character.
        val edit = launch().get().findViewById<EditText>(R.id.edit)
        edit.requestFocus()
        edit.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SPACE))
        edit.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A))
        assertEquals(" a", edit.text.toString())
    }

    @Test
    fun recyclerRowsAreTrackedOnce() {
        val activity = launch { activity ->
            activity.findViewById<RecyclerView>(R.id.recycler).adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
                override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(EditText(parent.context)) {}
                override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {}
                override fun getItemCount() = 1
            }
        }.get()
        val recycler = activity.findViewById<RecyclerView>(R.id.recycler)
        // Three extra layout passes must not attach tracking again, or the two appended characters
        // would count more than twice.
        repeat(3) { recycler.requestLayout(); received() }
        val row = recycler.getChildAt(0) as EditText
        row.requestFocus()
        row.append("a")
        row.append("b")
        activity.findViewById<View>(R.id.edit).requestFocus()
        assertEquals(2, awaitSession("input_sessions")["number_of_keys_tapped"].asInt)
    }

    @Test
    fun spinnerTouchIsKeptForItsSelectionAfterAResume() {
        val controller = launch()
        controller.pause().resume()
        val spinner = controller.get().findViewById<Spinner>(R.id.spinner)
        val time = SystemClock.uptimeMillis()
        val down = MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 7f, 4f, 0)
        spinner.dispatchTouchEvent(down)
        // The recycled down event goes back to the pool and obtaining another at x 90 may reuse
        // it, so the expected x of 7 shows the touch's values were kept apart from the event
        // object.
        down.recycle()
        MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 90f, 4f, 0)
        spinner.setSelection(2)
        // The selection after the pause and resume is expected to carry the earlier touch's x and
        // a tap timestamp.
        val selected = awaitSession("spinner_sessions") { it["selected_item_index"].asInt == 2 }
        assertEquals(7.0, selected["x_coordinate"].asDouble, 0.0)
        assertTrue(selected.has("spinner_tap_timestamp"))
    }

    @Test
    fun motionFlagsTellRestFromMotion() {
        val sensors = shadowOf(app.getSystemService(Context.SENSOR_SERVICE) as SensorManager)
        val accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER)
        val magnetometer = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD)
        sensors.addSensor(accelerometer)
        sensors.addSensor(magnetometer)
        fun send(sensor: Sensor, x: Float, z: Float) =
            sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, floatArrayOf(x, 0f, z)).build())
        val controller = launch {
            // Two equal magnetometer readings and an accelerometer reading of gravity alone count
            // as rest.
            send(magnetometer, 20f, -40f)
            send(magnetometer, 20f, -40f)
            send(accelerometer, 0f, SensorManager.GRAVITY_EARTH)
        }
        val rest = awaitForm("battery_sessions")
        assertEquals(listOf(false, false), listOf(rest["is_accelerometer"].asBoolean, rest["is_magnetometer"].asBoolean))
        // The magnetometer x changes from 20 to 35 and the accelerometer gains an x of 5, so the
        // next screen start is expected to report both as moving.
        send(magnetometer, 35f, -40f)
        send(accelerometer, 5f, SensorManager.GRAVITY_EARTH)
        controller.pause().resume()
        await { it.getAsJsonObject("form_data")?.let { form -> form.has("is_magnetometer") && form["is_magnetometer"].asBoolean && form["is_accelerometer"].asBoolean } == true }
    }

    @Test
    fun deviceDataGoesOnceAndEachPostDetachesTheFormSession() {
        val button = launch().get().findViewById<View>(R.id.button)
        // Volley's NetworkDispatcher threads are counted before and after, to check that posting
        // starts no further dispatchers.
        val dispatchers = { Thread.getAllStackTraces().keys.count { it is NetworkDispatcher } }
        val started = dispatchers()
        tap(button)
        tap(button)
        awaitSession("button_sessions")
        val payloads = received(300)
        // Device data is posted once, and each button session appears in exactly one payload,
        // since each post detaches the form session it sent.
        assertEquals(1, payloads.count { it.has("device_data") })
        assertEquals(listOf(1, 1), payloads.mapNotNull { it.getAsJsonObject("form_data")?.getAsJsonArray("button_sessions")?.size() })
        assertEquals(started, dispatchers())
    }
}
