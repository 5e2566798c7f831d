/*
 * Mutable record of one button tap, with a default for every field so an instance can start empty
 * and be filled in later.
 */
package com.jalvafen.api.analytics.model

/**
 * Timestamps default to 0 rather than null, and is_long_pressed defaults to false.
 */
data class ButtonSession(
    var button_session_id: String? = null,
    var button_tap_begin_timestamp: Long = 0,
    var button_tap_end_timestamp: Long = 0,
    var button_title: String? = null,
    var element_id: String? = null,
    var is_long_pressed: Boolean? = false,
    var x_coordinate: Double? = null,
    var y_coordinate: Double? = null,
    var height: Int? = null,
    var width: Int? = null
)
