/*
 * Drives analytics from activity lifecycle callbacks across the whole app. Start registers sensor
 * listeners and battery receivers, and stop removes them. Resume opens a screen record, and pause
 * closes it. Activities without attached fragments are tracked directly here, while activities
 * with fragments hand screen tracking to FragmentAnalytics. Both paths write the same
 * AnalyticsConstants fields and post the same payload. Start and resume work only when
 * isReadyToCollect is true, but pause and stop always run.
 */
package com.jalvafen.api.analytics

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import com.jalvafen.api.analytics.model.FormSession
import com.jalvafen.api.analytics.network.PostData
import com.jalvafen.api.analytics.utils.TimeUtils
import com.jalvafen.api.analytics.utils.Utils

/**
 * Open so a host application can extend it. The instance listens to its own activity lifecycle.
 */
open class JalvafenAnalyticsApplication : Application(), Application.ActivityLifecycleCallbacks {

    override fun onCreate() {
        super.onCreate()
        AnalyticsConstants.collectDeviceDataForSession = true
        // Registered once per process, at application creation.
        registerActivityLifecycleCallbacks(this)
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
    }

    override fun onActivityStarted(activity: Activity) {
        if (AnalyticsConstants.isReadyToCollect) {
            try {
                // When app-level collection is off, this listener removes itself, so no later
                // lifecycle events reach it.
                if (!AnalyticsConstants.collectAnalyticsAppLevel) {
                    unregisterActivityLifecycleCallbacks(this)
                    return
                }

                //Android sensors
                Log.d("DataCollector", "Registering sensors")
                // SensorData is a process-wide singleton built on the application context, so
                // starting a new activity reuses one listener.
                SensorData.getSensorDataObj(activity).registerAllSensors()
                Log.d("DataCollector", "Registering battery broadcast receiver")
                BatteryDataCollector.registerAllReceivers(activity)
            } catch (ex: Exception) {
                Utils.logException(javaClass.simpleName, ex)
            }
        }
    }

    override fun onActivityResumed(activity: Activity) {
        if (AnalyticsConstants.isReadyToCollect) {

            try {
                var fm: FragmentManager? = null
                var fragments = false

                // Any non-fragment activity counts as having no fragments, and so does a fragment
                // activity with an empty fragment list.
                if (activity is FragmentActivity) {
                    fm = activity.supportFragmentManager
                    fragments = fm.fragments.size != 0
                }
                if (!fragments && AnalyticsConstants.collectAnalyticsScreenLevel) {
                    //set session id
                    AnalyticsConstants.formSessionId = Utils.getUUID()
                    //to set screen start timestamp
                    AnalyticsConstants.screenStartTimestamp = TimeUtils.currentTime
                    // The name is the activity's class name relative to the application package.
                    AnalyticsConstants.screenName = activity.localClassName

                    //if form session is already defined then do not override it
                    AnalyticsConstants.formSession =
                        AnalyticsConstants.formSession ?: FormSession()

                    //Added the battery values.
                    BatteryDataCollector(activity).collectBatteryInformation()

                    Utils.addOrientationSession(
                        AnalyticsConstants.formSession,
                        activity
                    )
                    Utils.addSensorData(
                        AnalyticsConstants.formSession!!,
                        activity
                    )

                    AnalyticsConstants.formSession!!.is_rooted = Utils.isDeviceRooted()
                    AnalyticsConstants.formSession!!.screen_start_timestamp =
                        AnalyticsConstants.screenStartTimestamp
                    AnalyticsConstants.formSession!!.screen_name = AnalyticsConstants.screenName

                    // Posted only after the session fields above are filled, because the payload
                    // is read from shared state.
                    PostData(Utils.getPostPayload(), activity)

                    //Get all the views from the screen(activity)
                    // checkNotNull throws when the root is absent, and the catch below turns that
                    // into a logged exception.
                    val rootView = checkNotNull(activity.findViewById<ViewGroup>(android.R.id.content))
                    // An empty content root also fails here, and the catch logs that failure.
                    val activityView: View = rootView.getChildAt(0)
                    AnalyticsCollector(activityView, activity)

                } else {
                    // Cleared first so the next fragment pause records normally instead of
                    // removing the fresh callbacks.
                    AnalyticsConstants.isActivityPaused = false

                    // A new FragmentAnalytics is registered on this activity's manager at every
                    // such resume.
                    FragmentAnalytics(activity).registerFragmentCallbacks(fm!!)
                }

            } catch (ex: Exception) {
                Utils.logException(javaClass.simpleName, ex)
            }
        }
    }

    override fun onActivityPaused(activity: Activity) {
        try {
            var fragments = false
            if (activity is FragmentActivity) {
                val fm = activity.supportFragmentManager
                fragments = fm.fragments.size != 0
            }

            // Uses the same fragment test as resume, so only activities tracked here close their
            // record here.
            if (!fragments && AnalyticsConstants.collectAnalyticsScreenLevel) {
                //if form session is already defined then do not override it
                AnalyticsConstants.formSession =
                    AnalyticsConstants.formSession ?: FormSession()

                // The input session is submitted before submission and stop times are stamped.
                AnalyticsCollector(activity)
                    .submitInputSession()

                AnalyticsConstants.formSession!!.screen_name = AnalyticsConstants.screenName
                AnalyticsConstants.formSession!!.submission_type = AnalyticsConstants.FORM_SUBMIT_BY_TAP
                AnalyticsConstants.formSession!!.submission_timestamp = TimeUtils.currentTime
                AnalyticsConstants.formSession!!.screen_stop_timestamp = TimeUtils.currentTime
                AnalyticsConstants.formSession!!.screen_start_timestamp =
                    AnalyticsConstants.screenStartTimestamp
                AnalyticsConstants.formSession!!.ms_screen_total_time = TimeUtils.getTimeDiff(
                    AnalyticsConstants.screenStartTimestamp,
                    AnalyticsConstants.formSession!!.submission_timestamp
                )

                PostData(Utils.getPostPayload(), activity)
            } else if (!fragments) {
                // For an activity without fragments and with screen-level collection off, this
                // re-enables collection for the next screen.
                AnalyticsConstants.collectAnalyticsScreenLevel = true
            }
            // Set on every pause. FragmentAnalytics reads it to decide whether to unregister its
            // callbacks.
            AnalyticsConstants.isActivityPaused = true

        } catch (ex: Exception) {
            Utils.logException(javaClass.simpleName, ex)
        }
    }

    override fun onActivityStopped(activity: Activity) {
        try {
            // Unregistering also resets every motion flag and the last magnetic reading, so each
            // start begins fresh.
            SensorData.getSensorDataObj(activity).unRegisterAllSensors()
            BatteryDataCollector.unRegisterReceivers(activity)
        } catch (ex: Exception) {
            Utils.logException(javaClass.simpleName, ex)
        }
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    override fun onActivityDestroyed(activity: Activity) {
    }

}
