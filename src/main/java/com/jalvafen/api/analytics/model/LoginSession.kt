/*
 * Records one login outcome with its attempt count and timestamp. The success and failure flags
 * both default to false.
 */
package com.jalvafen.api.analytics.model

data class LoginSession(
    var login_success: Boolean? = false,
    var login_session_id: String? = null,
    var login_failure: Boolean? = false,
    var login_attempts: Int = 0,
    var login_timestamp: Long = 0L
)
