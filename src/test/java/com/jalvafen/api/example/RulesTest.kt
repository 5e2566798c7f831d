package com.jalvafen.api.example

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.view.KeyEvent
import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.EditText
import com.google.android.material.chip.Chip
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.Config

/** The rules and branches that the jobs rest on. */
class RulesTest : ExampleHarness() {

    @Test
    fun pressesAndTouchListeners() {
        var appTouches = 0
        val activity = launch { activity ->
            for (id in listOf(R.id.image, R.id.button)) activity.findViewById<View>(id).setOnTouchListener { _, _ -> appTouches++; false }
        }.get()
        val button = activity.findViewById<View>(R.id.button)
        tap(button)
        tap(activity.findViewById(R.id.image))
        val image = awaitSession("image_sessions")
        assertTrue(image.has("screen_x_coordinate") && !image.has("x_coordinate"))
        assertEquals(4, appTouches)
        assertTrue(received().none { it.getAsJsonObject("form_data")?.has("button_sessions") == true })

        val chip = activity.findViewById<Chip>(R.id.chip)
        chip.isCheckable = false
        tap(chip)
        assertFalse(awaitSession("compound_button_sessions") { it["view_type"].asString == "Chip" }.has("initial_state"))
    }

    @Test
    fun longPressIsOver2000Ms() {
        val button = launch().get().findViewById<View>(R.id.button)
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
        assertEquals("Tabbed", picked["focus_method"].asString)
        assertEquals(1, picked["autofilled_item_indices"].asJsonArray[0].asInt)
    }

    @Test
    @Config(qualifiers = "+qwerty")
    fun hardwareKeyboardSpaceIsConsumed() {
        val edit = launch().get().findViewById<EditText>(R.id.edit)
        edit.requestFocus()
        edit.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SPACE))
        edit.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A))
        assertEquals("a", edit.text.toString())
    }

    @Test
    fun deviceDataGoesOnceAndEachPostDetachesTheFormSession() {
        val button = launch().get().findViewById<View>(R.id.button)
        tap(button)
        tap(button)
        awaitSession("button_sessions")
        val payloads = received(300)
        assertEquals(1, payloads.count { it.has("device_data") })
        assertEquals(listOf(1, 1), payloads.mapNotNull { it.getAsJsonObject("form_data")?.getAsJsonArray("button_sessions")?.size() })
    }
}
