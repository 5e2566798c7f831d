/*
 * Bridges DataCollector's completion callbacks into the shared analytics state. On success it
 * marks the collection status COMPLETED. If device data came back, it formats that data through
 * the DeviceDataCollector and creates a PostData from the resulting payload before notifying the
 * caller. On failure it sets the status to FAILED and attaches the error. In both paths the
 * caller's callback runs last, after the shared state is updated.
 */
package com.jalvafen.api.analytics

import com.jalvafen.api.DataCollector
import com.jalvafen.api.analytics.network.PostData
import com.jalvafen.api.analytics.utils.Utils

class DeviceDataCollectorStartDeviceDataCollectionHandler(private val dataCollector: DataCollector, private val deviceDataCollector: DeviceDataCollector, private val onCompletion: (String?) -> Unit, private val onFailure: (String?, DataCollector.Error) -> Unit) : DataCollector.CompletionHandler {

    override fun completed(sessionID: String?) {
        AnalyticsConstants.deviceDataCollectionStatus = DeviceDataCollector.CollectionStatus.COMPLETED
        if (dataCollector.deviceData != null) {
            deviceDataCollector.formatDeviceData(dataCollector.deviceData!!)
            // Runs after formatDeviceData, so the payload is built from the freshly formatted
            // device data.
            PostData(Utils.getPostPayload(), deviceDataCollector.context)
        }
        onCompletion.invoke(sessionID)
    }

    override fun failed(sessionID: String?, error: DataCollector.Error) {
        AnalyticsConstants.deviceDataCollectionStatus = DeviceDataCollector.CollectionStatus.FAILED
        AnalyticsConstants.deviceDataCollectionStatus?.error = error
        onFailure.invoke(sessionID, error)
    }

}
