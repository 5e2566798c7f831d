package com.jalvafen.api.analytics

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import kotlin.math.abs
import kotlin.math.sqrt

/**
 * This is a process-wide singleton. It holds the motion flags read by the analytics code.
 */
class SensorData private constructor(context: Context) : SensorEventListener {

     private var isDeviceInMotionWithAccel = false
     private var isDeviceInMotionWithGyro = false
     private var isDeviceInMotionWithMagne = false

     private val sensorManager = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager
     private var isDeviceInMotion = false
     private var lastMagneticField: FloatArray? = null


    companion object {
        /** Accelerations further than this from gravity, in m/s², count as motion. */
        private const val ACCELERATION_THRESHOLD = 0.5f
        /** Magnetic field changes larger than this on an axis, in µT, count as motion. */
        private const val MAGNETIC_FIELD_THRESHOLD = 1f

        /**
         * The sensorManager is taken from the application context, so no activity is kept.
         */
        var sensorData: SensorData? = null
        fun getSensorDataObj(context: Context): SensorData {
            if (sensorData == null) {
                sensorData = SensorData(context.applicationContext)
            }
            return sensorData!!
        }
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {
    }

    fun registerAllSensors() {
        registerGyroscopeSensor()
        registerAccelerometerSensor()
        registerMagnetometerSensor()
    }

    /**
     * The gyroscope flag becomes true when any of the three axis values is non-zero. Gravity and
     * the earth's field are there at rest, so the accel flag needs an acceleration other than
     * gravity, e.g. (0, 0, 9.8) gives false, and the magne flag a change since the last reading.
     */
    override fun onSensorChanged(sensorEvent: SensorEvent?) {
        val sensor = sensorEvent!!.sensor
        when (sensor.type) {
            Sensor.TYPE_GYROSCOPE -> {
                // isDeviceInMotion reflects only the sensor that reported most recently. It is not
                // a combination of all three.
                isDeviceInMotion =
                    sensorEvent.values[0] != 0f || sensorEvent.values[1] != 0f || sensorEvent.values[2] != 0f
                isDeviceInMotionWithGyro = isDeviceInMotion
            }
            Sensor.TYPE_ACCELEROMETER -> {
                val (x, y, z) = sensorEvent.values
                isDeviceInMotion =
                    abs(sqrt(x * x + y * y + z * z) - SensorManager.GRAVITY_EARTH) > ACCELERATION_THRESHOLD
                isDeviceInMotionWithAccel = isDeviceInMotion
            }
            Sensor.TYPE_MAGNETIC_FIELD -> {
                val last = lastMagneticField
                isDeviceInMotion =
                    last != null && (0..2).any { abs(sensorEvent.values[it] - last[it]) > MAGNETIC_FIELD_THRESHOLD }
                lastMagneticField = sensorEvent.values.clone()
                isDeviceInMotionWithMagne = isDeviceInMotion
            }
        }
    }

    /**
     * if(sensor != null) means whether we are checking for sensor is available in the device or not
     */
    private fun registerGyroscopeSensor() {
        // getDefaultSensor returns null when the device lacks this sensor; in that case no
        // listener is added.
        if (sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE) != null) {
            sensorManager.registerListener(
                this,
                sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE),
                SensorManager.SENSOR_DELAY_NORMAL
            )
        }
    }

    /**
     * if(sensor != null) means whether we are checking for sensor is available in the device or not
     */
    private fun registerAccelerometerSensor() {
        if (sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) != null) {
            sensorManager.registerListener(
                this,
                sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                SensorManager.SENSOR_DELAY_NORMAL
            )
        }
    }

    /**
     * if(sensor != null) means whether we are checking for sensor is available in the device or not
     */

    private fun registerMagnetometerSensor() {
        if (sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD) != null) {
            sensorManager.registerListener(
                this,
                sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD),
                SensorManager.SENSOR_DELAY_NORMAL
            )
        }
    }

    fun unRegisterAllSensors() {
        // A single call removes this listener from all three sensors. The flags are then reset, so
        // a stopped screen reports no motion.
        sensorManager.unregisterListener(this)
        isDeviceInMotion = false
        isDeviceInMotionWithGyro = false
        isDeviceInMotionWithAccel = false
        isDeviceInMotionWithMagne = false
        lastMagneticField = null
    }

    fun deviceInMotion(): Boolean {
        return isDeviceInMotion
    }

    fun deviceInMotionWithGyro(): Boolean {
        return isDeviceInMotionWithGyro
    }

    fun deviceInMotionWithAccel(): Boolean {
        return isDeviceInMotionWithAccel
    }

    fun deviceInMotionWithMagne(): Boolean {
        return isDeviceInMotionWithMagne
    }
}
