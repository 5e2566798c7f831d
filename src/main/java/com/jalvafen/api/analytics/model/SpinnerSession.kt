/*
 * Mutable record of one spinner interaction, holding tap time and place, the chosen item and when
 * it was chosen, and element size.
 */
package com.jalvafen.api.analytics.model

/**
 * Every field has a default, so an empty instance can be built and filled later; numeric ids,
 * indexes and times start at 0 rather than null.
 */
data class SpinnerSession(
  var spinner_session_id : String? = null,
  var spinner_tap_timestamp : Long = 0L,//cannot be null
  var x_coordinate : Double? = null,
  var y_coordinate : Double? = null,
  var screen_x_coordinate : Double? = null,
  var screen_y_coordinate : Double? = null,
  var selected_item_index : Int = 0,
  var selected_item_timestamp : Long = 0L,
  var element_id : Int = 0,
  var height : Int? = null,
  var width : Int? = null
)
