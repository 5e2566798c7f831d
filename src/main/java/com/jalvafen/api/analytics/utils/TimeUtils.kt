/*
 * Wall-clock millisecond helpers.
 */
package com.jalvafen.api.analytics.utils

object TimeUtils {

    val currentTime: Long
        get() = System.currentTimeMillis()

    fun getTimeDiff(startTime: Long?, endTime: Long?): Int {
        // Both arguments must be non-null, or !! throws.
        return (endTime!! - startTime!!).toInt()
    }

    fun getMsPerCharacter(startTime: Long, endTime: Long, noOfKeys: Int): Float {
        // Integer division happens before toFloat: 1000 ms over 3 keys gives 333.0, and zero keys
        // gives 0f.
        return try {
            (getTimeDiff(startTime, endTime) / noOfKeys).toFloat()
        } catch (exception: ArithmeticException) {
            Utils.logException(TimeUtils::class.java.simpleName, exception)

            0f
        }

    }
}
