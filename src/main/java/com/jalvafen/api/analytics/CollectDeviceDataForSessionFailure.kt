/*
 * Forwards a collection failure to the wrapped callback, then clears
 * AnalyticsConstants.isReadyToCollect; the flag is reset only after that callback returns
 * normally.
 */
package com.jalvafen.api.analytics

import com.jalvafen.api.DataCollector

class CollectDeviceDataForSessionFailure(private val onFailure: (String?, DataCollector.Error) -> Unit) : (String?, DataCollector.Error) -> Unit {
    override fun invoke(sessionID: String?, error: DataCollector.Error) {
        onFailure.invoke(sessionID, error)

        AnalyticsConstants.isReadyToCollect = false
    }
}
