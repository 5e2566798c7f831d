/*
 * Records screen-level analytics for the fragments of one activity. On each fragment resume that
 * has a view, it starts a new form session id, stamps the start time and screen name, fills the
 * shared form session with device data and posts it. It then passes the fragment's view to
 * AnalyticsCollector. On fragment pause it submits the input session, stamps submission, stop and
 * total times, and posts again. All state lives in AnalyticsConstants, which
 * JalvafenAnalyticsApplication shares: its activity pause sets isActivityPaused, and that makes
 * the next fragment pause remove these callbacks.
 */
package com.jalvafen.api.analytics

import android.app.Activity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.jalvafen.api.analytics.model.FormSession
import com.jalvafen.api.analytics.network.PostData
import com.jalvafen.api.analytics.utils.TimeUtils
import com.jalvafen.api.analytics.utils.Utils

/**
 * The activity is kept for battery, orientation and sensor collection, and for posting. Fragment
 * events themselves come only through the callbacks it registers.
 */
class FragmentAnalytics(private var activity: Activity) {

    /**
     * Nullable, but init always assigns it, so the !! in register and unregister holds for every
     * constructed instance.
     */
    private var fragmentLifecycleCallbacks: FragmentManager.FragmentLifecycleCallbacks? = null

    init {
        fragmentLifecycleCallbacks = object : FragmentManager.FragmentLifecycleCallbacks() {
            override fun onFragmentResumed(fragmentManager: FragmentManager, fragment: Fragment) {
                super.onFragmentResumed(fragmentManager, fragment)
                try {
                    val view = fragment.view
                    // Fragments without a view are skipped. When screen-level collection is off,
                    // this resume is skipped too, and the pause handler turns it back on.
                    if (view != null && AnalyticsConstants.collectAnalyticsScreenLevel) {
                        //set session id
                        AnalyticsConstants.formSessionId = Utils.getUUID()

                        //set screen start timestamp and screen name
                        AnalyticsConstants.screenStartTimestamp = TimeUtils.currentTime
                        // The screen name is the fragment's simple class name, so a LoginFragment
                        // is reported as "LoginFragment".
                        AnalyticsConstants.screenName = fragment.javaClass.simpleName

                        //if form session is already defined then do not override it
                        AnalyticsConstants.formSession =
                            AnalyticsConstants.formSession ?: FormSession()

                        //Added the battery values.
                        BatteryDataCollector(activity).collectBatteryInformation()

                        // The elvis assignment above left formSession non-null, which is why the
                        // !! calls after this step hold.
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
                        // The payload is built from the shared state, so every field set above
                        // must be in place before this post.
                        PostData(Utils.getPostPayload(), activity)
                        val context = fragment.context
                        //Get all the views from the screen(activity)
                        if (context != null) {
                            // View collection runs only while the fragment still has a context.
                            AnalyticsCollector(view, context)
                        }

                    }
                } catch (ex: Exception) {
                    // Failures are logged, not rethrown, so an analytics error never breaks the
                    // host fragment's lifecycle.
                    Utils.logException(javaClass.simpleName, ex)
                }
            }

            override fun onFragmentPaused(fragmentManager: FragmentManager, f: Fragment) {
                super.onFragmentPaused(fragmentManager, f)
                try {
                    // When the activity has already been marked paused, the callbacks come off
                    // this manager and the flag is cleared. The pause record below still runs.
                    if (AnalyticsConstants.isActivityPaused)
                        unRegisterFragmentCallbacks(fragmentManager)

                    if (AnalyticsConstants.collectAnalyticsScreenLevel) {

                        AnalyticsConstants.formSession =
                            AnalyticsConstants.formSession ?: FormSession()

                        // The input session is submitted before the submission and stop timestamps
                        // are written.
                        AnalyticsCollector(activity)
                            .submitInputSession()
                        AnalyticsConstants.formSession!!.submission_type = AnalyticsConstants.FORM_SUBMIT_BY_TAP
                        AnalyticsConstants.formSession!!.submission_timestamp =
                            TimeUtils.currentTime
                        AnalyticsConstants.formSession!!.screen_stop_timestamp =
                            TimeUtils.currentTime
                        AnalyticsConstants.formSession!!.screen_start_timestamp =
                            AnalyticsConstants.screenStartTimestamp
                        AnalyticsConstants.formSession!!.screen_name = AnalyticsConstants.screenName
                        // Total time is computed from the start stamped at resume and the
                        // submission time just set.
                        AnalyticsConstants.formSession!!.ms_screen_total_time =
                            TimeUtils.getTimeDiff(
                                AnalyticsConstants.screenStartTimestamp,
                                AnalyticsConstants.formSession!!.submission_timestamp
                            )
                        PostData(Utils.getPostPayload(), activity)
                    }
                    // This resets every time, so a false value suppresses collection only until
                    // the next fragment pause.
                    AnalyticsConstants.collectAnalyticsScreenLevel = true

                } catch (ex: Exception) {
                    Utils.logException(javaClass.simpleName, ex)
                }
            }
        }
    }

    //Called in activity lifecycle callbacks
    fun registerFragmentCallbacks(fragmentManager: FragmentManager) {
        // Passing false means only this manager's own fragments are reported, not nested child
        // fragments.
        fragmentManager.registerFragmentLifecycleCallbacks(fragmentLifecycleCallbacks!!, false)
    }

    fun unRegisterFragmentCallbacks(fragmentManager: FragmentManager) {
        //Un registering fragment lifecycle callbacks
        fragmentManager.unregisterFragmentLifecycleCallbacks(fragmentLifecycleCallbacks!!)
        // Clearing the flag here means a later registration is not removed by its first fragment
        // pause.
        AnalyticsConstants.isActivityPaused = false
    }
}
