package com.jalvafen.api.analytics.model

/**
 * Simple data class representing an autofill menu item's coordinate.
 */
data class AutofillItemCoordinate(var x: Double? = null, var y: Double? = null)
