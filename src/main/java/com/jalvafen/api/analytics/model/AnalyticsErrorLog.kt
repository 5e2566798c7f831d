/*
 * Holds exception and message strings, both mutable and null by default.
 */
package com.jalvafen.api.analytics.model

data class AnalyticsErrorLog(
  var exception: String? = null,
  var message: String? = null
)
