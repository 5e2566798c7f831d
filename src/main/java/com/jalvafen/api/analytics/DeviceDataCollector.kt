/*
 * Checks the shared session and merchant IDs held in AnalyticsConstants, configures the
 * DataCollector singleton, and starts device data collection for that session. Progress and
 * failure are recorded in AnalyticsConstants.deviceDataCollectionStatus. Results come back through
 * DeviceDataCollectorStartDeviceDataCollectionHandler, which is given this collector and both
 * callbacks. formatDeviceData turns the collector's short-keyed string map into a fresh DeviceData
 * stored in AnalyticsConstants.deviceData. AnalyticsConstants.merchantId and environment must be
 * set before startDeviceDataCollection is called.
 */
package com.jalvafen.api.analytics

import android.content.Context
import com.jalvafen.api.DataCollector
import com.jalvafen.api.analytics.model.DeviceData
import com.jalvafen.api.analytics.utils.Utils

class DeviceDataCollector constructor(var context: Context) {
    /**
     * Class for storing data collection Status details
     */
    enum class CollectionStatus(private var collectionStatus: String) {
        INPROGRESS("INPROGRESS"), FAILED("FAILED"), COMPLETED("COMPLETED"), NOT_STARTED("NOT_STARTED");

        /**
         * Enum constants are single shared instances, so an error set here stays on that constant
         * for every later reader until it is overwritten.
         */
        var error: DataCollector.Error? = null
    }

    /**
     * Method for invoking device data collection
     */
    fun startDeviceDataCollection(onCompletion: (String?) -> Unit, onFailure: (String?, DataCollector.Error) -> Unit) {
        val dataCollector = DataCollector.getInstance()
        dataCollector.context = context
        //Setting Session ID
        if (AnalyticsConstants.sessionId.isNullOrEmpty()) {
            AnalyticsConstants.sessionId = Utils.getUUID()
        }

        // Checking if session ID is valid or not
        if (!Utils.validateRegexSessionId(AnalyticsConstants.sessionId!!)) {
            AnalyticsConstants.deviceDataCollectionStatus = CollectionStatus.FAILED
            AnalyticsConstants.deviceDataCollectionStatus?.error = DataCollector.Error.INVALID_SESSION
            onFailure(AnalyticsConstants.sessionId,DataCollector.Error.INVALID_SESSION)
            return
        }
        // The session is checked first, so when both IDs are invalid only INVALID_SESSION is
        // reported.
        if (AnalyticsConstants.merchantId.isNullOrEmpty() || !Utils.validateRegexMerchantId(AnalyticsConstants.merchantId!!)) {
            AnalyticsConstants.deviceDataCollectionStatus = CollectionStatus.FAILED
            AnalyticsConstants.deviceDataCollectionStatus?.error = DataCollector.Error.INVALID_MERCHANT
            onFailure(AnalyticsConstants.sessionId,DataCollector.Error.INVALID_MERCHANT)
            return
        }
        dataCollector.merchantID = AnalyticsConstants.merchantId!!
        dataCollector.environment = AnalyticsConstants.environment!!
        // Location is collected only when fine location is granted; coarse permission alone gives
        // SKIP.
        dataCollector.locationCollectorConfig = when {
            Utils.isPermissionGranted(context, android.Manifest.permission.ACCESS_FINE_LOCATION) -> DataCollector.LocationConfig.COLLECT
            else -> DataCollector.LocationConfig.SKIP
        }
        // INPROGRESS is set before collection starts, so the status reflects a running collection
        // until the handler changes it.
        AnalyticsConstants.deviceDataCollectionStatus = CollectionStatus.INPROGRESS
        dataCollector.collectForSession(AnalyticsConstants.sessionId, DeviceDataCollectorStartDeviceDataCollectionHandler(dataCollector, this, onCompletion, onFailure))
    }

    /**
     * Method for formatting device data response
     */
    internal fun formatDeviceData(data: HashMap<String, String?>) {
        try {
            // A new object replaces any earlier result, so keys missing from the map leave fields
            // null rather than keeping values from a previous session.
            AnalyticsConstants.deviceData = DeviceData()
            AnalyticsConstants.deviceData?.city = data["city"]
            AnalyticsConstants.deviceData?.country = data["country"]
            AnalyticsConstants.deviceData?.device_cookie = data["dc"]
            AnalyticsConstants.deviceData?.device_cookie_elapsed_time = data["dc_et"]?.toDoubleOrNull()
            AnalyticsConstants.deviceData?.fingerprint_collector_elapsed_time = data["fingerprint_et"]?.toDoubleOrNull()
            AnalyticsConstants.deviceData?.geocoding_elapsed_time = data["geocoding_et"]?.toDoubleOrNull()
            // toBoolean is true only for "true" in any letter case; "1" or "yes" give false, and a
            // missing key gives null.
            AnalyticsConstants.deviceData?.is_instant_app = data["fst"]?.toBoolean()
            AnalyticsConstants.deviceData?.iso_country_code = data["iso_country_code"]
            AnalyticsConstants.deviceData?.language = data["ln"]
            AnalyticsConstants.deviceData?.language_elapsed_time = data["ln_et"]?.toDoubleOrNull()
            // toLongOrNull rejects decimals, so "12.5" becomes null.
            AnalyticsConstants.deviceData?.last_modified_time = data["ltm"]?.toLongOrNull()
            AnalyticsConstants.deviceData?.latitude = data["lat"]?.toDoubleOrNull()
            AnalyticsConstants.deviceData?.longitude = data["lon"]?.toDoubleOrNull()
            AnalyticsConstants.deviceData?.model = data["mdl"]
            AnalyticsConstants.deviceData?.model_elapsed_time = data["mdl_et"]?.toDoubleOrNull()
            AnalyticsConstants.deviceData?.old_device_cookie = data["odc"]
            AnalyticsConstants.deviceData?.old_device_cookie_elapsed_time = data["odc_et"]?.toDoubleOrNull()
            AnalyticsConstants.deviceData?.org_name = data["org_name"]
            AnalyticsConstants.deviceData?.os_version = data["os"]
            AnalyticsConstants.deviceData?.os_version_elapsed_time = data["os_et"]?.toDoubleOrNull()
            // Parsing as a Long drops leading zeros, so "02139" becomes 2139, and alphanumeric
            // codes such as "SW1A" become null.
            AnalyticsConstants.deviceData?.postal_code = data["postal_code"]?.toLongOrNull()
            AnalyticsConstants.deviceData?.region = data["region"]
            AnalyticsConstants.deviceData?.screen_available = data["sa"]
            AnalyticsConstants.deviceData?.screen_available_elapsed_time = data["sa_et"]?.toDoubleOrNull()
            AnalyticsConstants.deviceData?.sdk_type = data["st"]
            AnalyticsConstants.deviceData?.sdk_version = data["sv"]
            AnalyticsConstants.deviceData?.street = data["street"]
            AnalyticsConstants.deviceData?.system_collector_elapsed_time = data["system_et"]?.toDoubleOrNull()
            AnalyticsConstants.deviceData?.timezone_august = data["ta"]
            AnalyticsConstants.deviceData?.timezone_february = data["tf"]
            AnalyticsConstants.deviceData?.timezone_now = data["t0"]
            AnalyticsConstants.deviceData?.location_collector_elapsed_time = data["location_et"]?.toDoubleOrNull()
            AnalyticsConstants.deviceData?.timezone_august_elapsed_time = data["ta_et"]?.toDoubleOrNull()
            AnalyticsConstants.deviceData?.timezone_february_elapsed_time = data["tf_et"]?.toDoubleOrNull()
            AnalyticsConstants.deviceData?.timezone_now_elapsed_time = data["t0_et"]?.toDoubleOrNull()
            AnalyticsConstants.deviceData?.total_client_time = data["e"]?.toLongOrNull()
            AnalyticsConstants.deviceData?.total_client_time_elapsed_time = data["e_et"]?.toDoubleOrNull()
            AnalyticsConstants.deviceData?.total_memory = data["dmm"]
            AnalyticsConstants.deviceData?.total_memory_elapsed_time = data["dmm_et"]?.toDoubleOrNull()
        } catch (e: NumberFormatException) {
            // If anything throws part way through, deviceData stays partly filled and the failure
            // is only logged.
            Utils.logException(this.javaClass.simpleName, e)
        } catch (e: NullPointerException) {
            Utils.logException(this.javaClass.simpleName, e)
        } catch (e: Exception) {
            // Nothing is rethrown, so the caller cannot tell from this method whether formatting
            // succeeded.
            Utils.logException(this.javaClass.simpleName, e)
        }
    }
}
