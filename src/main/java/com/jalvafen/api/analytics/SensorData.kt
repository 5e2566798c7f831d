package com.jalvafen.api.analytics

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager

/**
 * This is a process-wide singleton. It holds the motion flags read by the analytics code.
 */
class SensorData private constructor(context: Context) : SensorEventListener {

     private var isDeviceInMotionWithAccel = false
     private var isDeviceInMotionWithGyro = false
     private var isDeviceInMotionWithMagne = false

     private val sensorManager = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager
     private var isDeviceInMotion = false


    companion object {
        /**
         * Only the first caller's context is kept. Later calls with a different activity reuse the
         * same sensorManager.
         */
        var sensorData: SensorData? = null
        fun getSensorDataObj(context: Context): SensorData {
            if (sensorData == null) {
                sensorData = SensorData(context)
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
     * Each flag becomes true when any of the three axis values is non-zero. For example,
     * accelerometer values (0, 0, 9.8) set the accel flag to true.
     */
    override fun onSensorChanged(sensorEvent: SensorEvent?) {
        val event = sensorEvent!!.sensor
        when (event.type) {
            Sensor.TYPE_GYROSCOPE -> {
                // isDeviceInMotion reflects only the sensor that reported most recently. It is not
                // a combination of all three.
                isDeviceInMotion =
                    sensorEvent.values[0] != 0f || sensorEvent.values[1] != 0f || sensorEvent.values[2] != 0f;
                isDeviceInMotionWithGyro = isDeviceInMotion
            }
            Sensor.TYPE_ACCELEROMETER -> {
                isDeviceInMotion =
                    sensorEvent.values[0] != 0f || sensorEvent.values[1] != 0f || sensorEvent.values[2] != 0f
                isDeviceInMotionWithAccel = isDeviceInMotion
            }
            Sensor.TYPE_MAGNETIC_FIELD -> {
                isDeviceInMotion =
                    sensorEvent.values[0] != 0f || sensorEvent.values[1] != 0f || sensorEvent.values[2] != 0f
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
