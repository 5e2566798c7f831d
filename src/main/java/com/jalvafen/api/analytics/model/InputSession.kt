/*
 * Holds one input session's measurements as a mutable data class with no logic of its own: focus
 * and typing timestamps as Long values, lists of key timestamps and intervals, autofill lists,
 * counters and optional size fields.
 */
package com.jalvafen.api.analytics.model

/**
 * Every parameter has a default, so a no-argument construction works. The typing lists start
 * empty, but the autofill lists start null and must be null-checked. The generated copy() is
 * shallow, so a copy shares these ArrayList instances with the original.
 */
data class InputSession(
    var input_session_id: String? = null,

    var element_id: Int = 0,

    var input_session_start_timestamp: Long = 0L,

    // Timestamps when user is focused on element
    var focus_start_timestamp: Long = 0L,

    var focus_stop_timestamp: Long = 0L,

    var focus_method: String? = null,

    var is_pasted: Boolean = false,

    var is_hardware_keyboard: Boolean? = false,

    var view_type: String? = null,

    var threshold: Int? = null,

    var epoch_autofill: ArrayList<Long>? = null,

    var autofilled_item_indices: ArrayList<Int>? = null,

    var autofilled_item_coordinates: ArrayList<AutofillItemCoordinate>? = null,

    var first_character_timestamp: Long = 0L,

    var last_character_timestamp: Long = 0L,

    var all_epoch_input_keys: ArrayList<Long> = ArrayList(),

    var epoch_input_keys: ArrayList<Long> = ArrayList(),

    // difference between characters
    var ms_difference_between_characters: ArrayList<Int> = ArrayList(),

    var all_ms_difference_between_characters: ArrayList<Int> = ArrayList(),

    var epoch_deletions: ArrayList<Long> = ArrayList(),

    var input_length: Int = 0,

    var number_of_keys_tapped: Int = 0,

    var current_ms_per_character: Float = 0F,

    // total time of element focused
    var ms_total_time_focused: Int = 0,

    var height: Int? = null,

    var width: Int? = null
)
