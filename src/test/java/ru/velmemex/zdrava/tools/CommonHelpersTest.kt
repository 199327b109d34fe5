/*
 * Pins down CommonHelpers' rounding: 456.78 m stays in metres as "456.8 м", 1234 m becomes 1.2 km,
 * speed keeps one decimal and coordinates keep six.
 */
package ru.velmemex.zdrava.tools

import org.junit.Assert.assertEquals
import org.junit.Test

class CommonHelpersTest {
    @Test
    fun distancesSpeedsAndCoordinatesAreRounded() {
        assertEquals("456.8 м", CommonHelpers.roundedDistance(456.78f, true))
        assertEquals("1.2 км", CommonHelpers.roundedDistance(1234f, true))
        assertEquals(1.2f, CommonHelpers.roundedDistance(1234f))
        assertEquals(3.5f, CommonHelpers.getSpeed(3.46f))
        assertEquals(55.751235, CommonHelpers.roundedLatLong(55.7512346), 0.0)
    }
}
