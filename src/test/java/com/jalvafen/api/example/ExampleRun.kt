package com.jalvafen.api.example

import android.widget.EditText
import org.junit.Test

/**
 * Starts the example app under Robolectric with the collection server's stand-in, plays a short
 * user session and prints every payload the stand-in receives. Run: mvn test -Dtest=ExampleRun
 */
class ExampleRun : ExampleHarness() {
    @Test
    fun playUserSession() {
        val controller = launch()
        val activity = controller.get()
        val edit = activity.findViewById<EditText>(R.id.edit)
        tap(edit)
        // Focus is given after the tap so the input counts as tapped into.
        edit.requestFocus()
        "Ada".forEach { edit.append(it.toString()) }
        tap(activity.findViewById(R.id.check_box))
        tap(activity.findViewById(R.id.button))
        // Pausing sends the screen's total time.
        controller.pause().stop()
        await { it.getAsJsonObject("form_data")?.has("ms_screen_total_time") == true }
        println("The collection server's stand-in received ${server.received().size} payloads.")
    }
}
