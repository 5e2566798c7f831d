/*
 * Mutable record of one tap on a two-state control, holding its initial and current state
 * alongside position and size.
 */
package com.jalvafen.api.analytics.model

/**
 * Unlike ButtonSession, element_id here is a non-null Int defaulting to 0, and screen coordinates
 * are held apart from x and y.
 */
data class CompoundButtonSession(
    var compound_button_session_id: String? = null,
    var compound_button_title: String? = null,
    var compound_button_tap_timestamp: Long = 0L,
    var initial_state: Boolean? = null,
    var current_state: Boolean? = null,
    var element_id: Int = 0,
    var view_type: String? = null,
    var x_coordinate: Double? = null,
    var y_coordinate: Double? = null,
    var screen_x_coordinate: Double? = null,
    var screen_y_coordinate: Double? = null,
    var height: Int? = null,
    var width: Int? = null
)
