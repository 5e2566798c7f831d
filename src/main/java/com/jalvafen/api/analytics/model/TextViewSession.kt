/*
 * Mutable record of one tap on a text view, holding its title, tap time, view type, two state
 * flags, two coordinate pairs and size.
 */
package com.jalvafen.api.analytics.model

/**
 * Optional fields default to null, so null means not yet recorded; the element id and tap
 * timestamp start at 0 instead.
 */
data class TextViewSession(
  var text_session_id : String? = null,
  var text_title : String? = null,
  var text_tap_timestamp : Long = 0L,

  var element_id : Int= 0,
  var view_type:String? = null,
  var initial_state: Boolean? = null,
  var current_state: Boolean? = null,
  var x_coordinate : Double? = null,
  var y_coordinate : Double? = null,
  var screen_x_coordinate : Double? = null,
  var screen_y_coordinate : Double? = null,
  var height : Int? = null,
  var width : Int? = null
)
