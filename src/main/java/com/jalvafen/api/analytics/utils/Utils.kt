/*
 * Gathers helpers for the analytics code: validation of merchant ids, session ids and collection
 * URLs, random ids, device checks (keyboard, root, permissions, clipboard), and orientation and
 * sensor snapshots added to a form session. getPostPayload reads and resets shared state in
 * AnalyticsConstants to build the JSON body that PostData sends, returning an empty string when
 * there is nothing to send. Most failures inside these helpers are caught and recorded in
 * AnalyticsConstants.analyticsLog through logException instead of being thrown.
 */
package com.jalvafen.api.analytics.utils

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.os.Build
import android.util.DisplayMetrics
import android.util.Size
import android.view.Surface
import android.view.WindowInsets
import androidx.core.content.ContextCompat
import com.google.gson.Gson
import com.jalvafen.api.analytics.AnalyticsConstants
import com.jalvafen.api.analytics.SensorData
import com.jalvafen.api.analytics.model.AnalyticsErrorLog
import com.jalvafen.api.analytics.model.FormSession
import com.jalvafen.api.analytics.model.PostPayLoad
import com.jalvafen.api.analytics.model.ScreenOrientationSession
import java.io.DataOutputStream
import java.io.File
import java.util.UUID

object Utils {

    fun validateRegexMerchantId(merchantId: String?): Boolean {

        if(merchantId == null) {
            return false
        }
        // Regular expression pattern for a 6-digit or 15-digit number
        val regex = Regex("(^\\d{6}$)|(^\\d{15}$)")
        // Both alternatives are anchored, so "123456" or a 15-digit string passes, while 7 to 14
        // digits, or any non-digit, fails.
        return regex.matches(merchantId)
    }


    fun validateRegexSessionId(sessionId: String?): Boolean {

        if(sessionId == null) {
            return false
        }
        // Regular expression pattern for letters, numbers, hyphens, and underscores (1-36 characters)
        val regex = Regex("^[A-Za-z0-9-_]{1,36}$")
        // For example "abc_12-X" passes; an empty string, 37 characters or a dot fails.
        return regex.matches(sessionId)
    }

    fun validateRegexURL(url: String?): Boolean {

        if(url == null) {
            return false
        }
        // Regular expression pattern for basic URL validation
        val regex = Regex("^https?://[\\w-]+(\\.[\\w-]+)+(/[^?]*)?$")
        return regex.matches(url)
    }
    fun getUUID(): String{

        // Dropping the hyphens leaves a 32-character hex string.
        return UUID.randomUUID().toString().replace("-","")
    }

    fun isHardwareKeyboardAvailable(context: Context): Boolean {
        val keyboard = context.resources.configuration.keyboard
        // Any value other than KEYBOARD_NOKEYS, including KEYBOARD_UNDEFINED, counts as a keyboard
        // being present.
        return keyboard != Configuration.KEYBOARD_NOKEYS
    }

    fun addOrientationSession(formSession: FormSession?, context: Activity) {

        // A null session is ignored; otherwise the list is created on first use and one
        // timestamped entry with a fresh id is appended per call.
        if (formSession != null) {

            if (formSession.screen_orientation_sessions == null) {
                formSession.screen_orientation_sessions = arrayListOf()
            }

            val screenOrientationSession = ScreenOrientationSession()
            screenOrientationSession.screen_orientation = getScreenOrientation(context)
            screenOrientationSession.screen_orientation_timestamp = TimeUtils.currentTime
            screenOrientationSession.screen_orientation_session_id = getUUID()
            formSession.screen_orientation_sessions?.add(screenOrientationSession)
        }
    }


    /**
     * Combines the display rotation with the usable window size to tell whether the device's
     * natural orientation is portrait or landscape, then maps the rotation to a name.
     */
    private fun getScreenOrientation(context: Activity): String {

        var width = 0
        var height = 0

        val windowManager = context.windowManager

        // On API 30 and up the Activity's display is used; it may be null, leaving rotation null.
        val rotation: Int? =
             if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                context.display?.rotation
            } else {
                windowManager.defaultDisplay.rotation
            }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {

            // Navigation bar and cutout insets are subtracted so the size matches the drawable
            // area; older versions read the deprecated display metrics instead.
            val currentWindowMetrics = windowManager.currentWindowMetrics
            val insets = currentWindowMetrics.windowInsets
                .getInsetsIgnoringVisibility(
                    WindowInsets.Type.navigationBars() or WindowInsets.Type.displayCutout()
                )

            val insetsWidth = insets.right + insets.left
            val insetsHeight = insets.top + insets.bottom

            val bounds = currentWindowMetrics.bounds
            val screenSize = Size(bounds.width() - insetsWidth, bounds.height() - insetsHeight)
            height = screenSize.height
            width = screenSize.width
        } else {

            val displayMetrics = DisplayMetrics()
            @Suppress("DEPRECATION")
            windowManager.defaultDisplay.getMetrics(displayMetrics)

            width = displayMetrics.widthPixels
            height = displayMetrics.heightPixels
        }


        // Device whose natural orientation is portrait
        if (((rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) && height > width ||
                    (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) && width > height)
        ) {
            
            // Example: rotation 90 on a window 2000 wide and 1000 high lands here and gives
            // "LANDSCAPE"; a null rotation never lands here.
            return when (rotation) {
                Surface.ROTATION_90 -> "LANDSCAPE"
                Surface.ROTATION_180 -> "REVERSE_PORTRAIT"
                Surface.ROTATION_270 -> "REVERSE_LANDSCAPE"
                Surface.ROTATION_0 -> "PORTRAIT"
                else -> "SCREEN_ORIENTATION_PORTRAIT"
            }
        }

        // Device whose natural orientation is landscape
        return when (rotation) {
            // Also reached when width equals height or rotation is null: a tablet at rotation 0
            // that is 1280 wide and 800 high gives "LANDSCAPE", and a null rotation gives
            // "SCREEN_ORIENTATION_LANDSCAPE".
            Surface.ROTATION_90 -> "PORTRAIT"
            Surface.ROTATION_180 -> "REVERSE_LANDSCAPE"
            Surface.ROTATION_270 -> "REVERSE_PORTRAIT"
            Surface.ROTATION_0 -> "LANDSCAPE"
            else -> "SCREEN_ORIENTATION_LANDSCAPE"
        }

    }

    fun isDeviceRooted(): Boolean {
        return try {
            // Starting su throws where no su binary can be run, which yields false; once it
            // starts, the result is true whatever its exit value.
            val process = Runtime.getRuntime().exec("su", null, File("/"))
            val os = DataOutputStream(process.outputStream)
            // The shell gets a command and then exit, so waitFor can return.
            os.writeBytes("pwd\n")
            // Close the terminal
            os.writeBytes("exit\n")
            os.flush()
            process.waitFor()
            process.destroy()
            true
        } catch (e: Exception) {
            false
        }
    }

    fun getCopiedString(context: Context): String? {
        return try {
            val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            val clipData = clipboard.primaryClip
            // Only the first clip item is read, and only its text; an empty clipboard or an item
            // without text gives null.
            if (clipData != null && clipData.itemCount > 0) {
                val item = clipData.getItemAt(0)
                if (item.text == null) null else item.text.toString()
            } else {
                null
            }
        } catch (exception: Exception) {

            // This error is recorded in the log directly rather than through logException, and
            // null is returned.
            AnalyticsConstants.analyticsLog!!
                .set(this::class.java.simpleName, AnalyticsErrorLog(exception.toString(), exception.localizedMessage))
            null
        }
    }

    fun getPostPayload(): String {

        val postPayLoad = PostPayLoad()

        // Device data goes out at most once per session: the flag is cleared after the first
        // payload that includes it.
        if (AnalyticsConstants.collectDeviceDataForSession && AnalyticsConstants.deviceData != null) {
            postPayLoad.device_data = AnalyticsConstants.deviceData
            AnalyticsConstants.collectDeviceDataForSession = false
        }

        if (AnalyticsConstants.collectAnalyticsScreenLevel
            && AnalyticsConstants.collectAnalyticsAppLevel
        ) {
            // The form session is moved into the payload and the shared reference cleared, so each
            // collected session is sent only once.
            postPayLoad.form_data = AnalyticsConstants.formSession
            postPayLoad.form_data?.form_session_id = AnalyticsConstants.formSessionId
            postPayLoad.form_data?.screen_name = AnalyticsConstants.screenName
            AnalyticsConstants.formSession = null
        }

        // Merchant and session ids are attached only when the payload carries data.
        if (postPayLoad.device_data != null || postPayLoad.form_data != null) {
            postPayLoad.merchant_id = AnalyticsConstants.merchantId
            postPayLoad.session_id = AnalyticsConstants.sessionId
        }

        // An empty payload becomes an empty string, which PostData takes as nothing to send.
        return if (postPayLoad.device_data == null && postPayLoad.form_data == null) getJsonString(null) else getJsonString(postPayLoad)
    }


    /**
     * Returns an empty string for null input or when Gson fails, logging the failure in the latter
     * case.
     */
    private fun getJsonString(objects: Any?): String {
        return try {
            if (objects == null) {
                return ""
            }
            val gson = Gson()
            gson.toJson(objects)
        } catch (e: Exception) {
            logException(
                Utils::class.java.simpleName, e
            )
            ""
        }

    }

    fun addSensorData(formSession: FormSession, context:Context) {
        try {

            // If SensorData throws, the error is logged and any flags assigned before the failure
            // keep their new values.
            val sensorData = SensorData.getSensorDataObj(context)
            formSession.is_gyroscope = sensorData.deviceInMotionWithGyro()
            formSession.is_accelerometer = sensorData.deviceInMotionWithAccel()
            formSession.is_magnetometer = sensorData.deviceInMotionWithMagne()
            formSession.is_device_motion = sensorData.deviceInMotion()
        }catch (exception: Exception) {
            logException(
                Utils::class.java.simpleName, exception
            )
        }
    }

    fun isPermissionGranted(context: Context, permission: String): Boolean {
        val res = ContextCompat.checkSelfPermission(context, permission)
        return res == PackageManager.PERMISSION_GRANTED
    }

    /**
     * Function used for capturing all the Exception
     *
     * @param className : Class Name
     * @param exception : Exception
     */
    fun logException(className: String, exception: Exception) {

        // The entry holds the exception's toString and its localized message, keyed by className.
        AnalyticsConstants.analyticsLog!!.set(
            className,
            AnalyticsErrorLog(exception.toString(), exception.localizedMessage)
        )
    }

}
