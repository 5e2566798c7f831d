/*
 * Enumerates five event constants: created, started, resumed, paused and stopped.
 */
package com.jalvafen.api.analytics.enums

enum class EventEnums {
  EVENT_CREATED,
  EVENT_STARTED,
  EVENT_RESUMED,
  EVENT_PAUSED,
  EVENT_STOPPED
}
