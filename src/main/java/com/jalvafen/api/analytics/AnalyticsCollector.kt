package com.jalvafen.api.analytics

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.CheckedTextView
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RadioGroup
import android.widget.RatingBar
import android.widget.SeekBar
import android.widget.Spinner
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.chip.Chip
import com.jalvafen.api.DataCollector
import com.jalvafen.api.analytics.model.AutofillItemCoordinate
import com.jalvafen.api.analytics.model.ButtonSession
import com.jalvafen.api.analytics.model.CompoundButtonSession
import com.jalvafen.api.analytics.model.FormSession
import com.jalvafen.api.analytics.model.ImageViewSession
import com.jalvafen.api.analytics.model.InputSession
import com.jalvafen.api.analytics.model.LoginSession
import com.jalvafen.api.analytics.model.ProgressbarSession
import com.jalvafen.api.analytics.model.SpinnerSession
import com.jalvafen.api.analytics.model.TextViewSession
import com.jalvafen.api.analytics.model.TouchCoordinate
import com.jalvafen.api.analytics.network.PostData
import com.jalvafen.api.analytics.utils.TimeUtils
import com.jalvafen.api.analytics.utils.Utils

/**
 * This is the AnalyticsCollector class which handles all the collection and storing of analytics data.
 */

class AnalyticsCollector(var context: Context) : View.OnTouchListener, View.OnClickListener,
    View.OnFocusChangeListener, View.OnKeyListener, AdapterView.OnItemClickListener,
    AdapterView.OnItemSelectedListener {

    private var inputSession: InputSession? = null
    private var buttonSession: ButtonSession? = null
    private var isEditFocusedOnTouch = false
    private var isHardwareKeyPressed = false
    private var progressBarSession: ProgressbarSession? = null
    private var spinnerTouchEvent: MotionEvent? = null
    private var spinnerTapTimestamp: Long? = null

    companion object {
        private var inputSessionData: InputSession? = null

        const val REQUEST_PERMISSION_LOCATION = 1234
        const val ENVIRONMENT_TEST = 1
        const val ENVIRONMENT_PRODUCTION = 2

        /**
         * Returns the current session ID.
         * */
        @JvmStatic
        fun getSessionId(): String? {

            return AnalyticsConstants.sessionId

        }
        /**
         * To specify whether you want to collect analytics data on screen level.
         *
         * @param collectAnalytics Set to true to on analytics data collection.
         */
        @JvmStatic
        fun collectAnalyticsForScreen(
            collectAnalytics: Boolean
        ) {
            AnalyticsConstants.collectAnalyticsScreenLevel = collectAnalytics
        }

        /**
         * To specify whether you want to collect analytics data on App level.
         *
         * @param collectAnalytics Set to true to on analytics data collection.
         */
        @JvmStatic
        fun collectAnalytics(
            collectAnalytics: Boolean
        ) {
            AnalyticsConstants.collectAnalyticsAppLevel = collectAnalytics
        }

        /**
         * To collect app-level device data.
         *
         * @param context current context
         * @param onCompletion callback when DeviceData collection is complete
         * @param onFailure callback when DeviceData collection is failed
         */
        @JvmStatic
        fun collectDeviceDataForSession(
            context: Context,
            onCompletion: (deviceDataCollectionAttemptId: String) -> Unit,
            onFailure: (deviceDataCollectionAttemptId: String?, error: DataCollector.Error) -> Unit
        ) {
            if (AnalyticsConstants.collectAnalyticsAppLevel) {
                AnalyticsConstants.isReadyToCollect = true
            }
            val dataCollector = DeviceDataCollector(context)
            dataCollector.startDeviceDataCollection(
                CollectDeviceDataForSessionCompletion { onCompletion(it!!) },
                CollectDeviceDataForSessionFailure(onFailure)
            )
        }

        /**
         * Stops collection of user analytics data.
         */
        @JvmStatic
        private fun stopCollectDeviceDataForSession() {
            AnalyticsConstants.isReadyToCollect = false
        }

        /**
         * To specify whether you want to collect battery data along with analytics data.
         *
         * @param enableBatteryData Set to false to disable battery data collection.
         */
        @JvmStatic
        fun collectBatteryInfo(enableBatteryData: Boolean) {
            AnalyticsConstants.batteryDataCollectionFlag = enableBatteryData
        }

        /**
         * Sets the Merchant ID.
         *
         * @param merchantId current MerchantID
         * @sample example: setMerchantId("1234")
         */
        @JvmStatic
        fun setMerchantId(merchantId: String) {
            AnalyticsConstants.merchantId = merchantId
        }


        /**
         * Sets the Session ID which the analytics data is associated with.
         *
         * @param sessionId current SessionID
         * @sample example: setSessionId("abcd1234")
         */
        @JvmStatic
        fun setSessionId(sessionId: String) {
            AnalyticsConstants.sessionId = sessionId
        }

        /**
         * Sets the environment of the APIs.
         *
         * @param environment current environment
         * @sample example: setEnvironment(AnalyticsCollector.ENVIRONMENT_TEST)
         * @sample example: setEnvironment(AnalyticsCollector.ENVIRONMENT_PRODUCTION)
         */
        @JvmStatic
        fun setEnvironment(environment: Int) {
            AnalyticsConstants.environment = environment
            AnalyticsConstants.collectionUrl = when (environment) {
                ENVIRONMENT_TEST -> "https://tst.collector.example/formAnalytics/"
                ENVIRONMENT_PRODUCTION -> "https://ssl.collector.example/formAnalytics/"
                999999 -> "https://mbl.collector.example/formAnalytics/"
                else -> null
            }
        }

        /**
         * Marks the login session successful or unsuccessful.
         *
         * @param isSuccess boolean flag for successful login
         */
        @JvmStatic
        fun trackLoginEvent(isSuccess: Boolean) {
            try {
                if (AnalyticsConstants.collectAnalyticsScreenLevel || AnalyticsConstants.collectAnalyticsAppLevel) {
                    val loginSession = LoginSession()
                    AnalyticsConstants.formSession = AnalyticsConstants.formSession ?: FormSession()
                    if (AnalyticsConstants.formSession!!.login_sessions == null) {
                        AnalyticsConstants.formSession!!.login_sessions = arrayListOf()
                    }
                    loginSession.login_session_id = Utils.getUUID()
                    loginSession.login_success = isSuccess
                    loginSession.login_failure = (!isSuccess)
                    loginSession.login_attempts = AnalyticsConstants.formSession!!.login_sessions?.size!! + 1
                    loginSession.login_timestamp = TimeUtils.currentTime
                    AnalyticsConstants.formSession!!.login_sessions?.add(loginSession)
                }
            } catch (err: Exception) {
                Utils.logException(AnalyticsCollector::class.java.name, err)
            }
        }

        @JvmStatic
        fun getCollectionStatus(): DeviceDataCollector.CollectionStatus? {
            return AnalyticsConstants.deviceDataCollectionStatus
        }

    }

    constructor(view: View, context: Context) : this(context) {
        trackUIElements(view as ViewGroup)
        this.viewGroup = view
        setUIListeners(viewGroup)
    }

    /**
     * To add an event on all supported views from the root view.
     *
     * @param view the root view.
     */
    private fun trackUIElements(view: View) {
        // Spinner and RecyclerView are handled as single widgets rather than walked, because their
        // children come from adapters and change after layout.
        if (!isWidget(view)) {
            if (view is ViewGroup) {
                for (i in 0 until view.childCount) {
                    val viewChild = view.getChildAt(i)
                    trackUIElements(viewChild)

                }
            } else {
                setUIListeners(view)
            }
        } else {
            setUIListeners(view)
        }
    }

    /**
     * Returns a boolean specifying whether the View is a widget.
     *
     * @param view the view itself.
     */
    private fun isWidget(view: View): Boolean {
        return (view is Spinner || view is RecyclerView)
    }

    private lateinit var viewGroup: ViewGroup
    private val trackedRows = mutableSetOf<View>()

    /**
     * Sets UI listeners for all supported views.
     *
     * @param childView the view itself.
     */
    private fun setUIListeners(childView: View) {
        try {
            if (childView != null) {
                when (childView) {
                    is RecyclerView -> {
                        childView.viewTreeObserver.addOnGlobalLayoutListener {
                            for (i in 0 until childView.childCount) {
                                val completelyLoadedView = childView.getChildAt(i)
                                // Each row view is tracked once, however many layout passes follow.
                                if (trackedRows.add(completelyLoadedView)) {
                                    trackUIElements(completelyLoadedView)
                                }
                            }
                        }
                    }
                    is ImageView, is CompoundButton, is ProgressBar, is Button -> {
                        addListener(childView, AnalyticsConstants.LISTENER_TOUCH)
                    }
                    is EditText -> {
                        addListener(childView, AnalyticsConstants.LISTENER_TOUCH)
                        addListener(childView, AnalyticsConstants.LISTENER_FOCUS_CHANGE)
                        childView.addTextChangedListener(getTextWatcher(childView))
                        if (childView is AutoCompleteTextView) {
                            addAutoCompleteListener(childView)
                        }
                        // Key events are watched only with a hardware keyboard, since soft
                        // keyboards do not reliably deliver them to this listener.
                        if (Utils.isHardwareKeyboardAvailable(context)) {
                            childView.setOnKeyListener(this)
                        }
                    }
                    is TextView -> {
                        addListener(childView, AnalyticsConstants.LISTENER_TOUCH)
                    }
                    is Spinner -> {
                        addSpinnerListener(childView)
                    }
                    is RadioGroup -> {
                        // RadioGroup is checked before the generic ViewGroup branch so each radio
                        // button gets its own listener rather than the group getting a single
                        // touch listener.
                        for (i in 0 until childView.childCount) {
                            val viewChild = childView.getChildAt(i)
                            setUIListeners(viewChild)
                        }
                    }
                    is ViewGroup -> {
                        addListener(childView, AnalyticsConstants.LISTENER_TOUCH)
                    }
                }
            }

        } catch (err: Exception) {
            Utils.logException(this::class.java.simpleName, err)
        }
    }

    /**
     * To make an analytics listener for all supported views.
     *
     * @param childView the view itself.
     * @param listener the listener to be added to the view.
     */
    private fun addListener(childView: View, listener: String) {
        // Reads the View's private listener holder by reflection; a null result means no listener
        // of any kind has been set yet, so this collector can attach its own directly.
        var listenerInfo = getTotalListenerInfo(childView, context)
        if (listenerInfo == null) {
            setListener(listener, childView, false)
        } else {
            // A null field value means this particular listener slot is still free even though
            // other listeners exist on the view.
            if (getListenerInfo(listener, listenerInfo) == null) {
                setListener(listener, childView, false)
            } else {
                listenerInfo = getListenerInfo(listener, listenerInfo)
                // A listener already set by other code is left in place; only when it is not this
                // collector's own does the fallback swap to the other listener type, so host touch
                // handling is not overwritten.
                if (!isListenerFromAnalytics(listenerInfo!!::class.java.name)) {
                    setListener(listener, childView, true)
                }
            }
        }

    }

    /**
     * Returns a boolean specifying whether the View is added by Analytics Listener.
     *
     * @param analyticsListener the listener added on the view.
     */

    private fun isListenerFromAnalytics(analyticsListener: String): Boolean {
        return analyticsListener == AnalyticsCollector::class.java.name
    }

    /**
     * To add a listener to the view on the basis of current listener.
     *
     * @param listener the listener to be added to the view.
     * @param childView the view itself.
     * @param isListenerSet whether the view already holds a listener of this kind.
     */
    private fun setListener(listener: String, childView: View, isListenerSet: Boolean) {
        when (listener) {
            AnalyticsConstants.LISTENER_TOUCH -> {

                // When the touch slot is taken by host code, a click listener is attached instead,
                // so the view is still recorded through onClick; a click listener of the host's own
                // is never replaced.
                if (!isListenerSet) {
                    childView.setOnTouchListener(this)
                } else if (!childView.hasOnClickListeners()) {
                    childView.setOnClickListener(this)
                }
            }
            AnalyticsConstants.LISTENER_FOCUS_CHANGE -> {

                // The focus listener is attached only when the slot is free; an existing focus
                // listener is never replaced, so input sessions for that field then start only
                // from the text watcher.
                if (!isListenerSet) {
                    childView.onFocusChangeListener = this
                }
            }
            AnalyticsConstants.LISTENER_CLICK -> {

                if (!isListenerSet) {
                    childView.setOnClickListener(this)
                } else {
                    childView.setOnTouchListener(this)
                }
            }

        }
    }

    /**
     * Returns the object of currently present listener on the view using java reflections.
     *
     * @param listener the listener to be retrieved from the view.
     * @param viewInfo the info object of the view.
     */
    private fun getListenerInfo(listener: String, viewInfo: Any): Any? {
        try {
            val listenerInfo = viewInfo::class.java.getDeclaredField(listener)
            listenerInfo.isAccessible = true
            return listenerInfo.get(viewInfo)
        } catch (err: Exception) {
            Utils.logException(this::class.java.simpleName, err)
            return null
        }
    }

    /**
     * Returns the object of ListenerInfo present in the view.
     *
     * @param childView the view itself.
     * @param context the Context object.
     */
    private fun getTotalListenerInfo(childView: View, context: Context): Any? {
        try {
            // The field is looked up on a fresh View's class, which is android.view.View itself,
            // because getDeclaredField does not see fields declared in superclasses of the child's
            // concrete class.
            val listenerInfo = View(context)::class.java.getDeclaredField("mListenerInfo")
            listenerInfo.isAccessible = true
            return listenerInfo.get(childView)

        } catch (err: Exception) {
            Utils.logException(this::class.java.simpleName, err)
            return null
        }
    }

    /**
     * To add an analytics listener on Spinner.
     *
     * @param childView the view itself.
     */
    private fun addSpinnerListener(childView: Spinner) {
        // A touch listener already set, by the host or by the collector that also holds the
        // selection listener, is kept, so touches and selections reach the same handler.
        val listenerInfo = getTotalListenerInfo(childView, context)
        if (listenerInfo == null || getListenerInfo(AnalyticsConstants.LISTENER_TOUCH, listenerInfo) == null) {
            childView.setOnTouchListener(this)
        }
        if (childView.onItemSelectedListener == null) {
            childView.onItemSelectedListener = this
        }
    }

    /**
     * To add an analytics listener for AutoCompleteTextView.
     *
     * @param view the AutoCompleteTextView
     */
    private fun addAutoCompleteListener(view: AutoCompleteTextView) {
        if (view.onItemClickListener == null) {
            view.onItemClickListener = this
        }
    }

    /**
     * The overriden method of onTouch which invokes callback when a view has been touched.
     *
     * @param view the view that was touched.
     * @param event the MotionEvent object containing full information about the event.
     */
    override fun onTouch(view: View?, event: MotionEvent?): Boolean {
        try {
            AnalyticsConstants.formSession = AnalyticsConstants.formSession ?: FormSession()
            // Only down and up are handled; move and cancel events pass through unrecorded.
            if (event!!.action == MotionEvent.ACTION_DOWN) {
                when (view) {
                    is CompoundButton -> {
                        addCompoundButtonSession(view, event, true)
                    }
                    is EditText -> {
                        isEditFocusedOnTouch = true
                    }
                    is Button -> {
                        // A button tap closes any pending text input first so the input session is
                        // stored ahead of the button session.
                        submitInputSession()
                        addButtonSession(view, event)
                    }
                    is ImageView -> {
                        addImageViewSession(view, event)
                    }
                    is RatingBar, is SeekBar -> {
                        addProgressBarSession(view as ProgressBar, event)
                    }
                    is Spinner -> {
                        // A copy is kept, since the framework recycles the event after dispatch.
                        spinnerTouchEvent = MotionEvent.obtain(event)
                        spinnerTapTimestamp = TimeUtils.currentTime
                    }
                    is TextView -> {
                        addTextViewSession(view, event)
                    }
                    is CardView -> {
                        // Returning true for a non-clickable card consumes the down event, so the
                        // card receives the rest of the gesture; clickable cards keep their own
                        // handling.
                        return !view.isClickable
                    }
                    is ViewGroup -> {
                        AnalyticsConstants.formSession!!.touch_location_coordinates =
                            AnalyticsConstants.formSession!!.touch_location_coordinates ?: arrayListOf()
                        AnalyticsConstants.formSession!!.touch_location_coordinates?.add(
                            TouchCoordinate(
                                TimeUtils.currentTime,
                                event.x.toDouble(),
                                event.y.toDouble(),
                                view.height,
                                view.width
                            )
                        )
                        return !view.isClickable
                    }
                }
            } else if (event.action == MotionEvent.ACTION_UP) {

                when (view) {
                    is Button -> {
                        buttonSession?.apply {
                            this.button_tap_end_timestamp = TimeUtils.currentTime
                            // A press held longer than 2000 ms is flagged as a long press, e.g.
                            // begin 1000 and end 3500 gives a 2500 ms difference.
                            this.is_long_pressed = (TimeUtils.getTimeDiff(
                                this.button_tap_begin_timestamp,
                                this.button_tap_end_timestamp
                            ) > 2000)
                        }
                        submitButtonSession()
                    }
                    is RatingBar, is SeekBar -> {
                        progressBarSession?.apply {
                            AnalyticsConstants.formSession!!.progressbar_sessions = AnalyticsConstants.formSession!!.progressbar_sessions ?: arrayListOf()
                            this.progressbar_tap_end_timestamp = TimeUtils.currentTime
                            this.max_progress = (view as ProgressBar).max
                            this.min_progress = view.min
                            this.current_progress = view.progress
                            AnalyticsConstants.formSession!!.progressbar_sessions?.add(
                                progressBarSession!!
                            )
                        }
                    }
                    is EditText -> {
                        // EditText and Spinner return before posting, so their up events send no
                        // payload here; their data is posted on focus loss or item selection.
                        return false
                    }
                    is Spinner -> {
                        return false
                    }
                    else -> {

                    }
                }
                // Every other up event posts the whole current payload, not just the session that
                // was just added.
                PostData(Utils.getPostPayload(), context)
            }
        } catch (err: Exception) {
            Utils.logException(this::class.java.simpleName, err)
        }

        // Returning false lets the view run its normal touch handling, so taps, focus and clicks
        // still work.
        return false
    }

    /**
     * To create a new input analytics session for EditText.
     */
    private fun createInputSession() {
            inputSession = InputSession()

    }

    /**
     * To initialize a new input analytics session for EditText.
     *
     * @param view The view which has gained focus.
     * @param hasFocus A boolean depicting focus state of current view
     */
    private fun initializeInputSession(view: View?, hasFocus: Boolean) {
        isHardwareKeyPressed = false
        // Requires createInputSession to have run first; inputSession is non-null only after that.
        inputSession!!.input_session_id = Utils.getUUID()
        inputSession!!.input_session_start_timestamp = TimeUtils.currentTime
        inputSession!!.focus_start_timestamp = TimeUtils.currentTime
        inputSession!!.element_id = view!!.id
        inputSession!!.view_type = view::class.java.simpleName

        // Autofill lists are created only for AutoCompleteTextView; onItemClick relies on them
        // being non-null.
        if(view is AutoCompleteTextView){
            inputSession!!.threshold = view.threshold
            inputSession!!.epoch_autofill = arrayListOf()
            inputSession!!.autofilled_item_indices = arrayListOf()
            inputSession!!.autofilled_item_coordinates = arrayListOf()
        }

        // A focus gain right after a touch on the field counts as tapped; any other focus gain,
        // such as moving with the keyboard, counts as tabbed. The flag is cleared so the next
        // focus change is judged afresh.
        if (isEditFocusedOnTouch && hasFocus) {
            isEditFocusedOnTouch = false
            inputSession!!.focus_method = AnalyticsConstants.FOCUS_BY_TAP

        } else {
            inputSession!!.focus_method = AnalyticsConstants.FOCUS_BY_TAB
        }

    }

    /**
     * To submit a new input analytics session for EditText in callback list.
     */
    fun submitInputSession() {
        // The pending copy lives in the companion, so a session still pending is shared across all
        // collector instances and is submitted by whichever one calls this first.
        if (inputSessionData != null) {
            AnalyticsConstants.formSession = AnalyticsConstants.formSession ?: FormSession()
            if (AnalyticsConstants.formSession!!.input_sessions == null) {
                AnalyticsConstants.formSession!!.input_sessions = arrayListOf()
            }
            AnalyticsConstants.formSession!!.input_sessions?.add(inputSessionData!!)
            // Both references are cleared so the same session is never added twice.
            inputSessionData = null
            inputSession = null
        }
    }

    /**
     * To create and initialize a new button analytics session.
     *
     * @param view The view which has gained focus.
     * @param event the MotionEvent object containing full information about the event.
     */
    private fun addButtonSession(view: View, event: MotionEvent?) {
        // An unsubmitted earlier session is reused and its fields overwritten, so a down without a
        // matching up does not leave a stale entry.
        buttonSession = buttonSession ?: ButtonSession()
        buttonSession!!.apply {
            button_session_id = Utils.getUUID()
            button_title = (view as Button).text?.toString()
            element_id = view.id.toString()
            this.button_tap_begin_timestamp = TimeUtils.currentTime
            this.height = view.height
            this.width = view.width
            if (event != null) {
                this.x_coordinate = event.x.toDouble()
                this.y_coordinate = event.y.toDouble()
            }
        }

    }


    /**
     * To add a new button analytics session in the callback list.
     */
    private fun submitButtonSession() {
        if (buttonSession != null) {
            buttonSession!!.apply {
                AnalyticsConstants.formSession = AnalyticsConstants.formSession ?: FormSession()
                AnalyticsConstants.formSession!!.button_sessions=AnalyticsConstants.formSession!!.button_sessions ?: arrayListOf()
                AnalyticsConstants.formSession!!.button_sessions?.add(buttonSession!!)
                buttonSession = null
            }
        }
    }

    /**
     * To create and initialize a new progressbar analytics session.
     *
     * @param view The view which has gained focus.
     * @param event the MotionEvent object containing full information about the event.
     */
    private fun addProgressBarSession(view: ProgressBar, event: MotionEvent?) {
        progressBarSession = ProgressbarSession()
        progressBarSession!!.apply {
            progressbar_session_id = Utils.getUUID()
            progressbar_tap_begin_timestamp = TimeUtils.currentTime
            element_id = view.id
            initial_progress = view.progress
            view_type = view::class.java.simpleName
            height = view.height
            width = view.width
            if (event != null) {
                x_coordinate = event.x.toDouble()
                y_coordinate = event.y.toDouble()
            }
        }
    }

    /**
     * To add a new imageview analytics session
     *
     * @param view The view which has gained focus.
     * @param event the MotionEvent object containing full information about the event.
     */
    private fun addImageViewSession(view: View, event: MotionEvent?) {
        try {
            AnalyticsConstants.formSession = AnalyticsConstants.formSession ?: FormSession()
            AnalyticsConstants.formSession!!.image_sessions = AnalyticsConstants.formSession!!.image_sessions ?: arrayListOf()
            val imageViewSession = ImageViewSession()
            imageViewSession.apply {
                image_view_session_id = Utils.getUUID()
                image_view_tap_timestamp = TimeUtils.currentTime
                image_view_description = view.contentDescription?.toString()
                view_type = view::class.java.simpleName
                element_id = view.id
                height = view.height
                width = view.width
                if (event != null) {
                    x_coordinate = event.x.toDouble()
                    y_coordinate = event.y.toDouble()
                } else {
                    screen_x_coordinate = view.x.toDouble()
                    screen_y_coordinate = view.y.toDouble()
                }
            }
            AnalyticsConstants.formSession!!.image_sessions?.add(imageViewSession)
        } catch (err: Exception) {
            Utils.logException(this::class.java.simpleName, err)
        }
    }

    /**
     * To add a checkable view session.
     *
     * @param view The view which has gained focus.
     * @param event the MotionEvent object containing full information about the event.
     * @param isTouched boolean flag pointing whether view was touched before.
     */
    private fun addCompoundButtonSession(view: CompoundButton, event: MotionEvent?, isTouched: Boolean) {
        try {
            AnalyticsConstants.formSession = AnalyticsConstants.formSession ?: FormSession()
            AnalyticsConstants.formSession!!.compound_button_sessions = AnalyticsConstants.formSession!!.compound_button_sessions ?: arrayListOf()
            val compoundButtonSession = CompoundButtonSession()
            compoundButtonSession.apply {
                compound_button_session_id = Utils.getUUID()
                compound_button_tap_timestamp = TimeUtils.currentTime
                compound_button_title = view.text.toString()
                element_id = view.id
                view_type = view::class.java.simpleName
                height = view.height
                width = view.width
                if (event != null) {
                    x_coordinate = event.x.toDouble()
                    y_coordinate = event.y.toDouble()
                } else {
                    screen_x_coordinate = view.x.toDouble()
                    screen_y_coordinate = view.y.toDouble()
                }
            }
            // Non-checkable chips have no on/off state, so they are stored without initial or
            // current state.
            if (view is Chip && !view.isCheckable) {
                AnalyticsConstants.formSession!!.compound_button_sessions?.add(compoundButtonSession)
                return
            }
            // A touch reads the state before the toggle; a click arrives after the toggle, so the
            // state is inverted to recover the original. The current state is always taken as the
            // opposite.
            compoundButtonSession.initial_state = if(isTouched) view.isChecked  else !view.isChecked
            compoundButtonSession.current_state = !compoundButtonSession.initial_state!!
            AnalyticsConstants.formSession!!.compound_button_sessions?.add(compoundButtonSession)
        } catch (err: Exception) {
            Utils.logException(this::class.java.simpleName, err)
        }
    }

    /**
     * To add a textview analytics session.
     *
     * @param view The view which has gained focus.
     * @param event the MotionEvent object containing full information about the event.
     */
    private fun addTextViewSession(view: View, event: MotionEvent?) {
        AnalyticsConstants.formSession = AnalyticsConstants.formSession ?: FormSession()
        AnalyticsConstants.formSession!!.text_sessions = AnalyticsConstants.formSession!!.text_sessions ?: arrayListOf()
        val textViewSession = TextViewSession()
        textViewSession.apply {
            text_session_id = Utils.getUUID()
            text_tap_timestamp = TimeUtils.currentTime
            text_title = (view as TextView).text.toString()
            element_id = view.id
            height = view.height
            width = view.width

            if (event != null) {
                x_coordinate = event.x.toDouble()
                y_coordinate = event.y.toDouble()
            } else {
                screen_x_coordinate = view.x.toDouble()
                screen_y_coordinate = view.y.toDouble()
            }
            view_type = view::class.java.simpleName
            // CheckedTextView toggles on click, so the expected new state is taken as the inverse
            // of the present one.
            if (view is CheckedTextView) {
                initial_state = view.isChecked
                current_state = !view.isChecked
            }
        }
        AnalyticsConstants.formSession!!.text_sessions?.add(textViewSession)
    }

    /**
     * To add a spinner analytics session.
     *
     * @param view The view which has gained focus.
     * @param position the position of selected item
     * @param event the MotionEvent object containing full information about the event.
     */
    private fun addSpinnerSession(view: Spinner, position: Int, event: MotionEvent?) {
        try {
            AnalyticsConstants.formSession = AnalyticsConstants.formSession ?: FormSession()
            AnalyticsConstants.formSession!!.spinner_sessions = AnalyticsConstants.formSession!!.spinner_sessions ?: arrayListOf()
            val spinnerSession = SpinnerSession()
            spinnerSession.apply {
                spinner_session_id = Utils.getUUID()
                element_id = view.id
                this.selected_item_timestamp = TimeUtils.currentTime
                this.selected_item_index = position
                this.height = view.height
                this.width = view.width
                // The tap time is kept only when a touch on the spinner came first; a selection
                // made in code leaves it unset.
                if (spinnerTapTimestamp != null)
                    this.spinner_tap_timestamp = spinnerTapTimestamp!!
                if (event != null) {
                    this.x_coordinate = event.x.toDouble()
                    this.y_coordinate = event.y.toDouble()
                } else {
                    this.screen_x_coordinate = view.x.toDouble()
                    this.screen_y_coordinate = view.y.toDouble()
                }
            }
            AnalyticsConstants.formSession!!.spinner_sessions?.add(spinnerSession)
        } catch (err: Exception) {
            Utils.logException(this::class.java.simpleName, err)
        }
    }

    /**
     * The overriden method of onClick which invokes callback when a view has been clicked.
     *
     * @param view the view that was clicked.
     */
    override fun onClick(view: View?) {
        try {
            when (view) {
                is CompoundButton -> {
                    addCompoundButtonSession(view, null, false)
                }
                is EditText -> {
                    isEditFocusedOnTouch = true
                }
                is ImageView -> {
                    addImageViewSession(view, null)
                }
                is Button -> {

                }
                is ProgressBar -> {

                }
                is TextView -> {
                    addTextViewSession(view, null)
                }
                else -> {

                }
            }
            PostData(Utils.getPostPayload(), context)
        } catch (err: Exception) {
            Utils.logException(this::class.java.simpleName, err)
        }
    }

    /**
     * The overriden method of onFocusChange which invokes callback when a view has gained
     * Focus.
     *
     * @param view The view which has gained focus.
     * @param hasFocus A boolean depicting focus state of current view
     */
    override fun onFocusChange(view: View?, hasFocus: Boolean) {
        try {
            if (!hasFocus) {
                // A field is only closed out if text was typed; focusing and leaving without edits
                // stores nothing.
                if (inputSessionData != null) {
                    inputSession!!.apply {
                        focus_stop_timestamp = TimeUtils.currentTime
                        ms_total_time_focused = TimeUtils.getTimeDiff(
                            focus_start_timestamp,
                            focus_stop_timestamp
                        )
                    }
                    inputSessionData = inputSession
                    submitInputSession()
                }
                // Assumes formSession already exists; if it does not, the resulting exception is
                // logged and nothing is posted.
                if (AnalyticsConstants.formSession!!.input_sessions != null) {
                    PostData(Utils.getPostPayload(), context)
                }
            } else {
                // Every focus gain starts a fresh session, discarding an unsubmitted one in
                // inputSession.
                createInputSession()
                initializeInputSession(view, hasFocus)

            }
        } catch (err: Exception) {
            Utils.logException(this::class.java.simpleName, err)
        }
    }

    /**
     *  Returns a new implementation of TextWatcher
     *
     * @param childView The view which has gained focus.
     */
    private fun getTextWatcher(childView: View): TextWatcher {
        val textWatcher = myTextWatcher()
        textWatcher.childView = childView
        return textWatcher
    }

    /**
     * The overriden method of onkey which invokes callback when a view has detected key event.
     *
     * @param v The view whose key has been pressed.
     * @param keyCode The code of the pressed key
     */
    override fun onKey(v: View?, keyCode: Int, event: KeyEvent?): Boolean {
        isHardwareKeyPressed = true
        // Every key, space included, passes through to the field.
        return false
    }

    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // Requires a focused AutoCompleteTextView session, since only then are these lists
        // non-null.
        inputSession!!.epoch_autofill!!.add(TimeUtils.currentTime)
        inputSession!!.autofilled_item_indices!!.add(position)
        inputSession!!.autofilled_item_coordinates!!.add(AutofillItemCoordinate(view!!.x.toDouble(), view.y.toDouble()))
    }

    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // Uses the last recorded spinner touch for the coordinates; when none happened the view
        // position is used instead.
        addSpinnerSession(parent as Spinner, position, spinnerTouchEvent)
        // The touch belongs to this selection only, so a later selection made in code has none.
        spinnerTouchEvent = null
        spinnerTapTimestamp = null
        PostData(Utils.getPostPayload(), context)
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {

    }

    /**
     * Implementation of TextWatcher to get call back on important text actions.
     */
    inner class myTextWatcher : TextWatcher {
        var startTime: Long = 0
        var endTime: Long = 0
        var elapsedTime = 0
        var before = 0
        var isDeletion = false

        var childView: View? = null
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            try {
                // Starts a session on the first edit of a focused field when no focus event
                // started one, e.g. because another focus listener kept ours off the view.
                if (inputSession == null && inputSessionData == null && (childView as EditText).isFocused) {
                    createInputSession()
                    initializeInputSession(childView, true)
                }
                if (inputSession != null && inputSession!!.input_session_id != null) {
                    // No gap has been recorded yet, so timing starts from zero for this session.
                    if (inputSession!!.all_ms_difference_between_characters.isEmpty()) {
                        startTime = 0
                    }
                    before = s!!.length
                    // Marks the session as pending so the next focus loss or button tap submits
                    // it.
                    inputSessionData = inputSession
                }
            } catch (err: Exception) {
                Utils.logException(this::class.java.simpleName, err)
            }

        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            try {
                if (inputSession != null && inputSession!!.input_session_id != null) {
                    inputSession!!.apply {
                        if (this.first_character_timestamp == 0L) {
                            this.first_character_timestamp = TimeUtils.currentTime
                        }
                        // A shorter text than before this change counts as a deletion, e.g. 5
                        // characters becoming 4.
                        if (s!!.length - this@myTextWatcher.before < 0) {
                            isDeletion = true
                            this.epoch_deletions.add(TimeUtils.currentTime)
                        }
                        // If the text ends with the clipboard contents it is counted as a paste
                        // and no keystroke is recorded.
                        if (Utils.getCopiedString(context).isNullOrEmpty().not() && s
                                .endsWith(Utils.getCopiedString(context).toString())
                        ) {
                            this.is_pasted = true
                        } else if (s.length - this@myTextWatcher.before <= 1) {
                            if (!isDeletion) {
                                this.last_character_timestamp = TimeUtils.currentTime
                                this.all_epoch_input_keys.add(TimeUtils.currentTime)
                                this.epoch_input_keys.add(TimeUtils.currentTime)
                            } else {
                                this.all_epoch_input_keys.add(TimeUtils.currentTime)
                            }
                        }
                    }
                }
            } catch (err: Exception) {
                Utils.logException(this::class.java.simpleName, err)
            }
        }

        override fun afterTextChanged(s: Editable?) {
            try {
                if (inputSession != null && inputSession!!.input_session_id != null) {
                    inputSession!!.is_hardware_keyboard = isHardwareKeyPressed

                    endTime = System.currentTimeMillis()
                    // The first change has no previous key, so its gap is 0; later gaps are the
                    // wall-clock ms since the previous change, e.g. changes at 1000 and 1250 give
                    // 250.
                    elapsedTime = if (inputSession!!.all_ms_difference_between_characters.isEmpty()) {
                        0
                    } else {
                        (endTime - startTime).toInt()
                    }
                    startTime = endTime
                    // Gaps before deletions go only into the full list; the typing-only list keeps
                    // gaps for added characters.
                    if (isDeletion) {
                        inputSession!!.all_ms_difference_between_characters.add(elapsedTime)
                    } else {
                        inputSession!!.ms_difference_between_characters.add(elapsedTime)
                        inputSession!!.all_ms_difference_between_characters.add(elapsedTime)
                    }
                    // Reset here so each change is classified on its own.
                    isDeletion = false
                    inputSession!!.apply {
                        this.input_length = s!!.length
                        this.number_of_keys_tapped = this.all_epoch_input_keys.size
                        this.current_ms_per_character = TimeUtils.getMsPerCharacter(
                            this.first_character_timestamp,
                            this.last_character_timestamp,
                            this.number_of_keys_tapped
                        )
                        // Focus time is refreshed on every edit so a pending session has a current
                        // duration even if focus is never lost.
                        this.focus_stop_timestamp = TimeUtils.currentTime
                        this.ms_total_time_focused = TimeUtils.getTimeDiff(
                            this.focus_start_timestamp,
                            this.focus_stop_timestamp
                        )
                    }
                    inputSessionData = inputSession
                }
            } catch (err: Exception) {
                Utils.logException(this::class.java.simpleName, err)
            }
        }

    }

}
