/*
 * Rounding helpers for display: distances to one decimal in metres or kilometres, coordinates to
 * six decimals and speeds to one decimal.
 */
package ru.velmemex.zdrava.tools

import kotlin.math.round

class CommonHelpers {
    companion object {
        /**
         * Returns a Float, or with returnString a String with the unit, so callers must cast. From
         * 1000 up it switches to kilometres: 1234 becomes 12.34, then 12, then "1.2 км", while
         * 456.78 becomes "456.8 м".
         */
        fun roundedDistance(distance: Float, returnString: Boolean = false): Any {
            val rounded = if (distance >= 1000) {
                (kotlin.math.round(distance / 1000 * 10) / 10).toFloat() // Округление до 1 знака после запятой
            } else {
                (kotlin.math.round(distance * 10) / 10).toFloat() // Округление до 1 знака после запятой
            }
            if (returnString) {
                return when {
                    distance >= 1000 -> "$rounded км"
                    else -> "$rounded м"
                }
            } else {
                return rounded
            }
        }

        fun roundedLatLong(incoming: Double): Double {
            return round(incoming * 1000000) / 1000000
        }

        fun getSpeed(speed: Float): Float {
            return round(speed * 10) / 10
        }
    }
}
