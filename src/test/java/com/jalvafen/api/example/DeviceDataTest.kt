/*
 * Tests device data collection end to end through AnalyticsCollector, under Robolectric with the
 * harness's collection server. start fixes the Android ID to a1b2c3 so the expected cookie can be
 * computed, sets the merchant ID and starts a collection whose callbacks store the session ID or
 * the error in the two fields. awaitCollection then drives the main looper until the status leaves
 * INPROGRESS, which lets the completion posted by the collection thread run. The cases cover the
 * formatted values, the posted payload, location with a stub geocoder and the stored cookie, and
 * rejection of a bad merchant or session.
 */
package com.jalvafen.api.example

import android.Manifest
import android.content.Context
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.location.LocationManager
import android.provider.Settings
import com.jalvafen.api.DataCollector
import com.jalvafen.api.analytics.AnalyticsCollector
import com.jalvafen.api.analytics.AnalyticsConstants
import com.jalvafen.api.analytics.DeviceDataCollector.CollectionStatus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import java.security.MessageDigest
import java.util.Locale
import java.util.TimeZone

class DeviceDataTest : ExampleHarness() {
    private var completed: String? = null
    private var failed: DataCollector.Error? = null

    private fun start(merchantId: String) {
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "a1b2c3")
        AnalyticsCollector.setMerchantId(merchantId)
        AnalyticsCollector.collectDeviceDataForSession(app, { completed = it }, { _, error -> failed = error })
    }

    private fun collect(merchantId: String) {
        start(merchantId)
        awaitCollection()
    }

    private fun awaitCollection() {
        val end = System.currentTimeMillis() + 10_000
        // received() idles the main looper, without which the completion posted from the
        // background thread would never run; ten seconds bound the wait.
        while (AnalyticsCollector.getCollectionStatus() == CollectionStatus.INPROGRESS && System.currentTimeMillis() < end) received()
    }

    @Test
    fun collectsAndFormatsDeviceData() {
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Warsaw"))
        start("123456")
        // Checked before any idling, since completion needs the main looper to run.
        assertEquals(CollectionStatus.INPROGRESS, AnalyticsCollector.getCollectionStatus())
        awaitCollection()
        assertEquals(CollectionStatus.COMPLETED, AnalyticsCollector.getCollectionStatus())
        assertEquals(AnalyticsCollector.getSessionId(), completed)
        assertEquals(32, completed!!.length)
        val data = AnalyticsConstants.deviceData!!
        assertEquals(android.os.Build.MODEL, data.model)
        assertEquals(android.os.Build.VERSION.RELEASE, data.os_version)
        assertEquals(Locale.getDefault().toLanguageTag(), data.language)
        val now = (TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 60000).toString()
        // Europe/Warsaw is set at the start of the test so February and August give fixed offsets
        // of 60 and 120 minutes; now is computed the way t0 is.
        assertEquals(listOf(now, "60", "120"), listOf(data.timezone_now, data.timezone_february, data.timezone_august))
        val metrics = app.resources.displayMetrics
        assertEquals("${metrics.widthPixels}x${metrics.heightPixels}", data.screen_available)
        // Lowercase hex SHA-256 of the Android ID set in start.
        val sha = MessageDigest.getInstance("SHA-256").digest("a1b2c3".toByteArray()).joinToString("") { "%02x".format(it) }
        assertEquals(sha, data.device_cookie)
        // Location collection is never turned on here, so the address fields show SKIPPED and no
        // latitude is given.
        assertEquals("SKIPPED", data.city)
        assertNull(data.latitude)
    }

    @Test
    fun postsDeviceDataToTheCollector() {
        collect("123456")
        val payload = await { it.has("device_data") }
        assertEquals("123456", payload["merchant_id"].asString)
        assertEquals(completed, payload["session_id"].asString)
        assertEquals(android.os.Build.MODEL, payload.getAsJsonObject("device_data")["model"].asString)
    }

    /** A geocoder that knows one address, as the platform's would give it. */
    @Implements(Geocoder::class)
    class WarsawGeocoder {
        /**
         * isPresent is shadowed as well, since collectLocation asks it before building a Geocoder.
         */
        companion object {
            @JvmStatic
            @Implementation
            fun isPresent() = true
        }

        @Implementation
        fun getFromLocation(latitude: Double, longitude: Double, max: Int) = listOf(Address(Locale.US).apply { locality = "Warsaw" })
    }

    @Test
    @Config(shadows = [WarsawGeocoder::class])
    fun collectsLocationAndKeepsTheOldCookie() {
        // Fine location alone passes the permission check, and the simulated GPS fix becomes the
        // last known location.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val location = Location(LocationManager.GPS_PROVIDER).apply { latitude = 52.23; longitude = 21.01; time = 1000 }
        shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager)
            .simulateLocation(location)
        collect("123456")
        val first = AnalyticsConstants.deviceData!!
        assertEquals(52.23, first.latitude!!, 0.0)
        assertEquals(21.01, first.longitude!!, 0.0)
        assertEquals("Warsaw", first.city)
        // The stub address sets only the locality, so the other address fields fall back to
        // ADDRESS_FIELD_UNAVAILABLE.
        assertEquals("ADDRESS_FIELD_UNAVAILABLE", first.region)
        // The second run reads the hash saved by the first, so its old cookie matches the first
        // run's cookie.
        collect("123456")
        assertEquals(first.device_cookie, AnalyticsConstants.deviceData!!.old_device_cookie)
    }

    @Test
    fun rejectsInvalidMerchantAndSession() {
        // A five-digit merchant ID is expected to fail even though DataCollector itself rejects
        // only a null or empty one, and the status keeps the error.
        collect("12345")
        assertEquals(DataCollector.Error.INVALID_MERCHANT, failed)
        assertEquals(CollectionStatus.FAILED, AnalyticsCollector.getCollectionStatus())
        assertEquals(DataCollector.Error.INVALID_MERCHANT, AnalyticsCollector.getCollectionStatus()!!.error)
        assertFalse(AnalyticsConstants.isReadyToCollect)
        assertNull(completed)
        // A session ID holding a space is expected to fail as INVALID_SESSION.
        AnalyticsCollector.setSessionId("has space")
        collect("123456")
        assertEquals(DataCollector.Error.INVALID_SESSION, failed)
    }
}
