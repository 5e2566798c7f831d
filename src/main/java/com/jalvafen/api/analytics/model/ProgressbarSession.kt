/*
 * Holds one progress-bar interaction: tap begin and end timestamps, element id, starting and
 * current progress, range, and optional touch coordinates and view size.
 */
package com.jalvafen.api.analytics.model

/**
 * Every field has a default (0 or null), so an empty instance can be built and filled in later.
 */
data class ProgressbarSession (
    var progressbar_session_id:String?  = null,
    var progressbar_tap_begin_timestamp:Long  = 0,
    var progressbar_tap_end_timestamp:Long  = 0,
    var element_id:Int  = 0,
    var initial_progress:Int = 0,
    var x_coordinate:Double? = null,
    var y_coordinate:Double? = null,
    var current_progress:Int = 0,
    var max_progress:Int = 0,
    var min_progress:Int? = null,
    var view_type:String? = null,
    var height:Int? = null,
    var width:Int? = null
)
