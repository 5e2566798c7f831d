/*
 * Wraps a session-ID callback as a function object that forwards each invocation unchanged.
 */
package com.jalvafen.api.analytics

class CollectDeviceDataForSessionCompletion(private val onCompletion: (String?) -> Unit) : (String?) -> Unit {

    override fun invoke(sessionID: String?) {
        onCompletion.invoke(sessionID)
    }
}
