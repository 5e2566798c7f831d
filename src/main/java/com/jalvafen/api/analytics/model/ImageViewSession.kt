/*
 * Holds one tapped image view record, with its position, screen position and size. Every field is
 * mutable and has a default, so it can be built empty and filled in later.
 */
package com.jalvafen.api.analytics.model

/**
 * element_id and the timestamp default to 0 rather than null, so an unset value reads as zero.
 */
data class ImageViewSession(
    var image_view_session_id: String? = null,
    var image_view_tap_timestamp: Long = 0L,
    var image_view_description: String? = null,
    var element_id: Int = 0,
    var view_type: String? = null,
    var x_coordinate: Double? = null,
    var y_coordinate: Double? = null,
    var screen_x_coordinate: Double? = null,
    var screen_y_coordinate: Double? = null,
    var height: Int? = null,
    var width: Int? = null
)
